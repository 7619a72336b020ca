/*
 * Tests NavigationActivity, the route detail screen, by searching with FindActivityTest's helpers,
 * tapping a result row and opening the screen with that row's intent after a parcel round trip.
 * MapPage records every script sent to the map WebView, so calls() filters them by function name
 * once MapPage.load has fired the page load. Checks cover step rows, summary, time bar and map
 * drawing, the bus stop screen and its finishing result, out-city routes whose station ends need
 * more requests or none, ends answered without a route, and the recommendation banner.
 */
package kr.co.alsadex.transitguidekorea.activity.transit;

import static kr.co.alsadex.transitguidekorea.Answers.waitFor;
import static kr.co.alsadex.transitguidekorea.activity.transit.FindActivityTest.DONGDAEMUN;
import static kr.co.alsadex.transitguidekorea.activity.transit.FindActivityTest.HAEUNDAE;
import static kr.co.alsadex.transitguidekorea.activity.transit.FindActivityTest.HONGIK;
import static kr.co.alsadex.transitguidekorea.activity.transit.FindActivityTest.PALACE;
import static kr.co.alsadex.transitguidekorea.activity.transit.FindActivityTest.allText;
import static kr.co.alsadex.transitguidekorea.activity.transit.FindActivityTest.findIntent;
import static kr.co.alsadex.transitguidekorea.activity.transit.FindActivityTest.search;
import static kr.co.alsadex.transitguidekorea.activity.transit.FindActivityTest.tapRow;
import static kr.co.alsadex.transitguidekorea.activity.transit.FindActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.menu.AppPreferences;
import kr.co.alsadex.transitguidekorea.activity.bus.BusStationInfoActivity;
import kr.co.alsadex.transitguidekorea.activity.recommendations.RecommendationItemInfoActivity;
import kr.co.alsadex.transitguidekorea.core.view.timebar.TimeBarView;
import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapPage.class)
public class NavigationActivityTest {

    @Before
    public void setUp() {
        ReplacementServer.start();
        // the splash screen makes the preferences (and so the toast helper's context) first
        new AppPreferences(RuntimeEnvironment.getApplication());
        // MapPage keeps scripts statically, so a previous test's calls would otherwise be counted
        // here.
        MapPage.scripts.clear();
    }

    /** Opens the detail screen with the Intent as the system delivers it (through a parcel). */
    private static NavigationActivity open(Intent fromFind) {
        // Writing the Intent to a Parcel and reading it back makes the RouteItem list really
        // serialize, as it does between activities.
        Parcel parcel = Parcel.obtain();
        fromFind.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Lets the unparceled bundle find the app's RouteItem class when its extras are read.
        delivered.setExtrasClassLoader(NavigationActivity.class.getClassLoader());
        return Robolectric.buildActivity(NavigationActivity.class, delivered).setup().get();
    }

    private static ViewGroup group(Activity activity, int id) {
        return (ViewGroup) activity.findViewById(id);
    }

    private static View row(Activity activity, int row) {
        // Each child of navigation_list_parent is one step row, in route order.
        return group(activity, R.id.navigation_list_parent).getChildAt(row);
    }

    private static List<String> calls(String prefix) {
        List<String> found = new ArrayList<>();
        // Keeps the order of sending, so get(0) is the first matching call.
        for (String url : MapPage.scripts) if (url.startsWith("javascript:" + prefix)) found.add(url);
        return found;
    }

