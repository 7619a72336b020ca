/*
 * Shows a found transit route as a map page, a summary of time, walking, transfers and fee, a
 * proportional time bar, and one list row per leg. initViews loads the map page, and
 * loadRouteFromIntent sends markers and lines to it only after the page finishes loading. A city
 * route arrives whole in the intent. An out-of-city route carries only its main leg; the legs
 * joining it to the real start and end are built as walks or fetched with requestRoute, then
 * merged by showCombinedRoute. Static fields filled by initViews and the route handlers are read
 * by the drawing methods.
 */
package kr.co.alsadex.transitguidekorea.activity.transit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;

import kr.co.alsadex.transitguidekorea.KTGApp;
import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.BaseActivity;
import kr.co.alsadex.transitguidekorea.activity.bus.BusStationInfoActivity;
import kr.co.alsadex.transitguidekorea.activity.recommendations.RecommendationItemInfoActivity;
import kr.co.alsadex.transitguidekorea.model.transit.bus.ViewBinder;
import kr.co.alsadex.transitguidekorea.core.view.timebar.TimeBarView;
import kr.co.alsadex.transitguidekorea.core.view.timebar.TimeSegment;
import kr.co.alsadex.transitguidekorea.network.JsonRequestTask;
import kr.co.alsadex.transitguidekorea.menu.GeoUtils;
import kr.co.alsadex.transitguidekorea.menu.LineView;
import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;
import kr.co.alsadex.transitguidekorea.menu.MainMenuController;
import kr.co.alsadex.transitguidekorea.menu.MapWebView;
import kr.co.alsadex.transitguidekorea.menu.RouteLine;
import kr.co.alsadex.transitguidekorea.menu.TransportResources;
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
import kr.co.alsadex.transitguidekorea.web.PageFinishDelayClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonRequestTask reports back through onResult and passes along the destination number given to
 * requestRoute, so this one listener serves both sides of an out-of-city route.
 */
public class NavigationActivity extends BaseActivity implements JsonRequestTask.ResponseListener {

    /**
     * The row containers are static and are replaced and emptied in every initViews call. The
     * timeline and list builders add to whichever instances were found last.
     */
    private static LinearLayout progressViewParent;
    private static LinearLayout iconLayout;
    private static LinearLayout listParent;
    /**
     * The main leg of an out-of-city route, taken from the intent extra result. Being static, it
     * is shared by every instance of this activity. showCombinedRoute adds it only when it is
     * non-null.
     */
    private static RouteItem<RouteSegment> mainRoute;

    /**
     * The banner WebView. It is configured and loaded only when cf_flag is set.
     */
    private WebView recommendationWebView;
    private LinearLayout webviewParent;

    /**
     * Filled in onCreate before initViews runs, because layoutSections and the other size
     * calculations scale design sizes against it.
     */
    DisplayMetrics displayMetrics;
    private MapWebView mapView;
    private LinearLayout mapContainer;

    /**
     * Bus rows register a ViewBinder here in createBusTimeView, tying the bus id and start station
     * id to the text view that will show the bus time. initViews replaces the list with an empty
     * one.
     */
    private static ArrayList<ViewBinder> busTimeTrackers;
    /**
     * Used as the Context for views built in showSummary, createTimeline, createStartTimeline and
     * createListItem, and for JsonRequestTask.
     */
    private static Context context;

    /**
     * The legs the screen shows, in travel order. Map drawing, the timeline and the list rows all
     * index into this one list, so leg i is the i-th map leg, bar segment and row. startLegs and
     * endLegs hold the out-of-city connecting legs until showCombinedRoute appends them around
     * mainRoute.
     */
    private ArrayList<RouteItem<RouteSegment>> legs;
    private ArrayList<RouteItem<RouteSegment>> startLegs;
    private ArrayList<RouteItem<RouteSegment>> endLegs;

    /**
     * The user's start and end coordinates and names, read from the intent in loadRouteFromIntent.
     * They are reused when the walk legs and parseRouteJson build Place objects for the two ends
     * of the route.
     */
    private static double startX;
    private static double startY;
    private static double endX;
    private static double endY;
    private static String startName;
    private static String endName;

    private KTGApp app;

    /**
     * Pixel width of the display. initViews sets the banner height to a fifth of it.
     */
    private int screenWidth;
    /**
     * Each flag turns true once its side of an out-of-city route has legs or has had a response.
     * showCombinedRoute runs when both are true.
     */
    private boolean startRouteReady;
    private boolean endRouteReady;

    ScrollView childScrollView;
    ScrollView parentScrollView;

    /**
     * Start and end stations of mainRoute. The start side's legs run from the user's start to
     * routeStart, and the end side's legs run from routeEnd to the user's destination.
     */
    private Place routeStart;
    private Place routeEnd;
    /**
     * Per-side totals. parseRouteJson fills all four for a side it parses. The walk-only branch of
     * outcityRouteHandler sets only the walk minutes and the transfers. showCombinedRoute adds up
     * the transfers and fees, and createStartTimeline uses the total times as segment weights.
     */
    private int endWalkMinutes;
    private int endTransfers;
    private int endTotalTime;
    private int endFee;
    private int startWalkMinutes;
    private int startTransfers;
    private int startTotalTime;
    private int startFee;
    /**
     * The mapObj text of each requested side's path, or null until that side is parsed.
     * showCombinedRoute joins the non-null ones with @ before splitting them into mapObjects.
     */
    private String firstMapObj;
    private String secondMapObj;

    /**
     * Reset to 0 by drawRouteAndSumTime and raised by one in each drawBusRoute call.
     */
    private static int busPolylineCount;
    /**
     * Pieces of the map object text, split at @. drawRouteAndSumTime hands them out in order, one
     * per subway or bus leg.
     */
    private static String[] mapObjects;
    /**
     * Set from the cf_flag extra. When true, the recommendation banner is loaded.
     */
    private boolean cfFlag = false;

    /**
     * Runs before onCreate, so app takes whatever KTGApp.instance holds at construction time.
     */
    public NavigationActivity() {
        app = KTGApp.instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        // Metrics are read before initViews because layoutSections and the other size calculations
        // depend on them.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        initViews();

        Intent intent = getIntent();
        // With cf_flag, the banner loads with the no and adv extras, each -1 when missing. Without
        // it, the banner container is hidden.
        cfFlag = intent.getBooleanExtra("cf_flag", false);
        if (cfFlag) {
            int no = intent.getIntExtra("no", -1);
            int adv = intent.getIntExtra("adv", -1);
            loadRecommendation(no, adv);
        }
        else {
            findViewById(R.id.layout_webview_parent).setVisibility(View.GONE);
        }
        // setupMainMenu casts the static context that initViews sets, so it has to run after
        // initViews.
        setupMainMenu();
    }

    private void loadRecommendation(int no, int adv) {
        // A wide viewport with overview mode fits the page width to the view. JavaScript is
        // enabled so the page can call bannerDetail through the object registered as android. A
        // plain WebViewClient keeps link loads inside this WebView.
        recommendationWebView.getSettings().setUseWideViewPort(true);
        recommendationWebView.getSettings().setLoadWithOverviewMode(true);
        recommendationWebView.getSettings().setJavaScriptEnabled(true);
        recommendationWebView.addJavascriptInterface(new BannerBridge(this), "android");
        recommendationWebView.setWebViewClient(new WebViewClient());

        // The resource text is followed directly by lang=, so it must already end in a query
        // separator. With language 1, no 5 and adv 2, the tail reads lang=1&no=5&adv=2.
        String fullUrl = (getString(R.string.recommendation_findway) + "lang=" + LocaleUtils.getLangCode() + "&no=" + no + "&adv=" + adv);
        recommendationWebView.loadUrl(fullUrl);

    }

