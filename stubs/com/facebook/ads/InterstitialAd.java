// Stand-in for Audience Network's interstitial: with no ad server here a load always ends in
// "No fill", so it never reports loaded and show() has nothing to show.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.i("AudienceNetwork", "interstitial loadAd " + placementId);
        if (listener != null) {
            listener.onError(this, new AdError("No fill"));
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void destroy() {
        Log.i("AudienceNetwork", "interstitial destroy " + placementId);
        listener = null;
    }

    public boolean show() {
        Log.i("AudienceNetwork", "interstitial show: none loaded");
        return false;
    }
}
