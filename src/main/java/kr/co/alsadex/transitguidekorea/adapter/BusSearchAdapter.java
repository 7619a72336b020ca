/*
 * Builds each bus history row in code rather than from XML, inside a container taken from the
 * inflated layoutId view. Every row is created from scratch on each getView call. getBusLaneName
 * is read as an '@'-separated string: part 0 is the title, part 1 is an integer passed to
 * TransportResources.getBusIcon, and part 2 is an info line whose two '-' halves decide whether it
 * is shown. Sizes use weights and the supplied width and height against reference values of 1080
 * and 1844. getView then calls TypefaceUtils.applyTypeface on the whole row.
 */
package kr.co.alsadex.transitguidekorea.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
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
import kr.co.alsadex.transitguidekorea.menu.RegionNames;
import kr.co.alsadex.transitguidekorea.menu.TransportResources;
import kr.co.alsadex.transitguidekorea.menu.TypefaceUtils;

public class BusSearchAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context					= null;
	private ArrayList<BusHistory> items		= null;
	/**
	 * These are the reference dimensions, supplied by the caller. Pixel sizes are scaled from them
	 * as viewWidth * n / 1080 and viewHeight * n / 1844.
	 */
	private int	viewWidth, viewHeight;
	private int layoutId					= 0;

	public BusSearchAdapter(Context c, int layoutId, ArrayList<BusHistory> list, int w, int h) {
		this.inflater	= (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context	= c;
		this.items		= list;
		this.layoutId	= layoutId;
		this.viewWidth  = w;
		this.viewHeight = h;
	}

	public int getCount() {
		return items.size();
	}

	public BusHistory getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * With one view type per position, ListView hands back a recycled view only to the same
	 * position it was built for.
	 */
	public int getViewTypeCount(){
		return Math.max(1, items.size());
	}

	public int getItemViewType(int position){
		return position;
	}

	/**
	 * The weights nest so that each level adds up to its weight sum. In the row, the gap (40) plus
	 * the left column (1040) make 1080. In the top line, icon 72, spacer 20 and text 948 make
	 * 1040. The left column's sum is 228, but its three lines use only 72 + 36 + 40 = 148, so the
	 * rest stays empty.
	 */
	private View buildRowView( BusHistory item ) {
		LinearLayout result = new LinearLayout(context);
		AbsListView.LayoutParams pm = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		result.setLayoutParams(pm);
		result.setOrientation(LinearLayout.HORIZONTAL);
		result.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout.LayoutParams paramsGap	= new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 40);
		LinearLayout gap = new LinearLayout(context);
		gap.setLayoutParams(paramsGap);

		LinearLayout left = new LinearLayout(context);
		left.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams paramsLeft	= new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT, 1040);
		left.setLayoutParams(paramsLeft);
		left.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		left.setWeightSum(228);

		// 첫째 줄
		LinearLayout topLayout = new LinearLayout(context);
		LinearLayout.LayoutParams paramsTop	= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 72);
		topLayout.setLayoutParams(paramsTop);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		topLayout.setGravity(Gravity.LEFT | Gravity.TOP);
		topLayout.setWeightSum(1040);

		// 아이콘
		LinearLayout iconLayout = new LinearLayout(context);
		// Part 1 of the '@' split must exist and must parse as an int once trimmed, for example
		// "Line@ 3 @a-b" gives 3. Otherwise this throws an ArrayIndexOutOfBoundsException or a
		// NumberFormatException. Both the frame and the image get the same icon.
		iconLayout.setBackgroundResource(TransportResources.getBusIcon(Integer.parseInt(item.getBusLaneName().split("@")[1].trim())));
		LinearLayout.LayoutParams paramsIcon	= new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 72);
		iconLayout.setLayoutParams(paramsIcon);
		ImageView img = new ImageView(context);
		img.setBackgroundResource(TransportResources.getBusIcon(Integer.parseInt(item.getBusLaneName().split("@")[1].trim())));
		LinearLayout.LayoutParams paramsImg	= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		img.setLayoutParams(paramsImg);
		iconLayout.addView(img);

		LinearLayout spacerLayout = new LinearLayout(context);
		LinearLayout.LayoutParams paramsSpacer	= new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 20);
		spacerLayout.setLayoutParams(paramsSpacer);

		LinearLayout txtLayout = new LinearLayout(context);
		LinearLayout.LayoutParams paramsTxtLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 948);
		txtLayout.setLayoutParams(paramsTxtLayout);
		txtLayout.setOrientation(LinearLayout.HORIZONTAL);
		txtLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		txtLayout.setWeightSum(948);

		TextView txtTitle = new TextView(context);
		txtTitle.setIncludeFontPadding(false);
		txtTitle.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17 );
		txtTitle.setText(item.getBusLaneName().split("@")[0]);
		txtTitle.setSingleLine(true);
		txtTitle.setTextColor(context.getResources().getColor(R.color.color_333333));
		txtTitle.setTypeface(null, Typeface.BOLD);
		// This cap is only temporary; it is replaced once the region label has been measured.
		txtTitle.setMaxWidth(viewWidth*812/1080);
		txtTitle.setEllipsize(TextUtils.TruncateAt.END);

		TextView txtDivider= new TextView(context);
		txtDivider.setText(" | ");
		txtDivider.setIncludeFontPadding(false);
		txtDivider.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		txtDivider.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13 );
		txtDivider.setSingleLine(true);
		txtDivider.setTextColor(context.getResources().getColor(R.color.color_777777));

		TextView txtRegion = new TextView(context);
		txtRegion.setIncludeFontPadding(false);
		txtRegion.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		txtRegion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		txtRegion.setSingleLine(true);
		txtRegion.setText(RegionNames.getRegionName(context,item.getLanguage()));
		txtRegion.setTextColor(context.getResources().getColor(R.color.color_333333));

		txtLayout.addView(txtTitle);
		txtLayout.addView(txtDivider);
		txtLayout.addView(txtRegion);

		// Calling measure(0, 0) uses UNSPECIFIED in both directions, which gives the region
		// label's natural width. That width is taken out of 892 reference units. For example, with
		// a measured width of 120 and viewWidth 1080, the title is capped at 1080 * 772 / 1080 =
		// 772.
		txtRegion.measure(0,0);
		int titleWidth= 892-txtRegion.getMeasuredWidth();
		txtTitle.setMaxWidth(viewWidth*titleWidth/1080);

		topLayout.addView(iconLayout);
		topLayout.addView(spacerLayout);
		topLayout.addView(txtLayout);

		// 둘째 행
		LinearLayout midLayout=	new LinearLayout(context);
		LinearLayout.LayoutParams paramsMid = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 36);
		midLayout.setLayoutParams(paramsMid);

		// 셋 째행
		LinearLayout bottomLayout = new LinearLayout(context);
		LinearLayout.LayoutParams paramsBottom	= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 40);
		bottomLayout.setLayoutParams(paramsBottom);

		LinearLayout infoLayout = new LinearLayout(context);
		LinearLayout.LayoutParams paramsinfoLayout = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		infoLayout.setLayoutParams(paramsinfoLayout);
		infoLayout.setGravity(Gravity.TOP);

		TextView txtInfo= new TextView(context);
		txtInfo.setIncludeFontPadding(false);
		txtInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		txtInfo.setGravity(Gravity.TOP);
		// Part 2 must contain a '-', or the [1] index throws. "A@1@05:00-23:00" shows
		// "05:00-23:00". If either half is the literal text "null", as in "A@1@null-23:00", the
		// line is left blank.
		if (!item.getBusLaneName().split("@")[2].split("-")[0].equals("null") && !item.getBusLaneName().split("@")[2].split("-")[1].equals("null")){
			txtInfo.setText(item.getBusLaneName().split("@")[2]);
		}else {
			txtInfo.setText("");
		}
		txtInfo.setTextColor(context.getResources().getColor(R.color.color_777777));
		infoLayout.addView(txtInfo);

		bottomLayout.addView(infoLayout);

		left.addView(topLayout);
		left.addView(midLayout);
		left.addView(bottomLayout);

		result.addView(gap);
		result.addView(left);
		return result;
	}

	/**
	 * The container is resized and refilled on every call, whether the view is new or recycled.
	 */
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(this.layoutId, parent, false);
		}

		LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.bussearchtype_num);
		// The container is scaled to 228 / 1844 of the reference height, for example viewHeight
		// 1844 gives 228 px.
		layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight*228/1844));
		View rowView=  buildRowView(items.get(pos));
		// Without removeAllViews, a recycled container would keep its old row and stack the new
		// one beneath it.
		layout.removeAllViews();
		layout.addView(rowView);

		// This runs after the new row is attached, so the row is part of the view tree passed in.
		TypefaceUtils.applyTypeface(convertView);
		return convertView;
	}
}
