/*
 * Shows a list of NamedValue entries as list_branch rows, each showing one entry's name. The first
 * time a row is inflated, its height is fixed from the screen height and a holder is kept in its
 * tag. Later calls with a recycled view only reset the text.
 */
package kr.co.alsadex.transitguidekorea.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.route.model.NamedValue;

public class BranchListAdapter extends BaseAdapter {
    private Context context               = null;
    private List<NamedValue>   branches     = null;

    public BranchListAdapter(Context context, List<NamedValue> branches){
		this.context = context;
		this.branches = branches;
	}

	public int getCount() {
		return branches.size();
    }

	public Object getItem(int position) {
		return branches.get(position);
    }

	public long getItemId(int position) {
		return position;
    }

	/**
	 * Each position is its own view type, so a recycled view only returns to the position it was
	 * built for. The max(1, ...) keeps the count at least one, as ListView requires, when the list
	 * is empty.
	 */
	public int getViewTypeCount(){
		return Math.max(1, branches.size());
    }

	public int getItemViewType(int position){
		return position;
    }

	public View getView(int pos, View convertView, ViewGroup parent) {
		BranchViewHolder viewHolder;
		// The holder and row height are set only when a view is newly inflated; a recycled view
		// keeps both.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_branch, parent, false);

			viewHolder = new BranchViewHolder();
			viewHolder.textView = (TextView) convertView.findViewById(R.id.txt_branchitem);

            // The cast requires the context to be an Activity. The height is scaled against an
            // 1844-pixel reference, for example 1920 * 100 / 1844 = 104 px.
            int h    =    ((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getHeight();
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h*100/1844));

            convertView.setTag(viewHolder);
		}else{
			viewHolder = (BranchViewHolder)convertView.getTag();
		}
		// This runs for both new and recycled views, so it is the only per-position step.
		viewHolder.textView.setText(branches.get(pos).getName());
		return convertView;
	}

	private class BranchViewHolder{
		private TextView textView;
	}
}