    /**
     * Makes the Exit button work
     */
    public void setupCloseButton() {
        // close button listener
        LinearLayout closeButtonParent = (LinearLayout) findViewById(R.id.close_button_parent);
        // Finishing returns to the previous screen, and no result is set here.
        closeButtonParent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Get Starting, Ending, and Location information from Intent
     */
    public void loadRouteFromIntent() {
        // START
        cfFlag = getIntent().getBooleanExtra("cf_flag", false);

        // Missing coordinate extras read as 0, and missing names read as null.
        startX = getIntent().getDoubleExtra("startx", 0);
        startY = getIntent().getDoubleExtra("starty", 0);
        // END
        endX = getIntent().getDoubleExtra("endx", 0);
        endY = getIntent().getDoubleExtra("endy", 0);
        // NAMES
        startName = getIntent().getStringExtra("startname");
        endName = getIntent().getStringExtra("endname");

        TextView startLocation = (TextView) findViewById(R.id.navigation_start_location);
        TextView endLocation = (TextView) findViewById(R.id.navigation_end_location);
        startLocation.setText(startName);
        endLocation.setText(endName);
        startLocation.setSelected(true);
        endLocation.setSelected(true);

        // These javascript: calls run functions of the map page, so index.html must already be
        // loaded; that is why loadRouteFromIntent runs only from the page-finished callback.
        // fitBounds takes start Y, start X, end Y and end X in that order.
        mapView.loadUrl("javascript:addMarker({lng: " + startX + ", lat: " + startY + "},iconList.start)");
        mapView.loadUrl("javascript:addMarker({lng: " + endX + ", lat: " + endY + "},iconList.end)");
        mapView.loadUrl("javascript:fitBounds(" + startY + "," + startX + "," + endY + "," + endX + ")");

        // Both flags and all three lists are reset before a handler runs, because onResult,
        // parseRouteJson and showCombinedRoute only ever append to them.
        startRouteReady = false;
        endRouteReady = false;
        legs = new ArrayList<RouteItem<RouteSegment>>();
        startLegs = new ArrayList<RouteItem<RouteSegment>>();
        endLegs = new ArrayList<RouteItem<RouteSegment>>();

        // The outcityflag extra picks the mode: either a ready list of legs, or a main leg joined
        // at both ends.
        if (getIntent().getBooleanExtra("outcityflag", false)) {
            outcityRouteHandler();
        } else {
            insidecityRouteHandler();
        }
    }

    private void insidecityRouteHandler() {
        // The result extra must be a list of legs, since everything below indexes it. Its subway
        // and bus legs must match the @ pieces of resultmapobject one for one, in order.
        legs = getIntent().getParcelableArrayListExtra("result");
        mapObjects = splitMapObjects(getIntent().getStringExtra("resultmapobject"));
        // The total time is the sum of the legs' section times rather than an extra. Walk,
        // transfer and fee come from extras, and a missing fee is -1, which shows as no fare.
        int totalTime = drawRouteAndSumTime();
        showSummary(totalTime, getIntent().getIntExtra("walk", 0), getIntent().getIntExtra("transfer", 0), getIntent().getIntExtra("fee", -1), getIntent().getIntExtra("transittype", 0));
        // One timeline and one list row per leg, so the bar and the list both follow the order of
        // legs.
        progressViewParent.addView(createTimeline(totalTime));
        for (int i = 0; i < legs.size(); i++) {
            listParent.addView(createListItem(i));
        }
    }

    private void outcityRouteHandler() {
        // The unchecked cast relies on the result extra holding a RouteItem of RouteSegment in
        // this mode.
        mainRoute = (RouteItem<RouteSegment>) getIntent().getParcelableExtra("result");
        // Main Transport Stations
        routeStart = mainRoute.getItem().getStartStation();
        routeEnd = mainRoute.getItem().getEndStation();

        // Within 1000 m of the main route's station, a single walk leg is built locally. Otherwise
        // a path search is requested, and its legs arrive through onResult.
        long dist = GeoUtils.distanceMeters(routeStart.getLongitude(), routeStart.getLatitude(), startY, startX);
        if (dist < 1000) {
            // The minutes are the distance at the walking pace of route search, 62.5 m a minute.
            int minutes = (int) Math.round(dist / 62.5D);
            // A single walk from the user's start to routeStart, with the distance cut to whole
            // metres. For 800 m the minutes are round(12.8) = 13.
            WalkSegment walkSegment = new WalkSegment(3, (int) dist, minutes, new Place(startName, startX, startY), routeStart);
            // Index 0 and type 3, with the same walk icon in both icon slots and the grey used for
            // walking throughout this class.
            startLegs.add(new RouteItem<RouteSegment>(0, 3, TransportResources.getTransportIcon(3), TransportResources.getTransportIcon(3), 0xffbfc3c8));
            startLegs.get(startLegs.size() - 1).setItem(walkSegment);
            // Only the walk minutes and transfers are set on this branch; startTotalTime and
            // startFee keep their current values.
            startWalkMinutes = minutes;
            startTransfers = 0;
            startRouteReady = true;
        } else {
            // Destination 0 marks the start side in onResult and parseRouteJson.
            requestRoute(startX, startY, routeStart.getLatitude(), routeStart.getLongitude(), 0);
        }

        // The end side repeats the same 1000 m test, this time between routeEnd and the user's
        // destination.
        long distend = GeoUtils.distanceMeters(routeEnd.getLongitude(), routeEnd.getLatitude(), endY, endX);
        if (distend < 1000) {
            // 500 m gives round(8.0) = 8 minutes.
            int minutes = (int) Math.round(distend / 62.5D);
            WalkSegment s = new WalkSegment(3, (int) distend, minutes, routeEnd, new Place(endName, endX, endY));
            endLegs.add(new RouteItem<RouteSegment>(0, 3, TransportResources.getTransportIcon(3), TransportResources.getTransportIcon(3), 0xffbfc3c8));
            endLegs.get(endLegs.size() - 1).setItem(s);
            endWalkMinutes = minutes;
            endTransfers = 0;
            endRouteReady = true;
            // Only this branch checks for completion. When both ends are within 1000 m, no request
            // is made at all, so the combined route has to be shown here. When the start side
            // still waits on a request, onResult shows it instead.
            if (startRouteReady) {
                showCombinedRoute();
            }
        } else {
            // Destination 1 routes the answer to the end side. The search runs from routeEnd to
            // the user's destination.
            requestRoute(routeEnd.getLatitude(), routeEnd.getLongitude(), endX, endY, 1);
        }
    }

    /**
     * Shows the total time, walking time, number of transfers and fee of the route.
     */
    public void showSummary(int totalTime, int walkTime, int transfers, int fees, int transittype) {
        // Time view
        LinearLayout navigation_totaltime_layout = (LinearLayout) findViewById(R.id.navigation_totaltime_layout);
        // walking
        TextView navigation_walk_time = (TextView) findViewById(R.id.navigation_walk_text);
        // transfer
        TextView navigation_transfer_time = (TextView) findViewById(R.id.navigation_transfer_text);
        // fee
        TextView navigation_fee_text = (TextView) findViewById(R.id.navigation_fee_text);

        // Earlier time views are removed first, so a later call replaces the display instead of
        // adding to it.
        navigation_totaltime_layout.removeAllViews();
        // the "1h 16m" stuff
        if (totalTime > 59) {
            // Above 59 minutes, the time splits into hours and the remainder: 76 gives 1 and 16,
            // and 60 gives 1 and 0. Up to 59, only the minutes are shown.
            String totalHr = Integer.toString(totalTime / 60);
            String totalMin = Integer.toString(totalTime % 60);
            TextView timeHr = new TextView(NavigationActivity.context);
            TextView timeHrText = new TextView(NavigationActivity.context);
            TextView timeMin = new TextView(NavigationActivity.context);
            TextView timeMinText = new TextView(NavigationActivity.context);

            timeHrText.setText(R.string.hour);
            timeHrText.setTextColor(Color.parseColor("#333333"));
            timeHrText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            timeHrText.setGravity(Gravity.LEFT | Gravity.TOP);

            timeMinText.setText(R.string.minutes);
            timeMinText.setTextColor(Color.parseColor("#333333"));
            timeMinText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            timeMinText.setGravity(Gravity.LEFT | Gravity.TOP);

            timeHr.setText(totalHr);
            timeHr.setTextColor(Color.parseColor("#3698e1"));
            timeHr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            timeHr.setTypeface(null, Typeface.BOLD);
            timeHr.setGravity(Gravity.LEFT | Gravity.TOP);

            timeMin.setText(totalMin);
            timeMin.setTextColor(Color.parseColor("#3698e1"));
            timeMin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            timeMin.setTypeface(null, Typeface.BOLD);
            timeMin.setGravity(Gravity.LEFT | Gravity.TOP);

            navigation_totaltime_layout.addView(timeHr);
            navigation_totaltime_layout.addView(timeHrText);
            navigation_totaltime_layout.addView(timeMin);
            navigation_totaltime_layout.addView(timeMinText);
        } else {
            String totalMin = Integer.toString(totalTime);
            TextView timeMin = new TextView(NavigationActivity.context);
            TextView timeMinText = new TextView(NavigationActivity.context);

            timeMinText.setText(R.string.minutes);
            timeMinText.setTextColor(Color.parseColor("#333333"));
            timeMinText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            timeMinText.setGravity(Gravity.LEFT | Gravity.TOP);

            timeMin.setText(totalMin);
            timeMin.setTextColor(Color.parseColor("#3698e1"));
            timeMin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            timeMin.setTypeface(null, Typeface.BOLD);
            timeMin.setGravity(Gravity.LEFT | Gravity.TOP);

            navigation_totaltime_layout.addView(timeMin);
            navigation_totaltime_layout.addView(timeMinText);
        }
        // walking
        String walkTimeString = Integer.toString(walkTime);
        // The number is followed by the minutes string, and the dark bold span covers only the
        // digits. For example, 12 gives a span from 0 to 2.
        String walkTimeStringFull = (walkTimeString + getString(R.string.minutes));
        SpannableStringBuilder walkSS = new SpannableStringBuilder(walkTimeStringFull);
        //set color
        walkSS.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, walkTimeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //set bold
        walkSS.setSpan(new StyleSpan(Typeface.BOLD), 0, walkTimeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Clearing and then appending keeps the spans of the SpannableStringBuilder in the shown
        // text.
        navigation_walk_time.setText("");
        navigation_walk_time.append(walkSS);
        // transfer
        String transfer = Integer.toString(transfers);
        // The format string places the count, so its position is found with indexOf. The count
        // must appear in the formatted text, since indexOf returns -1 otherwise and setSpan
        // rejects a negative start. If the template holds the same digits earlier, the span lands
        // there instead.
        String transferTimeStringFull = getString(R.string.transfer_times, transfer);
        int start = transferTimeStringFull.indexOf(transfer);
        int end = start + transfer.length();
        SpannableStringBuilder transferSS = new SpannableStringBuilder(transferTimeStringFull);
        //bold & color span for the number
        transferSS.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        transferSS.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        navigation_transfer_time.setText("");
        navigation_transfer_time.append(transferSS);
        // fee, not shown for transit type 7 or an unknown fee
        if (fees != -1 && transittype != 7) {
            // The span starts at 0 and runs for the length of the formatted fee, so the fee must
            // be the first thing in the fee string.
            String fee = GeoUtils.formatNumber(fees);
            String feeStringFull = getString(R.string.fee, fee);
            SpannableStringBuilder feeSS = new SpannableStringBuilder(feeStringFull);
            //set color
            feeSS.setSpan(new ForegroundColorSpan(Color.parseColor("#3698e1")), 0, fee.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //set bold
            feeSS.setSpan(new StyleSpan(Typeface.BOLD), 0, fee.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            navigation_fee_text.setText("");
            navigation_fee_text.append(feeSS);
        } else {
            navigation_fee_text.setText(R.string.no_fare);
        }
    }

    /**
     * Lets the inner scroll view scroll while it sits inside the outer scroll view.
     */
    public void setupScrollViews() {
        childScrollView = (ScrollView) findViewById(R.id.navigation_child_scrollview);
        parentScrollView = (ScrollView) findViewById(R.id.navigation_parent_scrollview);
        // While a finger is down on the inner scroll view, the outer one is told not to intercept,
        // so drags scroll the inner list. ACTION_UP hands interception back. Returning false
        // leaves the normal handling of the event to the inner view.
        childScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                //ACTION_UP happens when you stop touching
                if (action == MotionEvent.ACTION_UP) {
                    parentScrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    parentScrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    /**
     * Sizes the sections in proportion to the screen height
     */
    public void layoutSections() {
        LinearLayout navigation_content_parent = (LinearLayout) findViewById(R.id.navigation_content_parent);
        LinearLayout navigation_mapprogress_layout = (LinearLayout) findViewById(R.id.navigation_mapprogress_layout);
        LinearLayout navigation_line_layout = (LinearLayout) findViewById(R.id.navigation_line_layout);
        LinearLayout navigation_line2_layout = (LinearLayout) findViewById(R.id.navigation_line2_layout);
        LinearLayout navigation_text_layout = (LinearLayout) findViewById(R.id.navigation_text_layout);
        LinearLayout navigation_buscall_layout = (LinearLayout) findViewById(R.id.navigation_buscall_layout);
        LinearLayout navigation_listview_layout = (LinearLayout) findViewById(R.id.navigation_listview_layout);

        ViewGroup.LayoutParams lp1 = navigation_content_parent.getLayoutParams();
        // Each height is a design size on a 1920-pixel-tall base, scaled by the real height with
        // integer division. On a 1280-pixel-tall screen, the content parent gets 1280 * 2607 /
        // 1920 = 1738 px.
        lp1.height = displayMetrics.heightPixels * 2607 / 1920;
        navigation_content_parent.setLayoutParams(lp1);

        ViewGroup.LayoutParams lp2 = navigation_mapprogress_layout.getLayoutParams();
        lp2.height = displayMetrics.heightPixels * 1462 / 1920;
        navigation_mapprogress_layout.setLayoutParams(lp2);

        ViewGroup.LayoutParams lp3 = navigation_line_layout.getLayoutParams();
        lp3.height = displayMetrics.heightPixels * 2 / 1920;
        navigation_line_layout.setLayoutParams(lp3);

        ViewGroup.LayoutParams lp4 = navigation_line2_layout.getLayoutParams();
        lp4.height = displayMetrics.heightPixels * 2 / 1920;
        navigation_line2_layout.setLayoutParams(lp4);

        ViewGroup.LayoutParams lp5 = navigation_text_layout.getLayoutParams();
        lp5.height = displayMetrics.heightPixels * 106 / 1920;
        navigation_text_layout.setLayoutParams(lp5);

        ViewGroup.LayoutParams lp6 = navigation_buscall_layout.getLayoutParams();
        // Multiplying by 0 gives the bus call section a height of 0 on every screen, so it takes
        // no space.
        lp6.height = displayMetrics.heightPixels * 0 / 1920;
        navigation_buscall_layout.setLayoutParams(lp6);

        ViewGroup.LayoutParams lp7 = navigation_listview_layout.getLayoutParams();
        lp7.height = displayMetrics.heightPixels * 1037 / 1920;
        navigation_listview_layout.setLayoutParams(lp7);
    }

    /**
     * Parses a path search result into the legs before (0) or after (1) the main route
     */
    public void parseRouteJson(JSONObject result, int routeDestination) {

        // Only the first path of the result is used. Legs go to startLegs (routeDestination 0) or
        // endLegs (1), and each RouteItem is indexed by its position in subPath. The side's legs
        // and totals are kept only when the whole parse succeeds. A JSONException part-way drops
        // the legs added so far and leaves the totals at their earlier values.
        try {
            // An empty path array, or any key read below with a get method that is absent, throws
            // JSONException and ends in the catch.
            JSONObject path = result.getJSONArray("path").getJSONObject(0);
            ArrayList<RouteLine> legMinutesList = new ArrayList<RouteLine>();

            path.getInt("pathType");
            int totalTravelTime = 0;
            int totalWalkTime = 0;
            int payment = -1;
            String mapObjectText = "";
            int totalTransferCount = 0;

            JSONObject pathInfo = path.getJSONObject("info");
            totalTravelTime = pathInfo.getInt("totalTime");
            // totalWalk is divided by 60 with integer division, so 150 gives 2 and 59 gives 0.
            totalWalkTime = Math.round(pathInfo.getInt("totalWalk") / 60);
            // A JSON null payment gives -1, which later shows as no fare. Any number, 0 included,
            // is kept as it is.
            if (!pathInfo.isNull("payment")) {
                if (pathInfo.getInt("payment") != 0) {
                    payment = pathInfo.getInt("payment");
                } else {
                    payment = 0;
                }
            } else {
                payment = -1;
            }
            // The mapObj text is kept for showCombinedRoute, which joins it with the other side's
            // text.
            mapObjectText = pathInfo.getString("mapObj");

            JSONArray subPathArray = path.getJSONArray("subPath");
            // Each subPath must carry trafficType, distance and sectionTime. Types 1, 2 and 3 make
            // legs, and the switch passes over any other type.
            for (int iter = 0; iter < subPathArray.length(); iter++) {
                JSONObject subPath = subPathArray.getJSONObject(iter);
                // type
                int trafficType = subPath.getInt("trafficType");
                int walkDistance = subPath.getInt("distance");
                //minutes
                int walkTime = subPath.getInt("sectionTime");
                switch (trafficType) {
                    case 3: // walk
                        // A walk of 0 m and 0 minutes that is neither the first nor the last entry
                        // counts as a transfer between two rides. It adds only a summary line for
                        // the next ride, and no leg. With bus, walk 0/0, subway, the middle entry
                        // gives a transfer line naming the subway's start station.
                        Place walkStart = null;
                        Place walkEnd = null;

                        // Route transfers
                        if ((iter + 1 != subPathArray.length()) && iter != 0 && walkDistance == 0 && walkTime == 0) {
                            JSONObject subPathNext = subPathArray.getJSONObject(iter + 1);
                            JSONObject subPathPrev = subPathArray.getJSONObject(iter - 1);

                            subPathPrev.getDouble("endX");
                            subPathPrev.getDouble("endY");
                            subPathNext.getDouble("startX");
                            subPathNext.getDouble("startY");

                            if (subPathNext.getInt("trafficType") == 1) {
                                String transferName = subPathNext.getString("startName");
                                JSONArray subwayLaneArray = subPathNext.getJSONArray("lane");
                                int subwayCode = 0;
                                // The loop keeps the subwayCode of the last lane that has one.
                                // When no lane has one, the code stays 0.
                                for (int lanei = 0; lanei < subwayLaneArray.length(); lanei++) {
                                    JSONObject laneObj = subwayLaneArray.getJSONObject(lanei);
                                    if (laneObj.has("subwayCode")) {
                                        subwayCode = subwayLaneArray.getJSONObject(lanei).getInt("subwayCode");
                                    }
                                }
                                legMinutesList.add(new RouteLine(transferName,
                                        getString(R.string.transfer),
                                        SubwayLineInfo.getIconResId(subwayCode),
                                        SubwayLineInfo.getLineColor(subwayCode)));
                            } else {
                                // When the next ride is not a subway, the line names its stop
                                // through the stops string and lists every lane that carries a
                                // type, together with its busNo.
                                RouteLine l = new RouteLine(getString(R.string.stops, subPathNext.getString("startName")),
                                        getString(R.string.transfer),
                                        R.drawable.icon_sum_bus,
                                        0xff6a8da9);

                                JSONArray subPathNextLaneArray = subPathNext.getJSONArray("lane");
                                for (int lanei = 0; lanei < subPathNextLaneArray.length(); lanei++) {
                                    JSONObject laneObj = subPathNextLaneArray.getJSONObject(lanei);
                                    if (laneObj.has("type")) {
                                        int laneType = laneObj.getInt("type");
                                        l.addItem(new BusType(laneType, laneObj.getString("busNo")));
                                    }
                                }
                                legMinutesList.add(l);
                            }
                        } else { // proper official walks
                            RouteSegment s = null;
                            // The first walk starts at the user's start on the start side. On the
                            // end side it starts at routeEnd, since that side's search begins at
                            // the main route's end station.
                            if (iter == 0) {
                                if (routeDestination == 1) {
                                    walkStart = routeEnd;
                                } else {
                                    walkStart = new Place(startName, startX, startY);
                                }
                            } else {
                                JSONObject subPathPrev = subPathArray.getJSONObject(iter - 1);

                                // After a subway, the walk starts at the exit. Its coordinates are
                                // endExitX and endExitY when present, otherwise the station's endX
                                // and endY. The name gains the exit number when endExitNo is not
                                // null.
                                if (subPathPrev.getInt("trafficType") == 1) {
                                    String walkStartName = subPathPrev.getString("endName");
                                    double walkStartX = 0;
                                    double walkStartY = 0;
                                    if (!subPathPrev.isNull("endExitNo")) {
                                        walkStartName = (getString(R.string.station_exit_number, walkStartName, subPathPrev.getString("endExitNo")));
                                    }

                                    if (!subPathPrev.isNull("endExitX")) {
                                        walkStartX = subPathPrev.getDouble("endExitX");
                                        walkStartY = subPathPrev.getDouble("endExitY");
                                    }
                                    else {
                                        walkStartX = subPathPrev.getDouble("endX");
                                        walkStartY = subPathPrev.getDouble("endY");
                                    }

                                    subPathPrev.getDouble("endX");
                                    subPathPrev.getDouble("endY");
                                    walkStart = new Place(walkStartName, walkStartX, walkStartY);

                                    // When this walk is the last entry, a closing summary line for
                                    // the subway's end station is added.
                                    if (iter + 1 == subPathArray.length()) {
                                        String name = subPathPrev.getString("endName");
                                        JSONArray subwayLaneArray = subPathPrev.getJSONArray("lane");
                                        int subwayCode = 0;
                                        for (int lanei = 0; lanei < subwayLaneArray.length(); lanei++) {
                                            JSONObject laneObj = subwayLaneArray.getJSONObject(lanei);
                                            if (laneObj.has("subwayCode")) {
                                                subwayCode = subwayLaneArray.getJSONObject(lanei).getInt("subwayCode");
                                            }
                                        }
                                        legMinutesList.add(new RouteLine(name,
                                                "",
                                                SubwayLineInfo.getEndIconResId(subwayCode),
                                                SubwayLineInfo.getLineColor(subwayCode)));
                                    }
                                } else {
                                    // After a bus, the walk starts at the bus's end stop, named
                                    // through the stops string.
                                    String walkStartName = getString(R.string.stops,
                                            subPathPrev.getString("endName"));
                                    double X = subPathPrev.getDouble("endX");
                                    double Y = subPathPrev.getDouble("endY");
                                    walkStart = new Place(walkStartName, X, Y);

                                    if (iter + 1 == subPathArray.length()) {
                                        String getOff = getString(R.string.get_off);
                                        legMinutesList.add(new RouteLine(walkStartName,
                                                getOff,
                                                R.drawable.icon_sum_train_end,
                                                0xff6a8da9));
                                    }
                                }
                            }

                            // The last walk ends at routeStart on the start side and at the user's
                            // destination on the end side, mirroring the rule for the first walk.
                            if (iter + 1 == subPathArray.length()) {
                                if (routeDestination == 0) {
                                    walkEnd = routeStart;
                                } else {
                                    String name = endName;
                                    double x = endX;
                                    double y = endY;
                                    walkEnd = new Place(name, x, y);
                                }
                            } else {
                                JSONObject subPathNext = subPathArray.getJSONObject(iter + 1);

                                // Before a subway, the walk ends at the entrance. Its coordinates
                                // are startExitX and startExitY when present, otherwise the
                                // station's startX and startY. The exit number is added to the
                                // name when startExitNo is not null.
                                if (subPathNext.getInt("trafficType") == 1) {
                                    String walkEndName = subPathNext.getString("startName");
                                    double walkEndX = 0;
                                    double walkEndY = 0;
                                    if (!subPathNext.isNull("startExitNo")) {
                                        walkEndName = (getString(R.string.station_exit_number, walkEndName, subPathNext.getString("startExitNo")));
                                    }

                                    if (!subPathNext.isNull("startExitX")) {
                                        walkEndX = subPathNext.getDouble("startExitX");
                                        walkEndY = subPathNext.getDouble("startExitY");
                                    }
                                    else {
                                        walkEndX = subPathNext.getDouble("startX");
                                        walkEndY = subPathNext.getDouble("startY");
                                    }

                                    subPathNext.getDouble("startX");
                                    subPathNext.getDouble("startY");
                                    walkEnd = new Place(walkEndName, walkEndX, walkEndY);

                                    String name = subPathNext.getString("startName");
                                    JSONArray subwayLaneArray = subPathNext.getJSONArray("lane");
                                    int subwayCode = 0;
                                    for (int lanei = 0; lanei < subwayLaneArray.length(); lanei++) {
                                        JSONObject laneObj = subwayLaneArray.getJSONObject(lanei);
                                        if (laneObj.has("subwayCode")) {
                                            subwayCode = subwayLaneArray.getJSONObject(lanei).getInt("subwayCode");
                                        }
                                    }
                                    legMinutesList.add(new RouteLine(
                                            name,
                                            "",
                                            SubwayLineInfo.getIconResId(subwayCode),
                                            SubwayLineInfo.getLineColor(subwayCode)
                                    ));
                                } else {
                                    // Before a bus, the walk ends at the bus's first stop.
                                    String walkEndName = getString(R.string.stops, subPathNext.getString("startName"));
                                    double X = subPathNext.getDouble("startX");
                                    double Y = subPathNext.getDouble("startY");
                                    walkEnd = new Place(walkEndName, X, Y);

                                    RouteLine l = new RouteLine(walkEndName,
                                            "",
                                            R.drawable.icon_sum_bus,
                                            0xff6a8da9);

                                    JSONArray subPathNextLaneArray = subPathNext.getJSONArray("lane");
                                    for (int lanei = 0; lanei < subPathNextLaneArray.length(); lanei++) {
                                        JSONObject laneObj = subPathNextLaneArray.getJSONObject(lanei);
                                        if (laneObj.has("type")) {
                                            int laneType = laneObj.getInt("type");
                                            l.addItem(new BusType(laneType, laneObj.getString("busNo")));
                                        }
                                    }
                                    legMinutesList.add(l);
                                }
                            }
                            // Every walk that is not a transfer becomes a WalkSegment with the
                            // subPath's own distance and minutes. The RouteItem index is the
                            // subPath position, so transfer walks leave gaps: bus, transfer walk,
                            // subway, walk gives indexes 0, 2 and 3.
                            s = new WalkSegment(trafficType, walkDistance, walkTime, walkStart, walkEnd);
                            switch (routeDestination) {
                                case 0:
                                    startLegs.add(new RouteItem<RouteSegment>(iter, trafficType, TransportResources.getTransportIcon(trafficType), TransportResources.getTransportIcon(trafficType), 0xffbfc3c8));
                                    startLegs.get(startLegs.size() - 1).setItem(s);
                                    break;
                                case 1:
                                    endLegs.add(new RouteItem<RouteSegment>(iter, trafficType, TransportResources.getTransportIcon(trafficType), TransportResources.getTransportIcon(trafficType), 0xffbfc3c8));
                                    endLegs.get(endLegs.size() - 1).setItem(s);
                                    break;
                            }
                        }
                        break;
                    // Each subway leg and each bus leg adds one to totalTransferCount, so the
                    // count is the number of rides; bus then subway gives 2.
                    case 1: // subway
                        totalTransferCount++;
                        Place subwayStart = new Place(subPath.getString("startName"), subPath.getDouble("startX"),
                                subPath.getDouble("startY"));
                        Place subwayEnd = new Place(subPath.getString("endName"), subPath.getDouble("endX"),
                                subPath.getDouble("endY"));
                        int subwayId = subPath.getInt("startID");

                        JSONArray subwayLaneArray = subPath.getJSONArray("lane");
                        String name = "";
                        int subwayCode = 0;
                        // The line name and subwayCode each come from the last lane entry that
                        // holds that key.
                        for (int lanei = 0; lanei < subwayLaneArray.length(); lanei++) {
                            JSONObject laneObj = subwayLaneArray.getJSONObject(lanei);
                            if (laneObj.has("name")) {
                                name = laneObj.getString("name");
                            }
                            if (laneObj.has("subwayCode")) {
                                subwayCode = laneObj.getInt("subwayCode");
                            }
                        }
                        int stationCount = subPath.getInt("stationCount");
                        String way = subPath.getString("way");
                        String door = subPath.getString("door");
                        subPath.getInt("startID");

                        // The subPath's distance and sectionTime become the leg's distance and
                        // minutes. stationCount, way and door must all be present, or the side
                        // fails to parse.
                        SubwayLineInfo subway = new SubwayLineInfo(trafficType, walkDistance, walkTime, subwayStart, subwayEnd, subwayId,
                                name, subwayCode, stationCount, way, 0, door);

                        switch (routeDestination) {
                            case 0:
                                startLegs.add(new RouteItem<RouteSegment>(iter, trafficType, SubwayLineInfo.getIconResId(subwayCode), SubwayLineInfo.getIconResId(subwayCode), SubwayLineInfo.getLineColor(subwayCode)));
                                startLegs.get(startLegs.size() - 1).setItem(subway);
                                break;
                            case 1:
                                endLegs.add(new RouteItem<RouteSegment>(iter, trafficType, SubwayLineInfo.getIconResId(subwayCode), SubwayLineInfo.getIconResId(subwayCode), SubwayLineInfo.getLineColor(subwayCode)));
                                endLegs.get(endLegs.size() - 1).setItem(subway);
                                break;
                        }
                        break;
                    case 2: // bus
                        totalTransferCount++;
                        Place busStart = new Place(subPath.getString("startName"), subPath.getDouble("startX"),
                                subPath.getDouble("startY"));
                        Place busEnd = new Place(subPath.getString("endName"), subPath.getDouble("endX"),
                                subPath.getDouble("endY"));
                        String busNo = "";
                        int busTypeCode = 0;
                        int busCode = 0;

                        JSONArray busLaneArray = subPath.getJSONArray("lane");
                        // This pass keeps the last busNo, type and busID found across the lanes,
                        // and these values describe the leg's main bus.
                        for (int lanei = 0; lanei < busLaneArray.length(); lanei++) {
                            JSONObject laneObj = busLaneArray.getJSONObject(lanei);
                            if (laneObj.has("busNo")) {
                                busNo = laneObj.getString("busNo");
                            }
                            if (laneObj.has("type")) {
                                busTypeCode = laneObj.getInt("type");
                            }
                            if (laneObj.has("busID")) {
                                busCode = laneObj.getInt("busID");
                            }
                        }

                        ArrayList<BusType> routeList = new ArrayList<BusType>();
                        // The second pass builds the full lane list and needs type and busNo on
                        // every lane. A lane lacking either one throws, and the whole side fails.
                        for (int lanei = 0; lanei < busLaneArray.length(); lanei++) {
                            JSONObject laneObj = busLaneArray.getJSONObject(lanei);
                            int type = laneObj.getInt("type");
                            BusType lane = new BusType(type, laneObj.getString("busNo"));
                            routeList.add(lane);
                        }
                        int busStationCount = subPath.getInt("stationCount");
                        // The start stop id is stored as text. createListItem turns it back into
                        // an int when the bus row is tapped.
                        String busStartStationId = Integer.toString(subPath.getInt("startID"));

                        DetailedRoute bus = new DetailedRoute(trafficType, walkDistance, walkTime, busStart, busEnd, busNo, busTypeCode, busCode, busStationCount,
                                routeList, busStartStationId);

                        switch (routeDestination) {
                            case 0:
                                // Bus legs take their icon and colour from the bus type, and their
                                // type icon from trafficType 2.
                                startLegs.add(new RouteItem<RouteSegment>(iter, trafficType, TransportResources.getBusIcon(busTypeCode), TransportResources.getTransportIcon(trafficType), TransportResources.getRouteColor(busTypeCode)));
                                startLegs.get(startLegs.size() - 1).setItem(bus);
                                break;
                            case 1:
                                endLegs.add(new RouteItem<RouteSegment>(iter, trafficType, TransportResources.getBusIcon(busTypeCode), TransportResources.getTransportIcon(trafficType), TransportResources.getRouteColor(busTypeCode)));
                                endLegs.get(endLegs.size() - 1).setItem(bus);
                                break;
                        }
                        break;
                }
            }
            // Totals reach the side's fields only here, after every subPath has parsed.
            switch (routeDestination) {
                case 0:
                    startTotalTime = totalTravelTime;
                    startWalkMinutes = totalWalkTime;
                    startFee = payment;
                    startTransfers = totalTransferCount;
                    firstMapObj = mapObjectText;
                    break;
                case 1:
                    endTotalTime = totalTravelTime;
                    endWalkMinutes = totalWalkTime;
                    endFee = payment;
                    endTransfers = totalTransferCount;
                    secondMapObj = mapObjectText;
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Without the side's map objects, its ride legs could not be drawn.
            (routeDestination == 0 ? startLegs : endLegs).clear();
        }
    }

    @Override
    public void onResult(JSONObject JSON, int routeDestination) {
        // A null JSON sets no flag and shows nothing, so that side never becomes ready and the
        // combined route is not shown.
        if (JSON != null) {
            try {
                switch (routeDestination) {
                    case 0:
                        startRouteReady = true;
                        // For the start side, getJSONObject throws when result is absent, and the
                        // catch below only prints the error.
                        JSONObject startResult = JSON.getJSONObject("result");
                        parseRouteJson(startResult, 0);
                        break;
                    case 1:
                        endRouteReady = true;
                        // Without "result", the end side gets one placeholder walk leg, 0 m
                        // from the main route's end station to the destination, instead of parsed
                        // legs.
                        if (JSON.has("result")) {
                            JSONObject endResult = JSON.getJSONObject("result");
                            parseRouteJson(endResult, 1);
                        } else {
                            RouteItem<RouteSegment> ri = new RouteItem<RouteSegment>(0, 3, TransportResources.getTransportIcon(3), TransportResources.getTransportIcon(3), 0xffbfc3c8);
                            ri.setItem(new WalkSegment(3, 0, 0, routeEnd, new Place(endName, endX, endY)));
                            endLegs.add(ri);
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Whichever of the two responses arrives second calls showCombinedRoute. The ready
            // flag is set before parsing, so a side whose JSON fails to parse, or that has no
            // "result", still counts as ready.
            if (startRouteReady && endRouteReady) {
                showCombinedRoute();
            }
        }
    }

    /**
     * This makes the REST request
     */
    public void requestRoute(double startx, double starty, double endx, double endy, int destination) {
        // The answer reaches onResult with the same destination: 0 is the start side, 1 the
        // end side. Only language codes 1 to 3 add a lang parameter. A failure while building the
        // URL or starting the task is only printed and never calls back, so the waiting side stays
        // not ready.
        String serverAddr = getString(R.string.path_server_multilang);
        String serverKey = getString(R.string.aro_Key);

        String findwayUrl = null;
        URL url = null;
        String resultUrl = null;
        try {
            // The caller's two coordinate pairs are passed through in argument order as SX, SY, EX
            // and EY. OPT=0, JSON output and the key resource complete the query.
            findwayUrl = serverAddr + "?SX=" + Double.toString(startx) + "&SY=" + Double.toString(starty) + "&EX=" + Double.toString(endx)
                    + "&EY=" + Double.toString(endy) + "&OPT=0" + "&output=json&apiKey=" + serverKey;

            int lang = LocaleUtils.getLangCode();
            switch (lang) {
                case 1:
                    findwayUrl = findwayUrl + "&lang=1";
                    break;
                case 2:
                    findwayUrl = findwayUrl + "&lang=2";
                    break;
                case 3:
                    findwayUrl = findwayUrl + "&lang=3";
                    break;
            }
            resultUrl = findwayUrl;


            url = new URL(resultUrl);
            // The task gets the static context, a label, this activity as its listener, and the
            // destination, which comes back unchanged in onResult.
            JsonRequestTask jsonTask = new JsonRequestTask(context, url, "FIND WAY!", this, destination);
            jsonTask.execute();
        } catch (Exception e) {
            // fail
            e.printStackTrace();
        }
    }

    /**
     * Get a bunch of references set up, clean out the timeline, and make the onClick events for the close (exit) button
     */
    public void initViews() {
        // This must be set first. showSummary, requestRoute, the timelines and setupMainMenu all
        // read this static context, which holds this activity.
        NavigationActivity.context = this;
        // Each setup starts a fresh tracker list, so bus rows built afterwards register into an
        // empty list.
        NavigationActivity.busTimeTrackers = new ArrayList<ViewBinder>();

        // load map
        mapContainer = (LinearLayout) findViewById(R.id.map_ll);
        // Any earlier map view is removed before the new MapWebView is added.
        mapContainer.removeAllViews();

        mapView = new MapWebView(this);
        mapView.getSettings().setJavaScriptEnabled(true);
        mapView.getSettings().setAllowFileAccess(true);
        mapView.getSettings().setAllowContentAccess(true);
        mapView.getSettings().setAllowFileAccessFromFileURLs(true);
        mapView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        mapView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // The map page is a local asset, and routing waits until it has finished loading.
        mapView.loadUrl("file:///android_asset/index.html");
        mapContainer.addView(mapView, p);
        // The Runnable starts the map with the locale's language code, such as ko, and only then
        // reads the route from the intent.
        mapView.setWebViewClient(new PageFinishDelayClient(this,
                new Runnable() {
                    @Override
                    public void run() {
                        mapView.loadUrl("javascript:initMap.view('" + LocaleUtils.getLocale().getLanguage() + "')");
                        loadRouteFromIntent();
                    }
                }));

        // The timeline, icon and list containers are stored in the static fields and emptied, so a
        // new route starts from blank rows.
        progressViewParent = (LinearLayout) findViewById(R.id.progressView_parent);
        progressViewParent.removeAllViews();
        iconLayout = (LinearLayout) findViewById(R.id.navigation_icon_layout);
        iconLayout.removeAllViews();
        listParent = (LinearLayout) findViewById(R.id.navigation_list_parent);
        listParent.removeAllViews();

        recommendationWebView = (WebView) findViewById(R.id.wv_recommendation);
        // Consuming ACTION_MOVE keeps drags from reaching the banner page, while taps still pass
        // through.
        recommendationWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        return true;
                }
                return false;
            }
        });
        webviewParent = (LinearLayout) findViewById(R.id.layout_webview_parent);
        // The banner container is a fifth of the screen width tall; a screen 1080 px wide gives
        // 216 px.
        webviewParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth / 5));

        // setting up Scrolling
        setupScrollViews();
        // setting Sections
        layoutSections();
        setupCloseButton();
    }

    /**
     * Adds all the steps for traveling a long route, including each of the 3 portions
     */
    public void showCombinedRoute() {
        // Legs are ordered start side, main route, end side. The map objects are joined in the
        // same side order. If the main route is of type 4 to 7, it takes no map object in
        // drawRouteAndSumTime, so the pieces still line up with the rides.
        legs.addAll(startLegs);
        if (mainRoute != null) {
            legs.add(mainRoute);
        }
        legs.addAll(endLegs);
        String mapObjText = "";
        // Null sides are dropped. Both present gives first@second, one present gives that one
        // alone, and neither gives the empty text.
        if (firstMapObj == null) {
            if (secondMapObj == null) {
                mapObjText = "";
            } else {
                mapObjText = secondMapObj;
            }
        } else if (secondMapObj == null) {
            mapObjText = firstMapObj;
        } else {
            mapObjText = firstMapObj + "@" + secondMapObj;
        }
        NavigationActivity.mapObjects = splitMapObjects(mapObjText);

        int totalTime = drawRouteAndSumTime();
        // This counts the rides on both sides plus one for the main route: 1 + 0 + 1 = 2 when only
        // the start side has a single ride.
        int transfers = (startTransfers + endTransfers + 1);
        int fees = getIntent().getIntExtra("fee", -1);
        int transittype = getIntent().getIntExtra("transittype", 0);
        // An unknown main fee (-1) keeps the total unknown, whatever the side fees are; an
        // unknown side fee adds nothing.
        if (fees != -1) {
            // With a main fee of 23000, a start fee of 1250 and an unknown end fee of -1, the
            // total is 1250 + 0 + 23000 = 24250.
            fees = Math.max(startFee, 0) + Math.max(endFee, 0) + fees;
        }
        // The bar uses createStartTimeline, which draws three segments: start side, main route and
        // end side.
        progressViewParent.addView(createStartTimeline(totalTime));
        int walkMinutes = 0;
        // Walk minutes are summed again from the walk legs' section times; the per-side walk
        // fields are not read for this.
        for (int i = 0; i < legs.size(); i++) {
            if (legs.get(i).getType() == 3) {
                walkMinutes += legs.get(i).getItem().getSectionTime();
            }
        }
        showSummary(totalTime, walkMinutes, transfers, fees, transittype);

        // create view for each leg
        for (int i = 0; i < legs.size(); i++) {
            listParent.addView(createListItem(i));
        }
    }

    public void setupMainMenu() {
        // The menu is bound to the activity held in the static context, with 0 as the second
        // argument.
        new MainMenuController().bind((Activity) NavigationActivity.context, 0);
    }

    /**
     * For a given step on a bus route, lists the other bus numbers of that step, each in its own color.
     *
     * @param route the bus step on the long route
     * @return an inline TextView that shows the codes for the routes
     */
    public View createBusLaneView(DetailedRoute route) {
        // Entry 0 of the lanes is skipped, and only the entries after it are listed, each coloured
        // and followed by a space. With one lane or none, the text stays empty.
        TextView text = new TextView(this);
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setGravity(Gravity.LEFT | Gravity.TOP);
        text.setTextColor(0xff9b9b9b);
        text.setTextSize(13);
        text.setText("");
        if (route.getLanes().size() > 1) {
            for (int i = 1; i < route.getLanes().size(); i++) {
                BusType lane = route.getLanes().get(i);
                String routeName = lane.getName();
                // Each bus number is coloured over its whole length with the colour of its own
                // lane.
                text.append(RouteItem.createColoredText(lane.getColor(), routeName, 0, routeName.length()));
                text.append(" ");
            }
        }
        return text;
    }

    /**
     * For a given step on a bus route, get a two-column view (icon and text) which explains how to get on that bus.
     *
     * @param route the bus step on the long route
     * @return a linear layout that shows the bus icon and some text
     */
    public View createBoardingView(DetailedRoute route) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        ImageView image = new ImageView(this);
        // The icon size is 88 by 52 on a 1080 by 1844 design base. A screen 720 px wide gets 720 *
        // 88 / 1080 = 58 px.
        image.setLayoutParams(new ViewGroup.LayoutParams(88 * displayMetrics.widthPixels / 1080,
                52 * displayMetrics.heightPixels / 1844));
        image.setImageResource(TransportResources.getBusIcon(route.getBusType()));

        TextView text = new TextView(this);
        text.setTextColor(0xff9b9b9b);
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        String fulltext = getString(R.string.take_bus, route.getBusNo());
        // The bus number is found in the formatted take_bus text and coloured there. The text must
        // contain the number, or indexOf returns -1.
        int start = fulltext.indexOf(route.getBusNo());
        int end = start + route.getBusNo().length();
        text.setText("");
        text.append(RouteItem.createColoredText(0xff777777, fulltext, start, end));

        layout.addView(image);
        layout.addView(text);
        return layout;
    }

    /**
     * For a given step on a bus route, creates a TextView that is registered for later bus time updates.
     *
     * @param route the bus step on the long route
     * @return the TextView that gets the bus time
     */
    public View createBusTimeView(DetailedRoute route) {
        TextView text = new TextView(this);
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        text.setTextColor(0xffff0000);
        text.setTextSize(13);
        text.setText(" ");

        // The binder keeps the bus id and start station id together with this text view. The list
        // holds every binder made since the last initViews.
        ViewBinder track = new ViewBinder(route.getBusId(), route.getStartStationId(), text);
        busTimeTrackers.add(track);

        return text;
    }

    /**
     * Assign a timeline segment for each leg of the trip and an icon above it.
     *
     * @param totalTime the total time that the trip will take
     * @return the timeline view with all the segments put in
     */
    public TimeBarView createTimeline(int totalTime) {

        // Each leg's icon box is weighted by its minutes, so icon widths follow the segment
        // lengths: a 10- and a 30-minute leg split the width 1:3. A 0-minute leg gets no width.
        // Walk legs get an empty box and a plain line. Subway segments take the leg's colour,
        // the others a fixed colour.
        TimeBarView tl = new TimeBarView(this);
        for (int i = 0; i < legs.size(); i++) {
            RouteItem<RouteSegment> routeItem = legs.get(i);
            int minutes = routeItem.getItem().getSectionTime();
            LinearLayout layout = new LinearLayout(context);
            ImageView imageview_subway = new ImageView(context);
            layout.setGravity(Gravity.CENTER);
            TimeSegment subwaySegment;

            // Types 4 to 7 are drawn like a bus, with the leg's icon and the fixed colour
            // 0xff6a8da9. Any other type, 8 included, adds neither an icon box nor a segment.
            switch (legs.get(i).getType()) {
                case 1: //subway line
                    layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, minutes));
                    imageview_subway.setImageResource(legs.get(i).getIconResId());
                    layout.addView(imageview_subway);
                    iconLayout.addView(layout);

                    subwaySegment = new TimeSegment(context, minutes,
                            routeItem.getColor(), false);
                    tl.addSegment(subwaySegment);
                    break;
                case 2: // bus
                    layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, minutes));
                    imageview_subway.setImageResource(legs.get(i).getIconResId());

                    layout.addView(imageview_subway);
                    iconLayout.addView(layout);

                    subwaySegment = new TimeSegment(context, minutes,
                            0xff6a8da9, false);
                    tl.addSegment(subwaySegment);
                    break;
                case 3: // walk
                    layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, minutes));

