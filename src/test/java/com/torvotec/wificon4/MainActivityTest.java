/*
 * Robolectric tests of MainActivity and what it starts: tab labels, the footer text, the delayed
 * ad, tab switching, the graph following scans, the policy link and the AppUtils ad helpers. Each
 * test calls start() for a fresh activity and a cleared log. The ad and crash-report SDK classes
 * here only write to the log, so the tests check SDK calls by matching or counting log entries per
 * tag.
 */
package com.torvotec.wificon4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        // Clears the log before building, so the counts below see only this activity's entries.
        ShadowLog.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs only the work that is due now, without advancing the clock, so anything delayed,
        // such as the 3-second ad, stays pending.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static boolean logged(String tag, String prefix) {
        // Matches on a prefix because the messages end with a placement id.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(prefix));
    }

    private static int adsShown() {
        // Counts only "showAd", since the "init" entry carries the same tag.
        return (int) ShadowLog.getLogsForTag("StartApp").stream().filter(l -> l.msg.equals("showAd")).count();
    }

    private static String tabText(TabHost tabHost, int index) {
        // Each tab's label is read from the tabsText view inside its indicator.
        return ((TextView) tabHost.getTabWidget().getChildTabViewAt(index).findViewById(R.id.tabsText)).getText().toString();
    }

    @Test
    public void startShowsTabsFooterAndAdThreeSecondsLater() {
        MainActivity main = start();
        TabHost tabHost = main.getTabHost();
        assertEquals(2, tabHost.getTabWidget().getTabCount());
        assertEquals("Wifi Connect", tabText(tabHost, 0));
        assertEquals("Wifi Graph", tabText(tabHost, 1));
        assertTrue(main.getCurrentActivity() instanceof WifiConnectActivity);
        assertEquals(main.getString(R.string.about_vendor) + " " + main.getString(R.string.app_name),
                ((TextView) main.findViewById(R.id.vendor_textview)).getText().toString());
        // Fabric.with logs once per kit, so exactly one kit was passed.
        assertEquals(1, ShadowLog.getLogsForTag("Fabric").size());
        // This single StartApp entry is the init call, because no ad has been shown yet.
        assertEquals(1, ShadowLog.getLogsForTag("StartApp").size());

        assertEquals(0, adsShown());
        // Advancing the clock 3 seconds lets the delayed ad run exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, adsShown());
    }

    @Test
    public void switchingTabShowsItsActivityAndAnAd() {
        MainActivity main = start();
        // The start ad is still pending here because the clock never moved, so this count of 1
        // comes from the tab switch alone.
        main.getTabHost().setCurrentTab(1);
        assertTrue(main.getCurrentActivity() instanceof ChartActivity);
        assertEquals(1, adsShown());
        main.getTabHost().setCurrentTab(0);
        assertTrue(main.getCurrentActivity() instanceof WifiConnectActivity);
        // Switching back shows one more ad.
        assertEquals(2, adsShown());
    }

    @Test
    public void graphFollowsScanResults() {
        MainActivity main = start();
        main.getTabHost().setCurrentTab(1);
        ChartActivity chart = (ChartActivity) main.getCurrentActivity();
        WifiManager wifiManager = (WifiManager) chart.getSystemService(Context.WIFI_SERVICE);

        // The new results replace the old ones; startScan broadcasts them and idle() delivers them
        // to the chart.
        shadowOf(wifiManager).setScanResults(new ArrayList<ScanResult>(Arrays.asList(
                WifiConnectActivityTest.network("Home", "00:00:00:00:00:01", -40),
                WifiConnectActivityTest.network("Cafe", "00:00:00:00:00:02", -80))));
        wifiManager.startScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, chart.graph.results.size());
        // The order is kept as given, because the chart does not sort.
        assertEquals("Home", chart.graph.results.get(0).SSID);

        // A second scan with a single network shows that the list is replaced, not appended to.
        shadowOf(wifiManager).setScanResults(new ArrayList<ScanResult>(Arrays.asList(
                WifiConnectActivityTest.network("Office", "00:00:00:00:00:03", -60))));
        wifiManager.startScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, chart.graph.results.size());
        assertEquals(-60, chart.graph.results.get(0).level);
    }

    @Test
    public void policyButtonOpensPolicyLink() {
        MainActivity main = start();
        main.findViewById(R.id.license_button).performClick();
        // Takes the intent that the click started from the application's queue of started
        // activities.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(main.getString(R.string.uag_policy_link), intent.getDataString());
    }

    @Test
    public void appUtilsBannerAndFullBannerWithoutAd() {
        MainActivity main = start();
        RelativeLayout layout = new RelativeLayout(main);
        // The banner becomes the layout's only child and starts loading at once.
        AdView banner = AppUtils.getInstance().showFBAdsBanner(main, layout);
        assertEquals(1, layout.getChildCount());
        assertEquals(banner, layout.getChildAt(0));
        assertTrue(logged("AudienceNetwork", "banner loadAd"));

        // The Wi-Fi tab has loaded an interstitial; none is ever served, so the caller goes on.
        assertTrue(logged("AudienceNetwork", "interstitial loadAd"));
        // The test requires that this call leads to an interstitial destroy in the log.
        AppUtils.getInstance().FBfullBannerInit(main);
        assertTrue(logged("AudienceNetwork", "interstitial destroy"));
        final boolean[] closed = {false};
        // The callback must run at once, because no interstitial is ever reported as loaded; the
        // one-element array lets the lambda set the flag.
        AppUtils.getInstance().showFBAdsFullBanner(() -> closed[0] = true);
        assertTrue(closed[0]);
    }
}
