/*
 * Lists region ids as rows whose labels come from RegionNames.getRegionName. The row at the
 * position given by selected is marked with a check image. The first time a row is inflated, its
 * height is fixed from the display height and a holder with the name and check views is kept in
 * its tag. Later calls only reset the label and the check state.
 */
package kr.co.alsadex.transitguidekorea.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.menu.RegionNames;

public class RegionListAdapter extends BaseAdapter {
    private Context               context    = null;
    private int                   layoutId   = 0;
    private ArrayList<Integer>    regionIds  = null;
    /**
     * This is a list position compared with pos, not a region id.
     */
    private int                   selected   = 0;

    public RegionListAdapter(Context context, int layoutId, ArrayList<Integer> regionIds, int selected) {
        this.context = context;
        this.layoutId= layoutId;
        this.regionIds= regionIds;
        this.selected= selected;
    }

	public int getCount() {
		return regionIds.size();
	}

	public Object getItem(int position) {
		return regionIds.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each position has its own view type, so a recycled view only returns to the position it was
	 * built for. Because of that, the check image set on the selected row stays on that row. The
	 * minimum of one keeps ListView valid when the list is empty.
	 */
	public int getViewTypeCount(){
		return Math.max(1, regionIds.size());
	}

	public int getItemViewType(int position){
		return position;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		RegionViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, parent, false);
			// The cast requires the context to be an Activity. Row height is 125 / 1844 of the
			// screen, for example 1280 * 125 / 1844 = 86 px.
			int h    =    ((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getHeight();
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h*125/1844));

			viewHolder = new RegionViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.txt_select_list);
			viewHolder.checkView= (ImageView)convertView.findViewById(R.id.img_select_list);

			convertView.setTag(viewHolder);
		}else{
			viewHolder = (RegionViewHolder)convertView.getTag();
		}

		// The stored Integer is unboxed, so a null entry would throw here.
		Integer id = regionIds.get(pos);
		viewHolder.nameView.setText(RegionNames.getRegionName(context, id.intValue()));

        // Only the row at position selected gets the check image. Every other row gets a
        // transparent background.
        if (pos == selected){
            viewHolder.checkView.setImageResource(R.drawable.subway_region_check);
        }else{
            viewHolder.checkView.setBackgroundColor(Color.TRANSPARENT);
        }
		return convertView;
	}

	private class RegionViewHolder {
		private TextView nameView;
		private ImageView checkView;
    }
}
