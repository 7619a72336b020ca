/*
 * Tests the bus main screen after a fresh start: the airport-bus list for each region, the region
 * picker dialog, row and search navigation, the saved transportation mode, and the banner bridge.
 * setUp waits with waitFor until the list has an adapter, because the rows arrive asynchronously.
 * busNo reads a row's line number as the text before the first '@' of its lane name.
 */
package kr.co.alsadex.transitguidekorea.activity.bus;

import static kr.co.alsadex.transitguidekorea.Answers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.recommendations.RecommendationItemInfoActivity;
import kr.co.alsadex.transitguidekorea.model.BusHistory;

@RunWith(RobolectricTestRunner.class)
public class BusMainActivityTest {

    private ActivityController<BusMainActivity> controller;
    private BusMainActivity activity;
    private ListView lines;

    @Before
    public void setUp() throws Exception {
        BusScreens.freshStart();
        controller = Robolectric.buildActivity(BusMainActivity.class).setup();
        activity = controller.get();
        lines = activity.findViewById(R.id.listview_airportbus);
        waitFor(() -> lines.getAdapter() != null);
    }

    private String busNo(int position) {
        // Example: the lane name "150@11@A-B" splits to "150".
        return ((BusHistory) lines.getAdapter().getItem(position)).getBusLaneName().split("@")[0];
    }

    @Test
    public void airportLinesAreGroupedByRegionAndThePickerChangesTheList() {
        Button region = activity.findViewById(R.id.btn_airportbus_region);
        // regions in code order: Seoul 1000, Daegu 4000, Busan 7000; Seoul's airport lines first
        assertEquals("Seoul▼", region.getText().toString());
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("6015", busNo(0));
        assertEquals("6021", busNo(1));

        // Picker row 2 is Busan, in the code order given above, and the dialog closes after the
        // pick.
        region.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        BusScreens.clickRow(BusScreens.find(dialog.getWindow().getDecorView(), ListView.class), 2);

        assertEquals("Busan▼", region.getText().toString());
        assertEquals(1, lines.getAdapter().getCount());
        assertEquals("307", busNo(0));
        assertTrue(!dialog.isShowing());

        // a line sent without its local id is listed all the same
        region.performClick();
        // Row 1 is Daegu; its 401 line has no lane id, so the no-information string stands where
        // the id would be.
        BusScreens.clickRow(BusScreens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), 1);
        assertEquals("401", busNo(0));
        assertEquals(activity.getString(R.string.no_information), ((BusHistory) lines.getAdapter().getItem(0)).getBusLaneID());
    }

    @Test
    public void lineOpensItsDetailAndSearchOpensTheHistory() {
        // Row 1 is the 6021 line; its detail intent carries busID 12005.
        BusScreens.clickRow(lines, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusNoInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(12005, detail.getIntExtra("busID", 0));
        assertEquals("6021", detail.getStringExtra("busNo"));

        activity.findViewById(R.id.btn_bus_search).performClick();
        assertEquals(BusHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void busModeIsRememberedForTheNextStart() {
        // Destroying the screen stores mode 2, the value the launcher maps to the bus screen.
        controller.pause().stop().destroy();
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("pref_ktg", Context.MODE_PRIVATE)
                .getInt("pref_last_using_transportation", 0));
    }

    @Test
    public void bannerOpensTheRecommendedPlace() {
        // The bridge registered under the name android is called directly, the way the page's
        // script would call it.
        WebView banner = activity.findViewById(R.id.wv_recommendation);
        ((BusMainActivity.BannerJsBridge) shadowOf(banner).getJavascriptInterface("android")).bannerDetail(7, 1, 126.97, 37.55);
        // Running the main looper lets work posted by the bridge start the activity before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent place = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendationItemInfoActivity.class.getName(), place.getComponent().getClassName());
        // from_act is 5 here, while no and adv are the bridge's first two arguments, 7 and 1.
        assertEquals(5, place.getIntExtra("from_act", 0));
        assertEquals(7, place.getIntExtra("no", 0));
        assertEquals(1, place.getIntExtra("adv", 0));
    }
}
