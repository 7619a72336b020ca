/*
 * Finds public-transport routes between a start and end point taken from the launching intent, or
 * opens a walking screen instead when GeoUtils.distanceMeters reports 500 or less between them.
 * showRouteResults resets the eight result lists and their adapters, then requestRouteSearch sends
 * the coordinates to the path server. onResult receives the JSON and uses its searchType to switch
 * to the in-city or out-city panel and call parseInCityRoutes or parseOutCityRoutes. The in-city
 * parser builds one RouteOption per path, a parallel array of per-leg RouteItems and map strings,
 * and spreads the options over recommend, bus, subway and walk tabs; the out-city parser fills
 * train, express-bus, out-bus and air lists plus a flat outCityItems list. Item clicks open
 * NavigationActivity, whose result is passed back to this screen's caller, and a Realm handle kept
 * open while the screen is in the foreground stores swapped searches as history.
 */
package kr.co.alsadex.transitguidekorea.activity.transit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.realm.Realm;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.BaseActivity;
import kr.co.alsadex.transitguidekorea.adapter.CityWayAdapter;
import kr.co.alsadex.transitguidekorea.adapter.FindInCityWayAdapter;
import kr.co.alsadex.transitguidekorea.model.DatabaseHelper;
import kr.co.alsadex.transitguidekorea.model.VisitedPlace;
import kr.co.alsadex.transitguidekorea.route.model.BusType;
import kr.co.alsadex.transitguidekorea.route.model.DetailedRoute;
import kr.co.alsadex.transitguidekorea.route.model.Place;
import kr.co.alsadex.transitguidekorea.route.model.RouteItem;
import kr.co.alsadex.transitguidekorea.route.model.RouteMeters;
import kr.co.alsadex.transitguidekorea.route.model.RouteMinutes;
import kr.co.alsadex.transitguidekorea.route.model.RouteSegment;
import kr.co.alsadex.transitguidekorea.route.model.SubwayLineInfo;
import kr.co.alsadex.transitguidekorea.route.model.SubwayTransferInfo;
import kr.co.alsadex.transitguidekorea.route.model.TransitRoute;
import kr.co.alsadex.transitguidekorea.route.model.WalkSegment;
import kr.co.alsadex.transitguidekorea.model.transit.bus.BusLine;
import kr.co.alsadex.transitguidekorea.model.transit.bus.RouteOption;
import kr.co.alsadex.transitguidekorea.network.JsonRequestTask;
import kr.co.alsadex.transitguidekorea.menu.GeoUtils;
import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;
import kr.co.alsadex.transitguidekorea.menu.MainMenuController;
import kr.co.alsadex.transitguidekorea.menu.RouteLine;
import kr.co.alsadex.transitguidekorea.menu.TransportResources;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is held in fields: the endpoints arrive as intent extras, the eight result lists are owned
 * here and shared by reference with their adapters, and pathLegs, mapObjects and outCityItems hold
 * the detail that item clicks forward to NavigationActivity. The class is its own click listener
 * for the eight tab buttons and its own ResponseListener for the JsonRequestTask it starts.
 */
public class FindActivity extends BaseActivity implements View.OnClickListener, JsonRequestTask.ResponseListener {
    public static final String TAG = FindActivity.class.getSimpleName();

    /**
     * Opened in initViews, closed in onPause and reopened in onResume; saveSearchHistory writes
     * through it, so it has to be open whenever the swap button can be pressed.
     */
    private Realm realm;
    /**
     * Ids and addresses are used only for the search history written on swap; the names label the
     * two location views and name the first and last walk legs of each path.
     */
    private String startPlaceId;
    private String endPlaceId;
    private String startAddress;
    private String endAddress;
    private String startName;
    private String endName;
    /**
     * Read as float extras and widened to double; they build the SX/SY/EX/EY query, feed the
     * distance check in showRouteResults and become the origin and destination Place of walk legs
     * at either end of a path.
     */
    private double startX, startY;
    private double endX, endY;

    /**
     * Set to this activity in initViews; setupMainMenu and the no-result dialog cast it back to
     * Activity, so initViews has to run before either.
     */
    private Context context;
    private TextView startLocationView;
    private TextView endLocationView;

    /**
     * Each button's label is rewritten with its route count after parsing, and its colours are
     * switched by selectInCityTab or selectOutCityTab.
     */
    private Button recommendTabButton;
    private Button busTabButton;
    private Button subwayTabButton;
    private Button walkTabButton;
    private Button expressTabButton;
    private Button outBusTabButton;
    private Button trainTabButton;
    private Button airTabButton;

    /**
     * One panel per tab; after each select call only the chosen panel of its strip is VISIBLE and
     * the others are INVISIBLE.
     */
    private LinearLayout airLayout;
    private LinearLayout expressLayout;
    private LinearLayout outBusLayout;
    private LinearLayout trainLayout;
    private LinearLayout recommendLayout;
    private LinearLayout busLayout;
    private LinearLayout subwayLayout;
    private LinearLayout walkLayout;

    // ==============================================================
    // InCity data structures
    // ==============================================================
    /** [pathIndex] -> route items of each leg */
    private ArrayList<RouteItem<RouteSegment>>[] pathLegs;
    /** [pathIndex] -> map object string */
    private String[] mapObjects;

    /**
     * Lists shared by reference with the CityWayAdapters made in showRouteResults. recommendRoutes
     * gets every parsed path, busRoutes and subwayRoutes a subset by transit type, and walkRoutes
     * every path again in walk-time order, so one RouteOption object can sit in several lists.
     */
    private ArrayList<RouteOption> recommendRoutes;
    private ArrayList<RouteOption> busRoutes;
    private ArrayList<RouteOption> subwayRoutes;
    private ArrayList<RouteOption> walkRoutes;

    /**
     * Rebuilt with fresh lists on every showRouteResults call and notified once parsing finishes.
     */
    private CityWayAdapter recommendAdapter;
    private CityWayAdapter busAdapter;
    private CityWayAdapter subwayAdapter;
    private CityWayAdapter walkAdapter;

    // ==============================================================
    // OutCity data structures
    // ==============================================================
    private ArrayList<RouteItem> outCityItems;
    /**
     * Out-city BusLine summaries. expressRoutes receives every option from all four request
     * groups; the other lists each hold one subset, and express buses and out-of-town buses both
     * land in outBusRoutes.
     */
    private ArrayList<BusLine> expressRoutes;
    private ArrayList<BusLine> outBusRoutes;
    private ArrayList<BusLine> trainRoutes;
    private ArrayList<BusLine> airRoutes;

    /**
     * Out-city adapters, created alongside the in-city ones in showRouteResults and wrapping the
     * BusLine lists above.
     */
    private FindInCityWayAdapter expressAdapter;
    private FindInCityWayAdapter outBusAdapter;
    private FindInCityWayAdapter trainAdapter;
    private FindInCityWayAdapter airAdapter;

    // ==============================================================
    // Enums
    // ==============================================================
    private enum InCityTab { RECOMMEND, BUS, SUBWAY, WALK }
    /**
     * Identifiers for the two tab strips; each value maps to one button and one panel in
     * selectInCityTab or selectOutCityTab.
     */
    private enum OutCityTab { EXPRESS, OUTBUS, TRAIN, AIR }
    /**
     * Chooses which of the two top-level result panels is shown; onResult picks the scope from the
     * response's searchType.
     */
    private enum RouteScope { INCITY, OUTCITY }

    /**
     * Pass-through values read from the launching intent in onCreate with the defaults shown, then
     * copied unchanged into every NavigationActivity intent.
     */
    private boolean cfFlagSet = false;
    private int noValue = -1;
    private int advValue = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView comes before initViews because its findViewById calls need the inflated
        // layout to find the buttons and panels.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);

        cfFlagSet = getIntent().getBooleanExtra("cf_flag", false);
        noValue = getIntent().getIntExtra("no", -1);
        advValue = getIntent().getIntExtra("adv", -1);

