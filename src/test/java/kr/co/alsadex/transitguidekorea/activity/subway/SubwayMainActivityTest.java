/*
 * Covers SubwayMainActivity, the subway home: its region picker, the station history lists in the
 * sliding panel, the map WebView's callbacks, the round trip through SubwaySearchActivity, back
 * handling and the recommendation banner. start opens the screen with no extras and then advances
 * the main looper one second, because the region is applied only after that delay. Most asserts
 * read the URL the map WebView loaded last, or the station ids held by a history list's adapter.
 * History rows are written straight into Realm through SubwayHistory.saveStation.
 * SubwayMainActivity.regionCode is a static field, and the tests read it directly.
 */
package kr.co.alsadex.transitguidekorea.activity.subway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.menu.AppPreferences;
import kr.co.alsadex.transitguidekorea.activity.recommendations.RecommendationItemInfoActivity;
import kr.co.alsadex.transitguidekorea.model.DatabaseHelper;
import kr.co.alsadex.transitguidekorea.model.SubwayHistory;

@RunWith(RobolectricTestRunner.class)
public class SubwayMainActivityTest {

    /**
     * The map page URL without its cityCode value; the tests append the region code, so the
     * default region gives MAP + 1000.
     */
    private static final String MAP = "https://map.odsay.com/mapBrowser?mode=subway&lang=1&cityCode=";

    @Before
    public void setUp() {
        // as the splash screen does on the app's start
        new AppPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens the subway home as the splash and the top bar do: no extras. */
    private static ActivityController<SubwayMainActivity> start() {
        ActivityController<SubwayMainActivity> controller = Robolectric.buildActivity(SubwayMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubwayMainActivity.class)).setup();
        // the region is applied one second after the screen opens
        idle(1000);
        return controller;
    }

    private static void idle(long millis) {
        // idleFor moves Robolectric's clock forward and runs every main-thread task that falls due
        // in that span, so posted delays elapse without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String mapUrl(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.sebway_wv)).getLastLoadedUrl();
    }

