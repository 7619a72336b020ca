/*
 * Robolectric tests of the stop screen for City Hall, id 11004, with MapPage as a shadow so the
 * scripts sent to the map are recorded. Setup opens the screen with the extra the bus screens use,
 * goes through the storage dialog and permission grant, loads the map page and waits until the
 * list of lines has an adapter. The tests then check the header, the lines and marker, the history
 * a picked line saves, and how the start and end buttons reach the transit home through the bus
 * home.
 */
package kr.co.alsadex.transitguidekorea.activity.bus;

import static kr.co.alsadex.transitguidekorea.Answers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import io.realm.Realm;
import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.transit.MapPage;
import kr.co.alsadex.transitguidekorea.activity.transit.TransitMainActivity;
import kr.co.alsadex.transitguidekorea.model.BusHistory;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapPage.class)
public class BusStationInfoActivityTest {

    private Realm realm;
    private BusStationInfoActivity activity;
    private ListView lines;

    /** City Hall, opened as the bus screens open a stop, the storage permission allowed, the map page loaded. */
    @Before
    public void setUp() throws Exception {
        realm = BusScreens.freshStart();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusStationInfoActivity.class)
                .putExtra("busStationID", 11004);
        activity = Robolectric.buildActivity(BusStationInfoActivity.class, intent).setup().get();
        BusScreens.allowStorageAndLoadMap(activity);
        lines = activity.findViewById(R.id.listview_busstationinfo);
        // The list gets its adapter only later, so each test waits for it here.
        waitFor(() -> lines.getAdapter() != null);
    }

    @Test
    public void showsTheLinesThroughTheStopAndItsMarker() {
        assertEquals("City Hall", ((TextView) activity.findViewById(R.id.txt_busStationName)).getText().toString());
        assertEquals("02002", ((TextView) activity.findViewById(R.id.txt_arsIDAndCity)).getText().toString());
        assertEquals(3, lines.getAdapter().getCount());
        assertEquals("150@11@Hongik Univ. Station - Dongdaemun", ((BusHistory) lines.getAdapter().getItem(0)).getBusLaneName());
        List<String> js = MapPage.scripts;
        // The marker is the second-to-last script and the centring the last, both at the stop's
        // coordinates (lng 126.9775, lat 37.565), which are also the x and y the start button
        // sends.
        assertEquals("javascript:addMarker({lng: 126.9775, lat: 37.565},iconList.start)", js.get(js.size() - 2));
        assertEquals("javascript:setCenterMap({lng: 126.9775, lat: 37.565},iconList.start)", js.get(js.size() - 1));
    }

    @Test
    public void aLineIsSavedAndOpensItsDetail() {
        BusScreens.clickRow(lines, 1);
        Intent line = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BusNoInfoActivity.class.getName(), line.getComponent().getClassName());
        assertEquals(12002, line.getIntExtra("busID", 0));
        assertEquals("7011", line.getStringExtra("busNo"));
        // A line picked from a stop is keyed by both ids, "11004@12002", with type 0, and its stop
        // name adds the header's second text in parentheses, "City Hall(02002)".
        BusHistory saved = realm.where(BusHistory.class).equalTo("busHistoryID", "11004@12002").findFirst();
        assertEquals(0, saved.getType());
        assertEquals("City Hall(02002)", saved.getBusStationName());
    }

    @Test
    public void theStopGoesToTheTransitHomeAsStartOrEnd() {
        activity.findViewById(R.id.btn_busStart).performClick();
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusMainActivity.class.getName(), start.getComponent().getClassName());
        // The flags are exactly CLEAR_TOP and SINGLE_TOP, so a bus home already on top gets the
        // intent through onNewIntent, which newIntent below exercises.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, start.getFlags());
        assertTrue(start.getBooleanExtra("isTransit", false));
        assertEquals(100, start.getIntExtra("MODE", 0));
        assertEquals("11004", start.getStringExtra("placeID"));
        assertEquals(126.9775, start.getDoubleExtra("x", 0), 0);
        assertEquals(37.565, start.getDoubleExtra("y", 0), 0);
        assertEquals("City Hall(02002)", start.getStringExtra("name"));

        activity.findViewById(R.id.btn_busEnd).performClick();
        Intent end = shadowOf(activity).getNextStartedActivity();
        // The end button sends MODE 101 where start sent 100, with the same placeID.
        assertEquals(101, end.getIntExtra("MODE", 0));
        assertEquals("11004", end.getStringExtra("placeID"));

        // the bus home hands it on to the transit home
        BusMainActivity busHome = Robolectric.buildActivity(BusMainActivity.class).setup().newIntent(end).get();
        Intent home = shadowOf(busHome).getNextStartedActivity();
        assertEquals(TransitMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(101, home.getIntExtra("MODE", 0));
        assertEquals("11004", home.getStringExtra("placeID"));
        assertEquals(37.565, home.getDoubleExtra("y", 0), 0);
        assertEquals("City Hall(02002)", home.getStringExtra("name"));
    }
}
