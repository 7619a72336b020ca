/*
 * Shows only one city's results when a named row of the city dialog is tapped. index points into
 * the picker's cities array, and that name is compared with the region name of each result's city
 * code. Matches are copied into new lists, so the activity's full lists stay whole for the "all"
 * row. The filtered list goes into a new ListView with the shared item listener, which reads from
 * the adapter and so still opens the right entry.
 */
package kr.co.alsadex.transitguidekorea.activity.bus;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.adapter.BusRouteAdapter;
import kr.co.alsadex.transitguidekorea.adapter.BusSearchAdapter;
import kr.co.alsadex.transitguidekorea.model.transit.bus.MarkerInfo;
import kr.co.alsadex.transitguidekorea.menu.RegionNames;
import kr.co.alsadex.transitguidekorea.model.BusHistory;

class CityItemClickListener implements View.OnClickListener {
    final CityPicker picker;
    final int index;
    final Dialog dialog;

    CityItemClickListener(CityPicker cityPicker, int index, Dialog dialog) {
        this.picker = cityPicker;
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // New lists on every click; only the ones for the current mode are filled.
        ArrayList<BusHistory> laneResult = new ArrayList<>();
        ArrayList<MarkerInfo> stationResult = new ArrayList<>();
        ArrayList<List<String>> stationBusClasses = new ArrayList<List<String>>();
        ArrayList<List<String>> stationBusNumbers = new ArrayList<List<String>>();

        picker.activity.cityNameText.setText(picker.cities[index]);
        if (picker.activity.searchMode == 4) {
            for (int j = 0; j < picker.activity.busResults.size(); j++) {
                // getLanguage() holds the city code stored in onResult.
                if (picker.cities[index].equals(RegionNames.getRegionName(picker.activity.context, picker.activity.busResults.get(j).getLanguage()))) {
                    // Copies each matching line with null station fields and mode 2. It keeps the
                    // history id, lane id, lane name and city code that openBusNoInfo and the
                    // filter read.
                    laneResult.add(new BusHistory(picker.activity.busResults.get(j).getBusHistoryID(), null, picker.activity.busResults.get(j).getBusLaneID(), 2, null, picker.activity.busResults.get(j).getBusLaneName(), picker.activity.busResults.get(j).getLanguage()));
                }
            }
            // The tab label shows the filtered count, so 2 matching lines out of 5 read as 2.
            picker.activity.busNoTab.setText(picker.activity.getString(R.string.bus_number_count, laneResult.size()));
        } else if (picker.activity.searchMode == 5) {
            for (int i = 0; i < picker.activity.stationResults.size(); i++) {
                if (picker.cities[index].equals(RegionNames.getRegionName(picker.activity.context, picker.activity.stationResults.get(i).getTarget().getLanguage()))) {
                    stationResult.add(picker.activity.stationResults.get(i));
                    // All three lists are read at the same index i, so the adapter keeps the class
                    // and number rows lined up with their station.
                    stationBusClasses.add(picker.activity.stationBusClasses.get(i));
                    stationBusNumbers.add(picker.activity.stationBusNumbers.get(i));
                }
            }
            picker.activity.busStationTab.setText(picker.activity.getString(R.string.bus_stop_count, stationResult.size()));
        }

        if (picker.activity.searchMode == 4) {
            picker.activity.busNoListLayout.removeAllViews();
            ListView listView = new ListView(picker.activity.context);
            listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            listView.setAdapter(new BusSearchAdapter(picker.activity.context, R.layout.list_bus_search, laneResult, picker.activity.screenWidth, picker.activity.screenHeight));
            listView.setOnItemClickListener(picker.activity.itemClickListener);
            picker.activity.busNoListLayout.addView(listView);
        } else if (picker.activity.searchMode == 5) {
            picker.activity.busStationListLayout.removeAllViews();
            ListView listView = new ListView(picker.activity.context);
            listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // With no matching stations the new list is added without an adapter and shows
            // nothing.
            if (stationResult.size() != 0) {
                listView.setAdapter(new BusRouteAdapter(picker.activity.context, R.layout.list_station_search, stationResult, stationBusClasses, stationBusNumbers, picker.activity.screenWidth, picker.activity.screenHeight));
            }
            listView.setOnItemClickListener(picker.activity.itemClickListener);
            picker.activity.busStationListLayout.addView(listView);
        }
        dialog.dismiss();
    }
}
