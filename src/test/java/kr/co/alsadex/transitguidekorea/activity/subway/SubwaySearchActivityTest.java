/*
 * Tests SubwaySearchActivity, opened with a regionCode extra as the subway home opens it. Typing
 * into edit_subwaySearch filters the local station database by name prefix, within that region and
 * in the app's language. The search button asks the running server and keeps only the stations of
 * the region. The history lists read SubwayHistory rows from Realm. Picking any row, whether from
 * the search or from history, finishes the screen with result code 1 and the station's id, name
 * and lane.
 */
package kr.co.alsadex.transitguidekorea.activity.subway;

import static kr.co.alsadex.transitguidekorea.Answers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.menu.AppPreferences;
import kr.co.alsadex.transitguidekorea.model.DatabaseHelper;
import kr.co.alsadex.transitguidekorea.model.SubwayHistory;
import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SubwaySearchActivityTest {

    @Before
    public void setUp() {
        // as the splash screen does on the app's start
        new AppPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens the search screen with the Intent the subway home sends. */
    private static SubwaySearchActivity open(int regionCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubwaySearchActivity.class);
        intent.putExtra("regionCode", regionCode);
        return Robolectric.buildActivity(SubwaySearchActivity.class, intent).setup().get();
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // The adapter null check makes a list with no adapter yield an empty list rather than
        // throw.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ids.add(((SubwayHistory) adapter.getItem(i)).getStationID());
        }
        return ids;
    }

    private static List<String> typed(SubwaySearchActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.edit_subwaySearch)).setText(text);
        return ids(screen.searchListView);
    }

    @Test
    public void typingSearchesTheStationDatabaseByNamePrefixInTheRegion() {
        SubwaySearchActivity seoul = open(1000);
        // Seoul matches 10101 and 10401 in region 1000; Hall matches nothing even though City
        // matches, so only the start of a name is searched, and Seomyeon, a Busan name, is absent
        // from region 1000.
        assertEquals(Arrays.asList("10101", "10401"), typed(seoul, "Seoul"));
        assertEquals(Arrays.asList("10102", "10204"), typed(seoul, "City"));
        assertEquals(Arrays.asList(), typed(seoul, "Hall"));
        assertEquals(Arrays.asList(), typed(seoul, "Seomyeon"));
        // layout_stationSearch_parent stays VISIBLE after typing, even when the last search found
        // nothing.
        assertEquals(View.VISIBLE, seoul.findViewById(R.id.layout_stationSearch_parent).getVisibility());

        SubwaySearchActivity busan = open(7000);
        // In region 7000, Seomyeon matches two stations.
        assertEquals(Arrays.asList("77101", "77201"), typed(busan, "Seomyeon"));
        // the row shows the station's name and the line its id belongs to
        assertEquals("71", ((SubwayHistory) busan.searchListView.getAdapter().getItem(0)).getStationLane());
    }

    @Test
    public void typingSearchesTheNamesOfTheAppLanguage() {
        // The language is read from the lang key of the lang SharedPreferences, so each screen is
        // opened after its commit.
        RuntimeEnvironment.getApplication().getSharedPreferences("lang", 0).edit().putString("lang", "ja").commit();
        SubwaySearchActivity japanese = open(1000);
        assertEquals(Arrays.asList("10101", "10401"), typed(japanese, "ソウル"));
        // Row names are given in the chosen language as well.
        assertEquals("ソウル駅", ((SubwayHistory) japanese.searchListView.getAdapter().getItem(0)).getStationName());

        RuntimeEnvironment.getApplication().getSharedPreferences("lang", 0).edit().putString("lang", "zh").commit();
        SubwaySearchActivity chinese = open(1000);
        assertEquals(Arrays.asList("10101", "10401"), typed(chinese, "首尔"));
    }

    @Test
    public void searchButtonAsksTheServerAndListsTheStationsOfTheRegion() throws Exception {
        ReplacementServer.start();
        SubwaySearchActivity screen = open(1000);
        ((EditText) screen.findViewById(R.id.edit_subwaySearch)).setText("Seo");
        // The adapter from local typing is kept, so that its replacement shows the server's answer
        // has arrived.
        ListAdapter local = screen.searchListView.getAdapter();

        screen.findViewById(R.id.btn_search).performClick();
        // The answer arrives outside the looper, so waitFor polls until a new adapter has been
        // set.
        waitFor(() -> screen.searchListView.getAdapter() != local);

        // Seomyeon (Busan) matches too but is left out
        assertEquals(Arrays.asList("10101", "10401"), ids(screen.searchListView));
        // After a server search, the close button takes the place of the search button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_close).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_search).getVisibility());

        // picking a station hands it back to the subway home
        screen.searchListView.performItemClick(null, 1, 1);
        // The home receives result code 1, not RESULT_OK.
        assertEquals(1, shadowOf(screen).getResultCode());
        Intent picked = shadowOf(screen).getResultIntent();
        assertEquals("10401", picked.getStringExtra("stationID"));
        assertEquals("Seoul Station", picked.getStringExtra("stationName"));
        assertEquals("4", picked.getStringExtra("stationLane"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchThatFindsNothingShowsTheNoResultText() throws Exception {
        ReplacementServer.start();
        SubwaySearchActivity screen = open(1000);
        // Saving one entry and reopening gives a screen that has history, so layout_Messge starts
        // GONE and can only turn VISIBLE because of the empty search.
        saveStation(screen, "10101", 1);
        screen = open(1000);
        ViewGroup message = screen.findViewById(R.id.layout_Messge);
        assertEquals(View.GONE, message.getVisibility());

        ((EditText) screen.findViewById(R.id.edit_subwaySearch)).setText("Nowhere");
        screen.findViewById(R.id.btn_search).performClick();
        // Polls until the server's empty answer has made the message visible.
        waitFor(() -> message.getVisibility() == View.VISIBLE);

        assertEquals("No search results.", text(message));
        // While the message shows, the list is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, screen.searchListView.getVisibility());

    }

    @Test
    public void serverAnswerWithOnlyOtherRegionsLeavesNoStaleRows() throws Exception {
        SubwaySearchActivity screen = open(1000);
        assertEquals(2, typed(screen, "Seoul").size());

        // The answer holds only a Busan station (CID 7000) while the region is 1000; 3 is passed
        // as the second argument.
        screen.onResult(new JSONObject("{\"result\":{\"station\":[{\"CID\":7000,\"stationID\":77101,"
                + "\"stationName\":\"Seomyeon\",\"type\":71}]}}"), 3);

        // the list the rows are picked from and the list shown are one
        assertEquals(0, screen.searchListView.getCount());
    }

    @Test
    public void historyListsPickAndDelete() throws Exception {
        SubwaySearchActivity first = open(1000);
        // Seoul stations are saved 4, 3, 2, 1 and 1 times, and a Busan station 5 times.
        saveStation(first, "10101", 4);
        saveStation(first, "10102", 3);
        saveStation(first, "10103", 2);
        saveStation(first, "10104", 1);
        saveStation(first, "10105", 1);
        saveStation(first, "77101", 5); // another region

        SubwaySearchActivity screen = open(1000);
        // The three highest counts go to the rank list; the two stations saved once go to the
        // recent list, the later save first.
        assertEquals(Arrays.asList("10101", "10102", "10103"), ids(screen.historyRankListView));
        assertEquals(Arrays.asList("10105", "10104"), ids(screen.historyListView));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_divisionline).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_stationHistory_parent).getVisibility());

        // a history row is handed back like a search result
        screen.historyListView.performItemClick(null, 0, 0);
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("10105", shadowOf(screen).getResultIntent().getStringExtra("stationID"));

        // long press, delete this one
        screen = open(1000);
        // Position 1 of the recent list is 10104.
        longPress(screen.historyListView, 1);
        click(R.id.btn_historyDelect);
        assertEquals(Arrays.asList("10105"), ids(screen.historyListView));

        // long press, delete all of this region
        longPress(screen.historyRankListView, 0);
        click(R.id.btn_historyAllDelect);
        assertEquals(0, screen.historyRankListView.getCount());
        assertEquals(0, screen.historyListView.getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_Messge).getVisibility());
        // Busan's 77101 survives, as a screen opened for region 7000 shows.
        assertEquals(Arrays.asList("77101"), ids(open(7000).historyRankListView));
    }

    private static void saveStation(Activity context, String id, int times) throws InterruptedException {
        Realm realm = new DatabaseHelper(context).getRealm();
        for (int i = 0; i < times; i++) {
            // Ids starting with 7 are filed as Busan (region 7000, lane 71), and all others as
            // Seoul (region 1000, lane 1).
            SubwayHistory.saveStation(realm, id, "Station " + id, id.startsWith("7") ? "71" : "1",
                    id.startsWith("7") ? 7000 : 1000, 1);
            // 5 ms apart, so each save has a later time than the one before.
            Thread.sleep(5);
        }
    }

    private static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    private static void click(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        // Every history dialog button is expected to close the dialog after acting.
        assertTrue(!dialog.isShowing());
    }

    /**
     * Returns the first non-empty text found depth first, so a message layout's label is found
     * however deeply it is nested.
     */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = text(((ViewGroup) view).getChildAt(i));
                if (!t.isEmpty()) return t;
            }
        }
        return "";
    }
}
