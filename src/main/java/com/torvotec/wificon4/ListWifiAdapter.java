/*
 * Builds one row per scan result, showing the SSID and the signal level. The row whose BSSID
 * matches the device's current connection also gets the state held in a static field of
 * WifiConnectActivity. The connection info is read fresh in each getView, so marks follow the
 * connection without the list changing.
 */
package com.torvotec.wificon4;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the list last given to add(), as given: the activity clears that list in place and then
 * calls notifyDataSetChanged. The row of the network the device is on also shows
 * WifiConnectActivity.WIFI_STATE_CONNECT.
 */
public class ListWifiAdapter extends BaseAdapter {

    private Context context;
    private WifiManager wifiManager;
    /**
     * Held by reference, not copied; null until add() is first called.
     */
    private List<ScanResult> listData;

    public ListWifiAdapter(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void add(List<ScanResult> listData) {
        this.listData = listData;
    }

    @Override
    public int getCount() {
        // Before the first add(), a null list counts as empty, so a ListView can be attached
        // before any scan.
        return listData == null ? 0 : listData.size();
    }

    @Override
    public ScanResult getItem(int position) {
        // Would throw before add(), but a count of 0 keeps a ListView from asking.
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is offered; only new rows are inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi, parent, false);
        }
        ScanResult result = getItem(position);
        String info = result.level + " dBm";
        // Read once per row; a null BSSID skips the state text.
        String bssid = wifiManager.getConnectionInfo().getBSSID();
        if (bssid != null && bssid.equals(result.BSSID)) {
            // Any other value adds nothing, leaving only the level, such as "-80 dBm".
            switch (WifiConnectActivity.WIFI_STATE_CONNECT) {
                case 1: info += "  Connecting"; break;
                case 2: info += "  Connected"; break;
            }
        }
        ((TextView) convertView.findViewById(R.id.wifi_ssid)).setText(result.SSID);
        ((TextView) convertView.findViewById(R.id.wifi_info)).setText(info);
        return convertView;
    }
}
