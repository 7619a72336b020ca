/*
 * Tests the bus history screen against entries saved into a freshly reset Realm through
 * BusHistory.saveHistory. setUp saves five entries with use counts 4, 3, 2, 1 and 1, then builds
 * the activity. The tests check the rank list and the remaining list for order, clicks, deletion,
 * dialog ownership and banner link handling. The history id joins a stop id and a line id with
 * '@', using -1 for the side that is absent.
 */
package kr.co.alsadex.transitguidekorea.activity.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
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
import kr.co.alsadex.transitguidekorea.model.BusHistory;

@RunWith(RobolectricTestRunner.class)
public class BusHistoryActivityTest {

    private Realm realm;
    private BusHistoryActivity activity;
    private LinearLayout rank;
    private LinearLayout rest;

    /** Saves an entry as the bus screens do, used the given number of times. */
    private void use(String id, int type, String stationName, String laneName, int city, int times) throws InterruptedException {
        // Saves one entry per pass with a 5 ms pause in between, so repeated saves of the same id
        // are spread out in time.
        for (int i = 0; i < times; i++) {
            BusHistory.saveHistory(realm, id, "", "", type, stationName, laneName, city);
            Thread.sleep(5);
        }
    }

    @Before
    public void setUp() throws Exception {
        realm = BusScreens.freshStart();
        // Here type 2 entries are saved with no stop name, type 1 entries with no line name, and
        // type 0 entries with both; only the 401 line uses city 4000.
        use("-1@12001", 2, null, "150@11@Hongik Univ. Station-Dongdaemun", 1000, 4);
        use("11004@-1", 1, "City Hall(02002)", null, 1000, 3);
        use("11004@12002", 0, "City Hall(02002)", "7011@12@Gyeongbokgung Palace-Myeong-dong", 1000, 2);
        use("-1@42002", 2, null, "401@5@Banwoldang-Daegu Airport", 4000, 1);
        use("11010@-1", 1, "Incheon Airport Terminal 1", null, 1000, 1);
        activity = Robolectric.buildActivity(BusHistoryActivity.class).setup().get();
        rank = activity.findViewById(R.id.busmain_historyranklist_parent);
        rest = activity.findViewById(R.id.busmain_historylist_parent);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void topThreeByUseThenTheRestNewestFirst() {
        // Worked order: counts 4, 3 and 2 fill the three rank rows (150, the City Hall stop, then
        // 7011 at City Hall). The two single-use entries go to the other list, with the Incheon
        // stop, saved later, ahead of the 401 line.
        assertEquals(3, rank.getChildCount());
        assertEquals("150", text(rank.getChildAt(0), R.id.txt_busNoHistory_No));
        assertEquals("Hongik Univ. Station-Dongdaemun", text(rank.getChildAt(0), R.id.txt_busNoHistory_StationPath));
        assertEquals("City Hall(02002)", text(rank.getChildAt(1), R.id.txt_busStationHistory_RealTimeStationName));
        assertEquals("  7011", text(rank.getChildAt(2), R.id.txt_busAllHistory_RealTimeBusNo));

        assertEquals(2, rest.getChildCount());
        assertEquals("Incheon Airport Terminal 1", text(rest.getChildAt(0), R.id.txt_busStationHistory_StationName));
        assertEquals("401", text(rest.getChildAt(1), R.id.txt_busNoHistory_No));
        assertEquals("Daegu", text(rest.getChildAt(1), R.id.txt_busNoHistory_City));
    }

    @Test
    public void aRowIsUsedAgainAndOpensItsLineOrStop() {
        // Row 1 of the remaining list is the 401 line. Clicking it opens the line screen with
        // 42002, the line part of its id, and raises its count from 1 to 2.
        rest.getChildAt(1).performClick();
        Intent line = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusNoInfoActivity.class.getName(), line.getComponent().getClassName());
        assertEquals(42002, line.getIntExtra("busID", 0));
        assertEquals("401", line.getStringExtra("busNo"));
        assertEquals(2, realm.where(BusHistory.class).equalTo("busHistoryID", "-1@42002").findFirst().getCount());

        // Rank row 2 holds both a stop and a line; clicking it opens the stop screen with 11004
        // and raises its count from 2 to 3.
        rank.getChildAt(2).performClick();
        Intent stop = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusStationInfoActivity.class.getName(), stop.getComponent().getClassName());
        assertEquals(11004, stop.getIntExtra("busStationID", 0));
        assertEquals(3, realm.where(BusHistory.class).equalTo("busHistoryID", "11004@12002").findFirst().getCount());
    }

    @Test
    public void deleteOneThenDeleteAll() {
        // Deleting the Incheon row through its long-click dialog leaves only the 401 row.
        rest.getChildAt(0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_historyDelect).performClick();
        assertEquals(1, rest.getChildCount());
        assertEquals("401", text(rest.getChildAt(0), R.id.txt_busNoHistory_No));

        // Delete-all from any row's dialog empties both lists and the Realm, after which the rank
        // list shows the no-recent-search text.
        rank.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_historyAllDelect).performClick();
        assertEquals(0, rest.getChildCount());
        assertNotNull(BusScreens.withText(rank, activity.getString(R.string.no_recent_search)));
        assertEquals(0, realm.where(BusHistory.class).findAll().size());
    }

    @Test
    public void aSecondScreenOpenedAndClosedLeavesTheFirstOneItsOwnDeleteDialog() {
        // A second instance runs through its whole lifecycle first. The dialog opened afterwards
        // must still belong to the first activity, and its delete must still act on the first
        // activity's list.
        Robolectric.buildActivity(BusHistoryActivity.class).setup().pause().stop().destroy();
        rest.getChildAt(0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        dialog.findViewById(R.id.btn_historyDelect).performClick();
        assertEquals(1, rest.getChildCount());
    }

    @Test
    public void aBannerLinkNoAppOnTheDeviceOpensIsLeftAlone() {
        // With activity checking on, an intent that no installed activity handles cannot be
        // started; true from shouldOverrideUrlLoading means the banner WebView does not load the
        // link itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView banner = activity.findViewById(R.id.wv_recommendation);
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "mailto:info@example.com"));
    }

    @Test
    public void searchButtonOpensTheSearchScreen() {
        // The search screen is started for a result, so it is read from the for-result queue.
        activity.findViewById(R.id.ib_busSearch).performClick();
        assertEquals(BusSearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