        // initViews sets context and may already start the network search through
        // showRouteResults; setupMainMenu depends on that context, and the tab listeners are
        // attached last.
        initViews();
        setupMainMenu();
        bindTabListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing here means the handle is only usable while the activity is in the foreground;
        // onResume reopens it.
        realm.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (realm.isClosed() || realm == null) {
            // Reopens the database closed in onPause, using the context stored by initViews.
            realm = new DatabaseHelper(context).getRealm();
        }
    }

    private void initViews() {
        // context is assigned first because later calls in this chain, including setupMainMenu
        // after it, read it.
        context = this;
        realm = new DatabaseHelper(this).getRealm();

        recommendTabButton = findViewById(R.id.find_recommend_tab_button);
        busTabButton = findViewById(R.id.find_bus_tab_button);
        subwayTabButton = findViewById(R.id.find_subway_tab_button);
        walkTabButton = findViewById(R.id.find_walk_tab_button);
        expressTabButton = findViewById(R.id.find_express_tab_button);
        outBusTabButton = findViewById(R.id.find_outbus_tab_button);
        trainTabButton = findViewById(R.id.find_train_tab_button);
        airTabButton = findViewById(R.id.find_air_tab_button);

        airLayout = findViewById(R.id.find_air_layout);
        expressLayout = findViewById(R.id.find_express_layout);
        outBusLayout = findViewById(R.id.find_outbus_layout);
        trainLayout = findViewById(R.id.find_train_layout);
        recommendLayout = findViewById(R.id.find_recommend_layout);
        busLayout = findViewById(R.id.find_bus_layout);
        subwayLayout = findViewById(R.id.find_subway_layout);
        walkLayout = findViewById(R.id.find_walk_layout);

        startLocationView = findViewById(R.id.find_start_location);
        endLocationView = findViewById(R.id.find_end_location);

        // Initialize first tabs
        selectInCityTab(InCityTab.RECOMMEND);
        // Both tab strips start on their first tab; which strip is visible is decided later by
        // selectRouteScope in onResult.
        selectOutCityTab(OutCityTab.EXPRESS);

        // Read extras
        startPlaceId = getIntent().getStringExtra("startPlaceID");
        // Extras are read after the tab setup but before showRouteResults, which needs the names
        // and coordinates; a missing float extra becomes 0.
        endPlaceId = getIntent().getStringExtra("endPlaceID");
        startAddress = getIntent().getStringExtra("startAddress");
        endAddress = getIntent().getStringExtra("endAddress");
        startX = getIntent().getFloatExtra("startx", 0);
        startY = getIntent().getFloatExtra("starty", 0);
        endX = getIntent().getFloatExtra("endx", 0);
        endY = getIntent().getFloatExtra("endy", 0);
        startName = getIntent().getStringExtra("startname");
        endName = getIntent().getStringExtra("endname");

        // Either opens WalkActivity or starts the route request; the close and swap listeners are
        // bound only after it returns.
        showRouteResults();
        bindClickListeners();
    }

    // ==============================================================
    // Tab switching
    // ==============================================================

    public void selectInCityTab(InCityTab tab) {
        // Resets all four in-city buttons to grey text on a light background and hides every
        // panel, then gives the chosen tab dark-blue text on white and shows its panel. Panels
        // become INVISIBLE rather than GONE, so they keep their layout space.
        recommendTabButton.setTextColor(0xff999999);
        busTabButton.setTextColor(0xff999999);
        subwayTabButton.setTextColor(0xff999999);
        walkTabButton.setTextColor(0xff999999);
        recommendTabButton.setBackgroundColor(0xfff4f4f4);
        busTabButton.setBackgroundColor(0xfff4f4f4);
        subwayTabButton.setBackgroundColor(0xfff4f4f4);
        walkTabButton.setBackgroundColor(0xfff4f4f4);

        recommendLayout.setVisibility(View.INVISIBLE);
        busLayout.setVisibility(View.INVISIBLE);
        subwayLayout.setVisibility(View.INVISIBLE);
        walkLayout.setVisibility(View.INVISIBLE);

        switch (tab) {
            case RECOMMEND:
                recommendTabButton.setTextColor(0xff04367b);
                recommendTabButton.setBackgroundColor(0xffffffff);
                recommendLayout.setVisibility(View.VISIBLE);
                break;
            case BUS:
                busTabButton.setTextColor(0xff04367b);
                busTabButton.setBackgroundColor(0xffffffff);
                busLayout.setVisibility(View.VISIBLE);
                break;
            case SUBWAY:
                subwayTabButton.setTextColor(0xff04367b);
                subwayTabButton.setBackgroundColor(0xffffffff);
                subwayLayout.setVisibility(View.VISIBLE);
                break;
            case WALK:
                walkTabButton.setTextColor(0xff04367b);
                walkTabButton.setBackgroundColor(0xffffffff);
                walkLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Same reset-then-highlight pattern as selectInCityTab, applied to the express, out-bus, train
     * and air tabs.
     */
    public void selectOutCityTab(OutCityTab tab) {
        expressTabButton.setTextColor(0xff999999);
        outBusTabButton.setTextColor(0xff999999);
        trainTabButton.setTextColor(0xff999999);
        airTabButton.setTextColor(0xff999999);
        expressTabButton.setBackgroundColor(0xfff4f4f4);
        outBusTabButton.setBackgroundColor(0xfff4f4f4);
        trainTabButton.setBackgroundColor(0xfff4f4f4);
        airTabButton.setBackgroundColor(0xfff4f4f4);

        airLayout.setVisibility(View.INVISIBLE);
        expressLayout.setVisibility(View.INVISIBLE);
        outBusLayout.setVisibility(View.INVISIBLE);
        trainLayout.setVisibility(View.INVISIBLE);

        switch (tab) {
            case EXPRESS:
                expressTabButton.setTextColor(0xff04367b);
                expressTabButton.setBackgroundColor(0xffffffff);
                expressLayout.setVisibility(View.VISIBLE);
                break;
            case OUTBUS:
                outBusTabButton.setTextColor(0xff04367b);
                outBusTabButton.setBackgroundColor(0xffffffff);
                outBusLayout.setVisibility(View.VISIBLE);
                break;
            case TRAIN:
                trainTabButton.setTextColor(0xff04367b);
                trainTabButton.setBackgroundColor(0xffffffff);
                trainLayout.setVisibility(View.VISIBLE);
                break;
            case AIR:
                airTabButton.setTextColor(0xff04367b);
                airTabButton.setBackgroundColor(0xffffffff);
                airLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The views are looked up on every call; both panels are hidden and both buttons set to their
     * off drawables before the chosen scope is switched on.
     */
    public void selectRouteScope(RouteScope scope) {
        LinearLayout incityLayout = findViewById(R.id.find_incitylistview_layout);
        LinearLayout outcityLayout = findViewById(R.id.find_outcitylistview_layout);
        Button incityBtn = findViewById(R.id.find_incitytab_button);
        Button outcityBtn = findViewById(R.id.find_outcitytab_button);

        incityLayout.setVisibility(View.INVISIBLE);
        outcityLayout.setVisibility(View.INVISIBLE);
        incityBtn.setBackgroundResource(R.drawable.btn_route_01_off);
        outcityBtn.setBackgroundResource(R.drawable.btn_route_02_off);

        switch (scope) {
            case INCITY:
                incityLayout.setVisibility(View.VISIBLE);
                incityBtn.setBackgroundResource(R.drawable.btn_route_01_on);
                break;
            case OUTCITY:
                outcityLayout.setVisibility(View.VISIBLE);
                outcityBtn.setBackgroundResource(R.drawable.btn_route_02_on);
                break;
        }
    }

    // ==============================================================
    // Network
    // ==============================================================

    public void requestRouteSearch() {
        // Builds a GET URL with the start and end coordinates, OPT=0 and JSON output, appends lang
        // only for language codes 1 to 3, and runs a JsonRequestTask whose reply reaches onResult.
        // Any exception, such as a malformed server string, is printed and no request is sent.
        String pathServer = getString(R.string.path_server_multilang);
        String apiKey = getString(R.string.aro_Key);
        try {
            String urlStr = pathServer + "?SX=" + Double.toString(startX) + "&SY=" + Double.toString(startY)
                    + "&EX=" + Double.toString(endX) + "&EY=" + Double.toString(endY)
                    + "&OPT=0&output=json&apiKey=" + apiKey;
            switch (LocaleUtils.getLangCode()) {
                case 1:
                    urlStr += "&lang=1";
                    break;
                case 2:
                    urlStr += "&lang=2";
                    break;
                case 3:
                    urlStr += "&lang=3";
                    break;
            }
            URL url = new URL(urlStr);
            // The logged URL has the apiKey value replaced by asterisks.
            Log.d(getClass().getSimpleName(), "Test1: " + url.toString().replace("apiKey=" + apiKey, "apiKey=***"));
            // The last argument is the response type that comes back to onResult; 0 selects
            // the route-search branch.
            JsonRequestTask task = new JsonRequestTask(context, url, "FIND WAY!", this, 0);
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the type given to JsonRequestTask: 0 is the route search sent by
     * requestRouteSearch, 1 fills the taxi fare and duration views, and any other type is ignored.
     */
    @Override
    public void onResult(JSONObject json, int type) {
        switch (type) {
            case 0:
                // Route search
                if (json == null) {
                    // A null response returns at once: every list stays empty, neither scope panel
                    // is switched on and no dialog is shown.
                    return;
                }
                try {
                    // A response without a result object counts as no route: the in-city tab
                    // counts are set to 0, each in-city list is replaced by its empty view, and a
                    // full-screen dialog offers to close the activity.
                    if (json.has("result")) {
                        JSONObject result = json.getJSONObject("result");
                        Log.d(TAG, result.toString());
                        // Check if outcity
                        if (!result.isNull("searchType") && result.getInt("searchType") == 1) {
                            // searchType 1 selects the out-city panel and parser; any other value,
                            // or a null searchType, goes to the in-city parser.
                            selectRouteScope(RouteScope.OUTCITY);
                            parseOutCityRoutes(result);
                        } else {
                            selectRouteScope(RouteScope.INCITY);
                            parseInCityRoutes(result);
                            result.getInt("outTrafficCheck");
                        }
                    } else {
                        // No results
                        recommendTabButton.setText(getString(R.string.find_recommend_tab_button, 0));
                        busTabButton.setText(getString(R.string.find_bus_tab_button, 0));
                        subwayTabButton.setText(getString(R.string.find_subway_tab_button, 0));
                        walkTabButton.setText(getString(R.string.find_walk_tab_button, 0));

                        findViewById(R.id.findway_recommendlistview).setVisibility(View.GONE);
                        findViewById(R.id.findway_recommend_null).setVisibility(View.VISIBLE);
                        findViewById(R.id.findway_buslistview).setVisibility(View.GONE);
                        findViewById(R.id.findway_bus_null).setVisibility(View.VISIBLE);
                        findViewById(R.id.findway_subwaylistview).setVisibility(View.GONE);
                        findViewById(R.id.findway_subway_null).setVisibility(View.VISIBLE);
                        findViewById(R.id.findway_walklistview).setVisibility(View.GONE);
                        findViewById(R.id.findway_walk_null).setVisibility(View.VISIBLE);

                        // The dialog content is sized from the screen as width × 908 / 1080 and
                        // height × 470 / 1844. On a 1080 × 1920 display that gives 908 and 1920 ×
                        // 470 / 1844 = 489 pixels, the integer division dropping the remainder.
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        LinearLayout linear = new LinearLayout((Activity) context);
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.dialog_resultnull, linear, false);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.width = dm.widthPixels * 908 / 1080;
                        params.height = dm.heightPixels * 470 / 1844;
                        layout.setLayoutParams(params);
                        linear.setGravity(Gravity.CENTER);
                        linear.addView(layout);
                        // The window fills the screen and draws its own translucent background in
                        // place of the system dim; a tap outside the content cancels it.
                        final Dialog dialog = new Dialog((Activity) context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xa6000000));
                        dialog.getWindow().getAttributes().windowAnimations = R.anim.anim_null;
                        dialog.setContentView(linear);
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        Window window = dialog.getWindow();
                        lp.copyFrom(window.getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                        window.setAttributes(lp);
                        dialog.show();
                        // The finish button ends this activity as well as dismissing the dialog.
                        Button finish = (Button) layout.findViewById(R.id.btn_dialogfinish);
                        finish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((Activity) context).finish();
                                dialog.dismiss();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // Taxi fare and duration
                try {
                    // The taxi reply is ignored unless success is true; cost is shown with
                    // thousands separators inside the localized label, and time, given in seconds,
                    // is shown as minutes or as hours plus minutes.
                    if (!json.getBoolean("success")) {
                        return;
                    }
                    TextView costText = findViewById(R.id.taxi_cost);
                    TextView timeText = findViewById(R.id.taxi_duration);
                    // %,d groups thousands, so a cost of 12300 becomes 12,300; indexOf then finds
                    // that text inside the label so that only the number is coloured.
                    String costStr = String.format("%,d", json.getInt("cost"));
                    String costLabel = getString(R.string.taxi_cost, costStr);
                    // The whole label gets a 13 device-independent size span; only the cost digits
                    // get the blue colour span.
                    SpannableStringBuilder ssb = new SpannableStringBuilder(costLabel);
                    ssb.setSpan(new AbsoluteSizeSpan(13, true), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3698e1")),
                            costLabel.indexOf(costStr), costLabel.indexOf(costStr) + costStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    costText.setText(ssb, TextView.BufferType.SPANNABLE);

                    ssb = new SpannableStringBuilder();
                    // Seconds are truncated to whole minutes: 4500 becomes 75, which takes the
                    // hour branch as 1 hour and 15 minutes, while 3599 becomes 59 and stays in the
                    // minutes-only branch.
                    int minutes = json.getInt("time") / 60;
                    if (minutes >= 60) {
                        int hour = minutes / 60;
                        int min = minutes % 60;
                        ssb.append(String.valueOf(hour))
                                .append(getString(R.string.hour))
                                .append(String.valueOf(min))
                                .append(getString(R.string.minutes));
                        // The hour digits start the builder, so their size, colour and bold spans
                        // run from 0 over their length.
                        ssb.setSpan(new AbsoluteSizeSpan(17, true), 0, String.valueOf(hour).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3698e1")),
                                0, String.valueOf(hour).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new StyleSpan(Typeface.BOLD),
                                0, String.valueOf(hour).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // lastIndexOf finds the minute digits after the hour text; with hour 1 and
                        // min 1 the text holds the digit 1 twice and the search returns the second
                        // one, so the hour is not styled twice.
                        int lastIdx = ssb.toString().lastIndexOf(String.valueOf(min));
                        ssb.setSpan(new AbsoluteSizeSpan(17, true), lastIdx, lastIdx + String.valueOf(min).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3698e1")),
                                lastIdx, lastIdx + String.valueOf(min).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new StyleSpan(Typeface.BOLD),
                                lastIdx, lastIdx + String.valueOf(min).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // Under an hour, only the minute number is enlarged, coloured and made
                        // bold.
                        ssb.append(String.valueOf(minutes)).append(getString(R.string.minutes));
                        ssb.setSpan(new AbsoluteSizeSpan(17, true), 0, String.valueOf(minutes).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#3698e1")),
                                0, String.valueOf(minutes).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new StyleSpan(Typeface.BOLD),
                                0, String.valueOf(minutes).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    timeText.setText(ssb, TextView.BufferType.SPANNABLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    // ==============================================================
    // InCity parsing
    // ==============================================================

    /**
     * Parses the in-city search result into RouteOption lists and per-path RouteItem legs
     * (subway, bus and walk sections).
     */
    public void parseInCityRoutes(JSONObject json) {
        // Walks result.path; for each path it records pathType, totals and mapObj, turns each
        // subPath into one RouteItem in pathLegs[i], and collects RouteLine summary entries from
        // the walk legs only. Afterwards it spreads the options over the tab lists, refreshes
        // adapters and counts, and toggles each list against its empty view.
        Log.d(FindActivity.class.getSimpleName(), json.toString());
        try {
            // Both arrays are reallocated to the path count on every call, so their index i is the
            // same i stored in each RouteOption and later used by InCityItemClickListener.
            pathLegs = (ArrayList<RouteItem<RouteSegment>>[]) new ArrayList[json.getJSONArray("path").length()];
            mapObjects = new String[json.getJSONArray("path").length()];
            for (int i = 0; i < json.getJSONArray("path").length(); i++) {
                ArrayList<RouteLine> places = new ArrayList<>();
                pathLegs[i] = new ArrayList<>();
                // pathType becomes the RouteOption transit type that decides, after the loop,
                // whether an option also goes to the bus or subway tab.
                int type = json.getJSONArray("path").getJSONObject(i).getInt("pathType");
                int time = json.getJSONArray("path").getJSONObject(i).getJSONObject("info").getInt("totalTime");
                int totalWalk = json.getJSONArray("path").getJSONObject(i).getJSONObject("info").getInt("totalWalk");
                // The walking distance is divided by a fixed divisor and rounded: totalWalk 500
                // gives 500 / 62.5 = 8, and 530 gives 8.48, rounded to 8.
                int walkTime = (int) Math.round((double) totalWalk / 62.5D);
                int payment = -1;

                // payment stays -1 when the field is null or 0, so a zero fare and a missing fare
                // are stored alike.
                if (!json.getJSONArray("path").getJSONObject(i).getJSONObject("info").isNull("payment") &&
                        json.getJSONArray("path").getJSONObject(i).getJSONObject("info").getInt("payment") != 0) {
                    payment = json.getJSONArray("path").getJSONObject(i).getJSONObject("info").getInt("payment");
                }
                // mapObj is kept per path and passed to NavigationActivity as resultmapobject; a
                // missing one throws and ends parsing.
                mapObjects[i] = json.getJSONArray("path").getJSONObject(i).getJSONObject("info").getString("mapObj");
                // Counts the subway and bus legs; it is reduced by one when the RouteOption is
                // built, so subway then bus gives 1 transfer and a path with no transit leg gives
                // -1.
                int transfers = 0;

                // Each subPath is handled by its trafficType: 1 subway, 2 bus, 3 walk, as the case
                // comments say; any other value adds nothing for that subPath.
                for (int j = 0; j < json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").length(); j++) {
                    int trafficType = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getInt("trafficType");
                    int distance = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getInt("distance");
                    int sectionTime = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getInt("sectionTime");
                    switch (trafficType) {
                        case 1: {
                            // Subway
                            transfers++;
                            String startName = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getString("startName");
                            double startCX = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getDouble("startX");
                            double startCY = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getDouble("startY");
                            Place start = new Place(startName, startCX, startCY);
                            String endName = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getString("endName");
                            double endCX = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getDouble("endX");
                            double endCY = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getDouble("endY");
                            Place end = new Place(endName, endCX, endCY);
                            int startID = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getInt("startID");
                            // The line name comes from the first lane, while subwayCode comes from
                            // the first lane that has one and is 0 when none does; that code picks
                            // the icon and the line colour.
                            String lineName = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getJSONArray("lane").getJSONObject(0).getString("name");
                            int subwayCode = 0;
                            for (int k = 0; k < json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getJSONArray("lane").length(); k++) {
                                if (json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getJSONArray("lane").getJSONObject(k).has("subwayCode")) {
                                    subwayCode = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getJSONArray("lane").getJSONObject(k).getInt("subwayCode");
                                    break;
                                }
                            }
                            int stationCount = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getInt("stationCount");
                            String way = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getString("way");
                            String door = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getString("door");
                            json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getInt("startID");
                            // The SubwayLineInfo argument just before door is always 0 here.
                            SubwayLineInfo obj = new SubwayLineInfo(trafficType, distance, sectionTime, start, end, startID, lineName, subwayCode, stationCount, way, 0, door);
                            // RouteItem stores j, the position in subPath, not the position in
                            // pathLegs[i]; its payload is attached right after through setItem on
                            // the element just added.
                            pathLegs[i].add(new RouteItem<>(j, trafficType, SubwayLineInfo.getIconResId(subwayCode), SubwayLineInfo.getIconResId(subwayCode), SubwayLineInfo.getLineColor(subwayCode)));
                            pathLegs[i].get(pathLegs[i].size() - 1).setItem(obj);
                            break;
                        }
                        case 2: {
                            // Bus
                            transfers++;
                            String startName = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getString("startName");
                            double startCX = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getDouble("startX");
                            double startCY = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getDouble("startY");
                            Place start = new Place(startName, startCX, startCY);
                            String endName = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getString("endName");
                            double endCX = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getDouble("endX");
                            double endCY = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getDouble("endY");
                            Place end = new Place(endName, endCX, endCY);
                            // Every lane becomes a BusType so the alternative buses for the same
                            // stretch are kept; the displayed number, type and busID come from
                            // lane 0 only.
                            String busNo = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getJSONArray("lane").getJSONObject(0).getString("busNo");
                            ArrayList<BusType> lane = new ArrayList<>();
                            for (int k = 0; k < json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getJSONArray("lane").length(); k++) {
                                int laneType = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getJSONArray("lane").getJSONObject(k).getInt("type");
                                String laneBusNo = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getJSONArray("lane").getJSONObject(k).getString("busNo");
                                lane.add(new BusType(laneType, laneBusNo));
                            }
                            int busType = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getJSONArray("lane").getJSONObject(0).getInt("type");
                            int busId = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getJSONArray("lane").getJSONObject(0).getInt("busID");
                            int stationCount = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getInt("stationCount");
                            String startId = Integer.toString(json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j).getInt("startID"));
                            DetailedRoute obj = new DetailedRoute(trafficType, distance, sectionTime, start, end, busNo, busType, busId, stationCount, lane, startId);
                            // Icon and colour are looked up from the first lane's bus type; the
                            // second icon comes from the traffic type.
                            pathLegs[i].add(new RouteItem<>(j, trafficType, TransportResources.getBusIcon(busType), TransportResources.getTransportIcon(trafficType), TransportResources.getRouteColor(busType)));
                            pathLegs[i].get(pathLegs[i].size() - 1).setItem(obj);
                            break;
                        }
                        case 3: {
                            // Walk
                            int next = j + 1;
                            // A walk of zero distance and zero time between two other subPaths is
                            // treated as a transfer: it adds only a transfer RouteLine for the
                            // next leg and no RouteItem. Example: walk, subway, walk(0,0), bus,
                            // walk yields RouteItems with j = 0, 1, 3, 4 and a transfer line at
                            // the bus stop.
                            if (next != json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").length()
                                    && j != 0 && distance == 0 && sectionTime == 0) {
                                // Zero-length walk between two transit legs: only a transfer point is recorded
                                json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).getDouble("endX");
                                json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).getDouble("endY");
                                json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getDouble("startX");
                                json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getDouble("startY");
                                // A next subway leg labels the transfer with the station name and
                                // its line icon and colour; otherwise the stop name is wrapped by
                                // R.string.stops and every bus of the next leg is listed on the
                                // line.
                                if (json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getInt("trafficType") == 1) {
                                    String oName = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getString("startName");
                                    int subwayCode = 0;
                                    for (int k = 0; k < json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getJSONArray("lane").length(); k++) {
                                        if (json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getJSONArray("lane").getJSONObject(k).has("subwayCode")) {
                                            subwayCode = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getJSONArray("lane").getJSONObject(k).getInt("subwayCode");
                                            break;
                                        }
                                    }
                                    String transferLabel = getString(R.string.transfer);
                                    places.add(new RouteLine(oName, transferLabel, SubwayLineInfo.getIconResId(subwayCode), SubwayLineInfo.getLineColor(subwayCode)));
                                } else {
                                    String oName = getString(R.string.stops, json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getString("startName"));
                                    String transferLabel = getString(R.string.transfer);
                                    RouteLine line = new RouteLine(oName, transferLabel, R.drawable.icon_sum_bus, 0xff6a8da9);
                                    for (int k = 0; k < json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getJSONArray("lane").length(); k++) {
                                        int laneType = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getJSONArray("lane").getJSONObject(k).getInt("type");
                                        String laneBusNo = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getJSONArray("lane").getJSONObject(k).getString("busNo");
                                        line.addItem(new BusType(laneType, laneBusNo));
                                    }
                                    places.add(line);
                                }
                                // This break leaves the switch, so no WalkSegment is created for
                                // the transfer.
                                break;
                            }
                            // A real walk needs a from and a to Place; startName and endName in
                            // this case are the activity fields, not the block-local names of the
                            // subway and bus cases.
                            Place from, to;
                            // The first subPath starts at the searched origin itself, with its
                            // name and coordinates.
                            if (j == 0) {
                                from = new Place(startName, startX, startY);
                            } else {
                                // After a subway leg the walk starts at the exit: the exit number
                                // is added to the name when present, and the exit coordinates
                                // replace the station's when endExitX is present.
                                if (json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).getInt("trafficType") == 1) {
                                    String oName = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).getString("endName");
                                    if (!json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).isNull("endExitNo")) {
                                        oName = getString(R.string.station_exit_number, oName, json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).getString("endExitNo"));
                                    }
                                    double oX, oY;
                                    if (!json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).isNull("endExitX")) {
                                        oX = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).getDouble("endExitX");
                                        oY = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).getDouble("endExitY");
                                    } else {
                                        oX = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).getDouble("endX");
                                        oY = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).getDouble("endY");
                                    }
                                    json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).getDouble("endX");
                                    json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).getDouble("endY");
                                    from = new Place(oName, oX, oY);
                                    // When this walk is the last subPath, the station just left
                                    // closes the summary with the end-style icon; this lane loop
                                    // has no break, so the subwayCode of the last lane that has
                                    // one is used.
                                    if (next == json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").length()) {
                                        String stationName = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).getString("endName");
                                        int subwayCode = 0;
                                        for (int k = 0; k < json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).getJSONArray("lane").length(); k++) {
                                            if (json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).getJSONArray("lane").getJSONObject(k).has("subwayCode")) {
                                                subwayCode = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).getJSONArray("lane").getJSONObject(k).getInt("subwayCode");
                                            }
                                        }
                                        places.add(new RouteLine(stationName, "", SubwayLineInfo.getEndIconResId(subwayCode), SubwayLineInfo.getLineColor(subwayCode)));
                                    }
                                } else {
                                    // After a bus leg the walk starts at the alighting stop; if
                                    // this walk is the last subPath, a get-off line for that stop
                                    // closes the summary.
                                    String oName = getString(R.string.stops, json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).getString("endName"));
                                    double oX = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).getDouble("endX");
                                    double oY = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(j - 1).getDouble("endY");
                                    from = new Place(oName, oX, oY);
                                    if (next == json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").length()) {
                                        String getOffLabel = getString(R.string.get_off);
                                        places.add(new RouteLine(oName, getOffLabel, R.drawable.icon_sum_train_end, 0xff6a8da9));
                                    }
                                }
                            }
                            // The walk ends at the searched destination when it is the last
                            // subPath; otherwise it ends at the boarding point of the next leg.
                            if (next == json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").length()) {
                                to = new Place(endName, endX, endY);
                            } else if (json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getInt("trafficType") == 1) {
                                // For a next subway leg the walk ends at the entrance given by
                                // startExitNo and startExitX when present, and a RouteLine for the
                                // station with its line icon is added to the summary.
                                String oName = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getString("startName");
                                if (!json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).isNull("startExitNo")) {
                                    oName = getString(R.string.station_exit_number, oName, json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getString("startExitNo"));
                                }
                                double oX, oY;
                                if (!json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).isNull("startExitX")) {
                                    oX = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getDouble("startExitX");
                                    oY = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getDouble("startExitY");
                                } else {
                                    oX = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getDouble("startX");
                                    oY = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getDouble("startY");
                                }
                                json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getDouble("startX");
                                json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getDouble("startY");
                                to = new Place(oName, oX, oY);
                                String stationName = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getString("startName");
                                int subwayCode = 0;
                                for (int k = 0; k < json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getJSONArray("lane").length(); k++) {
                                    if (json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getJSONArray("lane").getJSONObject(k).has("subwayCode")) {
                                        subwayCode = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getJSONArray("lane").getJSONObject(k).getInt("subwayCode");
                                        break;
                                    }
                                }
                                places.add(new RouteLine(stationName, "", SubwayLineInfo.getIconResId(subwayCode), SubwayLineInfo.getLineColor(subwayCode)));
                            } else {
                                // For a next bus leg the walk ends at the stop, and the summary
                                // line lists every bus in that leg's lanes.
                                String oName = getString(R.string.stops, json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getString("startName"));
                                double oX = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getDouble("startX");
                                double oY = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getDouble("startY");
                                to = new Place(oName, oX, oY);
                                RouteLine line = new RouteLine(oName, "", R.drawable.icon_sum_bus, 0xff6a8da9);
                                for (int k = 0; k < json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getJSONArray("lane").length(); k++) {
                                    int laneType = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getJSONArray("lane").getJSONObject(k).getInt("type");
                                    String laneBusNo = json.getJSONArray("path").getJSONObject(i).getJSONArray("subPath").getJSONObject(next).getJSONArray("lane").getJSONObject(k).getString("busNo");
                                    line.addItem(new BusType(laneType, laneBusNo));
                                }
                                places.add(line);
                            }
                            WalkSegment obj = new WalkSegment(trafficType, distance, sectionTime, from, to);
                            // Walk items use the traffic-type icon for both icons and a fixed grey
                            // colour.
                            pathLegs[i].add(new RouteItem<>(j, trafficType, TransportResources.getTransportIcon(trafficType), TransportResources.getTransportIcon(trafficType), 0xffbfc3c8));
                            pathLegs[i].get(pathLegs[i].size() - 1).setItem(obj);
                            break;
                        }
                    }
                }
                // The path index i is stored so a list row can still find its legs after
                // walkRoutes is re-sorted; summary lines are added in the order collected, from
                // boarding points through transfers to the final alighting point.
                RouteOption object = new RouteOption(type, i, time, walkTime, transfers - 1, payment);
                recommendRoutes.add(object);
                for (int k = 0; k < places.size(); k++) {
                    recommendRoutes.get(recommendRoutes.size() - 1).addLine(places.get(k));
                }
            }
        } catch (JSONException e) {
            // A missing field ends parsing here; paths already added stay in recommendRoutes and
            // are still spread over the tabs below.
            e.printStackTrace();
        }
        // Every option goes into walkRoutes; transitType 1 also goes into subwayRoutes and 2 into
        // busRoutes, and any other type appears only under recommend and walk.
        for (RouteOption route : recommendRoutes) {
            if (route.getTransitType() == 1) {
                subwayRoutes.add(route);
            }
            if (route.getTransitType() == 2) {
                busRoutes.add(route);
            }
            walkRoutes.add(route);
        }
        // Ascending by walk time; Collections.sort is stable, so equal walk times keep the
        // server's path order.
        Collections.sort(walkRoutes, new Comparator<RouteOption>() {
            @Override
            public int compare(RouteOption o1, RouteOption o2) {
                return (o1.getWalkTime() < o2.getWalkTime() ? -1 : (o1.getWalkTime() > o2.getWalkTime() ? 1 : 0));
            }
        });
        // The adapters wrap these same list objects, so notifying them is enough to show the
        // parsed options.
        recommendAdapter.notifyDataSetChanged();
        busAdapter.notifyDataSetChanged();
        subwayAdapter.notifyDataSetChanged();
        walkAdapter.notifyDataSetChanged();

        // Counts are taken after the lists are filled; because walkRoutes receives every
        // recommended option, the walk count always equals the recommend count.
        recommendTabButton.setText(getString(R.string.find_recommend_tab_button, recommendRoutes.size()));
        busTabButton.setText(getString(R.string.find_bus_tab_button, busRoutes.size()));
        subwayTabButton.setText(getString(R.string.find_subway_tab_button, subwayRoutes.size()));
        walkTabButton.setText(getString(R.string.find_walk_tab_button, walkRoutes.size()));

        // Each list is replaced by its empty-state view when it has no options, and shown again
        // when it has some.
        if (recommendRoutes.size() == 0) {
            findViewById(R.id.findway_recommendlistview).setVisibility(View.GONE);
            findViewById(R.id.findway_recommend_null).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.findway_recommendlistview).setVisibility(View.VISIBLE);
            findViewById(R.id.findway_recommend_null).setVisibility(View.GONE);
        }

        if (busRoutes.size() == 0) {
            findViewById(R.id.findway_buslistview).setVisibility(View.GONE);
            findViewById(R.id.findway_bus_null).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.findway_buslistview).setVisibility(View.VISIBLE);
            findViewById(R.id.findway_bus_null).setVisibility(View.GONE);
        }

        if (subwayRoutes.size() == 0) {
            findViewById(R.id.findway_subwaylistview).setVisibility(View.GONE);
            findViewById(R.id.findway_subway_null).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.findway_subwaylistview).setVisibility(View.VISIBLE);
            findViewById(R.id.findway_subway_null).setVisibility(View.GONE);
        }

        if (walkRoutes.size() == 0) {
            findViewById(R.id.findway_walklistview).setVisibility(View.GONE);
            findViewById(R.id.findway_walk_null).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.findway_walklistview).setVisibility(View.VISIBLE);
            findViewById(R.id.findway_walk_null).setVisibility(View.GONE);
        }
    }

    /**
     * Parses the out-city search result into BusLine lists + RouteItem segments.
     */
    public void parseOutCityRoutes(JSONObject json) {
        // Rebuilt on every call. One id counter runs across the train, express-bus, out-bus and
        // air groups, so the id given to each BusLine is the index of its RouteItem here; 2 trains
        // and 3 express buses give ids 0–1 and 2–4.
        outCityItems = new ArrayList<>();
        try {
            // pointDistance is used as the distance of every out-city item, whatever its mode.
            int distance = json.getInt("pointDistance");
            int id = 0;
            int type;
            int time;

            // Each group is skipped when its OBJ is null; a missing group object itself raises
            // JSONException and ends parsing.
            if (!json.getJSONObject("trainRequest").isNull("OBJ")) {
                for (int i = 0; i < json.getJSONObject("trainRequest").getJSONArray("OBJ").length(); i++) {
                    // Type 4 items carry a trainType string used for the icon and go into both the
                    // express and train lists.
                    type = 4;
                    time = json.getJSONObject("trainRequest").getJSONArray("OBJ").getJSONObject(i).getInt("time");
                    String routeName = json.getJSONObject("trainRequest").getJSONArray("OBJ").getJSONObject(i).getString("startSTN");
                    double vX = json.getJSONObject("trainRequest").getJSONArray("OBJ").getJSONObject(i).getDouble("SX");
                    double vY = json.getJSONObject("trainRequest").getJSONArray("OBJ").getJSONObject(i).getDouble("SY");
                    Place start = new Place(routeName, vX, vY);
                    String oName = json.getJSONObject("trainRequest").getJSONArray("OBJ").getJSONObject(i).getString("endSTN");
                    vX = json.getJSONObject("trainRequest").getJSONArray("OBJ").getJSONObject(i).getDouble("EX");
                    vY = json.getJSONObject("trainRequest").getJSONArray("OBJ").getJSONObject(i).getDouble("EY");
                    Place end = new Place(oName, vX, vY);
                    // payment is -1 only when null; unlike the in-city parser, a 0 here is kept.
                    int payment = json.getJSONObject("trainRequest").getJSONArray("OBJ").getJSONObject(i).isNull("payment") ? -1 : json.getJSONObject("trainRequest").getJSONArray("OBJ").getJSONObject(i).getInt("payment");
                    String trainType = json.getJSONObject("trainRequest").getJSONArray("OBJ").getJSONObject(i).getString("trainType");
                    json.getJSONObject("trainRequest").getJSONArray("OBJ").getJSONObject(i).getInt("startID");
                    json.getJSONObject("trainRequest").getJSONArray("OBJ").getJSONObject(i).getInt("endID");
                    SubwayTransferInfo transfer = new SubwayTransferInfo(type, distance, time, start, end, payment, trainType);
                    BusLine object = new BusLine(id, type, time, payment, routeName, oName);
                    expressRoutes.add(object);
                    trainRoutes.add(object);
                    // The RouteItem and its payload are appended together with the BusLine, which
                    // keeps outCityItems in step with id.
                    outCityItems.add(new RouteItem<>(id, type, TransportResources.getTrainIcon(trainType), TransportResources.getTransportIcon(type), 0xff6a8da9));
                    outCityItems.get(outCityItems.size() - 1).setItem(transfer);
                    id++;
                }
            }

            if (!json.getJSONObject("exBusRequest").isNull("OBJ")) {
                for (int i = 0; i < json.getJSONObject("exBusRequest").getJSONArray("OBJ").length(); i++) {
                    // Type 5 items use a RouteMinutes payload and go into the express and out-bus
                    // lists.
                    type = 5;
                    time = json.getJSONObject("exBusRequest").getJSONArray("OBJ").getJSONObject(i).getInt("time");
                    String routeName = json.getJSONObject("exBusRequest").getJSONArray("OBJ").getJSONObject(i).getString("startSTN");
                    double vX = json.getJSONObject("exBusRequest").getJSONArray("OBJ").getJSONObject(i).getDouble("SX");
                    double vY = json.getJSONObject("exBusRequest").getJSONArray("OBJ").getJSONObject(i).getDouble("SY");
                    Place start = new Place(routeName, vX, vY);
                    String oName = json.getJSONObject("exBusRequest").getJSONArray("OBJ").getJSONObject(i).getString("endSTN");
                    vX = json.getJSONObject("exBusRequest").getJSONArray("OBJ").getJSONObject(i).getDouble("EX");
                    vY = json.getJSONObject("exBusRequest").getJSONArray("OBJ").getJSONObject(i).getDouble("EY");
                    Place end = new Place(oName, vX, vY);
                    int payment = json.getJSONObject("exBusRequest").getJSONArray("OBJ").getJSONObject(i).isNull("payment") ? -1 : json.getJSONObject("exBusRequest").getJSONArray("OBJ").getJSONObject(i).getInt("payment");
                    json.getJSONObject("exBusRequest").getJSONArray("OBJ").getJSONObject(i).getInt("startID");
                    json.getJSONObject("exBusRequest").getJSONArray("OBJ").getJSONObject(i).getInt("endID");
                    RouteMinutes transfer = new RouteMinutes(type, distance, time, start, end, payment);
                    BusLine object = new BusLine(id, type, time, payment, routeName, oName);
                    expressRoutes.add(object);
                    outBusRoutes.add(object);
                    outCityItems.add(new RouteItem<>(id, type, TransportResources.getBusSumIcon(type), TransportResources.getTransportIcon(type), 0xff6a8da9));
                    outCityItems.get(outCityItems.size() - 1).setItem(transfer);
                    id++;
                }
            }

            if (!json.getJSONObject("outBusRequest").isNull("OBJ")) {
                for (int i = 0; i < json.getJSONObject("outBusRequest").getJSONArray("OBJ").length(); i++) {
                    // Type 6 items use a RouteMeters payload and also go into the express and
                    // out-bus lists, so outBusRoutes mixes types 5 and 6.
                    type = 6;
                    time = json.getJSONObject("outBusRequest").getJSONArray("OBJ").getJSONObject(i).getInt("time");
                    String routeName = json.getJSONObject("outBusRequest").getJSONArray("OBJ").getJSONObject(i).getString("startSTN");
                    double vX = json.getJSONObject("outBusRequest").getJSONArray("OBJ").getJSONObject(i).getDouble("SX");
                    double vY = json.getJSONObject("outBusRequest").getJSONArray("OBJ").getJSONObject(i).getDouble("SY");
                    Place start = new Place(routeName, vX, vY);
                    String oName = json.getJSONObject("outBusRequest").getJSONArray("OBJ").getJSONObject(i).getString("endSTN");
                    vX = json.getJSONObject("outBusRequest").getJSONArray("OBJ").getJSONObject(i).getDouble("EX");
                    vY = json.getJSONObject("outBusRequest").getJSONArray("OBJ").getJSONObject(i).getDouble("EY");
                    Place end = new Place(oName, vX, vY);
                    int payment = json.getJSONObject("outBusRequest").getJSONArray("OBJ").getJSONObject(i).isNull("payment") ? -1 : json.getJSONObject("outBusRequest").getJSONArray("OBJ").getJSONObject(i).getInt("payment");
                    json.getJSONObject("outBusRequest").getJSONArray("OBJ").getJSONObject(i).getInt("startID");
                    json.getJSONObject("outBusRequest").getJSONArray("OBJ").getJSONObject(i).getInt("endID");
                    RouteMeters transfer = new RouteMeters(type, distance, time, start, end, payment);
                    BusLine object = new BusLine(id, type, time, payment, routeName, oName);
                    expressRoutes.add(object);
                    outBusRoutes.add(object);
                    outCityItems.add(new RouteItem<>(id, type, TransportResources.getBusSumIcon(type), TransportResources.getTransportIcon(type), 0xff6a8da9));
                    outCityItems.get(outCityItems.size() - 1).setItem(transfer);
                    id++;
                }
            }

            if (!json.getJSONObject("airRequest").isNull("OBJ")) {
                for (int i = 0; i < json.getJSONObject("airRequest").getJSONArray("OBJ").length(); i++) {
                    // Type 7 items go into the express and air lists; their TransitRoute payload
                    // takes no payment, though the BusLine summary still keeps it.
                    type = 7;
                    time = json.getJSONObject("airRequest").getJSONArray("OBJ").getJSONObject(i).getInt("time");
                    String routeName = json.getJSONObject("airRequest").getJSONArray("OBJ").getJSONObject(i).getString("startSTN");
                    double vX = json.getJSONObject("airRequest").getJSONArray("OBJ").getJSONObject(i).getDouble("SX");
                    double vY = json.getJSONObject("airRequest").getJSONArray("OBJ").getJSONObject(i).getDouble("SY");
                    Place start = new Place(routeName, vX, vY);
                    String oName = json.getJSONObject("airRequest").getJSONArray("OBJ").getJSONObject(i).getString("endSTN");
                    vX = json.getJSONObject("airRequest").getJSONArray("OBJ").getJSONObject(i).getDouble("EX");
                    vY = json.getJSONObject("airRequest").getJSONArray("OBJ").getJSONObject(i).getDouble("EY");
                    int payment = json.getJSONObject("airRequest").getJSONArray("OBJ").getJSONObject(i).isNull("payment") ? -1 : json.getJSONObject("airRequest").getJSONArray("OBJ").getJSONObject(i).getInt("payment");
                    Place end = new Place(oName, vX, vY);
                    json.getJSONObject("airRequest").getJSONArray("OBJ").getJSONObject(i).getInt("startID");
                    json.getJSONObject("airRequest").getJSONArray("OBJ").getJSONObject(i).getInt("endID");
                    TransitRoute transfer = new TransitRoute(type, distance, time, start, end);
                    BusLine object = new BusLine(id, type, time, payment, routeName, oName);
                    expressRoutes.add(object);
                    airRoutes.add(object);
                    outCityItems.add(new RouteItem<>(id, type, TransportResources.getFlightIcon(), TransportResources.getTransportIcon(type), 0xff6a8da9));
                    outCityItems.get(outCityItems.size() - 1).setItem(transfer);
                    id++;
                }
            }

            expressAdapter.notifyDataSetChanged();
            outBusAdapter.notifyDataSetChanged();
            trainAdapter.notifyDataSetChanged();
            airAdapter.notifyDataSetChanged();

            // expressRoutes counts every out-city option, so its label is at least the sum of the
            // train and air labels plus the out-bus one.
            expressTabButton.setText(getString(R.string.find_express_tab_button, expressRoutes.size()));
            outBusTabButton.setText(getString(R.string.find_outbus_tab_button, outBusRoutes.size()));
            trainTabButton.setText(getString(R.string.find_train_tab_button, trainRoutes.size()));
            airTabButton.setText(getString(R.string.find_air_tab_button, airRoutes.size()));

            // Each out-city list shows its empty view when it has no items and its list otherwise.
            if (airRoutes.size() == 0) {
                findViewById(R.id.findway_airlistview).setVisibility(View.GONE);
                findViewById(R.id.findway_air_null).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.findway_airlistview).setVisibility(View.VISIBLE);
                findViewById(R.id.findway_air_null).setVisibility(View.GONE);
            }
            if (outBusRoutes.size() == 0) {
                findViewById(R.id.findway_outbuslistview).setVisibility(View.GONE);
                findViewById(R.id.findway_outbus_null).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.findway_outbuslistview).setVisibility(View.VISIBLE);
                findViewById(R.id.findway_outbus_null).setVisibility(View.GONE);
            }
            if (expressRoutes.size() == 0) {
                findViewById(R.id.findway_expresslistview).setVisibility(View.GONE);
                findViewById(R.id.findway_express_null).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.findway_expresslistview).setVisibility(View.VISIBLE);
                findViewById(R.id.findway_express_null).setVisibility(View.GONE);
            }
            if (trainRoutes.size() == 0) {
                findViewById(R.id.findway_trainlistview).setVisibility(View.GONE);
                findViewById(R.id.findway_train_null).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.findway_trainlistview).setVisibility(View.VISIBLE);
                findViewById(R.id.findway_train_null).setVisibility(View.GONE);
            }

            // Express options are ordered by getTotalTime ascending. The sort is stable, so equal
            // values keep the train, express, out-bus, air insertion order.
            Collections.sort(expressRoutes, new Comparator<BusLine>() {
                @Override
                public int compare(BusLine o1, BusLine o2) {
                    return (o1.getTotalTime() < o2.getTotalTime() ? -1 : (o1.getTotalTime() > o2.getTotalTime() ? 1 : 0));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exchanges every start field with its end field and records the new pair in history; it does
     * not refresh the screen, which the swap button does by calling showRouteResults right after.
     */
    public void swapStartAndEnd() {
        double tempX = endX;
        double tempY = endY;
        String tempName = endName;
        String tempAddress = endAddress;
        String tempPlaceId = endPlaceId;
        endX = startX;
        endY = startY;
        endName = startName;
        endAddress = startAddress;
        endPlaceId = startPlaceId;
        startX = tempX;
        startY = tempY;
        startName = tempName;
        startAddress = tempAddress;
        startPlaceId = tempPlaceId;
        saveSearchHistory(startPlaceId + "@" + endPlaceId,
                startName + "@" + endName,
                startAddress + "@" + endAddress,
                Double.toString(startX) + "@" + Double.toString(endX),
                Double.toString(startY) + "@" + Double.toString(endY));
    }

    public void setupMainMenu() {
        // Binds the shared main menu with argument 0; context has to be set before this call.
        new MainMenuController().bind((Activity) context, 0);
    }

    public void bindClickListeners() {
        // The close area simply finishes the activity without setting a result.
        LinearLayout closeButton = findViewById(R.id.close_button_parent);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Swapping re-runs showRouteResults, which rebuilds the lists and either searches again or
        // opens WalkActivity if the pair is close.
        Button locationChange = findViewById(R.id.find_locationchange_button);
        locationChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swapStartAndEnd();
                showRouteResults();
            }
        });
    }

    public void showRouteResults() {
        startLocationView.setText(startName);
        endLocationView.setText(endName);
        startLocationView.setSelected(true);
        endLocationView.setSelected(true);

        // A pair within 500 by GeoUtils.distanceMeters skips the transit search and opens
        // WalkActivity with float coordinates and request code 2; the Y values are passed before
        // the X values.
        if (GeoUtils.distanceMeters(startY, startX, endY, endX) <= 500) {
            Intent intent = new Intent(this, WalkActivity.class);
            intent.putExtra("startx", Double.valueOf(startX).floatValue());
            intent.putExtra("starty", Double.valueOf(startY).floatValue());
            intent.putExtra("endx", Double.valueOf(endX).floatValue());
            intent.putExtra("endy", Double.valueOf(endY).floatValue());
            intent.putExtra("startname", startName);
            intent.putExtra("endname", endName);
            startActivityForResult(intent, 2);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Fresh lists and adapters each time, so a repeated search after a swap never mixes
            // with earlier results; the lists have to exist before requestRouteSearch because the
            // parsers append to them.
            recommendRoutes = new ArrayList<>();
            busRoutes = new ArrayList<>();
            subwayRoutes = new ArrayList<>();
            walkRoutes = new ArrayList<>();
            expressRoutes = new ArrayList<>();
            outBusRoutes = new ArrayList<>();
            trainRoutes = new ArrayList<>();
            airRoutes = new ArrayList<>();

            // All eight adapters share one row layout and receive the screen size; the in-city
            // adapters take RouteOption lists and the out-city adapters BusLine lists.
            recommendAdapter = new CityWayAdapter(this, R.layout.child_find_incityway_list_designed,
                    recommendRoutes, dm.widthPixels, dm.heightPixels);
            busAdapter = new CityWayAdapter(this, R.layout.child_find_incityway_list_designed,
                    busRoutes, dm.widthPixels, dm.heightPixels);
            subwayAdapter = new CityWayAdapter(this, R.layout.child_find_incityway_list_designed,
                    subwayRoutes, dm.widthPixels, dm.heightPixels);
            walkAdapter = new CityWayAdapter(this, R.layout.child_find_incityway_list_designed,
                    walkRoutes, dm.widthPixels, dm.heightPixels);
            expressAdapter = new FindInCityWayAdapter(this, R.layout.child_find_incityway_list_designed,
                    expressRoutes, dm.widthPixels, dm.heightPixels);
            outBusAdapter = new FindInCityWayAdapter(this, R.layout.child_find_incityway_list_designed,
                    outBusRoutes, dm.widthPixels, dm.heightPixels);
            trainAdapter = new FindInCityWayAdapter(this, R.layout.child_find_incityway_list_designed,
                    trainRoutes, dm.widthPixels, dm.heightPixels);
            airAdapter = new FindInCityWayAdapter(this, R.layout.child_find_incityway_list_designed,
                    airRoutes, dm.widthPixels, dm.heightPixels);

            ((ListView) findViewById(R.id.findway_recommendlistview)).setAdapter(recommendAdapter);
            ((ListView) findViewById(R.id.findway_buslistview)).setAdapter(busAdapter);
            ((ListView) findViewById(R.id.findway_subwaylistview)).setAdapter(subwayAdapter);
            ((ListView) findViewById(R.id.findway_walklistview)).setAdapter(walkAdapter);
            ((ListView) findViewById(R.id.findway_expresslistview)).setAdapter(expressAdapter);
            ((ListView) findViewById(R.id.findway_outbuslistview)).setAdapter(outBusAdapter);
            ((ListView) findViewById(R.id.findway_trainlistview)).setAdapter(trainAdapter);
            ((ListView) findViewById(R.id.findway_airlistview)).setAdapter(airAdapter);

            ((ListView) findViewById(R.id.findway_recommendlistview)).setOnItemClickListener(new InCityItemClickListener());
            ((ListView) findViewById(R.id.findway_buslistview)).setOnItemClickListener(new InCityItemClickListener());
            ((ListView) findViewById(R.id.findway_subwaylistview)).setOnItemClickListener(new InCityItemClickListener());
            ((ListView) findViewById(R.id.findway_walklistview)).setOnItemClickListener(new InCityItemClickListener());
            ((ListView) findViewById(R.id.findway_expresslistview)).setOnItemClickListener(new OutCityItemClickListener());
            ((ListView) findViewById(R.id.findway_outbuslistview)).setOnItemClickListener(new OutCityItemClickListener());
            ((ListView) findViewById(R.id.findway_trainlistview)).setOnItemClickListener(new OutCityItemClickListener());
            ((ListView) findViewById(R.id.findway_airlistview)).setOnItemClickListener(new OutCityItemClickListener());

            // The request goes out last, once every list and adapter the parsers touch is in
            // place.
            requestRouteSearch();
        }
    }

    public void bindTabListeners() {
        // Tab click handlers are bound via the Button.OnClickListener directly
        recommendTabButton.setOnClickListener(this);
        busTabButton.setOnClickListener(this);
        subwayTabButton.setOnClickListener(this);
        walkTabButton.setOnClickListener(this);
        expressTabButton.setOnClickListener(this);
        outBusTabButton.setOnClickListener(this);
        trainTabButton.setOnClickListener(this);
        airTabButton.setOnClickListener(this);
    }

    /**
     * Passes the @-joined strings straight to VisitedPlace.savePlace on the activity's realm.
     */
    private void saveSearchHistory(String dep, String des, String depAddress, String depX, String depY) {
        VisitedPlace.savePlace(realm, dep, des, depAddress, depX, depY);
    }

    /**
     * Sends each tab button to its select method; the in-city and out-city strips are independent,
     * so choosing in one leaves the other unchanged.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.find_recommend_tab_button:
                selectInCityTab(InCityTab.RECOMMEND);
                break;
            case R.id.find_bus_tab_button:
                selectInCityTab(InCityTab.BUS);
                break;
            case R.id.find_subway_tab_button:
                selectInCityTab(InCityTab.SUBWAY);
                break;
            case R.id.find_walk_tab_button:
                selectInCityTab(InCityTab.WALK);
                break;
            case R.id.find_outbus_tab_button:
                selectOutCityTab(OutCityTab.OUTBUS);
                break;
            case R.id.find_express_tab_button:
                selectOutCityTab(OutCityTab.EXPRESS);
                break;
            case R.id.find_train_tab_button:
                selectOutCityTab(OutCityTab.TRAIN);
                break;
            case R.id.find_air_tab_button:
                selectOutCityTab(OutCityTab.AIR);
                break;
        }
    }

    /**
     * Clicking an InCity route item launches NavigationActivity with the route's legs.
     */
    private class InCityItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * The adapter item is a RouteOption whose path index, not the row position, picks the legs
         * and map object, which still holds in walkRoutes, whose order differs from the server's.
         * Coordinates go as doubles, unlike the floats sent to WalkActivity.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(FindActivity.this, NavigationActivity.class);
            intent.putExtra("cf_flag", cfFlagSet);
            intent.putExtra("no", noValue);
            intent.putExtra("adv", advValue);
            intent.putExtra("startx", startX);
            intent.putExtra("starty", startY);
            intent.putExtra("endx", endX);
            intent.putExtra("endy", endY);
            intent.putExtra("startname", startName);
            intent.putExtra("endname", endName);
            intent.putExtra("outcityflag", false);
            RouteOption object = (RouteOption) adapterView.getAdapter().getItem(i);
            intent.putParcelableArrayListExtra("result", pathLegs[object.getPathIndex()]);
            intent.putExtra("resultmapobject", mapObjects[object.getPathIndex()]);
            intent.putExtra("time", object.getTotalTime());
            intent.putExtra("fee", object.getFare());
            intent.putExtra("transfer", object.getTransferCount());
            intent.putExtra("walk", object.getWalkTime());
            intent.putExtra("transittype", object.getTransitType());
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Clicking an OutCity item launches NavigationActivity with its single route item.
     */
    private class OutCityItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * The BusLine's route id indexes outCityItems, matching the id assigned during out-city
         * parsing; a single RouteItem is sent with outcityflag true and no time, transfer or walk
         * extras.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(FindActivity.this, NavigationActivity.class);
            intent.putExtra("cf_flag", cfFlagSet);
            intent.putExtra("no", noValue);
            intent.putExtra("adv", advValue);
            intent.putExtra("startx", startX);
            intent.putExtra("starty", startY);
            intent.putExtra("endx", endX);
            intent.putExtra("endy", endY);
            intent.putExtra("startname", startName);
            intent.putExtra("endname", endName);
            intent.putExtra("outcityflag", true);
            BusLine object = (BusLine) adapterView.getAdapter().getItem(i);
            intent.putExtra("result", (Parcelable) outCityItems.get(object.getRouteId()));
            intent.putExtra("fee", object.getFare());
            intent.putExtra("transittype", object.getType());
            startActivityForResult(intent, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from WalkActivity and NavigationActivity are handled alike since requestCode is
        // not checked; anything other than RESULT_OK is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        // An absent isFinish counts as true here. Modes 1, 2 and 3 are forwarded to this
        // activity's caller, mode 2 with subwayID and mode 3 with busStationID, each defaulting to
        // -1, and the activity finishes; any other mode goes on to the next check.
        if (data.getBooleanExtra("isFinish", true)) {
            Bundle extras = new Bundle();
            Intent resultIntent = new Intent();
            boolean knownMode = true;
            switch (data.getIntExtra("MODE", 0)) {
                case 1:
                    extras.putBoolean("isFinish", true);
                    extras.putInt("MODE", data.getIntExtra("MODE", 1));
                    break;
                case 2:
                    extras.putBoolean("isFinish", true);
                    extras.putInt("MODE", data.getIntExtra("MODE", 2));
                    extras.putInt("subwayID", data.getIntExtra("subwayID", -1));
                    break;
                case 3:
                    extras.putBoolean("isFinish", true);
                    extras.putInt("MODE", data.getIntExtra("MODE", 3));
                    extras.putInt("busStationID", data.getIntExtra("busStationID", -1));
                    break;
                default:
                    knownMode = false;
                    break;
            }
            if (knownMode) {
                resultIntent.putExtras(extras);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
        // This check defaults to false, so it runs only when the child set isFinish to true; it
        // forwards MODE, defaulting to 0, without station ids and finishes.
        if (data.getBooleanExtra("isFinish", false)) {
            Bundle extras = new Bundle();
            Intent resultIntent = new Intent();
            extras.putBoolean("isFinish", true);
            extras.putInt("MODE", data.getIntExtra("MODE", 0));
            resultIntent.putExtras(extras);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }
}
