/*
 * Lists past subway searches, one row per SubwayHistory. getView reuses or inflates the row and
 * sets its height to 150/1920 of the given height. It then chooses the row body by station name: a
 * name containing "@" is a transfer pair built by buildArrowRow as icon, name, arrow, icon, name.
 * Any other name gets a single icon and name from buildPlainRow. Both builders use the same frame
 * of side boxes weighted 40, 1000 and 40, and take line icons from lane numbers parsed out of the
 * stationLane string.
 */
package kr.co.alsadex.transitguidekorea.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.model.SubwayHistory;
import kr.co.alsadex.transitguidekorea.route.model.SubwayLineInfo;
import kr.co.alsadex.transitguidekorea.menu.TypefaceUtils;

public class SubwayHistoryAdapter extends ArrayAdapter<SubwayHistory> {
	private Context context;
	/**
	 * Same list object handed to the ArrayAdapter constructor; getItem and getView read rows from
	 * this field.
	 */
	private ArrayList<SubwayHistory> items;
	private int width, height;

	public SubwayHistoryAdapter(Context context, int resource, ArrayList<SubwayHistory> objects,
                                int width, int height) {
        super(context, resource, objects);

		this.context = context;
		this.items = objects;
		this.width = width;
		this.height = height;
	}

	@Override
	public SubwayHistory getItem(int position) {
		return items.get(position);
	}