    /**
     * Collects the station ids of the rows in adapter order, so the order asserts check the
     * screen's own sort.
     */
    private static List<String> ids(Activity screen, int listId) {
        List<String> ids = new ArrayList<>();
        ListAdapter adapter = ((ListView) screen.findViewById(listId)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((SubwayHistory) adapter.getItem(i)).getStationID());
        }
        return ids;
    }

    private static void save(String id, int region, int times) throws InterruptedException {
        Realm realm = new DatabaseHelper(RuntimeEnvironment.getApplication()).getRealm();
        for (int i = 0; i < times; i++) {
            // Region 7000 rows get lane 71 and every other region lane 1.
            SubwayHistory.saveStation(realm, id, "Station " + id, region == 7000 ? "71" : "1", region, 1);
            // The 5 ms pause gives each save a later time than the one before; the recent list
            // below shows 10105, saved last, ahead of 10104.
            Thread.sleep(5);
        }
    }

    @Test
    public void regionPickerChangesTheRegionKeepsItAndSetsTheMapCityCode() {
        SubwayMainActivity screen = start().get();
        // With no region chosen yet, the map opens on cityCode 1000.
        assertEquals(MAP + "1000", mapUrl(screen));

        int[] rows = {R.id.layout_busanRegion, R.id.layout_daeguRegion, R.id.layout_daejeonRegion,
                R.id.layout_gwangjuRegion, R.id.layout_seoulRegion, R.id.layout_busanRegion};
        int[] checks = {R.id.layout_regionchoice_busan, R.id.layout_regionchoice_daegu,
                R.id.layout_regionchoice_daejeon, R.id.layout_regionchoice_gwangju,
                R.id.layout_regionchoice_seoul, R.id.layout_regionchoice_busan};
        // Codes by row: Busan 7000, Daegu 4000, Daejeon 3000, Gwangju 5000 and Seoul 1000; Busan
        // comes again last, so the run ends on a region other than the default.
        int[] codes = {7000, 4000, 3000, 5000, 1000, 7000};
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(R.id.btn_regionChoice).performClick();
            // The latest dialog is fetched after each click, so a new dialog per click works as
            // well as a reused one.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(rows[i]).performClick();
            // A tapped row closes the dialog at once, but the region changes only after the
            // one-second delay that is idled next.
            assertFalse(dialog.isShowing());
            idle(1000);

            assertEquals(codes[i], SubwayMainActivity.regionCode);
            assertEquals(MAP + codes[i], mapUrl(screen));
            // Exactly one checkmark, the chosen region's, is VISIBLE; the others are INVISIBLE,
            // not GONE.
            for (int check : checks) {
                assertEquals(check == checks[i] ? View.VISIBLE : View.INVISIBLE,
                        dialog.findViewById(check).getVisibility());
            }
        }

        // the next visit opens on the region chosen last
        SubwayMainActivity next = start().get();
        assertEquals(7000, SubwayMainActivity.regionCode);
        assertEquals(MAP + "7000", mapUrl(next));
    }

    @Test
    public void historyPanelListsTheRegionsStationsAndSlidesWithItsArrow() throws Exception {
        // Seoul stations are saved 5, 4, 3, 1 and 1 times and one Busan station 5 times; only
        // Seoul's rows should show while the region is 1000.
        save("10101", 1000, 5);
        save("10102", 1000, 4);
        save("10103", 1000, 3);
        save("10104", 1000, 1);
        save("10105", 1000, 1);
        save("77101", 7000, 5);
        SubwayMainActivity screen = start().get();

        // Here the rank list shows the three most saved stations, highest count first, and the two
        // saved once go to the recent list, newest first.
        assertEquals(Arrays.asList("10101", "10102", "10103"), ids(screen, R.id.listview_stationHistoryRank));
        assertEquals(Arrays.asList("10105", "10104"), ids(screen, R.id.listview_stationHistory));
        // The divider between the lists shows while history exists and turns INVISIBLE once both
        // lists are empty, as checked further down.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_divisionline).getVisibility());

        // a tapped station is saved again and marked on the map, as a search pick is
        ((ListView) screen.findViewById(R.id.listview_stationHistory)).performItemClick(null, 0, 0);
        // The tap loads a javascript: URL into the map WebView that passes the station id to
        // settingMarKerFromApp.
        assertEquals("javascript:settingMarKerFromApp(10105);", mapUrl(screen));
        // Saving 10105 again raises its count to 2, still below 10103's 3, so both lists keep
        // their order.
        assertEquals(Arrays.asList("10105", "10104"), ids(screen, R.id.listview_stationHistory));

        SlidingUpPanelLayout panel = screen.findViewById(R.id.layout_subwayMainSlide);
        View arrow = screen.findViewById(R.id.img_searchhistory);
        // The arrow's background shows the panel state: history_up while collapsed and
        // history_down while expanded.
        assertEquals(R.drawable.history_up, shadowOf(arrow.getBackground()).getCreatedFromResId());
        arrow.performClick();
        settle(panel);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        assertEquals(R.drawable.history_down, shadowOf(arrow.getBackground()).getCreatedFromResId());

        arrow.performClick();
        settle(panel);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(R.drawable.history_up, shadowOf(arrow.getBackground()).getCreatedFromResId());

        // long press, delete this one; then all of the region
        longPress(screen, R.id.listview_stationHistory, 1);
        // btn_historyDelect removes only the pressed row, 10104 at position 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_historyDelect).performClick();
        assertEquals(Arrays.asList("10105"), ids(screen, R.id.listview_stationHistory));
        // btn_historyAllDelect, reached here from position 2 of the rank list, clears every entry
        // of the current region from both lists.
        longPress(screen, R.id.listview_stationHistoryRank, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_historyAllDelect).performClick();
        assertEquals(0, ids(screen, R.id.listview_stationHistoryRank).size());
        assertEquals(0, ids(screen, R.id.listview_stationHistory).size());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layout_divisionline).getVisibility());

        // Busan's entries stay, shown once Busan is the region
        screen.findViewById(R.id.btn_regionChoice).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_busanRegion).performClick();
        idle(1000);
        // Once Busan is the region and its delay has been idled, its 77101 entry, saved 5 times,
        // shows in the rank list.
        assertEquals(Arrays.asList("77101"), ids(screen, R.id.listview_stationHistoryRank));
        ((ListView) screen.findViewById(R.id.listview_stationHistoryRank)).performItemClick(null, 0, 0);
        // Rank rows mark the map the same way recent rows do.
        assertEquals("javascript:settingMarKerFromApp(77101);", mapUrl(screen));
    }

    @Test
    public void mapPageCallbacksStoreHistoryEntries() {
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<SubwayMainActivity> controller = start();
        SubwayMainActivity screen = controller.get();
        // The map page's bridge is registered as myClient, unlike the banner's, which is
        // registered as android.
        SubwayMainJsInterface page = (SubwayMainJsInterface) shadowOf((WebView) screen.findViewById(R.id.sebway_wv))
                .getJavascriptInterface("myClient");

        // The callbacks order their arguments differently: setSearchPath has the stored id (10201)
        // third, followed by lane 2 and the name, while setStartStation and setEndStation put the
        // id third after a name.
        page.setSearchPath("0", "10101", "10201", "2", "Hongik Univ.");
        page.setStartStation("0", "Seoul Station", "10101", "1", "Seoul Station");
        page.setEndStation("0", "Myeong-dong", "10403", "4", "Myeong-dong");
        // idle(0) runs whatever the callbacks posted to the main thread without moving the clock.
        idle(0);

        // the lists show them the next time the screen comes back
        controller.pause().resume();
        List<String> stored = ids(screen, R.id.listview_stationHistoryRank);
        stored.addAll(ids(screen, R.id.listview_stationHistory));
        // Each id is saved once, so which list each row lands in is not asserted; the ids of both
        // lists are merged and checked as a set of three.
        assertEquals(3, stored.size());
        assertTrue(stored.containsAll(Arrays.asList("10201", "10101", "10403")));
        SubwayHistory first = (SubwayHistory) ((ListView) screen.findViewById(R.id.listview_stationHistoryRank))
                .getAdapter().getItem(stored.indexOf("10201"));
        assertEquals("Hongik Univ.", first.getStationName());
        assertEquals("2", first.getStationLane());
    }

    @Test
    public void stationPickedInTheSearchScreenIsSavedAndMarkedOnTheMap() {
        ActivityController<SubwayMainActivity> controller = start();
        SubwayMainActivity home = controller.get();

        home.findViewById(R.id.btn_searchOpen).performClick();
        // The search screen is started for a result and told the current region, 1000.
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(1000, open.getIntExtra("regionCode", -1));

        // Typing Myeong filters the list, and tapping row 0 finishes the search screen with that
        // station.
        SubwaySearchActivity search = Robolectric.buildActivity(SubwaySearchActivity.class, open).setup().get();
        ((EditText) search.findViewById(R.id.edit_subwaySearch)).setText("Myeong");
        search.searchListView.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());

        // Pausing before receiveResult and resuming after it follows the system's order: the home
        // is paused while the search is on top, receives the result, and then resumes.
        controller.pause();
        shadowOf(home).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        controller.resume();

        assertEquals("javascript:settingMarKerFromApp(10403);", mapUrl(home));
        // The picked station is saved to history with the name and lane carried by the result
        // Intent.
        assertEquals(Arrays.asList("10403"), ids(home, R.id.listview_stationHistoryRank));
        SubwayHistory saved = (SubwayHistory) ((ListView) home.findViewById(R.id.listview_stationHistoryRank))
                .getAdapter().getItem(0);
        assertEquals("Myeong-dong", saved.getStationName());
        assertEquals("4", saved.getStationLane());
    }

    @Test
    public void backClosesThePanelFirstThenLeavesAndTheSubwayModeIsKept() {
        ActivityController<SubwayMainActivity> controller = start();
        SubwayMainActivity screen = controller.get();
        SlidingUpPanelLayout panel = screen.findViewById(R.id.layout_subwayMainSlide);

        screen.findViewById(R.id.img_searchhistory).performClick();
        settle(panel);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        // With the panel open, back only collapses it and leaves the activity running.
        screen.onBackPressed();
        settle(panel);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        assertFalse(screen.isFinishing());

        // with the panel shut, a second press within two seconds leaves
        screen.onBackPressed();
        // The first press with the panel shut finishes nothing.
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        // The second press within the window finishes the screen with RESULT_OK.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Taking the screen through destroy lets it store its mode, which getLastTransportation
        // then reads as 1.
        controller.pause().stop().destroy();
        assertEquals(1, new AppPreferences(RuntimeEnvironment.getApplication()).getLastTransportation());
    }

    /** Lets the panel's slide run to its end, as drawing frames would. */
    private static void settle(SlidingUpPanelLayout panel) {
        // Twenty 100 ms steps give the slide two seconds; computeScroll is called by hand because
        // nothing draws frames in the test.
        for (int i = 0; i < 20; i++) {
            idle(100);
            panel.computeScroll();
        }
        // Runs anything the end of the slide posted, such as the arrow's background change.
        idle(0);
    }

    private static void longPress(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // Calls the list's long-click listener directly, with a null view and the position also
        // used as the row id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    @Test
    public void bannerOpensThePlaceScreenThroughItsBridge() {
        SubwayMainActivity screen = start().get();
        WebView banner = screen.findViewById(R.id.wv_recommendation);
        // The banner loads recommendation_random followed by lang=1.
        assertEquals(screen.getString(R.string.recommendation_random) + "lang=1", shadowOf(banner).getLastLoadedUrl());

        ((SubwayMainActivity.WebBridge) shadowOf(banner).getJavascriptInterface("android")).bannerDetail(2, 0, 126.98, 37.56);
        // bannerDetail(2, 0, 126.98, 37.56) should open place 2, with from_act 4 for this screen.
        idle(0);
        Intent place = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecommendationItemInfoActivity.class.getName(), place.getComponent().getClassName());
        assertEquals(2, place.getIntExtra("no", -1));
        assertEquals(4, place.getIntExtra("from_act", -1));
    }
}
