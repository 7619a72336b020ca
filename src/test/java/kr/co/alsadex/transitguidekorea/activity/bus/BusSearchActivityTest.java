/*
 * Robolectric tests that type into BusSearchActivity's search box and check what the replacement
 * server's answers turn into: the two tab counts and lists, the city filter, the history saved and
 * the screen started when a row is picked, the empty state, a stop row's start button, and how
 * rows are filled and recycled. Each test begins from BusScreens.freshStart, so the history is
 * empty and the Realm is the one the assertions query.
 */
package kr.co.alsadex.transitguidekorea.activity.bus;

import static kr.co.alsadex.transitguidekorea.Answers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;
import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.model.BusHistory;

@RunWith(RobolectricTestRunner.class)
public class BusSearchActivityTest {

    private Realm realm;
    private BusSearchActivity activity;
    private Button busTab;
    private Button stopTab;

    @Before
    public void setUp() {
        realm = BusScreens.freshStart();
        activity = Robolectric.buildActivity(BusSearchActivity.class).setup().get();
        busTab = activity.findViewById(R.id.btn_busNoSearch);
        stopTab = activity.findViewById(R.id.btn_busStationSearch);
    }

    private void search(String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.edit_busSearch)).setText(text);
        activity.findViewById(R.id.btnparent_textSearch).performClick();
        View noResult = activity.findViewById(R.id.layout_searchResult_exists_no);
        // Waits for either outcome, the results layout turning visible or the no-result layout
        // getting a child, so the wait also ends for a query with no hits.
        waitFor(() -> activity.findViewById(R.id.layout_searchResult_exists).getVisibility() == View.VISIBLE
                || ((ViewGroup) noResult).getChildCount() > 0);
    }

    private ListView list(int parent) {
        // Each result list is the first child of its container, added in code.
        return (ListView) ((ViewGroup) activity.findViewById(parent)).getChildAt(0);
    }

    @Test
    public void oneQueryFillsBothTabsWithCountsAndTheCityFilterNarrowsThem() throws Exception {
        // For "1" the server gives eight lines and one stop, and each tab label carries its count
        // in parentheses.
        search("1");
        assertEquals("Bus numbers (8)", busTab.getText().toString());
        assertEquals("Bus stops (1)", stopTab.getText().toString());
        assertEquals(8, list(R.id.layout_busNoSearch).getAdapter().getCount());

        activity.findViewById(R.id.btn_citySelect).performClick();
        // The city names are views built in the dialog and found by text in its decor view;
        // choosing Daegu narrows the lines from 8 to 2 and writes the name into txt_cityName.
        BusScreens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Daegu").performClick();
        assertEquals("Bus numbers (2)", busTab.getText().toString());
        assertEquals("Daegu", ((TextView) activity.findViewById(R.id.txt_cityName)).getText().toString());
        ListView daegu = list(R.id.layout_busNoSearch);
        assertEquals(2, daegu.getAdapter().getCount());
        assertEquals(4000, ((BusHistory) daegu.getAdapter().getItem(1)).getLanguage());

        activity.findViewById(R.id.btn_citySelect).performClick();
        BusScreens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "All").performClick();
        assertEquals("Bus numbers (8)", busTab.getText().toString());
        assertEquals(8, list(R.id.layout_busNoSearch).getAdapter().getCount());
    }

    @Test
    public void aPickedLineOrStopIsSavedToHistoryAndOpened() throws Exception {
        search("1");
        BusScreens.clickRow(list(R.id.layout_busNoSearch), 0);
        // Picking a row starts the line screen for a result, carrying its busID and busNo.
        Intent line = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BusNoInfoActivity.class.getName(), line.getComponent().getClassName());
        assertEquals(12001, line.getIntExtra("busID", 0));
        assertEquals("150", line.getStringExtra("busNo"));
        // The history key joins stop id and line id with '@', using -1 for the side not picked:
        // this line gives "-1@12001" with type 2, while the stop below gives "11010@-1" with type
        // 1.
        BusHistory savedLine = realm.where(BusHistory.class).equalTo("busHistoryID", "-1@12001").findFirst();
        assertEquals(2, savedLine.getType());
        // The saved lane name packs number, bus class and route with '@' separators.
        assertEquals("150@11@Hongik Univ. Station-Dongdaemun", savedLine.getBusLaneName());

        stopTab.performClick();
        BusScreens.clickRow(list(R.id.layout_busStationSearch), 0);
        Intent stop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BusStationInfoActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals(11010, stop.getIntExtra("busStationID", 0));
        BusHistory savedStop = realm.where(BusHistory.class).equalTo("busHistoryID", "11010@-1").findFirst();
        assertEquals(1, savedStop.getType());
        assertEquals("Incheon Airport Terminal 1", savedStop.getBusStationName());
    }

    @Test
    public void aQueryThatFindsNothingShowsTheEmptyState() throws Exception {
        search("zzz");
        assertNotNull(BusScreens.withText(activity.findViewById(R.id.layout_searchResult_exists_no),
                activity.getString(R.string.no_search_result)));
        // The no-result text is a view built into layout_searchResult_exists_no, the layout
        // search() also waits on, while the results layout is gone and the city filter can't be
        // used.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_searchResult_exists).getVisibility());
        assertFalse(activity.findViewById(R.id.btn_citySelect).isClickable());
    }

    @Test
    public void aStopRowSendsTheStopAsStartOrEnd() throws Exception {
        search("1");
        stopTab.performClick();
        ListView stops = list(R.id.layout_busStationSearch);
        View row = stops.getAdapter().getView(0, null, stops);
        // The row's first Button in breadth-first order is the start choice: it sends MODE 100,
        // the same mode the stop screen's start button sends.
        BusScreens.find(row, Button.class).performClick();
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusMainActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("isTransit", false));
        assertEquals(100, start.getIntExtra("MODE", 0));
        assertEquals("11010", start.getStringExtra("placeID"));
        assertEquals("", start.getStringExtra("address"));
        assertEquals(126.4525, start.getDoubleExtra("x", 0), 0);
        assertEquals(37.448, start.getDoubleExtra("y", 0), 0);
        assertEquals("Incheon Airport Terminal 1", start.getStringExtra("name"));
    }

    @Test
    public void eachStopRowShowsItsOwnBusesWhenAnEarlierStopHasNone() throws Exception {
        // The answer goes straight to onResult; stop A has a null businfo and stop B has two
        // buses.
        activity.onResult(new JSONObject("{\"result\":{\"station\":["
                + "{\"stationID\":1,\"stationName\":\"A\",\"arsID\":\"\",\"CID\":1000,\"x\":1,\"y\":1,\"businfo\":null},"
                + "{\"stationID\":2,\"stationName\":\"B\",\"arsID\":\"\",\"CID\":1000,\"x\":2,\"y\":2,"
                + "\"businfo\":[{\"busClass\":\"11\",\"busNo\":\"150\"},{\"busClass\":\"11\",\"busNo\":\"421\"}]}],"
                + "\"totalCityList\":{\"includeCity\":[{\"CID\":1000}]}}}"), 5);
        ListView stops = list(R.id.layout_busStationSearch);
        // B's row joins its bus numbers with ", "; A's row must not show them, so the text is
        // built per row and not carried over from an earlier one.
        assertNotNull(BusScreens.withText(stops.getAdapter().getView(1, null, stops), "150, 421"));
        assertNull(BusScreens.withText(stops.getAdapter().getView(0, null, stops), "150, 421"));
    }

    @Test
    public void aRecycledRowIsFilledOnce() throws Exception {
        search("1");
        ListView buses = list(R.id.layout_busNoSearch);
        View row = buses.getAdapter().getView(0, null, buses);
        // Handing the row back as the view to recycle returns the same view, and after that second
        // fill it still holds one child, so refilling replaces rather than appends.
        assertEquals(row, buses.getAdapter().getView(0, row, buses));
        assertEquals(1, ((ViewGroup) row).getChildCount());

        ListView stops = list(R.id.layout_busStationSearch);
        View stopRow = stops.getAdapter().getView(0, null, stops);
        stops.getAdapter().getView(0, stopRow, stops);
        // The stop row's bus-number container likewise keeps one child after a refill.
        assertEquals(1, ((ViewGroup) stopRow.findViewById(R.id.bussearchtype_num)).getChildCount());
    }
}
