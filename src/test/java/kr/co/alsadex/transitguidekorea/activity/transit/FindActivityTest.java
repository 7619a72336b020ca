/*
 * Tests the route search screen, FindActivity, and provides helpers that NavigationActivityTest
 * reuses. findIntent builds the extras the Find button sends, search starts the activity and polls
 * until a tab label shows a count in parentheses, and text, list, tapRow and allText read what the
 * screen shows. In-city pairs fill Best, Bus, Subway and Less walk tabs; out-city pairs fill All,
 * Bus, Train and Air tabs; ends close together open WalkActivity instead; an empty answer shows a
 * dialog that closes the screen; swapping the ends stores the pair in Realm and searches again.
 */
package kr.co.alsadex.transitguidekorea.activity.transit;

import static kr.co.alsadex.transitguidekorea.Answers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.realm.Realm;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.menu.AppPreferences;
import kr.co.alsadex.transitguidekorea.model.DatabaseHelper;
import kr.co.alsadex.transitguidekorea.model.VisitedPlace;
import kr.co.alsadex.transitguidekorea.model.transit.bus.BusLine;
import kr.co.alsadex.transitguidekorea.model.transit.bus.RouteOption;
import kr.co.alsadex.transitguidekorea.route.model.RouteItem;
import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class FindActivityTest {

    // Points of the replacement server's data: Seoul (one city) and Busan.
    static final float[] HONGIK = {126.9265f, 37.558f};
    static final float[] DONGDAEMUN = {127.0097f, 37.5714f};
    static final float[] PALACE = {126.977f, 37.5796f};
    /**
     * HAEUNDAE lies in Busan, so a search from PALACE to it takes the out-city tabs.
     */
    static final float[] HAEUNDAE = {129.16f, 35.1595f};

    @Before
    public void setUp() {
        // Started anew before each test; every search below waits on its answers.
        ReplacementServer.start();
        // the splash screen makes the preferences (and so the toast helper's context) first
        new AppPreferences(RuntimeEnvironment.getApplication());
    }

    /** The Intent TransitMainActivity's Find button sends (setupFindButton). */
    static Intent findIntent(String startName, float[] start, String endName, float[] end, boolean cfFlag) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), FindActivity.class);
        it.putExtra("cf_flag", cfFlag);
        // no and adv are passed through unchanged; the banner test later finds them as no=7&adv=0
        // in the banner URL.
        it.putExtra("no", 7);
        it.putExtra("adv", 0);
        // Coordinates go in as float extras; later checks that read them as doubles widen the same
        // floats with (double) so the compare is exact.
        it.putExtra("startx", start[0]);
        it.putExtra("starty", start[1]);
        it.putExtra("endx", end[0]);
        it.putExtra("endy", end[1]);
        // IDs, addresses and names are all derived from the name, so a swap can be checked by
        // joined strings such as 'id-Dongdaemun@id-Hongik'.
        it.putExtra("startPlaceID", "id-" + startName);
        it.putExtra("endPlaceID", "id-" + endName);
        it.putExtra("startAddress", "addr-" + startName);
        it.putExtra("endAddress", "addr-" + endName);
        it.putExtra("startname", startName);
        it.putExtra("endname", endName);
        return it;
    }

    /** Opens the search screen and waits until the route answer has filled the tabs. */
    static FindActivity search(Intent intent, final int tabButton) throws InterruptedException {
        final FindActivity activity = Robolectric.buildActivity(FindActivity.class, intent).setup().get();
        // A tab label only gains '(' once its count is filled, e.g. 'Best (2)', so the test
        // continues only after the route answer has arrived.
        waitFor(() -> text(activity, tabButton).contains("("));
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** Taps a row of a result list and returns the Intent the screen started. */
    static Intent tapRow(FindActivity activity, int listId, int position) {
        ListView list = list(activity, listId);
        // performItemClick needs a row view, so the adapter's own view for that position is built
        // and passed, with the position also used as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Tapping a row starts the next screen for a result, so its intent is read from the
        // for-result queue.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    static String allText(View view) {
        // Each TextView adds its text and a '|' marker, and groups add their children's text in
        // order; a strip of stop, bus number, connector and stop thus reads 'Hongik Univ. Station
        // stop\n |150 |Dongdaemun stop\n |'.
        if (view instanceof TextView) return ((TextView) view).getText().toString() + "|";
        StringBuilder sb = new StringBuilder();
        // Views that are neither add nothing, which is how a connector without text drops out of
        // the joined string.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(allText(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void inCityAnswerFillsTheFourTabsWithCountsAndRows() throws Exception {
        FindActivity activity = search(findIntent("Hongik", HONGIK, "Dongdaemun", DONGDAEMUN, false), R.id.find_recommend_tab_button);

        assertEquals("Hongik", text(activity, R.id.find_start_location));
        // Best and Less walk hold both options, Bus and Subway one each.
        assertEquals("Best (2)", text(activity, R.id.find_recommend_tab_button));
        assertEquals("Bus (1)", text(activity, R.id.find_bus_tab_button));
        assertEquals("Subway (1)", text(activity, R.id.find_subway_tab_button));
        assertEquals("Less walk (2)", text(activity, R.id.find_walk_tab_button));
        // For this pair only the in-city list layout is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.find_incitylistview_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.find_outcitylistview_layout).getVisibility());

        // bus tab row: 150 from Hongik Univ. Station to Dongdaemun, fare 1,500 won, no transfer
        ListView busList = list(activity, R.id.findway_buslistview);
        View row = busList.getAdapter().getView(0, null, busList);
        RouteOption bus = (RouteOption) busList.getAdapter().getItem(0);
        // The time cell holds the minutes and the 'min' label as separate text views, hence the
        // trailing '|min|'.
        assertEquals(bus.getTotalTime() + "|min|", allText(row.findViewById(R.id.findincityway_list_time)));
        assertEquals(bus.getWalkTime() + "min", text(row, R.id.findincityway_walk_text));
        assertEquals("Transfers 0", text(row, R.id.findincityway_transfer_text));
        assertEquals("1,500 won", text(row, R.id.findincityway_fee_text));
        // stop strip: boarding stop, the bus numbers, a connector, the stop to get off
        ViewGroup strip = row.findViewById(R.id.findincityway_list_contents);
        // Four children but only three texts in the next check: the connector between the bus
        // number and the last stop has none.
        assertEquals(4, strip.getChildCount());
        assertEquals("Hongik Univ. Station stop\n |150 |Dongdaemun stop\n |", allText(strip));

        // the subway tab's row: Line 2, fare 1,400 won
        ListView subwayList = list(activity, R.id.findway_subwaylistview);
        View subwayRow = subwayList.getAdapter().getView(0, null, subwayList);
        assertEquals("1,400 won", text(subwayRow, R.id.findincityway_fee_text));
        // The subway strip names only the two stations.
        assertEquals("Hongik Univ.\n |Dongdaemun History & Culture Park\n |",
                allText(subwayRow.findViewById(R.id.findincityway_list_contents)));
    }

    /**
     * Overload for a row view; the other text overload reads from the activity.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsSwitchTheirListsAndHighlight() throws Exception {
        FindActivity activity = search(findIntent("Hongik", HONGIK, "Dongdaemun", DONGDAEMUN, false), R.id.find_recommend_tab_button);

        // Choosing Subway shows its layout, hides Best's, and gives the chosen label a colour
        // different from the unchosen ones.
        activity.findViewById(R.id.find_subway_tab_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.find_subway_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.find_recommend_layout).getVisibility());
        assertEquals(0xff04367b, ((Button) activity.findViewById(R.id.find_subway_tab_button)).getCurrentTextColor());
        assertEquals(0xff999999, ((Button) activity.findViewById(R.id.find_recommend_tab_button)).getCurrentTextColor());

        // out-city tabs highlight their text the same way
        activity.findViewById(R.id.find_air_tab_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.find_air_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.find_express_layout).getVisibility());
        assertEquals(0xff04367b, ((Button) activity.findViewById(R.id.find_air_tab_button)).getCurrentTextColor());
        assertEquals(0xff999999, ((Button) activity.findViewById(R.id.find_express_tab_button)).getCurrentTextColor());
    }

    @Test
    public void outCityAnswerFillsExpressBusTrainAndAirTabs() throws Exception {
        // Waits on the All tab label, since an out-city answer fills only the out-city tabs.
        FindActivity activity = search(findIntent("Palace", PALACE, "Haeundae", HAEUNDAE, false), R.id.find_express_tab_button);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.find_outcitylistview_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.find_incitylistview_layout).getVisibility());
        // The All count is the sum of the others: 2 bus + 2 train + 1 air = 5.
        assertEquals("All (5)", text(activity, R.id.find_express_tab_button));
        assertEquals("Bus (2)", text(activity, R.id.find_outbus_tab_button));
        assertEquals("Train (2)", text(activity, R.id.find_train_tab_button));
        assertEquals("Air (1)", text(activity, R.id.find_air_tab_button));

        // "All" lists every option, fastest first
        ListView all = list(activity, R.id.findway_expresslistview);
        // Checks each neighbouring pair, so any adjacent inversion fails while equal times pass.
        for (int i = 1; i < all.getAdapter().getCount(); i++) {
            assertTrue(((BusLine) all.getAdapter().getItem(i - 1)).getTotalTime() <= ((BusLine) all.getAdapter().getItem(i)).getTotalTime());
        }
        ListView trains = list(activity, R.id.findway_trainlistview);
        View row = trains.getAdapter().getView(0, null, trains);
        BusLine ktx = (BusLine) trains.getAdapter().getItem(0);
        // The time cell of a train row ends with the text 'Intercity'.
        assertTrue(allText(row.findViewById(R.id.findincityway_list_time)).endsWith("Intercity|"));
        // The fare is formatted with grouping, so a fare of 12345 would read '12,345 won'.
        assertEquals(String.format("%,d won", ktx.getFare()), text(row, R.id.findincityway_fee_text));
        assertEquals("Seoul Station\n |Busan Station\n |", allText(row.findViewById(R.id.findincityway_list_contents)));
        // an air option shows no fare
        ListView air = list(activity, R.id.findway_airlistview);
        assertEquals("No fare info", text(air.getAdapter().getView(0, null, air), R.id.findincityway_fee_text));
    }

    @Test
    public void answerWithoutResultShowsTheDialogWhoseButtonClosesTheScreen() throws Exception {
        // two Seoul points 880 m apart with no line near both
        FindActivity activity = search(findIntent("A", new float[]{126.95f, 37.60f}, "B", new float[]{126.96f, 37.60f}, false),
                R.id.find_recommend_tab_button);

        // A zero count still contains '(', so search returns; the Best list's empty marker is then
        // shown.
        assertEquals("Best (0)", text(activity, R.id.find_recommend_tab_button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.findway_recommend_null).getVisibility());
        // The latest dialog is the no-result one; its finish button ends the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_dialogfinish).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void endsWithin500mOpenTheWalkScreenInstead() {
        // Built without search(): with ends this close no tabs are filled, so there is no count to
        // wait for.
        FindActivity activity = Robolectric.buildActivity(FindActivity.class,
                findIntent("A", new float[]{126.977f, 37.5796f}, "B", new float[]{126.979f, 37.5796f}, false)).setup().get();

        // 0.002 degrees of longitude at latitude 37.58 is about 176 m, within 500 m, so setup
        // alone has already started the walk screen.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WalkActivity.class.getName(), next.intent.getComponent().getClassName());
        // The walk screen is started with request code 2 and gets the end's extras as sent.
        assertEquals(2, next.requestCode);
        assertEquals(126.979f, next.intent.getFloatExtra("endx", 0), 0);
        assertEquals("B", next.intent.getStringExtra("endname"));
        // No search is made, so the Best list never gets an adapter.
        assertNull(list(activity, R.id.findway_recommendlistview).getAdapter());
    }

    @Test
    public void swapExchangesTheEndsSavesThePairAndSearchesAgain() throws Exception {
        FindActivity activity = search(findIntent("Hongik", HONGIK, "Dongdaemun", DONGDAEMUN, false), R.id.find_recommend_tab_button);
        // Kept to prove the swap installs a new adapter instead of refilling this one.
        Object firstAdapter = list(activity, R.id.findway_recommendlistview).getAdapter();

        activity.findViewById(R.id.find_locationchange_button).performClick();

        assertEquals("Dongdaemun", text(activity, R.id.find_start_location));
        assertEquals("Hongik", text(activity, R.id.find_end_location));
        // The pair is saved as one VisitedPlace whose fields join the new start and end with '@':
        // IDs, names, addresses, x values in phone and y values in category.
        Realm realm = new DatabaseHelper(activity).getRealm();
        VisitedPlace saved = realm.where(VisitedPlace.class).equalTo("placeID", "id-Dongdaemun@id-Hongik").findFirst();
        assertEquals("Dongdaemun@Hongik", saved.getName());
        assertEquals("addr-Dongdaemun@addr-Hongik", saved.getAddress());
        // Coordinates are stored as doubles widened from the floats, so the expected text uses the
        // same casts; a float's own text would have fewer digits.
        assertEquals((double) DONGDAEMUN[0] + "@" + (double) HONGIK[0], saved.getPhone());
        assertEquals((double) DONGDAEMUN[1] + "@" + (double) HONGIK[1], saved.getCategory());

        // a new search fills new lists
        final ListView recommend = list(activity, R.id.findway_recommendlistview);
        // Reference comparison: equal contents in the old adapter would not pass.
        assertTrue(recommend.getAdapter() != firstAdapter);
        // The new search answers later, so the test polls until the Best list again holds two
        // options.
        waitFor(() -> recommend.getAdapter().getCount() == 2);
    }

    @Test
    public void walkTabRowOpensItsOwnRouteInTheDetailScreen() throws Exception {
        FindActivity activity = search(findIntent("Hongik", HONGIK, "Dongdaemun", DONGDAEMUN, false), R.id.find_recommend_tab_button);

        // the walk tab puts the bus route (shortest walk) first, whatever the server order
        RouteOption first = (RouteOption) list(activity, R.id.findway_walklistview).getAdapter().getItem(0);
        // Transit type 2 is the bus option, and the transittype extra below carries the same
        // value.
        assertEquals(2, first.getTransitType());
        Intent intent = tapRow(activity, R.id.findway_walklistview, 0);

        assertEquals(NavigationActivity.class.getName(), intent.getComponent().getClassName());
        // The default true makes a missing outcityflag extra fail the check.
        assertEquals(false, intent.getBooleanExtra("outcityflag", true));
        ArrayList<RouteItem> legs = intent.getParcelableArrayListExtra("result");
        // The middle of the three legs is the ride, of type 2.
        assertEquals(3, legs.size());
        assertEquals(2, legs.get(1).getType());
        // NavigationActivityTest finds this same map object, prefixed with '0:0@', in the bus
        // polyline request.
        assertEquals("12001:1:0:5", intent.getStringExtra("resultmapobject"));
        assertEquals(1500, intent.getIntExtra("fee", 0));
        // The default -1 makes an absent transfer count fail instead of reading as 0.
        assertEquals(0, intent.getIntExtra("transfer", -1));
        assertEquals(first.getWalkTime(), intent.getIntExtra("walk", -1));
        assertEquals(2, intent.getIntExtra("transittype", 0));
        // Start x arrives as a double, so the float is widened for an exact compare.
        assertEquals((double) HONGIK[0], intent.getDoubleExtra("startx", 0), 0);
    }
}
