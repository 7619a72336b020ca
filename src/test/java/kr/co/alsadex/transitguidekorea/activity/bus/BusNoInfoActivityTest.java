/*
 * Tests the bus line detail screen with MapPage installed as a Robolectric shadow; the tests read
 * the scripts it collects in MapPage.scripts. open builds the screen with a line id and number,
 * lets BusScreens allow storage and load the map, and then waits until the stop list has an
 * adapter. The tests cover the header and stop list, the map calls, an interval given as a run
 * count, saving and opening a stop, and a single map request when storage was already granted.
 * They also cover row recycling and closing the screen when storage is refused.
 */
package kr.co.alsadex.transitguidekorea.activity.bus;

import static kr.co.alsadex.transitguidekorea.Answers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.Realm;
import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.transit.MapPage;
import kr.co.alsadex.transitguidekorea.model.BusHistory;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapPage.class)
public class BusNoInfoActivityTest {

    private Realm realm;
    private BusNoInfoActivity activity;
    private ListView stops;

    @Before
    public void setUp() {
        realm = BusScreens.freshStart();
    }

    /** Opened as the bus lists open it, the storage permission allowed, the map page loaded. */
    private void open(int busID, String busNo) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusNoInfoActivity.class)
                .putExtra("busID", busID).putExtra("busNo", busNo);
        activity = Robolectric.buildActivity(BusNoInfoActivity.class, intent).setup().get();
        BusScreens.allowStorageAndLoadMap(activity);
        stops = activity.findViewById(R.id.listview_busnoinfo);
        waitFor(() -> stops.getAdapter() != null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheLineHeaderAndStopsAndHandsTheLineToTheMap() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusNoInfoActivity.class)
                .putExtra("busID", 12001).putExtra("busNo", "150");
        activity = Robolectric.buildActivity(BusNoInfoActivity.class, intent).setup().get();
        BusScreens.allowStorageAndLoadMap(activity);
        stops = activity.findViewById(R.id.listview_busnoinfo);
        waitFor(() -> stops.getAdapter() != null);

        assertEquals("150", text(R.id.txt_busNo));
        assertEquals("Hongik Univ. Station", text(R.id.txt_startPoint));
        assertEquals("Dongdaemun", text(R.id.txt_endPoint));
        // The start time carries a leading space and a trailing tilde; the end time has neither.
        assertEquals(" 04:00~", text(R.id.txt_startTime));
        assertEquals("22:40", text(R.id.txt_endTime));
        // This interval shows 8 followed directly by the minutes string with no space, unlike the
        // run-count form below.
        assertEquals("8" + activity.getString(R.string.minutes), text(R.id.txt_interval));
        assertEquals(6, stops.getAdapter().getCount());
        assertEquals("Sinchon Station(13002)", ((BusHistory) stops.getAdapter().getItem(1)).getBusStationName());
        List<String> js = MapPage.scripts;
        // The polyline request is the multilang server string followed by the query, with line id
        // 12001 inside mapObject.
        String line = activity.getString(R.string.transit_server_multilang) + "?output=json&mapObject=0:0@12001:1:-1:-1";
        // startsWith lets the call carry further arguments after the URL.
        assertTrue(js.stream().anyMatch(call -> call.startsWith("javascript:setBusPolyline('" + line)));
        // the line turns at its sixth stop (stationDirection 2)
        assertEquals(Arrays.asList("javascript:addMarker({lng: 127.01, lat: 37.571},iconList.transfer)",
                "javascript:addMarker({lng: 126.924, lat: 37.5575},iconList.start)",
                "javascript:addMarker({lng: 127.01, lat: 37.571},iconList.end)"), js.subList(js.size() - 3, js.size()));
    }

    @Test
    public void anIntervalGivenAsRunsShowsTheRunCount() throws Exception {
        open(12002, "7011");
        assertEquals("60 " + activity.getString(R.string.times), text(R.id.txt_interval));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.parent_interval_title).getVisibility());
    }

    @Test
    public void aStopIsSavedAndOpensItsDetail() throws Exception {
        open(12001, "150");
        // Row 2 is the stop 11003. Clicking it saves a type 0 entry with id 11003@12001 and line
        // name "150@11@Hongik Univ. Station-Dongdaemun", then starts the stop screen for a result.
        BusScreens.clickRow(stops, 2);
        Intent stop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BusStationInfoActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals(11003, stop.getIntExtra("busStationID", 0));
        BusHistory saved = realm.where(BusHistory.class).equalTo("busHistoryID", "11003@12001").findFirst();
        assertEquals(0, saved.getType());
        assertEquals("150@11@Hongik Univ. Station-Dongdaemun", saved.getBusLaneName());
    }

    @Test
    public void withStorageAllowedBeforehandTheLineIsAskedForOnce() throws Exception {
        // With the permissions granted before the screen is built, the map page is loaded directly
        // from the first child of the map parent layout.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusNoInfoActivity.class)
                .putExtra("busID", 12001).putExtra("busNo", "150");
        activity = Robolectric.buildActivity(BusNoInfoActivity.class, intent).setup().get();
        MapPage.load((WebView) ((ViewGroup) activity.findViewById(R.id.layout_tpmap_parent)).getChildAt(0));
        stops = activity.findViewById(R.id.listview_busnoinfo);
        waitFor(() -> stops.getAdapter() != null);
        // The extra 500 ms and idle give any repeated request time to reach the map before the
        // start markers are counted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MapPage.scripts.stream().filter(js -> js.endsWith("iconList.start)")).count());

        // a recycled row gets its icon and line once
        View row = stops.getAdapter().getView(0, null, stops);
        // Passing the row back in as convertView must not add a second line view.
        stops.getAdapter().getView(0, row, stops);
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.layout_busline)).getChildCount());
    }

    @Test
    public void refusingStorageClosesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusNoInfoActivity.class)
                .putExtra("busID", 12001).putExtra("busNo", "150");
        activity = Robolectric.buildActivity(BusNoInfoActivity.class, intent).setup().get();
        // After OK on the explanation dialog, both storage permissions are reported denied under
        // request code 100.
        BusScreens.tapStorageDialogOk();
        activity.onRequestPermissionsResult(100, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
