/*
 * Shows one BusLine per row in a route result list: total travel time, fare, and a small diagram
 * of short name, colored line and long name. getView clears and rebuilds the time views and the
 * diagram on every bind because rows are recycled. It then sets the outer row height to the sum of
 * the pieces it added. getSubLayout and getLineLayout build the diagram rows, with widths scaled
 * from the given width against 1080 and heights from the given height against 1844.
 */
package kr.co.alsadex.transitguidekorea.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.model.transit.bus.BusLine;
import kr.co.alsadex.transitguidekorea.menu.GeoUtils;
import kr.co.alsadex.transitguidekorea.menu.LineView;
import kr.co.alsadex.transitguidekorea.menu.TypefaceUtils;

public class FindInCityWayAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<BusLine> items = null;
	private int layoutId;
	private int width, height;


	public FindInCityWayAdapter(Context context, int layoutID, ArrayList<BusLine> items, int width, int height) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.items = items;
		this.layoutId = layoutID;
		this.width = width;
		this.height = height;

	}
	
	/**
	 * Builds a strip 44/1844 of the height made of three boxes 60, 74 and 946 of 1080 wide, with
	 * matching weights. Only the middle box holds a LineView in lineColor, so the line sits in the
	 * same 74-unit column as the icon from getSubLayout.
	 */
	private LinearLayout getLineLayout(int lineColor){
		LinearLayout subContainer = new LinearLayout(context);
		subContainer.setOrientation(LinearLayout.HORIZONTAL);
		subContainer.setLayoutParams(new LinearLayout.LayoutParams(width,  
				height * 44 / 1844));
	    //추가할 View의 weightSUM만큼 적용시켜 View의 길이를 조절합니다.
		LinearLayout left = new LinearLayout(context);
		left.setLayoutParams(new LinearLayout.LayoutParams(width * 60 / 1080,
				height * 44 / 1844, 60));
	

		LinearLayout line = new LinearLayout(context);

		line.setLayoutParams(new LinearLayout.LayoutParams(width * 74 / 1080, height * 44 / 1844, 74));

		LineView lv = new LineView(context);
		lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		lv.setColor(lineColor);
		line.addView(lv);
		
		LinearLayout right = new LinearLayout(context);
		right.setLayoutParams(new LinearLayout.LayoutParams(width * 946 / 1080,
				height * 44 / 1844, 946));
		
		subContainer.addView(left);
		subContainer.addView(line);
		subContainer.addView(right);
		
		return subContainer;
		
	}
	/**
	 * Builds one row 74/1844 of the height: a 60-unit margin, a 74-unit box with the type icon, a
	 * 24-unit gap and a 922-unit box with the name. The widths add up to 1080, like the strip from
	 * getLineLayout.
	 */
	private LinearLayout getSubLayout(String name, int iconResource){
		LinearLayout subContainer = new LinearLayout(context);
		subContainer.setOrientation(LinearLayout.HORIZONTAL);
		subContainer.setLayoutParams(new LinearLayout.LayoutParams(width,  
				height * 74 / 1844));
	    //추가할 View의 weightSUM만큼 적용시켜 View의 길이를 조절합니다.
		LinearLayout left = new LinearLayout(context);
		left.setLayoutParams(new LinearLayout.LayoutParams(width * 60 / 1080,
				height * 74 / 1844, 60));
		
		LinearLayout dot = new LinearLayout(context);
		dot.setLayoutParams(new LinearLayout.LayoutParams(width * 74 / 1080, height * 74 / 1844, 74));
		
		ImageView typeIcon = new ImageView(context);
		typeIcon.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        typeIcon.setBackgroundResource(iconResource);
		dot.addView(typeIcon);
		
		LinearLayout blank = new LinearLayout(context);
		blank.setLayoutParams(new LinearLayout.LayoutParams(width * 24 / 1080, height * 74 / 1844, 24));
		subContainer.addView(left);
		subContainer.addView(dot);
		subContainer.addView(blank);
		
		LinearLayout right = new LinearLayout(context);
		right.setLayoutParams(new LinearLayout.LayoutParams(width * 922 / 1080,
				height * 74 / 1844, 936));
		
		TextView nameText = new TextView(context);
		// One line only, cut with an ellipsis at the end when the name is too long.
		nameText.setMaxLines(1);
		nameText.setEllipsize(TextUtils.TruncateAt.END);
		nameText.setText(name);
		nameText.setTextSize(18);
		nameText.setTextColor(0xFF777777);
		nameText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		nameText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT));
		nameText.append("\n ");
		right.addView(nameText);
		
		
		
		subContainer.addView(right);
		
		return subContainer;
		
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public BusLine getItem(int position) {
		return items.get(position);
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
		// Fixed part of the row height before the diagram rows are counted, e.g. 246 for a height
		// of 1844.
		int baseHeight = height * 246 / 1844;
		LinearLayout parentLayout = (LinearLayout)convertView.findViewById(R.id.findincityway_list_layout);
		LinearLayout timeLayout = (LinearLayout)convertView.findViewById(R.id.findincityway_list_time);
		TextView feeText = (TextView)convertView.findViewById(R.id.findincityway_fee_text);
		ImageView walkIcon = (ImageView)convertView.findViewById(R.id.findincityway_walk_icon);
		// The walk icon is hidden on every row.
		walkIcon.setVisibility(View.INVISIBLE);
	
		// Cleared because a recycled row still holds the time views from its previous bind.
		timeLayout.removeAllViews();

		// getTotalTime() is a duration in minutes. Values above 59 are shown as hours plus
		// minutes, so 135 becomes 2 and 15. Smaller values are shown as minutes only.
		int totalTime = items.get(position).getTotalTime();


		if (totalTime > 59)
		{
			// Integer division gives whole hours, and the minutes are the remainder, e.g. 135
			// gives hour 2 and min 135 - 120 = 15.
			int hour = totalTime / 60;
			int min = totalTime - hour * 60;
			String hourStr = Integer.toString(hour);
			String minStr = Integer.toString(min);

			TextView tvHourUnit = new TextView(context);
			TextView tvHourValue = new TextView(context);
			TextView tvMinUnit = new TextView(context);
			TextView tvMinValue = new TextView(context);
			tvHourUnit.setText(R.string.hour);
			tvHourUnit.setTextColor(Color.parseColor("#333333"));
			tvHourUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
			tvHourUnit.setGravity(Gravity.LEFT|Gravity.TOP);
			tvMinUnit.setText(R.string.minutes);
			tvMinUnit.setTextColor(Color.parseColor("#333333"));
			tvMinUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
			tvMinUnit.setGravity(Gravity.LEFT|Gravity.TOP);

			tvHourValue.setText(hourStr);
			tvHourValue.setTextColor(Color.parseColor("#3698e1"));
			tvHourValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			tvHourValue.setTypeface(null, Typeface.BOLD);
			tvHourValue.setGravity(Gravity.LEFT|Gravity.TOP);
			tvMinValue.setText(minStr);
			tvMinValue.setTextColor(Color.parseColor("#3698e1"));
			tvMinValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			tvMinValue.setTypeface(null, Typeface.BOLD);
			tvMinValue.setGravity(Gravity.LEFT|Gravity.TOP);

			// Added as value then unit, so the line reads hour number, hour text, minute number,
			// minute text.
			timeLayout.addView(tvHourValue);
			timeLayout.addView(tvHourUnit);
			timeLayout.addView(tvMinValue);
			timeLayout.addView(tvMinUnit);
		}
		else{
			// Here totalTime is at most 59, so for 0 to 59 the subtraction leaves it unchanged,
			// e.g. 45 stays 45.
			totalTime=totalTime-(totalTime/60)*60;
			String minStr = Integer.toString(totalTime);

			TextView tvMinValue = new TextView(context);
			TextView tvMinUnit = new TextView(context);
			tvMinUnit.setText(R.string.minutes);
			tvMinUnit.setTextColor(Color.parseColor("#333333"));
			tvMinUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
			tvMinUnit.setGravity(Gravity.LEFT|Gravity.TOP);
			tvMinValue.setText(minStr);
			tvMinValue.setTextColor(Color.parseColor("#3698e1"));
			tvMinValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			tvMinValue.setTypeface(null, Typeface.BOLD);
			tvMinValue.setGravity(Gravity.LEFT|Gravity.TOP);

			timeLayout.addView(tvMinValue);
			timeLayout.addView(tvMinUnit);

		}
		// The inter-city label follows the time in both branches.
		TextView tvInterCityUnit = new TextView(context);
		tvInterCityUnit.setText(R.string.inter_city);
		tvInterCityUnit.setTextColor(Color.parseColor("#2d71c2"));
		tvInterCityUnit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		tvInterCityUnit.setGravity(Gravity.LEFT|Gravity.TOP);
		timeLayout.addView(tvInterCityUnit);

		// A fare of -1, or a line of type 7, shows the no-fare text instead.
		int fare = items.get(position).getFare();
		if (fare==-1 || items.get(position).getType()==7){
			feeText.setText(R.string.no_fare);
		}else{
			// The amount is formatted first and then placed into the fee string resource.
			String pay = GeoUtils.formatNumber(items.get(position).getFare());
			String fullText;
			fullText = context.getString(R.string.fee, pay);

			SpannableStringBuilder sb = new SpannableStringBuilder ( fullText ) ;
			int headerColor = 0xFF3698E1;
			ForegroundColorSpan headerColorSpan = new ForegroundColorSpan ( headerColor ) ;
		    // The color and bold spans cover characters 0 to pay.length(), so they mark the amount
		    // only when the fee string starts with it.
		    sb.setSpan ( headerColorSpan , 0 , pay.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ) ;
		    
		    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD) ;
		    sb.setSpan ( boldSpan , 0 , pay.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ) ;
		    // The text is emptied before the append so that text from a recycled row does not stay
		    // in front of the new fee.
		    feeText.setText("");
		    feeText.append(sb);
		}
		ViewGroup.LayoutParams params = parentLayout.getLayoutParams(); 
		// params.height and contentHeight both start at the base plus one 74-unit row;
		// params.height is replaced once the full total is known.
		int contentHeight = params.height = baseHeight + height * 74 / 1844;
		
		LinearLayout subLayout = (LinearLayout)convertView.findViewById(R.id.findincityway_list_contents);
		// Cleared for the same reason as the time area, since recycled rows keep their old
		// diagram.
		subLayout.removeAllViews();

		//추가할 View의 weightSUM만큼 적용시켜 View의 길이를 조절합니다.
		View rowView ;
		
		
		// Type 2 lines get no short-name row.
		if(items.get(position).getType()!=2){
			rowView = getSubLayout(items.get(position).getShortName(), items.get(position).getTypeIcon());
			subLayout.addView(rowView);
		}
		// Counted even when the short-name row is skipped, so every row totals 246 + 74 + 74 + 44
		// + 74 = 512 units, e.g. 512 pixels for a height of 1844.
		contentHeight += height * 74 / 1844;

			// The connecting strip takes its color from the line's background color.
			rowView = getLineLayout(items.get(position).getBackgroundColor());
			subLayout.addView(rowView);
		contentHeight += height * 44 / 1844;

		// The long-name row reuses the same type icon as the short-name row.
		rowView = getSubLayout(items.get(position).getLongName(), items.get(position).getTypeIcon());
		subLayout.addView(rowView);
		contentHeight += height * 74 / 1844;


            // Fixed width, zero height and a weight of 192, so the diagram's height comes from the
            // weighted share of the parent layout.
            subLayout.setLayoutParams(new LinearLayout.LayoutParams(width,  0, 192));

            // Applied last so the outer row height includes every piece added above.
            params.height = contentHeight;
            parentLayout.setLayoutParams(params);
		
		TypefaceUtils.applyTypeface(convertView);
		
		return convertView;
		
	}
}
