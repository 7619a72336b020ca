/*
 * Restores the current tab's list to every result when the "all" row of the city dialog is tapped.
 * Through the picker it reaches the activity's searchMode and full result lists, then builds a new
 * ListView with the same adapter and item listener that showTab uses. It also resets the city
 * label and the count on the tab, then closes the dialog.
 */
package kr.co.alsadex.transitguidekorea.activity.bus;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.adapter.BusRouteAdapter;
import kr.co.alsadex.transitguidekorea.adapter.BusSearchAdapter;

class CityAllClickListener implements View.OnClickListener {
    final CityPicker picker;
    final Dialog dialog;

    CityAllClickListener(CityPicker cityPicker, Dialog dialog) {
        this.picker = cityPicker;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // searchMode picks the tab; any other value leaves the lists alone but still closes the
        // dialog.
        if (picker.activity.searchMode == 4) {
            picker.activity.cityNameText.setText(R.string.all);
            picker.activity.busNoListLayout.removeAllViews();
            picker.activity.busNoTab.setText(picker.activity.getString(R.string.bus_number_count, picker.activity.busResults.size()));
            ListView listView = new ListView(picker.activity.context);
            listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // The bus adapter is set even when the list is empty, while the station branch below
            // sets one only when there are results.
            listView.setAdapter(new BusSearchAdapter(picker.activity.context, R.layout.list_bus_search, picker.activity.busResults, picker.activity.screenWidth, picker.activity.screenHeight));
            listView.setOnItemClickListener(picker.activity.itemClickListener);
            picker.activity.busNoListLayout.addView(listView);
        } else if (picker.activity.searchMode == 5) {
            picker.activity.cityNameText.setText(R.string.all);
            picker.activity.busStationListLayout.removeAllViews();
            picker.activity.busStationTab.setText(picker.activity.getString(R.string.bus_stop_count, picker.activity.stationResults.size()));
            ListView listView = new ListView(picker.activity.context);
            listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            if (picker.activity.stationResults.size() != 0) {
                listView.setAdapter(new BusRouteAdapter(picker.activity.context, R.layout.list_station_search, picker.activity.stationResults, picker.activity.stationBusClasses, picker.activity.stationBusNumbers, picker.activity.screenWidth, picker.activity.screenHeight));
            }
            listView.setOnItemClickListener(picker.activity.itemClickListener);
            picker.activity.busStationListLayout.addView(listView);
        }
        // Closes the dialog whichever branch ran.
        dialog.dismiss();
    }
}
