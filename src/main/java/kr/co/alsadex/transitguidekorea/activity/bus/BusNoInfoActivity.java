/*
 * Shows one bus line: a header with type icon, number, city, end points, first and last times and
 * interval, a list of its stations, and a map in a WebView with start, end and transfer markers
 * and the route. onCreate opens the Realm handle, binds the main menu and checks storage
 * permissions; once they are granted, now or through onRequestPermissionsResult, setupMap builds
 * the WebView. initViews then reads the intent extras and requests the line data, either directly
 * or from the runnable handed to the page client. The JSON answer reaches onResult, which fills
 * the header, builds BusHistory items for the list and sends marker calls to the page. Tapping a
 * station stores it as history and opens BusStationInfoActivity, whose "isFinish" or "isTransit"
 * result is passed back up before this screen finishes.
 */
package kr.co.alsadex.transitguidekorea.activity.bus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.Realm;

import java.net.URL;
import java.util.ArrayList;

import kr.co.alsadex.transitguidekorea.KTGApp;
import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.adapter.BusNoInfoAdapter;
import kr.co.alsadex.transitguidekorea.activity.BaseActivity;
import kr.co.alsadex.transitguidekorea.network.JsonRequestTask;
import kr.co.alsadex.transitguidekorea.menu.TransportResources;
import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;
import kr.co.alsadex.transitguidekorea.menu.MainMenuController;
import kr.co.alsadex.transitguidekorea.model.BusHistory;
import kr.co.alsadex.transitguidekorea.model.DatabaseHelper;
import kr.co.alsadex.transitguidekorea.web.PageFinishDelayClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusNoInfoActivity extends BaseActivity implements View.OnClickListener, JsonRequestTask.ResponseListener {

    /**
     * Static, so every instance shares one handle. It is opened in onCreate, closed in onPause and
     * replaced in onResume when it is found closed.
     */
    private static Realm realm;
    /**
     * Set to this in onCreate before anything else runs; used for toasts, requests, the adapter
     * and the menu binding.
     */
    private Context context;
    private DisplayMetrics displayMetrics;
    /**
     * Filled from the display metrics in initViews and handed to BusNoInfoAdapter when onResult
     * builds it.
     */
    private int screenWidth;
    private int screenHeight;

    private LinearLayout closeButtonParent;
    private LinearLayout busInfoLayout;
    private ImageView busTypeImage;
    private TextView busNoText;
    private TextView cityNameText;
    private TextView startPointText;
    private TextView endPointText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView intervalText;
    private Button mapZoomButton;
    /**
     * Replaced by a new list in initViews and again on each id 3 result; click positions index
     * into it, which lines up because the adapter is built from this same list.
     */
    private ArrayList<BusHistory> stationList;
    private ListView listView;

    /**
     * Assigned only in onResult, so initViews binds a null adapter and the list stays empty until
     * the first answer arrives.
     */
    private BusNoInfoAdapter adapter;
    private boolean mapExpanded;

    private KTGApp app = KTGApp.instance;

    /**
     * Read from the "busID" extra, 0 when absent; both loadBusInfo and loadBusPath send it to the
     * server.
     */
    int busId = 0;
    /**
     * Read from the "busNo" extra; onResult calls equals on it, so the extra must be present by
     * the time an answer arrives.
     */
    String busNo;

    /**
     * Created in setupMap; loadBusPath and onResult call loadUrl on it, so setupMap has to run
     * before either of them.
     */
    private WebView webView;

    /**
     * The history entry is written before the station screen starts, so the tap is recorded even
     * if that screen later fails.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            saveRecentStation(position, stationList);
            openStationInfo(stationList.get(position));
        }
    };

    // save histories
    private void saveRecentStation(int position, ArrayList<BusHistory> stationItems) {
        // The fourth argument is 0, the same value used when the list items are built in
        // onResult.
        BusHistory.saveHistory(realm,
                stationItems.get(position).getBusHistoryID(),
                stationItems.get(position).getBusStationID(),
                stationItems.get(position).getBusLaneID(),
                0,
                stationItems.get(position).getBusStationName(),
                stationItems.get(position).getBusLaneName(),
                stationItems.get(position).getLanguage()
        );
    }

    /**
     * Asks for the line's details and station list. The response comes back to onResult with
     * request id 3, the only id that method acts on.
     */
    private void loadBusInfo(int busID) {
        try {
            // For busID 1234 this gives "...?output=json&busID=1234&apiKey=" followed by the key
            // string.
            String url = getString(R.string.busLane_server_multilang) + "?output=json&busID=" + String.valueOf(busID) + "&apiKey=" + getString(R.string.aro_Key);

            // A lang parameter is added only for codes 1, 2 and 3; any other code sends the
            // request without one.
            switch (LocaleUtils.getLangCode()) {
                case 1:
                    url += "&lang=1";
                    break;
                case 2:
                    url += "&lang=2";
                    break;
                case 3:
                    url += "&lang=3";
                    break;
                default:
                    break;
            }

            // keep the API key out of the log
            Log.d(getClass().getSimpleName(), "bus lane: " + url.replace("&apiKey=" + getString(R.string.aro_Key), ""));

            // A malformed address throws here and the catch below only prints it, so no request
            // goes out and the list stays empty.
            URL urlObj = new URL(url);

            // Request id 3 selects the branch in onResult that fills the header, the list and
            // the markers.
            new JsonRequestTask(context, urlObj, "search bus station", this, 3).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the route. When analyticsEnabled is set, the full URL, key included, goes to the
     * page's setBusPolyline. Otherwise a request with id 4 is sent, which onResult does not
     * act on.
     */
    private void loadBusPath(int busID) {
        try {
            // For busID 1234 the mapObject parameter reads "0:0@1234:1:-1:-1".
            String url = getString(R.string.transit_server_multilang) + "?output=json&mapObject=0:0@" + String.valueOf(busID) + ":1:-1:-1" + "&apiKey=" + getString(R.string.aro_Key);

            switch (LocaleUtils.getLangCode()) {
                case 1:
                    url += "&lang=1";
                    break;
                case 2:
                    url += "&lang=2";
                    break;
                case 3:
                    url += "&lang=3";
                    break;
                default:
                    break;
            }

            // keep the API key out of the log
            Log.d(getClass().getSimpleName(), "bus path: " + url.replace("&apiKey=" + getString(R.string.aro_Key), ""));

            URL urlObj = new URL(url);
            if (app.analyticsEnabled) {
                webView.loadUrl("javascript:setBusPolyline('" + url + "',true)");
            } else {
                new JsonRequestTask(context, urlObj, "search bus station", this, 4).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the station part of the history id, which onResult builds as stationID@busID:
     * "5678@1234" gives 5678. Request code 2 is the one onActivityResult handles.
     */
    private void openStationInfo(BusHistory busStationItem) {
        Intent intent = new Intent(this, BusStationInfoActivity.class);
        intent.putExtra("busStationID", Integer.parseInt(busStationItem.getBusHistoryID().split("@")[0].trim()));
        startActivityForResult(intent, 2);
    }

    /**
     * The zoom button's height comes from its weight, since the height is 0. Collapsing hides the
     * info block and gives the button weight 40 with the small icon; expanding shows the block and
     * gives weight 138 with the big icon.
     */
    private void toggleMap() {
        if (mapExpanded) {
            busInfoLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 40);
            mapZoomButton.setLayoutParams(layoutParams);
            mapZoomButton.setBackgroundResource(R.drawable.icon_map_small);
            mapExpanded = false;
        } else {
            busInfoLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 138);
            mapZoomButton.setLayoutParams(layoutParams);
            mapZoomButton.setBackgroundResource(R.drawable.icon_map_big);
            mapExpanded = true;
        }
    }

    /**
     * Must run after setContentView because it looks up views; it ends by requesting the line
     * data, so every view it binds is ready before onResult can use them.
     */
    private void initViews() {
        // get data from intent
        Intent intent = getIntent();
        busId = intent.getIntExtra("busID", 0);
        busNo = intent.getStringExtra("busNo");

        // get screen size
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        stationList = new ArrayList<>();
        listView = findViewById(R.id.listview_busnoinfo);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        closeButtonParent = findViewById(R.id.close_button_parent);
        closeButtonParent.setOnClickListener(this);
        mapZoomButton = findViewById(R.id.btn_mapZoom);
        mapZoomButton.setOnClickListener(this);
        busInfoLayout = findViewById(R.id.layout_busNoInfo);
        busTypeImage = findViewById(R.id.img_busType);
        busNoText = findViewById(R.id.txt_busNo);
        cityNameText = findViewById(R.id.txt_cityName);
        startPointText = findViewById(R.id.txt_startPoint);
        endPointText = findViewById(R.id.txt_endPoint);
        startTimeText = findViewById(R.id.txt_startTime);
        endTimeText = findViewById(R.id.txt_endTime);
        intervalText = findViewById(R.id.txt_interval);
        // Starts expanded, so the first tap on the zoom button takes the collapsing branch of
        // toggleMap.
        mapExpanded = true;

        loadBusInfo(busId);
    }

    private void onInfoShown(boolean isLoaded) {

    }

    /**
     * If either the read or the write storage permission is missing, a dialog explains why; its OK
     * button asks for both with request code 100, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AlertDialog dlg = new AlertDialog.Builder(BusNoInfoActivity.this)
                    .setMessage(getResources().getString(R.string.permission_message_fileio))
                    .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(BusNoInfoActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    100);
                        }
                    }).create();
            // Touches outside the dialog do not dismiss it, so it can't be closed that way without
            // the permission request.
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
        } else {
            // Permission has already been granted
            setupMap();
            // As after the permission dialog: with analyticsEnabled set, initViews is left to the
            // page-finished callback in setupMap.
            if (!app.analyticsEnabled) initViews();
        }
    }

    /**
     * Builds the map WebView with JavaScript and file access enabled, loads the bundled index.html
     * and adds it to layout_tpmap_parent filling the space.
     */
    private void setupMap() {
        Log.e("BusNoInfoActivity", "setMap()");

        LinearLayout view = findViewById(R.id.layout_tpmap_parent);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/index.html");
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        // The runnable runs through PageFinishDelayClient; it reads the extras, starts the page
        // map in the current language and then asks for the route.
        webView.setWebViewClient(new PageFinishDelayClient(BusNoInfoActivity.this, new Runnable() {
            @Override
            public void run() {
                initViews();
                // With a Korean locale this sends initMap.view('ko') to the page.
                webView.loadUrl("javascript:initMap.view('" + LocaleUtils.getLocale().getLanguage() + "')");
                loadBusPath(busId);
            }
        }));
        view.addView(webView, fp);
    }

    /**
     * Acts only on request id 3. A null "result" shows a toast; any JSON or parse error is printed
     * and leaves whatever was already filled.
     */
    @Override
    public void onResult(JSONObject json, int requestId) {
        if (requestId == 3) {
            try {
                if (json.isNull("result")) {
                    Toast.makeText(context, getString(R.string.no_search_result), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject result = json.getJSONObject("result");

                    int type = result.getInt("type");//Image
                    int busID = result.getInt("busID");
                    // The number shown comes from the intent extra, not the response; an empty
                    // extra shows the no-information text.
                    String busName = !busNo.equals("") ? busNo : getString(R.string.no_information);//Bus no.
                    String busLocalBlID;
                    // busLocalBlID is optional in the answer and becomes an empty string when
                    // absent.
                    if (result.has("busLocalBlID")) busLocalBlID = result.getString("busLocalBlID");
                    else busLocalBlID = "";
                    String busCityCode = result.getString("busCityCode");
                    String busCityName = result.getString("busCityName");
                    String busStartPoint = result.getString("busStartPoint");
                    String busEndPoint = result.getString("busEndPoint");
                    // An empty station array throws here, so the header, list and markers are all
                    // skipped for it.
                    String startStationName = result.getJSONArray("station").getJSONObject(0).getString("stationName");
                    String endStationName = result.getJSONArray("station").getJSONObject(result.getJSONArray("station").length() - 1).getString("stationName");

                    // getString turns a JSON null into the text "null", which is why the
                    // comparisons here and below test for that string.
                    if (busStartPoint.equals("null")) {
                        ((LinearLayout) findViewById(R.id.parent_departure)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.parent_startPoint)).setVisibility(View.GONE);
                    }

                    if (busEndPoint.equals("null")) {
                        ((LinearLayout) findViewById(R.id.parent_arrival)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.parent_endPoint)).setVisibility(View.GONE);
                    }

                    String busFirstTime = result.getString("busFirstTime");
                    String busLastTime = result.getString("busLastTime");
                    String busInterval = result.getString("busInterval");

                    // A city code that is not a number throws NumberFormatException, caught below,
                    // before any header text is set.
                    int cityCode = Integer.parseInt(busCityCode.trim());
                    busTypeImage.setImageResource(TransportResources.getBusIcon(type));
                    busNoText.setText(busName);
                    cityNameText.setText(busCityName);
                    cityNameText.measure(0, 0);
                    startPointText.setText(busStartPoint);
                    endPointText.setText(busEndPoint);

                    if (busInterval.equals("null")) {
                        ((LinearLayout) findViewById(R.id.parent_txt_interval)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.parent_interval_title)).setVisibility(View.GONE);
                    } else {
                        // A value with "#" loses its first character and gets the times label, so
                        // "#5" shows as "5 " plus the label; otherwise "10" shows as "10" plus the
                        // minutes label.
                        if (busInterval.contains("#"))
                            intervalText.setText(busInterval.substring(1) + " " + getString(R.string.times));
                        else intervalText.setText(busInterval + getString(R.string.minutes));
                    }

                    // When only one time is null it becomes empty: first "05:30" and last null
                    // show " 05:30~" and nothing.
                    if (busFirstTime.equals("null") && busLastTime.equals("null")) {
                        startTimeText.setText("");
                        endTimeText.setText("");
                    } else {
                        if (busFirstTime.equals("null")) {
                            busFirstTime = "";
                        }
                        if (busLastTime.equals("null")) {
                            busLastTime = "";
                        }

                        startTimeText.setText(" " + busFirstTime + "~");
                        endTimeText.setText(busLastTime);
                    }

                    // A fresh list per answer means a repeated answer replaces the rows instead of
                    // appending to them.
                    stationList = new ArrayList<>();

                    JSONArray stationInfo = result.getJSONArray("station");
                    for (int i = 0; i < stationInfo.length(); i++) {
                        JSONObject station = stationInfo.getJSONObject(i);

                        // Station 5678 on bus 1234 gives "5678@1234", the id that openStationInfo
                        // later splits.
                        String stationID = station.getInt("stationID") + "@" + busID;
                        String localStationID = station.getString("localStationID");
                        if (localStationID.equals("")) {
                            localStationID = getString(R.string.no_information);
                        }
                        String stationName;
                        // The arsID is appended in parentheses only when it is longer than one
                        // character, e.g. "Main St(12-345)".
                        if (station.has("arsID") && station.getString("arsID").length() > 1) {
                            stationName = String.format("%s(%s)", station.getString("stationName"), station.getString("arsID"));
                        } else {
                            stationName = station.getString("stationName");
                        }
                        String displayName;
                        if (stationName.equals("")) {
                            displayName = getString(R.string.no_information);
                        } else {
                            displayName = stationName;
                        }
                        // Number 100, type 11, from A to B gives "100@11@A-B".
                        String busNoItem = busName + "@" + type + "@" + busStartPoint + "-" + busEndPoint;

                        stationList.add(new BusHistory(stationID, localStationID, busLocalBlID, 0, displayName, busNoItem, cityCode));
                    }
                    // The adapter is rebuilt from the new list and set on the ListView each time.
                    adapter = new BusNoInfoAdapter(context, stationList, screenWidth, screenHeight);
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);

                    int count = stationInfo.length();

                    // x goes to the page as lng and y as lat.
                    double startX = stationInfo.getJSONObject(0).getDouble("x");
                    double startY = stationInfo.getJSONObject(0).getDouble("y");

                    // A transfer marker is placed only when the first station has a nonzero
                    // direction, and then only at the first station whose direction is 2, because
                    // the loop breaks there.
                    if (json.getJSONObject("result").getJSONArray("station").getJSONObject(0).getInt("stationDirection") != 0) {
                        for (int i = 0; i < json.getJSONObject("result").getJSONArray("station").length(); i++) {
                            if (json.getJSONObject("result").getJSONArray("station").getJSONObject(i).getInt("stationDirection") == 2) {
                                webView.loadUrl("javascript:addMarker({lng: " + json.getJSONObject("result").getJSONArray("station").getJSONObject(i).getDouble("x") + ", lat: " + json.getJSONObject("result").getJSONArray("station").getJSONObject(i).getDouble("y") + "},iconList.transfer)");
                                break;
                            }
                        }
                    }

                    double endX = stationInfo.getJSONObject(count - 1).getDouble("x");
                    double endY = stationInfo.getJSONObject(count - 1).getDouble("y");

                    // Start and end markers are sent after any transfer marker; one station gives
                    // both at the same spot.
                    webView.loadUrl("javascript:addMarker({lng: " + startX + ", lat: " + startY + "},iconList.start)");
                    webView.loadUrl("javascript:addMarker({lng: " + endX + ", lat: " + endY + "},iconList.end)");
                    onInfoShown(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Casts context to Activity, so it must run after onCreate has set context.
     */
    public void setupMainMenu() {
        MainMenuController menuController = new MainMenuController();
        menuController.bind((Activity) context, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child screens are ignored.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == 2) {
            // The MODE from the child is passed on, defaulting to 0.
            if (data.getBooleanExtra("isFinish", false)) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putBoolean("isFinish", true);
                bundle.putInt("MODE", data.getIntExtra("MODE", 0));
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            // Checked even after the branch above, so when both flags are set this result, with
            // MODE defaulting to 100 and the place fields copied, is the one that ends up set.
            if (data.getBooleanExtra("isTransit", false)) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putBoolean("isTransit", true);
                bundle.putInt("MODE", data.getIntExtra("MODE", 100));
                bundle.putString("placeID", data.getStringExtra("placeID"));
                bundle.putString("address", data.getStringExtra("address"));
                bundle.putDouble("x", data.getDoubleExtra("x", 0));
                bundle.putDouble("y", data.getDoubleExtra("y", 0));
                bundle.putString("name", data.getStringExtra("name"));
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The close area finishes the screen; the zoom button toggles the map size.
        switch (v.getId()) {
            case R.id.close_button_parent:
                finish();
                break;
            case R.id.btn_mapZoom:
                toggleMap();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busnoinfo);

        // Assigned before setupMainMenu and checkPermissions, both of which rely on it.
        context = this;

        // import data from database
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        // Stored in the static field shared with onPause, onResume and saveRecentStation.
        realm = databaseHelper.getRealm();

        setupMainMenu();

        checkPermissions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closed on every pause; onResume opens a new handle before station taps can write history
        // again.
        realm.close();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Only the first entry is checked, which matches the read permission listed first
                // in the request; a denial closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupMap();
                    if (!app.analyticsEnabled) initViews();
                } else {
                    finish();
                }
                return;
        }
    }

    @Override
    protected void onResume() {  // After a pause OR at startup
        super.onResume();
        // Reopens through DatabaseHelper when the handle was closed by onPause.
        if (realm.isClosed() || realm == null) {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            realm = databaseHelper.getRealm();
        }
    }
}