                    // walking is always just a line on the timeline
                    // there is nothing to be drawn inside boxes at the top
                    iconLayout.addView(layout);
                    // true is passed only here, for walk segments, and for the two side segments
                    // in createStartTimeline.
                    subwaySegment = new TimeSegment(context, minutes,
                            0xffbfc3c8, true);
                    tl.addSegment(subwaySegment);
                    break;
                case 4:
                    layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, minutes));
                    imageview_subway.setImageResource(legs.get(i).getIconResId());

                    layout.addView(imageview_subway);
                    iconLayout.addView(layout);

                    subwaySegment = new TimeSegment(context, minutes,
                            0xff6a8da9, false);
                    tl.addSegment(subwaySegment);
                    break;
                case 5:
                    layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, minutes));
                    imageview_subway.setImageResource(legs.get(i).getIconResId());

                    layout.addView(imageview_subway);
                    iconLayout.addView(layout);

                    subwaySegment = new TimeSegment(context, minutes,
                            0xff6a8da9, false);
                    tl.addSegment(subwaySegment);
                    break;
                case 6:
                    layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, legs.get(i).getItem().getSectionTime()));
                    imageview_subway.setImageResource(legs.get(i).getIconResId());

                    layout.addView(imageview_subway);
                    iconLayout.addView(layout);

                    subwaySegment = new TimeSegment(context, minutes,
                            0xff6a8da9, false);
                    tl.addSegment(subwaySegment);
                    break;
                case 7:
                    layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, minutes));
                    imageview_subway.setImageResource(legs.get(i).getIconResId());

                    layout.addView(imageview_subway);
                    iconLayout.addView(layout);

                    subwaySegment = new TimeSegment(context, minutes,
                            0xff6a8da9, false);
                    tl.addSegment(subwaySegment);
                    break;
            }
            // setTime, refresh and the layout parameters run inside the loop, once after each leg.
            // With no legs they never run.
            tl.setTime(totalTime);
            tl.refresh();
            tl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return tl;
    }

    /**
     * Add one piece of a route, be it a bus, walking, or a subway.
     *
     * @param index which part of the trip goes in this list item
     * @return a View that can be added to the list. It will have an icon, minutes, text for the step being done, and text describing how to do the step.
     */
    public View createListItem(int index) {
        // The row is inflated against listParent to get its layout parameters but is not attached;
        // the caller adds it.
        View item = getWindow().getLayoutInflater().inflate(R.layout.list_navigation, listParent, false);

        LinearLayout navigation_layout;

        // set height
        if (index != legs.size() - 1) {
            // Every row except the last is 290 design pixels tall on the 1844 base. The last row
            // is twice that, 580, and also shows the finish layout. On a screen 1844 px tall these
            // come out as exactly 290 and 580 px.
            navigation_layout = (LinearLayout) item.findViewById(R.id.navigation_layout);
            ViewGroup.LayoutParams lp1 = navigation_layout.getLayoutParams();
            lp1.height = displayMetrics.heightPixels * 290 / 1844;
            navigation_layout.setLayoutParams(lp1);
        } else {
            navigation_layout = (LinearLayout) item.findViewById(R.id.navigation_layout);
            ViewGroup.LayoutParams lp1 = navigation_layout.getLayoutParams();
            lp1.height = displayMetrics.heightPixels * 580 / 1844;
            navigation_layout.setLayoutParams(lp1);

            // final element layout
            LinearLayout finish_layout = (LinearLayout) item.findViewById(R.id.navigation_finish_layout);
            finish_layout.setVisibility(View.VISIBLE);
        }

        // set items
        // leg icon left (transfer, bus, train)
        ImageView icon_imageview = (ImageView) item.findViewById(R.id.navigation_icon);
        // minutes text
        TextView circle_text_time = (TextView) item.findViewById(R.id.navigation_time_text);
        // middle line layout
        LinearLayout item_image_layout = (LinearLayout) item.findViewById(R.id.navigation_image_parent);
        // top text
        TextView top_text_time = (TextView) item.findViewById(R.id.navigation_title_text);
        // middle text
        LinearLayout info_text_layout = (LinearLayout) item.findViewById(R.id.navigation_message_layout);
        // bottom (final element) text
        TextView final_text = (TextView) item.findViewById(R.id.navigation_endtitle_text);

        // add separation line
        LinearLayout separator = new LinearLayout(context);
        // A 2-pixel rule is appended to each row's layout.
        separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        separator.setBackgroundColor(0xffb8b7b7);
        navigation_layout.addView(separator);

        // set icon
        icon_imageview.setImageResource(legs.get(index).getTypeIconResId());
        // set minutes (e.g. 10 minutes)
        circle_text_time.setText(Integer.toString(legs.get(index).getItem().getSectionTime()) + getString(R.string.minutes));
        // The title starts empty, and each type below replaces it. A walk that follows another
        // walk keeps it empty.
        SpannableStringBuilder entireTopMessage = new SpannableStringBuilder("");
        // check type for different views
        switch (legs.get(index).getType()) {
            case 1: // Train
                final SubwayLineInfo subway = (SubwayLineInfo) legs.get(index).getItem();

                //stop interceptor propagation of onTouchEvent
                navigation_layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Inside a ride row, a held touch keeps the outer scroll view from
                        // intercepting and lets the inner one intercept. ACTION_UP reverses this.
                        // Returning false passes the event on.
                        int action = event.getAction();
                        //ACTION_UP happens when you stop touching
                        if (action == MotionEvent.ACTION_UP) {
                            parentScrollView.requestDisallowInterceptTouchEvent(false);
                            childScrollView.requestDisallowInterceptTouchEvent(true);
                        } else {
                            parentScrollView.requestDisallowInterceptTouchEvent(true);
                            childScrollView.requestDisallowInterceptTouchEvent(false);
                        }
                        return false;
                    }
                });

                // The start station is coloured in the line colour inside the direction text,
                // which also names the way.
                String fulltext = getString(R.string.direction, subway.getStartStation().getName(), subway.getWay());
                int start = fulltext.indexOf(subway.getStartStation().getName());
                int end = start + subway.getStartStation().getName().length();
                entireTopMessage = RouteItem.createColoredText(legs.get(index).getColor(), fulltext, start, end);

                // The side column shows the line's route icon above a line drawn in the line
                // colour.
                item_image_layout.addView(createIconRow(SubwayLineInfo.getRouteIconResId(subway.getSubwayCode()), legs.get(index).getColor()));
                View subwayView = createSubwayTransferView(subway);
                info_text_layout.addView(subwayView);
                break;
            case 2: // Bus icon
                final DetailedRoute bus = (DetailedRoute) legs.get(index).getItem();
                final String busStationId = bus.getStartStationId();
                // Tapping a bus row opens the station screen for the bus's start stop.
                navigation_layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NavigationActivity.this, BusStationInfoActivity.class);
                        intent.putExtra("activityIndex", 0);
                        // The bus start station id must be numeric text, or Integer.parseInt
                        // throws NumberFormatException on tap. Request code 2 pairs with
                        // onActivityResult, which closes this screen when the child returns
                        // isFinish.
                        intent.putExtra("busStationID", Integer.parseInt(busStationId));
                        startActivityForResult(intent, 2);
                    }
                });
                //stop interceptor propagation of onTouchEvent
                navigation_layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        //ACTION_UP happens when you stop touching
                        if (action == MotionEvent.ACTION_UP) {
                            parentScrollView.requestDisallowInterceptTouchEvent(false);
                            childScrollView.requestDisallowInterceptTouchEvent(true);
                        } else {
                            parentScrollView.requestDisallowInterceptTouchEvent(true);
                            childScrollView.requestDisallowInterceptTouchEvent(false);
                        }
                        return false;
                    }
                });
                // The bus type's icon replaces the generic type icon set earlier.
                icon_imageview.setImageResource(TransportResources.getBusIcon(bus.getBusType()));

                String text1 = getString(R.string.get_on_at_bus, bus.getStartStation().getName());
                start = text1.indexOf(bus.getStartStation().getName());
                entireTopMessage = RouteItem.createColoredText(0xff6a8da9, text1, start, start + bus.getStartStation().getName().length());

                // Below the boarding text come the bus time view and then the other bus numbers
                // for the same step.
                item_image_layout.addView(createIconRow(R.drawable.icon_walk_rte, 0xffbfc3c8));
                info_text_layout.addView(createBoardingView(bus));
                info_text_layout.addView(createBusTimeView(bus));
                View busView = createBusLaneView(bus);
                info_text_layout.addView(busView);
                break;
            case 3: // walk (as opposed to subway or bus)
                String name = legs.get(index).getItem().getStartStation().getName();

                if (index == 0) {
                    // The first leg's title is the start place name. It gets a start row instead
                    // of an icon row, and a single move-to view.
                    entireTopMessage = RouteItem.createColoredText(0xff000000, name, 0, 0);

                    item_image_layout.addView(createStartRow(0xffbfc3c8));
                    View moveView = createMoveToView(legs.get(index).getItem().getEndStation().getName(), legs.get(index).getItem().distance);
                    info_text_layout.addView(moveView);
                } else {
                    // A later walk shows a move-from view, and the previous leg decides the title
                    // and icon. After a subway, the title is the get-off text in that line's
                    // colour. After a bus, it is the get-off text. After types 4 to 7, it is that
                    // leg's end name. After another walk, no icon row is added.
                    View moveView = createMoveFromView(name, legs.get(index).getItem().getEndStation().getName(), legs.get(index).getItem().distance);
                    info_text_layout.addView(moveView);
                    // set top text
                    if (legs.get(index - 1).getType() == 1) {
                        SubwayLineInfo prevRoute = (SubwayLineInfo) legs.get(index - 1).getItem();
                        String getOffText = getString(R.string.get_off_at_subway, prevRoute.getEndStation().getName());
                        String subwayEnd = prevRoute.getEndStation().getName();
                        int startTag = getOffText.indexOf(subwayEnd);
                        int endTag = startTag + prevRoute.getEndStation().getName().length();
                        entireTopMessage = RouteItem.createColoredText(legs.get(index - 1).getColor(), getOffText, startTag, endTag);

                        item_image_layout.addView(createIconRow(SubwayLineInfo.getRouteIconResId(prevRoute.getSubwayCode()), 0xffbfc3c8));
                    } else if (legs.get(index - 1).getType() == 2) {
                        DetailedRoute prevRoute = (DetailedRoute) legs.get(index - 1).getItem();
                        String getOffText = getString(R.string.get_off_at_bus, prevRoute.getEndStation().getName());
                        start = getOffText.indexOf(prevRoute.getEndStation().getName());
                        end = start + prevRoute.getEndStation().getName().length();
                        entireTopMessage = RouteItem.createColoredText(0xff6a8da9, getOffText, start, end);
                        item_image_layout.addView(createIconRow(R.drawable.icon_walk_rte, 0xffbfc3c8));
                    } else if (legs.get(index - 1).getType() == 4) {
                        SubwayTransferInfo prevRoute = (SubwayTransferInfo) legs.get(index - 1).getItem();
                        name = prevRoute.getEndStation().getName();
                        // name already holds the end station name, so indexOf gives 0 and the
                        // whole name is coloured.
                        start = name.indexOf(prevRoute.getEndStation().getName());
                        entireTopMessage = RouteItem.createColoredText(0xff6a8da9, name, start, start + prevRoute.getEndStation().getName().length());

                        item_image_layout.addView(createIconRow(R.drawable.icon_walk_rte, 0xffbfc3c8));
                    } else if (legs.get(index - 1).getType() == 5) {
                        RouteMinutes previous = (RouteMinutes) legs.get(index - 1).getItem();
                        entireTopMessage = RouteItem.createColoredText(0xff6a8da9, previous.getEndStation().getName(), 0, previous.getEndStation().getName()
                                .length());

                        item_image_layout.addView(createIconRow(R.drawable.icon_walk_rte, 0xffbfc3c8));
                    } else if (legs.get(index - 1).getType() == 6) {
                        RouteMeters previous = (RouteMeters) legs.get(index - 1).getItem();
                        entireTopMessage = RouteItem.createColoredText(0xff6a8da9, previous.getEndStation().getName(), 0, previous.getEndStation().getName()
                                .length());

                        item_image_layout.addView(createIconRow(R.drawable.icon_walk_rte, 0xffbfc3c8));
                    } else if (legs.get(index - 1).getType() == 7) {
                        TransitRoute previous = (TransitRoute) legs.get(index - 1).getItem();
                        entireTopMessage = RouteItem.createColoredText(0xff6a8da9, previous.getEndStation().getName(), 0, previous.getEndStation().getName()
                                .length());

                        item_image_layout.addView(createIconRow(R.drawable.icon_walk_rte, 0xffbfc3c8));
                    }

                }
                // When the last leg is a walk, it names the destination at the bottom and adds a
                // move-to view. A route of a single walk leg therefore gets two move-to views.
                if (index == legs.size() - 1) {
                    final_text.setText("");
                    final_text.append(RouteItem.createColoredText(0xff6a8da9, legs.get(index).getItem().getEndStation().getName(), 0, 0));

                    View moveView = createMoveToView(legs.get(index).getItem().getEndStation().getName(), legs.get(index).getItem().distance);
                    info_text_layout.addView(moveView);

                    final_text.setSelected(true);
                }
                break;
            case 4:
                SubwayTransferInfo currRoute = (SubwayTransferInfo) legs.get(index).getItem();
                entireTopMessage = RouteItem.createColoredText(0xff6a8da9, currRoute.getStartStation().getName(), 0, currRoute.getStartStation().getName()
                        .length());

                // Type 4 rows add the walk icon row twice, followed by a fare line built from the
                // leg's payment.
                item_image_layout.addView(createIconRow(R.drawable.icon_walk_rte, 0xffbfc3c8));
                item_image_layout.addView(createIconRow(R.drawable.icon_walk_rte, 0xffbfc3c8));
                int payment = currRoute.getPayment();
                View fareView = createFareView(payment);
                info_text_layout.addView(fareView);
                break;
            case 5:
                // Types 5 and 6 show the start name and a fare line. Type 7 shows only the start
                // name and an icon row.
                RouteMinutes expressBusItem = (RouteMinutes) legs.get(index).getItem();
                entireTopMessage = RouteItem.createColoredText(0xff6a8da9, expressBusItem.getStartStation().getName(), 0, expressBusItem.getStartStation().getName().length());

                item_image_layout.addView(createIconRow(R.drawable.icon_walk_rte, 0xffbfc3c8));
                int expressBusPayment = expressBusItem.getPayment();
                View expressBusView = createFareView(expressBusPayment);
                info_text_layout.addView(expressBusView);
                break;
            case 6:
                RouteMeters outBusItem = (RouteMeters) legs.get(index).getItem();
                entireTopMessage = RouteItem.createColoredText(0xff6a8da9, outBusItem.getStartStation().getName(), 0, outBusItem.getStartStation().getName().length());

                item_image_layout.addView(createIconRow(R.drawable.icon_walk_rte, 0xffbfc3c8));

                int outBusPayment = outBusItem.getPayment();
                View outBusView = createFareView(outBusPayment);
                info_text_layout.addView(outBusView);
                break;
            case 7:
                TransitRoute transitItem = (TransitRoute) legs.get(index).getItem();
                entireTopMessage = RouteItem.createColoredText(0xff6a8da9, transitItem.getStartStation().getName(), 0, transitItem.getStartStation().getName().length());

                item_image_layout.addView(createIconRow(R.drawable.icon_walk_rte, 0xffbfc3c8));
                break;

        } // switch

        // Clearing and then appending keeps the spans. setSelected lets a marquee title scroll.
        top_text_time.setText("");
        top_text_time.append(entireTopMessage);
        top_text_time.setSelected(true);
        return item;
    }

    /**
     * String.split drops trailing empty pieces: a@b@c gives three pieces, a@b@ gives two, and text
     * without @ gives one.
     */
    public String[] splitMapObjects(String mapObjText) {
        return mapObjText.split("@");
    }

    /**
     * Sums the section minutes of every leg while drawing each leg on the map. objectIndex moves
     * only on subway and bus legs, so with walk, bus, walk, subway the bus uses mapObjects[0] and
     * the subway uses mapObjects[1]. mapObjects needs a piece for every such leg, or the array
     * index throws.
     */
    public int drawRouteAndSumTime() {
        int totalTime = 0;
        busPolylineCount = 0;
        int objectIndex = 0;
        // draw each leg on the map
        for (int i = 0; i < legs.size(); i++) {
            totalTime += legs.get(i).getItem().getSectionTime();

            switch (legs.get(i).getType()) {
                case 1: // subway
                    SubwayLineInfo subway = (SubwayLineInfo) legs.get(i).getItem();
                    // Subway paths are drawn in the line's colour, and a transfer marker goes at
                    // the leg's start station.
                    drawSubwayPath(NavigationActivity.mapObjects[objectIndex], SubwayLineInfo.getLineColor(subway.getSubwayCode()));
                    objectIndex++;
                    double subwayStartY = subway.getStartStation().getLatitude();
                    double subwayStartX = subway.getStartStation().getLongitude();
                    mapView.loadUrl("javascript:addMarker({lng: " + subwayStartY + ", lat: " + subwayStartX + "},iconList.transfer)");
                    break;
                case 2: // bus
                    drawBusRoute(NavigationActivity.mapObjects[objectIndex]);
                    objectIndex++;
                    double busStartY = legs.get(i).getItem().getStartStation().getLatitude();
                    double busStartX = legs.get(i).getItem().getStartStation().getLongitude();
                    mapView.loadUrl("javascript:addMarker({lng: " + busStartY + ", lat: " + busStartX + "},iconList.transfer)");
                    break;
                case 3: // walk
                    // A walk leg whose distance is 0, shown as 0 m in the step list, draws
                    // nothing.
                    if (legs.get(i).getItem().distance != 0) {
                        drawWalkPath(legs.get(i).getItem().getStartStation().getLatitude(),
                                legs.get(i).getItem().getStartStation().getLongitude(),
                                legs.get(i).getItem().getEndStation().getLatitude(),
                                legs.get(i).getItem().getEndStation().getLongitude());
                    }
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    // Types 4 to 7 get a straight red line from start station to end station, plus
                    // a transfer marker. Type 8 gets a straight line styled by drawBusPolyline.
                    drawRedPolyline(legs.get(i).getItem().getStartStation().getLatitude(),
                            legs.get(i).getItem().getStartStation().getLongitude(),
                            legs.get(i).getItem().getEndStation().getLatitude(),
                            legs.get(i).getItem().getEndStation().getLongitude());
                    double starty = legs.get(i).getItem().getStartStation().getLatitude();
                    double startx = legs.get(i).getItem().getStartStation().getLongitude();
                    mapView.loadUrl("javascript:addMarker({lng: " + starty + ", lat: " + startx + "},iconList.transfer)");
                    break;
                case 8:
                    drawBusPolyline(legs.get(i).getItem().getStartStation().getLatitude(),
                            legs.get(i).getItem().getStartStation().getLongitude(),
                            legs.get(i).getItem().getEndStation().getLatitude(),
                            legs.get(i).getItem().getEndStation().getLongitude());
                    starty = legs.get(i).getItem().getStartStation().getLatitude();
                    startx = legs.get(i).getItem().getStartStation().getLongitude();
                    mapView.loadUrl("javascript:addMarker({lng: " + starty + ", lat: " + startx + "},iconList.transfer)");
                    break;
            }
        }
        return totalTime;
    }

    /**
     * A RESULT_OK child carrying isFinish true also closes this screen and passes that result on to
     * FindActivity. Other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        switch (resultCode) {
            case RESULT_OK:
                boolean isfinish = result.getBooleanExtra("isFinish", false);
                if (isfinish) {
                    setResult(RESULT_OK, result);
                    finish();
                }
                break;
        }
    }

    /**
     * Creates the timeline of a long route: the part before the main route, the main route and the part after it.
     *
     * @param totalTime the total time that the trip will take
     * @return the timeline view with all the segments put in
     */
    public TimeBarView createStartTimeline(int totalTime) {
        // The start side gets one box and one segment weighted by startTotalTime, with an empty
        // image view and the grey walk style, whatever its legs are. With 20, 120 and 15 minutes,
        // the three icon boxes split the width 20:120:15.
        TimeBarView tl = new TimeBarView(this);
        LinearLayout layout = new LinearLayout(NavigationActivity.this);
        ImageView imageview_subway = new ImageView(NavigationActivity.this);

        // start segment
        layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, startTotalTime));
        layout.setGravity(Gravity.CENTER);
        imageview_subway.setLayoutParams(new ViewGroup.LayoutParams(88 * displayMetrics.widthPixels / 1080, 52 * displayMetrics.heightPixels / 1844));
        layout.addView(imageview_subway);
        iconLayout.addView(layout);
        // might be walking, so no icon

        TimeSegment subwaySegment = new TimeSegment(context, startTotalTime,
                0xffbfc3c8, true);
        tl.addSegment(subwaySegment);

        layout = new LinearLayout(NavigationActivity.this);
        imageview_subway = new ImageView(NavigationActivity.this);
        // Only main routes of types 4 to 7 get a middle box and segment. Any other type leaves
        // just the two side segments.
        switch (mainRoute.getType()) {
            case 4:
                layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, mainRoute.getItem().getSectionTime()));
                layout.setGravity(Gravity.CENTER);
                imageview_subway.setLayoutParams(new ViewGroup.LayoutParams(88 * displayMetrics.widthPixels / 1080, 52 * displayMetrics.heightPixels / 1844));

                imageview_subway.setImageResource(mainRoute.getIconResId());

                layout.addView(imageview_subway);
                iconLayout.addView(layout);

                subwaySegment = new TimeSegment(context, mainRoute.getItem().getSectionTime(),
                        0xff6a8da9, false);
                tl.addSegment(subwaySegment);
                break;
            case 5:
                layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, mainRoute.getItem().getSectionTime()));
                layout.setGravity(Gravity.CENTER);
                imageview_subway.setLayoutParams(new ViewGroup.LayoutParams(88 * displayMetrics.widthPixels / 1080, 52 * displayMetrics.heightPixels / 1844));

                imageview_subway.setImageResource(mainRoute.getIconResId());

                layout.addView(imageview_subway);
                iconLayout.addView(layout);

                subwaySegment = new TimeSegment(context, mainRoute.getItem().getSectionTime(),
                        0xff6a8da9, false);
                tl.addSegment(subwaySegment);
                break;
            case 6:
                layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, mainRoute.getItem().getSectionTime()));
                layout.setGravity(Gravity.CENTER);
                imageview_subway.setLayoutParams(new ViewGroup.LayoutParams(88 * displayMetrics.widthPixels / 1080, 52 * displayMetrics.heightPixels / 1844));

                imageview_subway.setImageResource(mainRoute.getIconResId());

                layout.addView(imageview_subway);
                iconLayout.addView(layout);

                subwaySegment = new TimeSegment(context, mainRoute.getItem().getSectionTime(),
                        0xff6a8da9, false);
                tl.addSegment(subwaySegment);
                break;
            case 7:
                layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, mainRoute.getItem().getSectionTime()));
                layout.setGravity(Gravity.CENTER);
                imageview_subway.setLayoutParams(new ViewGroup.LayoutParams(88 * displayMetrics.widthPixels / 1080, 52 * displayMetrics.heightPixels / 1844));

                imageview_subway.setImageResource(mainRoute.getIconResId());

                layout.addView(imageview_subway);
                iconLayout.addView(layout);

                subwaySegment = new TimeSegment(context, mainRoute.getItem().getSectionTime(),
                        0xff6a8da9, false);
                tl.addSegment(subwaySegment);
                break;
        }

        layout = new LinearLayout(NavigationActivity.this);
        imageview_subway = new ImageView(NavigationActivity.this);

        // end segment
        layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, endTotalTime));
        layout.setGravity(Gravity.CENTER);
        imageview_subway.setLayoutParams(new ViewGroup.LayoutParams(88 * displayMetrics.widthPixels / 1080, 52 * displayMetrics.heightPixels / 1844));
        layout.addView(imageview_subway);
        iconLayout.addView(layout);
        // might be walking, so no icon

        subwaySegment = new TimeSegment(context, endTotalTime,
                0xffbfc3c8, true);
        tl.addSegment(subwaySegment);

        // setTime gets the summed total of all legs, while the segments use the sides' stored
        // totals and the main route's minutes.
        tl.setTime(totalTime);
        tl.refresh();
        tl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return tl;
    }

    // returns the LinearLayout to be added to one step's container
    private LinearLayout createIconRow(int imageRes, int lineColor) {
        // Builds a side column. On top is an icon row 54 design pixels tall, with 5-pixel spacers
        // on either side of a 54-pixel icon box. Below it is a 64 by 226 box holding a LineView in
        // lineColor. Each box's weight equals its design size, so the column splits 54 to 226.
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.parseColor("#ffffff"));
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // icon row
        LinearLayout iconcontainer_wrap = new LinearLayout(this);
        iconcontainer_wrap.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 54 * displayMetrics.heightPixels / 1844, 54));
        iconcontainer_wrap.setOrientation(LinearLayout.HORIZONTAL);

        // spaces on both sides of the icon
        LinearLayout sidearea = new LinearLayout(this);
        sidearea.setLayoutParams(new LinearLayout.LayoutParams(5 * displayMetrics.widthPixels / 1080, 5 * displayMetrics.heightPixels / 1844, 5));
        LinearLayout sidearea2 = new LinearLayout(this);
        sidearea2.setLayoutParams(new LinearLayout.LayoutParams(5 * displayMetrics.widthPixels / 1080, 5 * displayMetrics.heightPixels / 1844, 5));

        // icon
        LinearLayout icon = new LinearLayout(this);
        icon.setLayoutParams(new LinearLayout.LayoutParams(54 * displayMetrics.widthPixels / 1080, 54 * displayMetrics.heightPixels / 1844, 54));

        ImageView icon_imageview = new ImageView(this);
        icon_imageview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The drawable is set as the background, so it stretches to fill the 54-pixel box.
        icon_imageview.setBackgroundResource(imageRes);
        icon.addView(icon_imageview);

        iconcontainer_wrap.addView(sidearea);
        iconcontainer_wrap.addView(icon);
        iconcontainer_wrap.addView(sidearea2);

        // line below the icon
        LinearLayout sidebar1 = new LinearLayout(this);
        sidebar1.setLayoutParams(new LinearLayout.LayoutParams(64 * displayMetrics.widthPixels / 1080, 226 * displayMetrics.heightPixels / 1844, 226));

        LineView line1 = new LineView(this);
        line1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        line1.setColor(lineColor);
        sidebar1.addView(line1);


        container.addView(iconcontainer_wrap);
        container.addView(sidebar1);

        return container;

    }

    /**
     * The same column shape with the start icon. Its heights add up to 96 + 194 = 290, the height
     * of a normal row on the 1844 base.
     */
    private LinearLayout createStartRow(int lineColor) {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.parseColor("#ffffff"));
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // icon row
        LinearLayout iconcontainer_wrap = new LinearLayout(this);
        iconcontainer_wrap.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 96 * displayMetrics.heightPixels / 1844, 96));
        iconcontainer_wrap.setOrientation(LinearLayout.HORIZONTAL);

        // icon
        ImageView icon_imageview = new ImageView(this);
        icon_imageview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        icon_imageview.setBackgroundResource(R.drawable.icon_start);

        iconcontainer_wrap.addView(icon_imageview);

        // line below the icon
        LinearLayout sidebar1 = new LinearLayout(this);
        sidebar1.setLayoutParams(new LinearLayout.LayoutParams(64 * displayMetrics.widthPixels / 1080, 194 * displayMetrics.heightPixels / 1844, 194));

        LineView line1 = new LineView(this);
        line1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        line1.setColor(lineColor);
        sidebar1.addView(line1);

        container.addView(iconcontainer_wrap);
        container.addView(sidebar1);

        return container;

    }

    public View createSubwayTransferView(SubwayLineInfo subway) {
        TextView text = new TextView(this);
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        text.setGravity(Gravity.LEFT | Gravity.TOP);
        text.setTextColor(0xff9b9b9b);
        text.setTextSize(13);
        text.setText("");
        String numberOfStationsText;
        String door = subway.getDoor();
        // The text "null" marks no door. org.json's getString yields that text for a JSON null.
        if (!door.equals("null")) {
            numberOfStationsText = getString(R.string.number_of_stations_fast_transfer,
                    Integer.toString(subway.getStationCount()), subway.getDoor());
        } else {
            numberOfStationsText = getString(R.string.number_of_stations, Integer.toString(subway.getStationCount()));
        }
        // The station count is coloured where it first appears. With 12 stations, the span covers
        // the two characters of the first 12 in the text.
        int start = numberOfStationsText.indexOf(Integer.toString(subway.getStationCount()));
        text.append(RouteItem.createColoredText(0xff777777, numberOfStationsText, start, start + Integer.toString(subway.getStationCount()).length()));

        return text;
    }

    public View createFareView(int fare) {
        TextView text = new TextView(this);
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        text.setGravity(Gravity.LEFT | Gravity.TOP);
        text.setTextColor(0xff9b9b9b);
        text.setTextSize(13);
        text.setText("");
        text.append(getString(R.string.fare));
        text.append(" ");
        // The fee text, with the fare formatted by GeoUtils.formatNumber, is coloured over its
        // full length after the fare label and a space.
        String fulltext = getString(R.string.fee, GeoUtils.formatNumber(fare));
        text.append(RouteItem.createColoredText(0xff777777, fulltext, 0, fulltext.length()));
        return text;
    }

    public View createMoveToView(String destName, int distMeters) {

        TextView text = new TextView(this);
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        text.setGravity(Gravity.LEFT | Gravity.TOP);
        text.setTextColor(0xff9b9b9b);
        text.setTextSize(13);
        text.setText("");
        // The first line is move_to, with the destination name coloured.
        String fulltext = getString(R.string.move_to, destName);
        int start = fulltext.indexOf(destName);
        text.append(RouteItem.createColoredText(0xff777777, fulltext, start, start + destName.length()));
        text.append("\n");
        // The distance gets an m suffix, so 350 becomes 350m, and only that part of the
        // moving_about text is coloured.
        String moving = Integer.toString(distMeters) + "m";
        String movingString = getString(R.string.moving_about, moving);
        int start2 = movingString.indexOf(moving);
        text.append(RouteItem.createColoredText(0xff777777, movingString, start2, start2 + moving.length()));

        return text;
    }

    public View createMoveFromView(String startName, String destName, int distMeters) {
        TextView text = new TextView(this);
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        text.setGravity(Gravity.LEFT | Gravity.TOP);
        text.setTextColor(0xff9b9b9b);
        text.setTextSize(13);
        text.setText("");
        // Three lines: the start name, the destination and the distance, each coloured where it
        // appears in its format string.
        String fulltext = getString(R.string.move_from, startName);
        int start = fulltext.indexOf(startName);
        text.append(RouteItem.createColoredText(0xff777777, fulltext, start, start + startName.length()));
        text.append("\n");
        String moving = getString(R.string.from_to, destName);
        int start2 = moving.indexOf(destName);
        text.append(RouteItem.createColoredText(0xff777777, moving, start2, start2 + destName.length()));
        text.append("\n");
        String movingStringraw = Integer.toString(distMeters) + "m";
        String movingString = getString(R.string.moving_about, movingStringraw);
        int start3 = movingString.indexOf(movingStringraw);
        text.append(RouteItem.createColoredText(0xff777777, movingString, start3, start3 + movingStringraw.length()));

        return text;
    }

    public void drawBusRoute(String mapObject) {
        String serverAddr = getString(R.string.transit_server_multilang);
        String serverKey = getString(R.string.aro_Key);

        // The map object is prefixed with 0:0@ and, together with the key and output=json, forms
        // the lane URL. Language codes 1 to 3 add lang, as in requestRoute.
        String routeUrl = serverAddr + "?mapObject=0:0@" + mapObject + "&output=json&apiKey=" + serverKey;

        int lang = LocaleUtils.getLangCode();
        switch (lang) {
            case 1:
                routeUrl = routeUrl + "&lang=1";
                break;
            case 2:
                routeUrl = routeUrl + "&lang=2";
                break;
            case 3:
                routeUrl = routeUrl + "&lang=3";
                break;
        }
        // JSONObject.quote turns the URL into one quoted, escaped JavaScript string, so its &
        // signs and quotes stay inside the setBusPolyline argument.
        mapView.loadUrl("javascript:setBusPolyline(" + JSONObject.quote(routeUrl) + ")");
        busPolylineCount++;
    }

    public void drawBusPolyline(double startY, double startX, double endY, double endX) {
        // The style text is the drawable id in hex with its first two digits dropped.
        String styleString = Integer.toHexString(R.drawable.icon_sum_bus_e).substring(2);


        // setPolyline receives x before y for both ends, the reverse of this method's parameter
        // order.
        mapView.loadUrl("javascript:setPolyline(" + startX + "," + startY + "," + endX + "," + endY + "," + "'" + styleString + "')");
    }

    public void drawRedPolyline(double startY, double startX, double endY, double endX) {
        // ffff0000 without its first two digits leaves ff0000.
        String styleString = Integer.toHexString(0xffff0000).substring(2);
        mapView.loadUrl("javascript:setPolyline(" + startX + "," + startY + "," + endX + "," + endY + "," + "'" + styleString + "')");
    }

    public void drawSubwayPath(String mapObject, int color) {
        String serverAddr = getString(R.string.transit_server_multilang);
        String serverKey = getString(R.string.aro_Key);
        // Dropping the first two hex digits of an opaque colour removes its alpha: 0xff6a8da9
        // gives 6a8da9.
        String colorcode = Integer.toHexString(color).substring(2);

        String routeUrl = serverAddr + "?mapObject=0:0@" + mapObject + "&output=json&apiKey=" + serverKey;

        int lang = LocaleUtils.getLangCode();
        switch (lang) {
            case 1:
                routeUrl = routeUrl + "&lang=1";
                break;
            case 2:
                routeUrl = routeUrl + "&lang=2";
                break;
            case 3:
                routeUrl = routeUrl + "&lang=3";
                break;
        }
        mapView.loadUrl("javascript:putSubwayPath(" + JSONObject.quote(routeUrl) + "," + "'" + colorcode + "')");
    }

    public void drawWalkPath(double startY, double startX, double endY, double endX) {
        // The walk path is requested only when MapWebView.walkPathEnabled is set; otherwise walk
        // legs draw nothing.
        if (MapWebView.walkPathEnabled)
            mapView.loadUrl("javascript:getWalkPath(" + startX + "," + startY + "," + endX + "," + endY + ")");
    }

    /**
     * loadRecommendation exposes this bridge to the banner page under the name android.
     */
    public class BannerBridge{
        private Activity activity;

        public BannerBridge(Activity activity){
            this.activity = activity;
        }

        @JavascriptInterface
        public void bannerDetail(final int no, final int adv, final double x, final double y){
            // Methods marked @JavascriptInterface are called on a WebView background thread, so
            // starting the activity is posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle data = new Bundle();
                    // The bundle carries from_act 3, together with the no, adv and coordinates
                    // received from the page.
                    data.putInt("from_act", 3);
                    data.putInt("no", no);
                    data.putInt("adv", adv);
                    data.putDouble("x", x);
                    data.putDouble("y", y);
                    Intent intent = new Intent(activity, RecommendationItemInfoActivity.class);
                    intent.putExtras(data);
                    startActivity(intent);
                }
            });

        }
    }
}
