/*
 * Lists nearby Wi-Fi networks from scan results, with a live text filter, sorting by signal or by
 * name, a Wi-Fi on/off toggle, and handoff of a tapped network to a connect screen. onResume
 * registers the receiver and starts a scan. On each result the receiver sorts it into listWifiData
 * and moves the connected network first. It then posts updateTask, which gives the adapter either
 * the full list or a filtered copy, and schedules the next scan five seconds later. listWifiData,
 * listSearch and sort are shared by the receiver, the click handlers and updateTask. initThread
 * must run before the receiver is registered, since the receiver posts updateTask on guiThread.
 */
package com.torvotec.wificon4;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import utils.AppUtils;

public class WifiConnectActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String TAG = "debugging";
    private ListView listWifi;
    private AutoCompleteTextView txt_search;
    private ToggleButton toggleWifi;
    private ImageView stateView, btnSort;
    private InterstitialAd intAd;
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;

    /**
     * Latest scan results in display order. It is null until the first scan arrives, which is why
     * several paths check it first.
     */
    private List<ScanResult> listWifiData;
    /**
     * Result of the last non-empty search; onItemClick indexes into it while the search box has
     * text.
     */
    private List<ScanResult> listSearch;
    ListWifiAdapter listWifiAdapter;
    /**
     * The receiver sets this to 1 while the network is connecting and to 2 once it is connected;
     * it starts at 0.
     */
    public static int WIFI_STATE_CONNECT;

    // Debounces list refreshes on the UI thread
    private Handler guiThread;
    /**
     * The one refresh step, run right after each scan and, debounced, after typing.
     */
    private Runnable updateTask;

    /**
     * 1 sorts strongest signal first and 2 sorts by SSID alphabetically; any other value leaves
     * scan order unsorted and the sort icon unchanged.
     */
    private int sort =1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi);

        listWifi = findViewById(R.id.list_wifi);
        toggleWifi = findViewById(R.id.wifi_toggle_btn);
        stateView = findViewById(R.id.state_view);
        Button btnRefresh = findViewById(R.id.button_wifi_refresh);
        btnSort = findViewById(R.id.sort_btn);

        listWifiAdapter = new ListWifiAdapter(this);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        intAd = new InterstitialAd(this);
        intAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        AppUtils.getInstance().FBfullBannerInit(this);

        listWifi.setAdapter(listWifiAdapter);
        listWifi.setOnItemClickListener(this);
        // Runs after wifiManager and the views are set, since it reads the Wi-Fi state and writes
        // to toggleWifi and stateView.
        setSwitchWifi();
        setSwitchSort();
        toggleWifi.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        btnSort.setOnClickListener(this);
        // Creates guiThread and updateTask, which both the search box and the receiver depend on.
        initThread();

        txt_search = findViewById(R.id.search_box);
        txt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke restarts a 500 ms wait, so fast typing yields a single refresh.
                queueUpdate(500);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
    private void queueUpdate(long delayMillisecond) {
        // Removing the pending task first means only the last call within the delay runs. For
        // example, keystrokes at 0, 200 and 400 ms give one refresh at 900 ms.
        guiThread.removeCallbacks(updateTask);
        guiThread.postDelayed(updateTask, delayMillisecond);
    }
    private void initThread() {
        guiThread = new Handler();
        updateTask = new Runnable() {
            @Override
            public void run() {
                // The box is read when the task runs, so a refresh triggered by a scan also keeps
                // the current filter.
                String word = txt_search.getText().toString().trim();
                if (word.isEmpty()){
                    listWifiAdapter.add(listWifiData);
                    listWifiAdapter.notifyDataSetChanged();
                }else {
                    listSearch = getDataByKeywords(word);
                    listWifiAdapter.add(listSearch);
                    listWifiAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Case-insensitive substring match on SSID that keeps the order of listWifiData. For example,
     * "home" matches "MyHome_5G". An empty keyword matches every entry. A new list is returned
     * each time, and an empty one before the first scan result.
     */
    public List<ScanResult> getDataByKeywords(String keyword) {

        List<ScanResult> listFilter = new ArrayList<ScanResult>();
        String s=keyword.toUpperCase();
        for(int i=0;listWifiData != null && i<listWifiData.size();i++) {
            String contain = listWifiData.get(i).SSID.toUpperCase();
            if (contain.contains(s)) {
                listFilter.add(listWifiData.get(i));
            }
        }
        return listFilter;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                // The whole list is replaced on each scan, so the clear() calls elsewhere only
                // blank the old list until the next result.
                listWifiData = wifiManager.getScanResults();

                // Level is signal strength in dBm, so a higher, less negative value is stronger:
                // -40 sorts before -70.
                if(sort == 1){
                    Collections.sort(listWifiData, new Comparator<ScanResult>(){
                        public int compare(ScanResult left, ScanResult right){
                            return (left.level > right.level)? -1 : ((left.level == right.level)? 0 : 1);
                        }
                    });
                }else if (sort == 2){
                    Collections.sort(listWifiData, new Comparator<ScanResult>(){
                        public int compare(ScanResult left, ScanResult right){
                            // Compares ignoring case first, then breaks ties case-sensitively, so
                            // "Home" and "home" get a fixed order ("Home" first) instead of
                            // comparing equal.
                            int compare = String.CASE_INSENSITIVE_ORDER.compare(left.SSID, right.SSID);
                            if (compare == 0) {
                                compare = left.SSID.compareTo(right.SSID);
                            }
                            return(compare);
                        }
                    });
                }

                // Move the currently connected network to the top
                wifiInfo = wifiManager.getConnectionInfo();
                // BSSID is null when the device is not associated with an access point, and then
                // nothing is moved.
                if ( wifiInfo.getBSSID() != null ){
                    for (int i=0; i<listWifiData.size(); i++){
                        // Matching on BSSID moves the exact access point, not every entry that
                        // shares its SSID.
                        if (wifiInfo.getBSSID().equals(listWifiData.get(i).BSSID)){
                            ScanResult  itemToMove   = listWifiData.get(i);
                            listWifiData.remove(i);
                            listWifiData.add(0,itemToMove);
                        }
                    }
                }

                // Posted with no delay, unlike typing, so new results show at once through the
                // same filter logic.
                guiThread.post(updateTask);

                Handler handler = new Handler();
                // Each completed scan schedules the next one five seconds later, so the list keeps
                // refreshing while results keep arriving.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wifiManager.startScan();
                    }
                }, 5000);
            }

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // The UNKNOWN default matches neither case below, so that state and the
                // enabling/disabling states are ignored.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN);
                switch (state) {
                    case WifiManager.WIFI_STATE_ENABLED: {
                        setSwitchWifi();
                        // Scanning as soon as Wi-Fi comes on restarts the five-second rescan
                        // cycle.
                        wifiManager.startScan();
                    }
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        setSwitchWifi();
                        break;
                }
            }

            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo nwInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // States other than connecting and connected leave WIFI_STATE_CONNECT unchanged.
                if (NetworkInfo.State.CONNECTING.equals(nwInfo.getState())) {
                    Log.d(TAG , "Wifi Connecting");
                    WIFI_STATE_CONNECT = 1;
                }
                else if (NetworkInfo.State.CONNECTED.equals(nwInfo.getState())) {
                    Log.d(TAG , "Wifi Connected");
                    WIFI_STATE_CONNECT = 2;
                }
                // Rows are redrawn on every network state change, connected or not.
                listWifiAdapter.notifyDataSetChanged();
            }
        }
    };

    private void setSwitchWifi() {
        if (wifiManager.isWifiEnabled()) {
            toggleWifi.setChecked(true);
            stateView.setImageResource(R.drawable.circle_on);
        } else {
            toggleWifi.setChecked(false);
            stateView.setImageResource(R.drawable.circle_off);
        }
    }

    private void setSwitchSort() {
        switch (sort){
            case 1:
                btnSort.setImageResource(R.mipmap.sort_signal);
                break;
            case 2:
                btnSort.setImageResource(R.mipmap.sort_alpha);
                break;
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG,"onResume");
        super.onResume();
        // The three registrations share one receiver, and onReceive tells the actions apart by
        // intent.getAction(); the startScan below starts the scan cycle.
        registerReceiver(receiver, new IntentFilter(
                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        registerReceiver(receiver, new IntentFilter(
                WifiManager.NETWORK_STATE_CHANGED_ACTION));
        registerReceiver(receiver, new IntentFilter(
                WifiManager.WIFI_STATE_CHANGED_ACTION));
        wifiManager.startScan();
    }

    @Override
    public void onPause() {
        Log.d(TAG,"onPause");
        super.onPause();
        // One unregister call removes the receiver for all three filters.
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {

            case R.id.button_wifi_refresh:
                // The refresh itself runs only in the listener's onAdClosed callback.
                AppUtils.getInstance().showFBAdsFullBanner(new AppUtils.BaseAdListener() {
                    @Override
                    public void onAdClosed() {
                        // Clearing then notifying blanks the list until the scan result replaces
                        // listWifiData.
                        if(listWifiData != null && listWifiAdapter != null && wifiManager != null){
                            listWifiData.clear();
                            listWifiAdapter.notifyDataSetChanged();
                            wifiManager.startScan();
                        }
                    }
                });

                break;

            case R.id.sort_btn:
                // 1 goes to 2, and 2 or any other value goes back to 1. Before the first scan
                // listWifiData is null, so the mode stays as it is. The new order shows only when
                // the fresh scan arrives, since sorting happens in the receiver.
                switch (sort){
                    case 1:
                        if(listWifiData != null && listWifiAdapter != null && wifiManager != null){
                            listWifiData.clear();
                            listWifiAdapter.notifyDataSetChanged();
                            wifiManager.startScan();
                            sort++;
                        }
                        break;
                    case 2:
                    default:
                        if(listWifiData != null && listWifiAdapter != null && wifiManager != null){
                            listWifiData.clear();
                            listWifiAdapter.notifyDataSetChanged();
                            wifiManager.startScan();
                            sort = 1;
                        }
                        break;
                }

                // Runs even when sort did not change, so the icon always matches the current mode.
                setSwitchSort();
                break;

            case R.id.wifi_toggle_btn:
                // isChecked already reflects the tap, so checked means the user asked for Wi-Fi
                // on. The switch and icon are then updated by WIFI_STATE_CHANGED_ACTION through
                // setSwitchWifi.
                if (toggleWifi.isChecked()) {
                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                    }

                } else {
                    if (wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(false);
                        // listWifiData is still null if Wi-Fi is turned off before any scan result
                        // arrived.
                        if (listWifiData != null) {
                            listWifiData.clear();
                        }
                        listWifiAdapter.notifyDataSetChanged();
                    }

                }
                break;

            default:
                break;
        }
    }

    public void openAd(){
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        AdRequest adRequest = adBuilder.build();
        intAd.loadAd(adRequest);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // While a search is active the list shows the filtered results
        List<ScanResult> shownList = listWifiData;
        if (!txt_search.getText().toString().trim().isEmpty() && listSearch != null) {
            shownList = listSearch;
        }
        // position indexes the list that matches what the search box currently implies: filtered
        // when it has text, full otherwise.
        ScanResult result = shownList.get(position);
        launchWifiConnecter(WifiConnectActivity.this, result);
    }

    private void launchWifiConnecter( Context activity, final ScanResult hotspot) {
        // The system resolves this custom action to whichever activity declares it, and the
        // ScanResult travels as a Parcelable extra.
        Intent intent = new Intent("com.torvotec.wificon4.action.CONNECT_OR_EDIT");
        intent.putExtra("com.torvotec.wificon4.extra.HOTSPOT", hotspot);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Wifi Connecter is not installed.", Toast.LENGTH_LONG).show();
        }

    }
}
