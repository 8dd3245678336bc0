/*
 * Loads and shows ads through one lazily created shared instance. A banner is built, added to the
 * given layout and loaded in one call. The interstitial is created and loaded by FBfullBannerInit,
 * kept in a field, and shown later by showFBAdsFullBanner. The caller's listener is stored at show
 * time and told when the ad closes, and each dismissal starts loading the next interstitial, so
 * FBfullBannerInit must run before any show can display an ad.
 */
package utils;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.torvotec.wificon4.R;

public class AppUtils {
    /**
     * Replaced on each showFBAdsFullBanner call and read by the dismiss callback, so a close is
     * reported to the most recent caller.
     */
    private BaseAdListener mBaseAdListener;
    private static AppUtils mInstance;
    private InterstitialAd mFBinterstitialAd;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static AppUtils getInstance() {
        if (mInstance == null) {
            mInstance = new AppUtils();
        }
        return mInstance;
    }

    public AdView showFBAdsBanner(Context context, RelativeLayout mAdView) {
        // The placement ID comes from string resources, and the banner size is fixed at 320x50.
        AdView adViewFB = new AdView(context, context.getResources().getString(R.string.fb_id_ads_banner), AdSize.BANNER_320_50);
        mAdView.addView(adViewFB);
        adViewFB.loadAd();

        return adViewFB;
    }

    public InterstitialAd FBfullBannerInit(Context callerContext) {
        // The shared instance keeps this ad, so it must not hold on to an activity.
        final Context context = callerContext.getApplicationContext();
        InterstitialAd FBinterstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.fb_id_ads_interstitial));
        FBinterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Errors are only logged, so the stored ad stays unloaded and a later show falls
                // back to calling onAdClosed directly.
                Log.e("ADS", adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (mBaseAdListener != null) {
                    mBaseAdListener.onAdClosed();
                }

                // Preload the next interstitial
                FBfullBannerInit(context);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        FBinterstitialAd.loadAd();
        // Each call replaces (and destroys) the stored ad, so showFBAdsFullBanner always uses the
        // most recently created one, even if it has not finished loading.
        if (mFBinterstitialAd != null) {
            mFBinterstitialAd.destroy();
        }
        mFBinterstitialAd = FBinterstitialAd;
        return FBinterstitialAd;
    }

    public void showFBAdsFullBanner(BaseAdListener baseAdListener) {
        mBaseAdListener = baseAdListener;
        // If this is called before loading finishes, isAdLoaded is false, so the listener gets
        // onAdClosed at once and no ad is shown.
        if (mFBinterstitialAd == null || !mFBinterstitialAd.isAdLoaded()) {
            // No ad ready: continue as if it had been closed
            if (mBaseAdListener != null) {
                mBaseAdListener.onAdClosed();
            }
        } else {
            mFBinterstitialAd.show();
        }
    }

    /**
     * Fired both after an interstitial is dismissed and when none was ready, so callers resume the
     * same way in either case.
     */
    public interface BaseAdListener {
        void onAdClosed();
    }
}