	/**
	 * Both stationLane and stationName must split on "@" into at least two parts with integer lane
	 * parts, or the indexing or parseInt throws. Part 0 is the left side and part 1 the right.
	 */
	public View buildArrowRow(SubwayHistory item) {
		final String[] stationLanes = item.getStationLane().split("@");
		final String[] names = item.getStationName().split("@");

		LinearLayout fullContainer = new LinearLayout(context);
		fullContainer.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		fullContainer.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout leftHelperView = new LinearLayout(context);
		// With weights 40, 1000 and 40, the content gets 1000/1080 of the row width and a margin
		// stays on each side.
		leftHelperView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 40));
		LinearLayout contentContainer = new LinearLayout(context);
		contentContainer.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
				1000));
		contentContainer.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout rightHelperView = new LinearLayout(context);
		rightHelperView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 40));

		fullContainer.addView(leftHelperView);
		fullContainer.addView(contentContainer);
		fullContainer.addView(rightHelperView);
		contentContainer.setGravity(Gravity.LEFT | Gravity.CENTER);

		// Icons scale 72 against 1080 wide and 1920 high, e.g. 72 by 72 pixels on a 1080 by 1920
		// screen.
		int imgWidth = width * 72 / 1080;
		int imgHeight = height * 72 / 1920;

		RelativeLayout subContainer = new RelativeLayout(context);
		subContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		LinearLayout leftContents = new LinearLayout(context);
		ImageView leftIcon = new ImageView(context);
		TextView leftText = new TextView(context);
		TextView arrowText = new TextView(context);

        leftContents.setOrientation(LinearLayout.HORIZONTAL);
        leftIcon.setLayoutParams(new LinearLayout.LayoutParams(
                imgWidth, imgHeight));
        leftIcon.setImageResource(SubwayLineInfo.getIconResId(Integer.parseInt(stationLanes[0].trim())));
        leftContents.addView(leftIcon);

        RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftLayoutParams.addRule(RelativeLayout.LEFT_OF, arrowText.getId());
		leftContents.setLayoutParams(leftLayoutParams);

		RelativeLayout.LayoutParams arrowLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		arrowLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		arrowText.setLayoutParams(arrowLayoutParams);
		arrowText.setGravity(4);
		arrowText.setText("  →  ");
		arrowText.setTextColor(0xFF333333);
		// Measured with an unspecified size so its natural width is known before layout, for use
		// in the left name's width limit below.
		arrowText.measure(0, 0);

		leftText.setText(" " + names[0]);
		leftText.setTextColor(0xFF333333);
		leftText.setMaxLines(2);
		leftText.setEllipsize(TextUtils.TruncateAt.END);
		// The left name is capped at half the content width minus the icon and half the arrow; for
		// width 1080 that is 1080 * 1000 / 1080 / 2 = 500, minus 72, minus half the arrow width.
		leftText.setMaxWidth(width * 1000 / 1080 / 2 - imgWidth - arrowText.getMeasuredWidth() / 2);
		leftContents.addView(leftText);
		leftText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// The right group holds the arrow, then the second lane icon, then the second name, in
		// that order.
		LinearLayout rightContents = new LinearLayout(context);
		rightContents.setOrientation(LinearLayout.HORIZONTAL);

		RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightLayoutParams.addRule(RelativeLayout.RIGHT_OF, leftText.getId());
		rightContents.setLayoutParams(rightLayoutParams);
		rightContents.addView(arrowText);

		ImageView rightIcon = new ImageView(context);
		rightIcon.setLayoutParams(new ViewGroup.LayoutParams(imgWidth, imgHeight));
		rightIcon.setImageResource(SubwayLineInfo.getIconResId(Integer.parseInt(stationLanes[1].trim())));
		rightContents.addView(rightIcon);


        TextView rightText = new TextView(context);
        rightText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rightText.setText(names[1]);
        rightText.setTextColor(0xFF333333);
        rightText.setMaxLines(2);
        rightText.setEllipsize(TextUtils.TruncateAt.END);
        rightContents.addView(rightText);
        // Both groups go into the weighted content container, left group first.
        contentContainer.addView(leftContents);
        contentContainer.addView(rightContents);

		return fullContainer;
	}

	/**
	 * The whole lane string is parsed as one integer, so it must not contain "@" or anything else
	 * non-numeric beyond spaces trimmed off.
	 */
	public View buildPlainRow(SubwayHistory item) {
		String stationLane = item.getStationLane();
		String stationName = item.getStationName();

		LinearLayout fullContainer = new LinearLayout(context);
		fullContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		fullContainer.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout leftHelperView = new LinearLayout(context);
		leftHelperView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 40));
		LinearLayout contentContainer = new LinearLayout(context);
		contentContainer.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
				1000));
		contentContainer.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout rightHelperView = new LinearLayout(context);
		rightHelperView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 40));

		fullContainer.addView(leftHelperView);
		fullContainer.addView(contentContainer);
		fullContainer.addView(rightHelperView);
		contentContainer.setGravity(Gravity.LEFT | Gravity.CENTER);

		int imgWidth = width * 72 / 1080;
		int imgHeight = height * 72 / 1920;

		ImageView subwayLaneIcon = new ImageView(context);
		subwayLaneIcon.setLayoutParams(new ViewGroup.LayoutParams(imgWidth, imgHeight));
		subwayLaneIcon.setImageResource(SubwayLineInfo.getIconResId(Integer.parseInt(stationLane.trim())));
		contentContainer.addView(subwayLaneIcon);

		TextView tv = new TextView(context);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// A leading space separates the name from the icon.
		tv.setText(" " + stationName);
		tv.setTextColor(0xFF333333);
		contentContainer.addView(tv);

		return fullContainer;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View subwayHistoryContainerView = convertView;
		if (subwayHistoryContainerView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the row's layout params are set explicitly on the
			// container below.
			subwayHistoryContainerView = li.inflate(R.layout.list_subwayhistory, null);
			TypefaceUtils.applyTypeface(subwayHistoryContainerView);
		}

		LinearLayout subwayHistoryContainer = (LinearLayout)subwayHistoryContainerView.findViewById(R.id.subwayhistory_parent);

		// Row height is height * 150 / 1920, e.g. 75 for a height of 960. The body is then cleared
		// because a recycled row still holds the body from its previous bind.
		subwayHistoryContainer.setLayoutParams(new AbsListView.LayoutParams(width, height * 150 / 1920));
		subwayHistoryContainer.removeAllViews();

		SubwayHistory subwayHistory = items.get(position);
		View innerView;
		// entries with a transfer hold two stations separated by "@"
		if (subwayHistory.getStationName().contains("@")) {
			innerView = buildArrowRow(subwayHistory);
		} else {
			innerView = buildPlainRow(subwayHistory);
		}
		subwayHistoryContainer.addView(innerView);

		// Called again on the whole row after the new body views are attached.
		TypefaceUtils.applyTypeface(subwayHistoryContainerView);
		return subwayHistoryContainerView;
	}
}
