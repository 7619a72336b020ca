/*
 * Tests the transit home screen, with MapPage as the WebView shadow that records each script sent
 * to the map page. Start and end points arrive through the "Android" bridge, the place search
 * result, a recommendation's arrive button or a history row. The find button must then start
 * FindActivity for result with both ends, and saves the route to VisitedPlace. Bridge callbacks
 * are posted to the main looper, so the tests idle it before checking the labels. Other tests
 * cover deleting an end, the sliding history panel, the back button and refused storage
 * permission.
 */
package kr.co.alsadex.transitguidekorea.activity.transit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import io.realm.Realm;
import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.recommendations.RecommendationItemInfoActivity;
import kr.co.alsadex.transitguidekorea.menu.AppPreferences;
import kr.co.alsadex.transitguidekorea.model.DatabaseHelper;
import kr.co.alsadex.transitguidekorea.model.VisitedPlace;
import kr.co.alsadex.transitguidekorea.web.TransitJsBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapPage.class)
public class TransitMainActivityTest {
    private Realm realm;
    private ActivityController<TransitMainActivity> screen;
    private TransitMainActivity home;
    private WebView map;

    @Before
    public void setUp() {
        // Storage permission is granted up front; the last test shows that refusing it closes the
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new AppPreferences(RuntimeEnvironment.getApplication()); // as the splash screen does first
        realm = new DatabaseHelper(RuntimeEnvironment.getApplication()).getRealm();
        VisitedPlace.deleteAll(realm);
        // The recorded scripts are static, so they are cleared so that MapPage.sent only sees
        // scripts from the current test.
        MapPage.scripts.clear();
    }

    private void open() {
        screen = Robolectric.buildActivity(TransitMainActivity.class).setup();
        home = screen.get();
        // The map WebView is the first child of layout_tpmap_parent; MapPage.load is applied to it
        // before any bridge call or script check.
        map = (WebView) ((LinearLayout) home.findViewById(R.id.layout_tpmap_parent)).getChildAt(0);
        MapPage.load(map);
    }

    /** Lets the panel's slide run to its end, as frames would. */
    private static void settle(SlidingUpPanelLayout panel, SlidingUpPanelLayout.PanelState state) {
        // The loop allows at most 100 steps of 20 ms (two simulated seconds) and stops early once
        // the state is reached; it never fails itself, so the caller asserts the final state.
        for (int i = 0; i < 100 && panel.getPanelState() != state; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            panel.computeScroll();
        }
    }

    /**
     * Returns the history row whose shown name equals the given text, checking place rows and
     * route rows alike, or null if none matches.
     */
    private View row(String name) {
        LinearLayout history = home.findViewById(R.id.listview_historyList);
        for (int i = 0; i < history.getChildCount(); i++) {
            TextView t = history.getChildAt(i).findViewById(R.id.poihistory_name_text);
            if (t == null) t = history.getChildAt(i).findViewById(R.id.transithistory_name_text);
            if (t.getText().toString().equals(name)) return history.getChildAt(i);
        }
        return null;
    }

