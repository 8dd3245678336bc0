/*
 * Hosts a two-tab screen whose tabs each run their own activity: the network list and the chart.
 * It also sets up crash reporting and the ad SDK, and shows an interstitial ad three seconds after
 * creation and again on every tab switch. It sets the vendor text and wires a button that opens
 * the policy link in whatever app handles it. The layout must be set before any findViewById call.
 * tabHost must be found before setupTab runs, because setupTab reads it. The one Handler is shared
 * between onCreate, which posts the delayed ad, and onDestroy, which clears it.
 */
package com.torvotec.wificon4;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener{


    private InterstitialAd interstitial;
    /**
     * Created on the main thread when the activity is built, so the delayed ad runnable runs on
     * the UI thread.
     */
    private final Handler handler = new Handler();
    TabHost tabHost;
    TextView vendorTextview;
    TextView policyButton;

    /**
     * The tab labels double as the tab tags, and setupTab switches on them to choose each tab's
     * activity.
     */
    static final String TAB_WIFI = "Wifi Connect";
    static final String TAB_GRAPH = "Wifi Graph";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        StartAppSDK.init(this, getResources().getString(R.string.start_app), true);

        tabHost = findViewById(android.R.id.tabhost);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StartAppAd.showAd(MainActivity.this);
            }
        }, 3000);
        // Added in this order, so the Wifi Connect tab is index 0 and is the one selected first.
        setupTab(new TextView(this), TAB_WIFI);
        setupTab(new TextView(this), TAB_GRAPH);

        // Set only after the tabs are added, so selecting the first tab during setup does not
        // trigger the ad in onTabChanged.
        tabHost.setOnTabChangedListener(this);

        vendorTextview = findViewById(R.id.vendor_textview);
        vendorTextview.setText(getString(R.string.about_vendor)+" "+getString(R.string.app_name));

        policyButton = findViewById(R.id.license_button);
        policyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW lets the system pick the handler for the link, for example a browser
                // for an http URI.
                Uri uri = Uri.parse(getResources().getString(R.string.uag_policy_link));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed ad if the activity goes within its first three seconds.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setupTab(final View view, final String tag) {
        View tabview = createTabView(tabHost.getContext(), tag);
        TabHost.TabSpec tabSpec = null;
        switch (tag){
            // Each tab's content is a separate activity started inside the host through an Intent;
            // only the two tab constants are mapped.
            case TAB_WIFI: tabSpec = tabHost.newTabSpec(tag).setIndicator(tabview).setContent(new Intent(this,WifiConnectActivity.class)); break;
            case TAB_GRAPH:
                tabSpec = tabHost.newTabSpec(tag).setIndicator(tabview).setContent(new Intent(this,ChartActivity.class));
        }
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
        StartAppAd.showAd(MainActivity.this);
    }

    private static View createTabView(final Context context, final String text) {
        // Inflated with no parent because the view is then handed to TabSpec as the tab indicator.
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }
}
