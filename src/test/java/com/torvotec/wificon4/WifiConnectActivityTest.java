/*
 * Robolectric tests of the Wi-Fi tab: sort order, the sort button, delayed search, row taps,
 * refresh, the radio toggle, connection-state text and the AdMob load. Before each test, a fresh
 * MainActivity is built, its first tab's WifiConnectActivity is taken, and the connection info is
 * set so CONNECTED is the joined network. scan() then feeds four fixed networks through the
 * WifiManager shadow and delivers the broadcast. CountingWifiManager replaces the stock shadow for
 * the whole class so the tests can count scan requests.
 */
package com.torvotec.wificon4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiConnectActivityTest.CountingWifiManager.class)
public class WifiConnectActivityTest {

    /** Counts the scans the app asks for: an empty fake radio answers none. */
    @Implements(WifiManager.class)
    public static class CountingWifiManager extends ShadowWifiManager {
        /**
         * Static and never reset, so tests compare it with a value read just before the action
         * instead of an absolute count.
         */
        static int scans;

        @Implementation
        protected boolean startScan() {
            scans++;
            // Delegates so the shadow still broadcasts whatever results are set.
            return super.startScan();
        }
    }

    static ScanResult network(String ssid, String bssid, int level) {
        // Every test network has the same capabilities and frequency; only SSID, BSSID and level
        // vary.
        return ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP][ESS]", level, 2437);
    }

    /**
     * The BSSID of "Office", the weakest network, so putting the connected network first visibly
     * breaks signal order.
     */
    private static final String CONNECTED = "00:00:00:00:00:03";
    private WifiConnectActivity wifi;
    private WifiManager wifiManager;

    @Before
    public void startWifiTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        wifi = (WifiConnectActivity) main.getCurrentActivity();
        wifiManager = (WifiManager) wifi.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(CONNECTED);
        // Must be set before scan(), since the list puts the connected network first.
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    private void scan() {
        // "cafe" and "Cafe" differ only in case, which tests case handling in name sort and
        // search.
        shadowOf(wifiManager).setScanResults(new ArrayList<ScanResult>(Arrays.asList(
                network("cafe", "00:00:00:00:00:01", -70),
                network("MyHome_5G", "00:00:00:00:00:02", -40),
                network("Office", CONNECTED, -80),
                network("Cafe", "00:00:00:00:00:04", -55))));
        wifiManager.startScan();
        // Delivers the broadcast that startScan queued to the activity's receiver.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> shown() {
        List<String> ssids = new ArrayList<String>();
        for (int i = 0; i < wifi.listWifiAdapter.getCount(); i++) {
            // Reads the adapter rather than ListView rows, which checks filtering and sorting
            // without layout.
            ssids.add(wifi.listWifiAdapter.getItem(i).SSID);
        }
        return ssids;
    }

    private int sortIcon() {
        ImageView sort = wifi.findViewById(R.id.sort_btn);
        // Identifies the icon by the resource it was created from.
        return shadowOf(sort.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listIsSortedBySignalWithConnectedFirst() {
        scan();
        // Connected "Office" (-80) comes first, then strongest first: -40, -55, -70.
        assertEquals(Arrays.asList("Office", "MyHome_5G", "Cafe", "cafe"), shown());
    }

    @Test
    public void sortSwitchesBetweenSignalAndName() {
        wifi.findViewById(R.id.sort_btn).performClick();
        // Each click flips the mode: the first click shows sort_signal, the second sort_alpha, the
        // third sort_signal again.
        assertEquals(R.mipmap.sort_signal, sortIcon());

        scan();
        int scans = CountingWifiManager.scans;
        wifi.findViewById(R.id.sort_btn).performClick();
        assertEquals(R.mipmap.sort_alpha, sortIcon());
        // Changing the sort empties the list and requests exactly one new scan; rows come back
        // only with the next results.
        assertEquals(0, wifi.listWifiAdapter.getCount());
        assertEquals(scans + 1, CountingWifiManager.scans);
        scan();
        // Name order: "Office" stays first, then "Cafe", "cafe" and "MyHome_5G".
        assertEquals(Arrays.asList("Office", "Cafe", "cafe", "MyHome_5G"), shown());

        wifi.findViewById(R.id.sort_btn).performClick();
        assertEquals(R.mipmap.sort_signal, sortIcon());
    }

    @Test
    public void searchFiltersBySsidAfterTypingStops() {
        scan();
        TextView search = wifi.findViewById(R.id.search_box);
        search.setText("CAF");
        // Filtering waits 500 ms after the last change, so at 499 ms all four rows still show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(4, shown().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // At 500 ms only SSIDs containing "caf" in any case remain, still in signal order.
        assertEquals(Arrays.asList("Cafe", "cafe"), shown());

        // Text made only of spaces counts as no filter and brings all four rows back.
        search.setText("  ");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(4, shown().size());
    }

    @Test
    public void searchBeforeFirstScanShowsNoRowsUntilResultsArrive() {
        ((TextView) wifi.findViewById(R.id.search_box)).setText("caf");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // With no results there is nothing to filter; the saved filter then applies to the first
        // scan.
        assertEquals(0, shown().size());
        scan();
        assertEquals(Arrays.asList("Cafe", "cafe"), shown());
    }

    @Test
    public void tappingRowSendsItToConnecterOrToasts() {
        scan();
        ((TextView) wifi.findViewById(R.id.search_box)).setText("home");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView list = wifi.findViewById(R.id.list_wifi);
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A tap starts an activity by action, with the ScanResult as a parcelable extra.
        assertEquals("com.torvotec.wificon4.action.CONNECT_OR_EDIT", intent.getAction());
        ScanResult hotspot = intent.getParcelableExtra("com.torvotec.wificon4.extra.HOTSPOT");
        assertEquals("MyHome_5G", hotspot.SSID);

        // checkActivities(true) makes starting an intent that no activity handles fail, and the
        // tab turns that failure into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.performItemClick(null, 0, 0);
        assertEquals("Wifi Connecter is not installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshWithoutAdClearsAndRescans() {
        scan();
        int scans = CountingWifiManager.scans;
        wifi.findViewById(R.id.button_wifi_refresh).performClick();
        // Refresh with no ad loaded empties the list and requests exactly one scan.
        assertEquals(0, wifi.listWifiAdapter.getCount());
        assertEquals(scans + 1, CountingWifiManager.scans);
    }

    private int radioChangedOutside(boolean enabled) {
        wifiManager.setWifiEnabled(enabled);
        // Sends the same state broadcast that a radio change made outside the app would produce.
        wifi.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                enabled ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
        idle();
        // Returns the resource id of the state icon after the broadcast.
        return shadowOf(((ImageView) wifi.findViewById(R.id.state_view)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void toggleTurnsRadioOffAndFollowsStateBroadcasts() {
        scan();
        ToggleButton toggle = wifi.findViewById(R.id.wifi_toggle_btn);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(wifiManager.isWifiEnabled());
        // Turning the radio off also empties the list.
        assertEquals(0, wifi.listWifiAdapter.getCount());

        // The broadcasts, not the click, set the icon and the toggle: enabled gives circle_on and
        // checked, disabled gives circle_off and unchecked.
        assertEquals(R.drawable.circle_on, radioChangedOutside(true));
        assertTrue(toggle.isChecked());
        assertEquals(R.drawable.circle_off, radioChangedOutside(false));
        assertFalse(toggle.isChecked());
    }

    private String rowInfo(int position) {
        // Builds the row with no recycled view, so it is always freshly inflated.
        View row = wifi.listWifiAdapter.getView(position, null, (ListView) wifi.findViewById(R.id.list_wifi));
        return ((TextView) row.findViewById(R.id.wifi_info)).getText().toString();
    }

    private String connectedRowAfter(NetworkInfo.State state) {
        wifi.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), 1, 0, true, state)));
        idle();
        // Row 0 is the connected "Office" network, first in the sorted list.
        return rowInfo(0);
    }

    @Test
    public void networkStateShowsOnConnectedRow() {
        scan();
        assertEquals("-80 dBm  Connecting", connectedRowAfter(NetworkInfo.State.CONNECTING));
        // A connecting broadcast sets the static field to 1, shown on the row as "Connecting".
        assertEquals(1, WifiConnectActivity.WIFI_STATE_CONNECT);
        assertEquals("-80 dBm  Connected", connectedRowAfter(NetworkInfo.State.CONNECTED));
        // A connected broadcast sets it to 2, shown as "Connected".
        assertEquals(2, WifiConnectActivity.WIFI_STATE_CONNECT);
        // Rows other than the connected one get no state text.
        assertEquals("-40 dBm", rowInfo(1));
    }

    @Test
    public void openAdLoadsAdMobInterstitial() {
        // Clears the log so the first AdMob entry comes from this call.
        ShadowLog.clear();
        wifi.openAd();
        assertTrue(ShadowLog.getLogsForTag("AdMob").get(0).msg.startsWith("loadAd"));
    }
}