    private TransitJsBridge bridge() {
        return (TransitJsBridge) shadowOf(map).getJavascriptInterface("Android");
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the click started nothing, which is how the delete test checks that find
     * did nothing.
     */
    private ShadowActivity.IntentForResult find() {
        home.findViewById(R.id.transitmain_find_button).performClick();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /**
     * Route search is always FindActivity with request code 2; coordinates travel as float extras,
     * compared within 1e-4.
     */
    private void assertRoute(ShadowActivity.IntentForResult started, float sx, float sy, float ex, float ey) {
        assertEquals(FindActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.requestCode);
        assertEquals(sx, started.intent.getFloatExtra("startx", 0), 1e-4);
        assertEquals(sy, started.intent.getFloatExtra("starty", 0), 1e-4);
        assertEquals(ex, started.intent.getFloatExtra("endx", 0), 1e-4);
        assertEquals(ey, started.intent.getFloatExtra("endy", 0), 1e-4);
    }

    @Test
    public void mapPicksBothEndsAndFindOpensRouteSearchAndSavesTheRoute() {
        open();
        // The script name is matched exactly as the screen sends it, with its own spelling.
        assertTrue(MapPage.sent("initMap.trasit('en')"));
        // Two page callbacks in a row, before the main thread runs either.
        bridge().setStartPOI(126.9706f, 37.5547f, "Seoul Station");
        bridge().setEndPOI(126.9779f, 37.5663f, "City Hall");
        // A single idle runs both posted callbacks, and each must fill its own end without
        // clearing the other.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Seoul Station", text(R.id.transitmain_start_text));
        assertEquals("City Hall", text(R.id.transitmain_end_text));

        ShadowActivity.IntentForResult started = find();
        assertRoute(started, 126.9706f, 37.5547f, 126.9779f, 37.5663f);
        assertEquals("Seoul Station", started.intent.getStringExtra("startname"));
        assertEquals("City Hall", started.intent.getStringExtra("endname"));
        // A point picked on the map gets the placeID "x;y;name".
        assertEquals("126.9706;37.5547;Seoul Station", started.intent.getStringExtra("startPlaceID"));

        VisitedPlace saved = VisitedPlace.getTopPlaces(realm).get(0);
        assertEquals(0, saved.getType());
        // The saved route is type 0 and its placeId is the two ends' ids joined by "@", which the
        // history list shows with an arrow.
        assertEquals("126.9706;37.5547;Seoul Station@126.9779;37.5663;City Hall", saved.getPlaceId());
        LinearLayout history = home.findViewById(R.id.listview_historyList);
        assertEquals("Seoul Station \u2192 City Hall",
                ((TextView) history.getChildAt(0).findViewById(R.id.transithistory_name_text)).getText().toString());
    }

    @Test
    public void deleteClearsTheCurrentEndAndFindThenDoesNothing() {
        open();
        bridge().setStartPOI(126.9706f, 37.5547f, "Seoul Station");
        bridge().setEndPOI(126.9779f, 37.5663f, "City Hall");
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting the end side first makes the delete button clear the end, not the start.
        home.findViewById(R.id.transitmain_end_button).performClick();
        home.findViewById(R.id.transitmain_delete_button).performClick();

        assertEquals(home.getString(R.string.transit_end), text(R.id.transitmain_end_text));
        assertEquals("Seoul Station", text(R.id.transitmain_start_text));
        // With one end empty, the delete button hides, the find button shows route_btn_off and
        // find starts nothing.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.transitmain_delete_button).getVisibility());
        assertEquals(R.drawable.route_btn_off, shadowOf(
                home.findViewById(R.id.transitmain_find_button).getBackground()).getCreatedFromResId());
        assertNull(find());
    }

    @Test
    public void placeSearchFillsTheChosenEndThroughTheMapPage() {
        open();
        bridge().setStartPOI(126.9706f, 37.5547f, "Seoul Station");
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.transitmain_end_button).performClick();
        // With the end side selected, the place button opens the search with request code 1 and
        // MODE 1.
        home.findViewById(R.id.transitmain_poi_button).performClick();
        ShadowActivity.IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SearchPoiActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(1, search.requestCode);
        assertEquals(1, search.intent.getIntExtra("MODE", -1));

        Intent place = new Intent().putExtra("x", 126.9779).putExtra("y", 37.5663)
                .putExtra("name", "City Hall").putExtra("address", "Jung-gu").putExtra("placeID", "7City Hall");
        shadowOf(home).receiveResult(search.intent, Activity.RESULT_OK, place);
        // The result is not applied directly: the home sends setPOIAndMarker for 'end', and the
        // end is filled only after MapPage.answer has run.
        assertTrue(MapPage.sent("setPOIAndMarker(126.9779,37.5663, 'end')"));
        MapPage.answer(map);

        assertRoute(find(), 126.9706f, 37.5547f, 126.9779f, 37.5663f);
    }

    @Test
    public void savedRouteFromSearchFillsStartAndEnd() {
        open();
        // With no end selected, the place button opens the search with request code 0.
        home.findViewById(R.id.transitmain_poi_button).performClick();
        ShadowActivity.IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(0, search.requestCode);
        // A pathFlag result carries both ends, so one reply fills start and end.
        Intent route = new Intent().putExtra("pathFlag", true)
                .putExtra("startx", 126.9706).putExtra("starty", 37.5547)
                .putExtra("endx", 126.9779).putExtra("endy", 37.5663)
                .putExtra("startplaceID", "a").putExtra("endplaceID", "b")
                .putExtra("startaddress", "Yongsan-gu").putExtra("endaddress", "Jung-gu");
        shadowOf(home).receiveResult(search.intent, Activity.RESULT_OK, route);
        MapPage.answer(map);

        assertRoute(find(), 126.9706f, 37.5547f, 126.9779f, 37.5663f);
    }

    @Test
    public void arriveFromARecommendationFillsTheEndOfTheOpenHome() {
        open();
        // The house button leads to a place screen above the home; its page reports the place.
        Intent place = new Intent(RuntimeEnvironment.getApplication(), RecommendationItemInfoActivity.class)
                .putExtra("from_act", 3).putExtra("no", 7).putExtra("adv", 0);
        RecommendationItemInfoActivity info = Robolectric.buildActivity(RecommendationItemInfoActivity.class, place).setup().get();
        ((RecommendationItemInfoActivity.WebAppBridge) shadowOf((WebView) info.findViewById(R.id.wv_recommendation_info))
                .getJavascriptInterface("android")).bannerInfo("Gyeongbokgung", 37.5796, 126.977, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        info.findViewById(R.id.btn_arrive).performClick();
        // The arrive intent is delivered to the already open home through newIntent, not to a new
        // instance.
        screen.newIntent(shadowOf(info).getNextStartedActivity());
        assertTrue(MapPage.sent("setPOIAndMarker(126.977,37.5796, 'end')"));
        MapPage.answer(map);

        bridge().setStartPOI(126.9706f, 37.5547f, "Seoul Station");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = find();
        assertRoute(started, 126.9706f, 37.5547f, 126.977f, 37.5796f);
        // The route then carries cf_flag and the recommendation's no (7) along to FindActivity.
        assertTrue(started.intent.getBooleanExtra("cf_flag", false));
        assertEquals(7, started.intent.getIntExtra("no", 0));
    }

    @Test
    public void historyPanelListsTopThreeByUseThenRecentAndRowsFillEnds() throws Exception {
        // Counts A=1, B=3, C=2, D=4, E=1 rank D, B, C; the remaining place rows follow newest
        // first, behind the route saved last.
        String[] names = {"A", "B", "C", "D", "E"};
        int[] uses = {1, 3, 2, 4, 1};
        for (int i = 0; i < names.length; i++) {
            for (int n = 0; n < uses[i]; n++) {
                VisitedPlace.savePlace(realm, "id" + names[i], names[i], "addr " + names[i], "126.9" + i, "37.5" + i);
            }
            Thread.sleep(5);
        }
        VisitedPlace.savePlace(realm, "idA@idB", "A@B", "addr A@addr B", "126.90@126.91", "37.50@37.51");
        open();
        LinearLayout history = home.findViewById(R.id.listview_historyList);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < history.getChildCount(); i++) {
            TextView name = history.getChildAt(i).findViewById(R.id.poihistory_name_text);
            // Route rows have no poihistory_name_text and are recorded as "R".
            order.append(name == null ? "R" : name.getText());
        }
        // D, B, C by use; then the newest first: the route, E, A.
        assertEquals("DBCREA", order.toString());

        SlidingUpPanelLayout panel = home.findViewById(R.id.layout_subwayMainSlide);
        // The rows are clicked only after the panel has fully expanded.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settle(panel, SlidingUpPanelLayout.PanelState.EXPANDED);
        row("E").performClick();
        // Clicking a place row sends its stored coordinates ("126.9"+4 and "37.5"+4, so 126.94 and
        // 37.54) as the start, then asks the page to select the end, and raises E's use count from
        // 1 to 2.
        assertTrue(MapPage.sent("setPOIAndMarker(126.94,37.54, 'start')"));
        assertEquals("javascript:selectEndPOI()", shadowOf(map).getLastLoadedUrl());
        assertEquals(2, realm.where(VisitedPlace.class).equalTo("placeID", "idE").findAll().get(0).getCount());

        // A route row skips the map and starts FindActivity at once with both ends, and raises the
        // route's count to 2.
        row("A \u2192 B").performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertRoute(started, 126.90f, 37.50f, 126.91f, 37.51f);
        assertEquals("A", started.intent.getStringExtra("startname"));
        assertEquals("idB", started.intent.getStringExtra("endPlaceID"));
        assertEquals(2, realm.where(VisitedPlace.class).equalTo("placeID", "idA@idB").findAll().get(0).getCount());
    }

    @Test
    public void backClosesTheOpenPanelFirstThenTwoPressesLeave() {
        open();
        SlidingUpPanelLayout panel = home.findViewById(R.id.layout_subwayMainSlide);
        ImageView arrow = home.findViewById(R.id.img_searchhistory);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settle(panel, SlidingUpPanelLayout.PanelState.EXPANDED);
        // The arrow drawable follows the panel state: history_down when expanded, history_up when
        // collapsed.
        assertEquals(R.drawable.history_down, shadowOf(arrow.getBackground()).getCreatedFromResId());
        // The first back only collapses the open panel; of the next two presses only the second
        // finishes the screen.
        home.onBackPressed();
        settle(panel, SlidingUpPanelLayout.PanelState.COLLAPSED);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(R.drawable.history_up, shadowOf(arrow.getBackground()).getCreatedFromResId());
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void deniedStoragePermissionClosesTheScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = Robolectric.buildActivity(TransitMainActivity.class).setup().get();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Choosing the negative button still ends in a permission request with code 100; a denied
        // answer to that request finishes the screen.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(home.isFinishing());
    }
}