    @Test
    public void subwayRouteShowsSummaryTimeBarStepsAndIsDrawnOnTheMap() throws Exception {
        FindActivity find = search(findIntent("Hongik", HONGIK, "Dongdaemun", DONGDAEMUN, false), R.id.find_recommend_tab_button);
        Intent intent = tapRow(find, R.id.findway_subwaylistview, 0);
        NavigationActivity activity = open(intent);
        MapPage.load((WebView) group(activity, R.id.map_ll).getChildAt(0));

        // Three rows: the start place, boarding, and getting off with the end place.
        assertEquals(3, group(activity, R.id.navigation_list_parent).getChildCount());
        assertEquals("Hongik", text(row(activity, 0), R.id.navigation_title_text));
        assertEquals("Board at Hongik Univ. toward Dongdaemun History & Culture Park", text(row(activity, 1), R.id.navigation_title_text));
        assertEquals("6 stations|", allText(row(activity, 1).findViewById(R.id.navigation_message_layout)));
        assertEquals("Get off at Dongdaemun History & Culture Park", text(row(activity, 2), R.id.navigation_title_text));
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.navigation_finish_layout).getVisibility());
        assertEquals("Dongdaemun", text(row(activity, 2), R.id.navigation_endtitle_text));

        // summary: the time is the legs' minutes added up
        int minutes = 0;
        // Each row's time reads like '5min'; stripping 'min' and adding the three gives the total
        // the summary must show.
        for (int i = 0; i < 3; i++) minutes += Integer.parseInt(text(row(activity, i), R.id.navigation_time_text).replace("min", ""));
        assertEquals(minutes + "|min|", allText(activity.findViewById(R.id.navigation_totaltime_layout)));
        assertEquals(intent.getIntExtra("walk", -1) + "min", text(activity, R.id.navigation_walk_text));
        assertEquals("Transfers 0", text(activity, R.id.navigation_transfer_text));
        assertEquals("1,400 won", text(activity, R.id.navigation_fee_text));
        TimeBarView bar = (TimeBarView) group(activity, R.id.progressView_parent).getChildAt(0);
        // given less height than its width, the bar and its texts stay within that height
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.AT_MOST));
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 50, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        assertTrue(shadowOf(canvas).getDrawnTextEvent(0).y <= 50);
        // One icon box per leg.
        assertEquals(3, group(activity, R.id.navigation_icon_layout).getChildCount());

        // the map page is set up, then the legs are drawn
        assertEquals("javascript:initMap.view('en')", calls("initMap").get(0));
        // The first marker is the start, at HONGIK's floats widened to doubles.
        assertEquals("javascript:addMarker({lng: " + (double) HONGIK[0] + ", lat: " + (double) HONGIK[1] + "},iconList.start)",
                calls("addMarker").get(0));
        // The map is fitted to the route's bounds exactly once.
        assertEquals(1, calls("fitBounds(").size());
        String subway = calls("putSubwayPath(").get(0);
        // The lane request URL and the line colour are both embedded in the script.
        assertTrue(subway, subway.contains("laneGeometry?mapObject=0:0@2:2:0:6&output=json&apiKey=local-test-key&lang=1\""));
        assertTrue(subway, subway.endsWith(",'37b42d')"));
        // The third marker uses the transfer icon.
        assertEquals("javascript:addMarker({lng: 126.9245, lat: 37.5572},iconList.transfer)", calls("addMarker").get(2));
        assertEquals(2, calls("getWalkPath(").size());
    }

    @Test
    public void busStepOpensTheStopScreenAndItsFinishClosesTheRouteScreens() throws Exception {
        FindActivity find = search(findIntent("Hongik", HONGIK, "Dongdaemun", DONGDAEMUN, false), R.id.find_recommend_tab_button);
        Intent intent = tapRow(find, R.id.findway_buslistview, 0);
        NavigationActivity activity = open(intent);
        MapPage.load((WebView) group(activity, R.id.map_ll).getChildAt(0));

        // the bus leg's icon on the time bar is the bus type's (150 is type 11)
        ViewGroup busBox = (ViewGroup) group(activity, R.id.navigation_icon_layout).getChildAt(1);
        assertEquals(R.drawable.icon_bus11, shadowOf(((ImageView) busBox.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // The polyline request carries the row's map object after a '0:0@' prefix.
        assertTrue(calls("setBusPolyline(").get(0).contains("mapObject=0:0@12001:1:0:5&"));
        assertEquals("Board at Hongik Univ. Station", text(row(activity, 1), R.id.navigation_title_text));

        // Tapping the boarding row opens the stop screen for a result.
        row(activity, 1).findViewById(R.id.navigation_layout).performClick();
        ShadowActivity.IntentForResult stop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BusStationInfoActivity.class.getName(), stop.intent.getComponent().getClassName());
        assertEquals(0, stop.intent.getIntExtra("activityIndex", -1));
        assertEquals(11001, stop.intent.getIntExtra("busStationID", -1));

        // a finishing answer from the stop screen closes this screen and the search behind it
        Intent done = new Intent().putExtra("isFinish", true).putExtra("MODE", 0);
        // The stop screen's answer has isFinish true, so this screen finishes with RESULT_OK.
        shadowOf(activity).receiveResult(stop.intent, Activity.RESULT_OK, done);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // That result, handed to the search screen as the answer to the tapped row, finishes the
        // search screen as well.
        shadowOf(find).receiveResult(intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertTrue(find.isFinishing());
    }

    @Test
    public void farStationsAreReachedByTwoMoreRouteRequests() throws Exception {
        FindActivity find = search(findIntent("Palace", PALACE, "Haeundae", HAEUNDAE, false), R.id.find_express_tab_button);
        Intent intent = tapRow(find, R.id.findway_trainlistview, 0);
        final NavigationActivity activity = open(intent);
        MapPage.load((WebView) group(activity, R.id.map_ll).getChildAt(0));
        // The requests for the station sides answer later, so the rows are polled for.
        waitFor(() -> group(activity, R.id.navigation_list_parent).getChildCount() > 0);

        // walk, ride, walk to Seoul Station; the train; walk, bus 1003, walk to Haeundae
        ViewGroup rows = group(activity, R.id.navigation_list_parent);
        // 7 rows = 3 to Seoul Station + the train + 3 from Busan Station to Haeundae.
        assertEquals(7, rows.getChildCount());
        assertEquals("Palace", text(row(activity, 0), R.id.navigation_title_text));
        assertEquals("Seoul Station", text(row(activity, 3), R.id.navigation_title_text));
        assertEquals("Board at Busan Station", text(row(activity, 5), R.id.navigation_title_text));
        assertEquals("Haeundae", text(row(activity, 6), R.id.navigation_endtitle_text));
        assertEquals("Transfers 3", text(activity, R.id.navigation_transfer_text));
        assertEquals(1, calls("setPolyline(").size());
        // One polyline for the train, drawn with colour 'ff0000'.
        assertTrue(calls("setPolyline(").get(0).endsWith(",'ff0000')"));
    }

    @Test
    public void nearStationsAreWalkedWithoutMoreRequests() throws Exception {
        float[] nearSeoulStation = {126.972f, 37.556f};
        float[] nearBusanStation = {129.040f, 35.116f};
        FindActivity find = search(findIntent("Hotel", nearSeoulStation, "Market", nearBusanStation, false), R.id.find_express_tab_button);
        Intent intent = tapRow(find, R.id.findway_trainlistview, 0);
        NavigationActivity activity = open(intent);
        MapPage.load((WebView) group(activity, R.id.map_ll).getChildAt(0));

        // Only walk, train and walk: the stations are close enough that no extra route requests
        // are made.
        assertEquals(3, group(activity, R.id.navigation_list_parent).getChildCount());
        assertTrue(allText(row(activity, 0)).contains("Walk to Seoul Station\nAbout "));
        // about 180 m at 62.5 m a minute
        assertEquals("3min", text(row(activity, 0), R.id.navigation_time_text));
        assertEquals("Seoul Station", text(row(activity, 1), R.id.navigation_title_text));
        assertEquals("Market", text(row(activity, 2), R.id.navigation_endtitle_text));
        // The train is the only counted transfer here.
        assertEquals("Transfers 1", text(activity, R.id.navigation_transfer_text));
        // The fee shown is the one the tapped row passed in its fee extra.
        assertEquals(String.format("%,d won", intent.getIntExtra("fee", -1)), text(activity, R.id.navigation_fee_text));
    }

    /**
     * Searches from start to end, taps the first train row, and opens and loads its detail screen;
     * the names are always Hotel and Market.
     */
    private static NavigationActivity openTrain(float[] start, float[] end) throws Exception {
        FindActivity find = search(findIntent("Hotel", start, "Market", end, false), R.id.find_express_tab_button);
        NavigationActivity activity = open(tapRow(find, R.id.findway_trainlistview, 0));
        MapPage.load((WebView) group(activity, R.id.map_ll).getChildAt(0));
        return activity;
    }

    @Test
    public void aSideAnsweredWithoutARouteOrCutShortStillShowsTheRoute() throws Exception {
        float[] nearSeoulStation = {126.972f, 37.556f};
        float[] nearBusanStation = {129.040f, 35.116f};
        // no line runs from these points to the station
        float[] southOfSeoulStation = {126.9707f, 37.540f};
        float[] eastOfBusanStation = {129.058f, 35.115f};

        // the start side's answer comes last: the train, then the walk to the end
        NavigationActivity noStart = openTrain(southOfSeoulStation, nearBusanStation);
        waitFor(() -> group(noStart, R.id.navigation_list_parent).getChildCount() > 0);
        assertEquals(2, group(noStart, R.id.navigation_list_parent).getChildCount());
        // Row 0 is the station itself, since no legs were added before it.
        assertEquals("Seoul Station", text(row(noStart, 0), R.id.navigation_title_text));

        // the end side's place is reached by a walk of no length
        NavigationActivity noEnd = openTrain(nearSeoulStation, eastOfBusanStation);
        waitFor(() -> group(noEnd, R.id.navigation_list_parent).getChildCount() > 0);
        // Three rows: the walk to the station, the train, and the zero-length walk ending at
        // Market.
        assertEquals(3, group(noEnd, R.id.navigation_list_parent).getChildCount());
        assertEquals("Market", text(row(noEnd, 2), R.id.navigation_endtitle_text));

        // a start side cut short after two bus rides keeps none of its legs
        Intent train = tapRow(search(findIntent("Hotel", PALACE, "Market", nearBusanStation, false), R.id.find_express_tab_button),
                R.id.findway_trainlistview, 0);
        // the start side's own request is held back, so the answer below is its only one
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        NavigationActivity cut = open(train);
        MapPage.load((WebView) group(cut, R.id.map_ll).getChildAt(0));
        // A one-line bus leg, written as text so it can be fed straight to onResult.
        String bus = "{\"trafficType\":2,\"distance\":900,\"sectionTime\":5,\"startName\":\"A\",\"startX\":126.97,\"startY\":37.57,"
                + "\"endName\":\"B\",\"endX\":126.975,\"endY\":37.565,\"lane\":[{\"busNo\":\"150\",\"type\":11,\"busID\":12001}],"
                + "\"stationCount\":2,\"startID\":11001}";
        String walk = "{\"trafficType\":3,\"distance\":100,\"sectionTime\":2}";
        // Hand-made answer given with second argument 0: walk, bus, walk, bus, walk; after the two
        // rides the side is cut short and keeps none of these legs.
        cut.onResult(new JSONObject("{\"result\":{\"path\":[{\"pathType\":2,\"info\":{\"totalTime\":20,\"totalWalk\":300,"
                + "\"payment\":1500,\"mapObj\":\"12001:1:0:1@12001:1:1:2\"},\"subPath\":[" + walk + "," + bus + "," + walk + ","
                + bus + ",{\"trafficType\":3,\"sectionTime\":2}]}]}}"), 0);
        // Two rows starting at Seoul Station: none of the five hand-made legs remain.
        assertEquals(2, group(cut, R.id.navigation_list_parent).getChildCount());
        assertEquals("Seoul Station", text(row(cut, 0), R.id.navigation_title_text));
    }

    @Test
    public void recommendationBannerOpensThePlaceScreen() throws Exception {
        // cf_flag is true here, and the banner URL then carries no=7 and adv=0 from the search
        // intent.
        FindActivity find = search(findIntent("Hongik", HONGIK, "Dongdaemun", DONGDAEMUN, true), R.id.find_recommend_tab_button);
        NavigationActivity activity = open(tapRow(find, R.id.findway_buslistview, 0));

        WebView banner = (WebView) activity.findViewById(R.id.wv_recommendation);
        assertEquals(activity.getString(R.string.recommendation_findway) + "lang=1&no=7&adv=0", shadowOf(banner).getLastLoadedUrl());
        ((NavigationActivity.BannerBridge) shadowOf(banner).getJavascriptInterface("android")).bannerDetail(7, 0, 127.0, 37.5);
        // Idles the main looper so work posted by the bridge runs before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent place = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendationItemInfoActivity.class.getName(), place.getComponent().getClassName());
        // from_act is 3, and the banner's no and adv are passed on to the place screen.
        assertEquals(3, place.getIntExtra("from_act", 0));
        assertEquals(7, place.getIntExtra("no", 0));
        assertEquals(0, place.getIntExtra("adv", -1));
    }
}
