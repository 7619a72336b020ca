/*
 * Tests the place search screen end to end under Robolectric. Each test first clears the
 * VisitedPlace store, then opens the screen with a chosen MODE and enters a query by typing, the
 * search button or the keyboard's done action. Results come from the server started in setUp and
 * are read back from the result list once it has children. The tests also seed VisitedPlace rows
 * directly to check the ranked and recent history lists, deletion through the long-press dialog,
 * and the result intent sent back for a single place or a saved route.
 */
package kr.co.alsadex.transitguidekorea.activity.transit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;
import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.menu.AppPreferences;
import kr.co.alsadex.transitguidekorea.model.DatabaseHelper;
import kr.co.alsadex.transitguidekorea.model.VisitedPlace;
import replacement.ReplacementServer;

import static kr.co.alsadex.transitguidekorea.Answers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchPoiActivityTest {
    private Realm realm;
    private SearchPoiActivity search;

    @Before
    public void setUp() {
        new AppPreferences(RuntimeEnvironment.getApplication()); // as the splash screen does first
        ReplacementServer.start();
        realm = new DatabaseHelper(RuntimeEnvironment.getApplication()).getRealm();
        // Every test starts from an empty history because the rank and recent assertions depend on
        // exact use counts and save order.
        VisitedPlace.deleteAll(realm);
    }

    /** Opened as the transit home's place button opens it. */
    private void open(int mode) {
        // Both flags are false so the screen opens in plain typing mode; MODE is the only thing
        // the tests vary (0 or 1).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPoiActivity.class)
                .putExtra("SearchSpeechFlag", false).putExtra("NowLocationFlag", false).putExtra("MODE", mode);
        // setup() drives the activity through create, start and resume, so its history lists are
        // already built when this returns.
        search = Robolectric.buildActivity(SearchPoiActivity.class, intent).setup().get();
    }

    private LinearLayout list(int id) {
        return search.findViewById(id);
    }

    /**
     * A place row holds poihistory_name_text and a route row holds transithistory_name_text; a row
     * with neither throws a NullPointerException here.
     */
    private String name(View row) {
        TextView t = row.findViewById(R.id.poihistory_name_text);
        if (t == null) t = row.findViewById(R.id.transithistory_name_text);
        return t.getText().toString();
    }

    private void type(String text) {
        ((EditText) search.findViewById(R.id.searchpoi_location_text)).setText(text);
    }

    /** Waits for the server's answer to reach the result list. */
    private LinearLayout results() throws InterruptedException {
        // Both a real answer and a failed search add at least one child, so this wait also ends
        // for the empty-answer case.
        LinearLayout results = list(R.id.searchpoi_poi_parent);
        waitFor(() -> results.getChildCount() > 0);
        return results;
    }

    @Test
    public void typedQueryListsThePlacesAndPickingOneReturnsIt() throws Exception {
        open(1);
        type("station");
        search.findViewById(R.id.btn_searchpoi).performClick();
        // The query "station" must yield exactly three rows with "Seoul Station" first.
        LinearLayout results = results();
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchpoi_poisearch_list).getVisibility());
        assertEquals(3, results.getChildCount());
        assertEquals("Seoul Station", name(results.getChildAt(0)));

        // Picking a row finishes with RESULT_OK and carries the place's coordinates, name, address
        // and placeID; it also records the place, so it becomes the top visited place.
        results.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent place = shadowOf(search).getResultIntent();
        assertEquals(126.9707, place.getDoubleExtra("x", 0), 1e-4);
        assertEquals(37.5547, place.getDoubleExtra("y", 0), 1e-4);
        assertEquals("Seoul Station", place.getStringExtra("name"));
        assertEquals("Yongsan-gu, Seoul", place.getStringExtra("address"));
        assertEquals("504서울역", place.getStringExtra("placeID"));
        assertEquals("Seoul Station", VisitedPlace.getTopPlaces(realm).get(0).getName());
    }

    @Test
    public void keyboardDoneSearchesAndShowsTheResults() throws Exception {
        open(0);
        type("beach");
        ((EditText) search.findViewById(R.id.searchpoi_location_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(2, results().getChildCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchpoi_poisearch_list).getVisibility());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.searchpoi_before_layout).getVisibility());
    }

    @Test
    public void chineseAsksTheChineseServerInChinese() throws Exception {
        // commit() writes the language preference synchronously, so the screen sees "zh" when it
        // is created on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("lang", Activity.MODE_PRIVATE)
                .edit().putString("lang", "zh").commit();
        open(0);
        type("palace");
        search.findViewById(R.id.btn_searchpoi).performClick();
        assertEquals("景福宫", name(results().getChildAt(0)));
    }

    @Test
    public void emptyQuerySendsNothingAndAnEmptyAnswerShowsNoResult() throws Exception {
        open(0);
        // With an empty query nothing is sent, so the result list stays invisible.
        search.findViewById(R.id.btn_searchpoi).performClick();
        assertEquals(View.INVISIBLE, search.findViewById(R.id.searchpoi_poisearch_list).getVisibility());

        type("nowhere at all");
        search.findViewById(R.id.btn_searchpoi).performClick();
        LinearLayout results = results();
        // A search with no hits still adds one row; its second child holds the search_poi_fail
        // text.
        assertTrue(((LinearLayout) results.getChildAt(0)).getChildAt(1) instanceof TextView);
        assertEquals(search.getString(R.string.search_poi_fail),
                ((TextView) ((LinearLayout) results.getChildAt(0)).getChildAt(1)).getText().toString());
    }

    @Test
    public void historyListsTopThreeThenRecentAndDeletesOneOrAll() throws Exception {
        // Use counts A=1, B=3, C=2, D=4 give the top three D, B, C; the short sleep separates save
        // times so "newest first" is deterministic.
        String[] names = {"A", "B", "C", "D"};
        int[] uses = {1, 3, 2, 4};
        for (int i = 0; i < names.length; i++) {
            for (int n = 0; n < uses[i]; n++) {
                VisitedPlace.savePlace(realm, "id" + names[i], names[i], "addr", "126.9" + i, "37.5" + i);
            }
            Thread.sleep(5);
        }
        // Fields joined by "@" store a start and end pair as one route entry, shown as "A → B";
        // saved last, it is the newest.
        VisitedPlace.savePlace(realm, "idA@idB", "A@B", "addr A@addr B", "126.90@126.91", "37.50@37.51");
        open(0);
        LinearLayout rank = list(R.id.searchpoi_rank_parent);
        LinearLayout recent = list(R.id.searchpoi_before_parent);
        assertEquals("D", name(rank.getChildAt(0)));
        assertEquals("B", name(rank.getChildAt(1)));
        assertEquals("C", name(rank.getChildAt(2)));
        // The recent list holds only entries not already ranked, so it is the route and then A.
        assertEquals("A \u2192 B", name(recent.getChildAt(0)));
        assertEquals("A", name(recent.getChildAt(1)));

        // Long-pressing a row opens the delete dialog; its single delete button removes only that
        // row (A) and closes the dialog, leaving the route.
        recent.getChildAt(1).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_historyDelect).performClick();
        assertEquals(1, list(R.id.searchpoi_before_parent).getChildCount());
        assertTrue(!dialog.isShowing());

        list(R.id.searchpoi_rank_parent).getChildAt(0).performLongClick();
        // The delete-all button clears both lists, and the rank list then shows one row whose
        // second child reads no_recent_search.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_historyAllDelect).performClick();
        assertEquals(0, list(R.id.searchpoi_before_parent).getChildCount());
        LinearLayout empty = (LinearLayout) list(R.id.searchpoi_rank_parent).getChildAt(0);
        assertEquals(search.getString(R.string.no_recent_search), ((TextView) empty.getChildAt(1)).getText().toString());
    }

    @Test
    public void savedRouteRowReturnsBothEnds() {
        // As the only entry, this route is the first row of the rank list.
        VisitedPlace.savePlace(realm, "idA@idB", "A@B", "addr A@addr B", "126.90@126.91", "37.50@37.51");
        open(0);
        list(R.id.searchpoi_rank_parent).getChildAt(0).performClick();
        Intent route = shadowOf(search).getResultIntent();
        assertTrue(route.getBooleanExtra("pathFlag", false));
        assertEquals(126.90, route.getDoubleExtra("startx", 0), 1e-9);
        assertEquals(37.51, route.getDoubleExtra("endy", 0), 1e-9);
        assertEquals("B", route.getStringExtra("endname"));
        assertEquals("idA", route.getStringExtra("startplaceID"));
        assertEquals("addr B", route.getStringExtra("endaddress"));
    }
}
