/*
 * Fills each row of a bus stop list from BusHistory entries, scaling every size from the width and
 * height given to the constructor against 1080 and 1844. getView inflates or reuses the row view.
 * It then splits the stop name into a name and a bracketed part, and reads a lane type from the
 * lane name. Finally it calls getLineLayout for a column holding the route icon and, on every row
 * but the last, a connecting line in the route color.
 */
package kr.co.alsadex.transitguidekorea.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.model.BusHistory;
import kr.co.alsadex.transitguidekorea.route.model.BusType;
import kr.co.alsadex.transitguidekorea.menu.LineView;
import kr.co.alsadex.transitguidekorea.menu.TransportResources;
import kr.co.alsadex.transitguidekorea.menu.TypefaceUtils;

public class BusNoInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<BusHistory> items = null;
	private int layoutId;

	private int width, height;

	public BusNoInfoAdapter(Context context,  ArrayList<BusHistory> items,
			int width, int height) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.items = items;
		this.layoutId = R.layout.list_busnoinfo;

		this.width = width;
		this.height = height;
	} 

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public BusHistory getItem(int position) {
		return items.get(position);
	}

	/**
	 * Each position is its own view type, so the list only hands back a recycled view that was
	 * built for that same position.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Math.max keeps the count at 1 or more, since an empty list would otherwise report zero
		// view types.
		return Math.max(1, items.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = inflater.inflate(layoutId, parent, false);
			TypefaceUtils.applyTypeface(convertView);
		}

		LinearLayout paddingTop = (LinearLayout) convertView
				.findViewById(R.id.layout_buslocationTopPadding);

		LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.busnoinfo_layout);
		LinearLayout busLayout = (LinearLayout) convertView
				.findViewById(R.id.layout_busline);
		TextView stationName = (TextView) convertView
				.findViewById(R.id.txt_busStationName);
		TextView arsID = (TextView) convertView
				.findViewById(R.id.txt_busStationArsID);
		
		LinearLayout divisionLine = (LinearLayout) convertView.findViewById(R.id.layout_divisionline);

		// Default row height is height * 218 / 1844 in integer math, e.g. 109 for a height of 922;
		// the first row replaces it below.
		layout.setLayoutParams(new AbsListView.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				height * 218 / 1844)); 


		// The shown name is the text before the first "(", and the second field gets everything
		// from the last "(" onward, so "Main St(12345)" gives "Main St" and "(12345)".
		if (items.get(position).getBusStationName().contains("(")) {
 
			String sName = items.get(position).getBusStationName()
					.substring(0, items.get(position).getBusStationName().indexOf("("));
			String sID = items.get(position).getBusStationName()
					.substring(items.get(position).getBusStationName().lastIndexOf("("));
 
			stationName.setText(sName);
			arsID.setText(sID);
		} else {
 
			stationName.setText(items.get(position).getBusStationName());
		}

		// The first row is 264 units tall instead of 218, and the extra 46 go to the top padding
		// view; for a height of 922 that is 132 and 23 pixels.
		if (position == 0) {
			layout.setLayoutParams(new AbsListView.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					height * 264 / 1844));

			paddingTop.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					height * 46 / 1844));
		} 
 
		// The lane name must hold an "@" with an integer after it: "A@3" yields type 3, while a
		// missing part throws ArrayIndexOutOfBoundsException and a non-numeric one throws
		// NumberFormatException.
		String[] lane = items.get(position).getBusLaneName().split("@");
		int laneType = Integer.parseInt(lane[1].trim());


		int iconResource = BusType.getIconResource(laneType);
		int routeColor = TransportResources.getRouteColor(laneType);

		// Cleared first because a recycled row still holds the column added on its previous bind.
		busLayout.removeAllViews();
		busLayout.addView(getLineLayout(position,iconResource,routeColor));
		TypefaceUtils.applyTypeface(convertView);
		
		return convertView;

	}
 
	/**
	 * Builds a vertical column with a box 44/1080 of the width holding the route icon, followed by
	 * a line box for the connector.
	 */
	private LinearLayout getLineLayout(int position, int iconResource,int routeColor) {
		LinearLayout subContainer = new LinearLayout(context);
		subContainer.setOrientation(LinearLayout.VERTICAL);
		subContainer.setBackgroundColor(Color.parseColor("#ffffff"));
		subContainer.setLayoutParams(new LinearLayout.LayoutParams( 
				
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		LinearLayout left = new LinearLayout(context);
		left.setLayoutParams(new LinearLayout.LayoutParams(width * 44 / 1080,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		ImageView busIcon = new ImageView(context);
		busIcon.setLayoutParams(new AbsListView.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		busIcon.setBackgroundResource(iconResource);
		busIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		left.addView(busIcon);

		LinearLayout line = new LinearLayout(context);

		// Zero height plus a weight of height * 174 / 1844 lets the line box take the remaining
		// vertical space in the column.
		line.setLayoutParams(new LinearLayout.LayoutParams(width * 44 / 1080, 0, height * 174 / 1844));
		// the last station gets no connecting line below it
		if (position + 1 != items.size()) {
			LineView lv = new LineView(context);
			lv.setLayoutParams(new AbsListView.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			lv.setColor(routeColor);
			line.addView(lv);
		}else{
			line.removeAllViews();
		}
		subContainer.addView(left);
		subContainer.addView(line);

		return subContainer;
	}

}
