/*
 * start drives the whole app through both tabs. It builds MainActivity, gives the first tab's
 * activity a scan through radio, then prints and captures it with show. It then switches to tab 1
 * and does the same for ChartActivity, finally listing the bars the chart holds. radio has to run
 * before show on each tab so there are results to display.
 */
package com.torvotec.wificon4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, not a test (`mvn test` leaves it out): runs the app in its host, Robolectric, with
 * the Wi-Fi radio holding the networks of stubs/networks.csv; prints what each tab shows and
 * saves a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // setup() runs the activity through create, start and resume and makes it visible, so the
        // first tab's activity is already registered for broadcasts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The scan goes to the activity now in the tab, not to MainActivity itself.
        radio(main.getCurrentActivity());
        show(main, "wifi-connect");

        // Switching tabs resumes ChartActivity, which registers its receiver before radio sends
        // the scan.
        main.getTabHost().setCurrentTab(1);
        ChartActivity chart = (ChartActivity) main.getCurrentActivity();
        radio(chart);
        show(main, "wifi-graph");
        // Reads the list the chart's receiver stored, which shows the broadcast reached it.
        for (ScanResult result : chart.graph.results) {
            System.out.println("  bar: " + result.SSID + " " + result.level + " dBm");
        }
    }

    /** Fills the activity's radio from stubs/networks.csv and delivers one scan. */
    private static void radio(Activity activity) throws Exception {
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<ScanResult>();
        // Field order follows the newInstance call: f[0] SSID, f[1] BSSID, f[2] level, f[3]
        // frequency, f[4] capabilities, and f[5] "yes" for the connected network.
        for (String line : Files.readAllLines(Paths.get("stubs/networks.csv"))) {
            // Skips "#" comments and blank lines; every other line needs at least six
            // comma-separated fields, or the indexing throws.
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split(",");
            results.add(ShadowScanResult.newInstance(f[0], f[1], f[4], Integer.parseInt(f[2]), Integer.parseInt(f[3])));
            // If several lines say yes, the last one wins, since each replaces the connection
            // info.
            if (f[5].trim().equals("yes")) {
                WifiInfo info = ShadowWifiInfo.newInstance();
                shadowOf(info).setBSSID(f[1]);
                shadowOf(info).setSSID(f[0]);
                shadowOf(wifiManager).setConnectionInfo(info);
            }
        }
        shadowOf(wifiManager).setScanResults(results);
        // startScan sends the scan-results broadcast. Idling the main looper for 3 seconds
        // delivers it and runs any work posted up to that point.
        wifiManager.startScan();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static void show(MainActivity main, String name) throws Exception {
        System.out.println("Tab " + main.getTabHost().getCurrentTabTag() + ":");
        print(main.getTabHost().getCurrentView());
        View decor = main.getWindow().getDecorView();
        // Draws the whole window, not only the tab, into an ARGB bitmap; NATIVE graphics mode
        // renders real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        Files.createDirectories(Paths.get("target"));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved target/" + name + ".png");
    }

    private static void print(View view) {
        // Only visible TextViews are printed, so hidden views are left out and other leaf views
        // are ignored.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Walks depth-first in child order, so the output follows the layout.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
