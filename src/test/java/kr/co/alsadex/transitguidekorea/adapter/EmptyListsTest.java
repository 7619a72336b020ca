/*
 * Checks that each list adapter accepts empty data lists: every adapter is built with only empty
 * lists, set on a fresh ListView, and must report zero items.
 */
package kr.co.alsadex.transitguidekorea.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.alsadex.transitguidekorea.R;

@RunWith(RobolectricTestRunner.class)
public class EmptyListsTest {

    /** A search or stop with nothing to list still gets its (empty) list. */
    @Test
    public void eachListTakesAnEmptyAdapter() {
        // A plain Activity is enough as the context for building the adapters and the ListViews.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListAdapter[] adapters = {
                new BusRouteAdapter(activity, R.layout.list_station_search, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), 1080, 1844),
                new BusSearchAdapter(activity, R.layout.list_bus_search, new ArrayList<>(), 1080, 1844),
                new BusNoInfoAdapter(activity, new ArrayList<>(), 1080, 1844),
                new RegionListAdapter(activity, R.layout.list_bus_check, new ArrayList<>(), 0),
                new BranchListAdapter(activity, new ArrayList<>())};
        for (ListAdapter adapter : adapters) {
            ListView list = new ListView(activity);
            list.setAdapter(adapter);
            assertEquals(0, list.getCount());
        }
    }
}
