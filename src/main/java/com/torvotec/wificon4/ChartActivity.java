/*
 * Draws a bar chart of nearby Wi-Fi networks from the latest scan. onResume registers a receiver
 * for scan-results broadcasts and then asks WifiManager for a scan. Each broadcast copies the
 * current results into the GraphView's list and invalidates the view, so onDraw repaints. onPause
 * unregisters the receiver. The activity and its view share only that results list.
 */
package com.torvotec.wificon4;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Wifi Graph" tab: one bar a network from the latest scan results, taller for a stronger
 * signal.
 */
public class ChartActivity extends Activity {

    private WifiManager wifiManager;
    /**
     * Package-private so the receiver below can replace its results list, and the tests can read
     * that list.
     */
    GraphView graph;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        graph = new GraphView(this);
        setContentView(graph);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Wraps the results in a new list that the view owns. It replaces the previous list
            // rather than merging into it, so a network missing from this scan drops out of the
            // chart.
            graph.results = new ArrayList<ScanResult>(wifiManager.getScanResults());
            // Only schedules a redraw; onDraw runs later on the UI thread.
            graph.invalidate();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered before startScan so the broadcast for that scan cannot be missed.
        registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume, so no redraw is triggered while the tab is paused.
        unregisterReceiver(receiver);
    }

    static class GraphView extends View {
        /**
         * Starts empty, so nothing is drawn before the first broadcast arrives.
         */
        List<ScanResult> results = new ArrayList<ScanResult>();
        private Paint bar = new Paint();
        private Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

        GraphView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            bar.setColor(Color.rgb(21, 101, 192));
            text.setColor(Color.BLACK);
            // The text size scales with display density: 12 at density 2.0 gives 24 px.
            text.setTextSize(12 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Returning here also keeps the column width below from dividing by zero.
            if (results.isEmpty()) {
                return;
            }
            // One text line is 1.2 times the text size; two such lines below the bars hold the
            // SSID and the level.
            float line = text.getTextSize() * 1.2f;
            float bottom = getHeight() - 2 * line;
            // Each network gets an equal column: 3 results on a 600 px view give 200 px each.
            float width = (float) getWidth() / results.size();
            for (int i = 0; i < results.size(); i++) {
                ScanResult result = results.get(i);
                // -100 dBm or weaker draws no bar, -30 dBm or stronger a full one.
                float strength = Math.max(0, Math.min(70, result.level + 100)) / 70f;
                float left = i * width;
                // The bar fills the middle 70% of its column, and its top moves from bottom at
                // strength 0 to one line from the top at strength 1. For example, -65 dBm gives
                // 35/70 = 0.5, a bar half that height.
                canvas.drawRect(left + width * 0.15f, bottom - strength * (bottom - line), left + width * 0.85f, bottom, bar);
                // SSID on the first line below the bar and the level on the second, both 2 px in
                // from the column's left edge.
                canvas.drawText(result.SSID, left + 2, bottom + line, text);
                canvas.drawText(result.level + " dBm", left + 2, bottom + 2 * line, text);
            }
        }
    }
}
