package kr.co.alsadex.transitguidekorea.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.bus.BusMainActivity;
import kr.co.alsadex.transitguidekorea.model.transit.bus.MarkerInfo;
import kr.co.alsadex.transitguidekorea.model.BusHistory;
import kr.co.alsadex.transitguidekorea.menu.RegionNames;
import kr.co.alsadex.transitguidekorea.menu.TransportResources;
import kr.co.alsadex.transitguidekorea.menu.TypefaceUtils;

/**
 * Shows bus search results built in code. Each row is a MarkerInfo plus optional per-item lists of
 * type codes and labels. Sizes are design px on a 1080 x 1844 grid, scaled to the width and height
 * given here.
 */
public class BusRouteAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private int height;
    private int width;
    private int layoutId;
    private ArrayList<MarkerInfo> items;
    private Context context;
    private ArrayList<List<String>> typeCodes = new ArrayList<List<String>>();
    private ArrayList<List<String>> labels = new ArrayList<List<String>>();
    private LinearLayout rowContainer;

    public BusRouteAdapter(Context context, int layoutID, ArrayList<MarkerInfo> itemData, ArrayList<List<String>> typeCodes, ArrayList<List<String>> labels, int width, int height) {
        super();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.items = itemData;
        this.typeCodes = typeCodes;
        this.labels = labels;
        this.layoutId = layoutID;
        this.width = width;
        this.height = height;
    }

    /**
     * Builds one result row: the title with its region name, one icon-and-label line per type
     * code, and the start and arrive buttons. A null typeCodes gives no type rows, and then labels
     * is never read.
     */
    private View buildItemView(final MarkerInfo item, List<String> typeCodes, List<String> labels) {
        int count = typeCodes != null ? typeCodes.size() : 0;
        final BusHistory history = item.getTarget();

        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        row.setOrientation(LinearLayout.HORIZONTAL);

        // The horizontal weights 40 + 1000 + 40 mirror the 1080 px design width, with side
        // margins.
        LinearLayout leftpadding = new LinearLayout(context);
        leftpadding.setLayoutParams(new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 40));

        LinearLayout rightpadding = new LinearLayout(context);
        rightpadding.setLayoutParams(new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 40));

        LinearLayout contentsPanel = new LinearLayout(context);
        contentsPanel.setLayoutParams(new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1000));
        contentsPanel.setOrientation(LinearLayout.VERTICAL);

        // The vertical weights follow design px: 50 gap, 44 title, 36 gap, 84 per type row, 16
        // gap, 92 buttons and 40 gap.
        LinearLayout topGap = new LinearLayout(context);
        topGap.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 50));

        LinearLayout titlePanel = new LinearLayout(context);
        titlePanel.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 44));
        titlePanel.setOrientation(LinearLayout.HORIZONTAL);
        titlePanel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        TextView title = new TextView(context);
        title.setIncludeFontPadding(false);
        title.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        title.setText(history.getBusStationName());
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        title.setSingleLine(true);
        title.setEllipsize(TruncateAt.END);
        title.setTextColor(context.getResources().getColor(R.color.color_333333));
        // Caps the title at 900 of 1080 design px, e.g. 600 px on a 720 px wide screen, leaving
        // room for the separator and the region name.
        title.setMaxWidth((900 * this.width / 1080));
        title.setTypeface(null, Typeface.BOLD);

        TextView separator = new TextView(context);
        separator.setIncludeFontPadding(false);
        separator.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        separator.setText(" | ");
        separator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        separator.setSingleLine(true);
        separator.setTextColor(context.getResources().getColor(R.color.color_777777));

        TextView regionText = new TextView(context);
        regionText.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        regionText.setIncludeFontPadding(false);
        regionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        regionText.setSingleLine(true);
        regionText.setText(RegionNames.getRegionName(context, history.getRegionCode()));
        regionText.setTextColor(context.getResources().getColor(R.color.color_333333));

        titlePanel.addView(title);
        titlePanel.addView(separator);
        titlePanel.addView(regionText);

        LinearLayout titleGap = new LinearLayout(context);
        titleGap.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 36));

        LinearLayout typePanel = new LinearLayout(context);
        typePanel.setOrientation(LinearLayout.VERTICAL);
        typePanel.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 84 * count));
        // The weight sum is 84 per row, so each row's 72 plus its 12 px gap fill the panel
        // exactly. With count 0 both are 0 and the panel gets no height.
        typePanel.setWeightSum(84.0f * count);
        for (int i = 0; i < count; i++) {
            LinearLayout typeRow = new LinearLayout(context);
            typeRow.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 72));
            // 972 = 92 for the icon column (72 icon + 20 gap) + 880 for the label.
            typeRow.setWeightSum(972);
            typeRow.setGravity(Gravity.CENTER_VERTICAL);
            typeRow.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout iconPanel = new LinearLayout(context);
            iconPanel.setLayoutParams(new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 92));
            iconPanel.setOrientation(LinearLayout.HORIZONTAL);
            ImageView iconImg = new ImageView(context);
            iconImg.setLayoutParams(new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 72));
            // A code that does not parse as an integer is logged and the icon is left unset; the
            // row is still built.
            try {
                iconImg.setBackgroundResource(TransportResources.getBusIcon(Integer.parseInt(typeCodes.get(i).trim())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            LinearLayout iconGap = new LinearLayout(context);
            iconGap.setLayoutParams(new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 20));
            iconPanel.addView(iconImg);
            iconPanel.addView(iconGap);
            TextView textLine = new TextView(context);
            textLine.setLayoutParams(new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 880));
            textLine.setIncludeFontPadding(false);
            textLine.setEllipsize(TruncateAt.END);
            textLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            textLine.setSingleLine(true);
            // This is the same parse as for the icon; on failure the label keeps its default text
            // color.
            try {
                textLine.setTextColor(TransportResources.getRouteColor(Integer.parseInt(typeCodes.get(i).trim())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            textLine.setText(labels.get(i));

            typeRow.addView(iconPanel);
            typeRow.addView(textLine);

            LinearLayout rowGap = new LinearLayout(context);
            rowGap.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 12));

            typePanel.addView(typeRow);
            typePanel.addView(rowGap);
        }

        LinearLayout buttonsGap = new LinearLayout(context);
        buttonsGap.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 16));

        LinearLayout buttonList = new LinearLayout(context);
        buttonList.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 92));
        buttonList.setOrientation(LinearLayout.HORIZONTAL);
        buttonList.setGravity(Gravity.CENTER_HORIZONTAL);
        // The weights cover only 364 + 18 + 364 = 746 of 1080. The buttons keep fixed shares of
        // the width, and the centre gravity splits the rest as side margins.
        buttonList.setWeightSum(1080);

        Button startButton = new Button(context);
        startButton.setBackgroundResource(R.drawable.btn_bus_start);
        startButton.setLayoutParams(new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 364));
        // A focusable button inside a list row stops the ListView from getting clicks on the row
        // itself.
        startButton.setFocusable(false);

        // The start button sends MODE 100. The arrive button below differs only in sending MODE
        // 101.
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                Intent goIntent = new Intent(context, BusMainActivity.class);
                mBundle.putBoolean("isTransit", true);
                mBundle.putInt("MODE", 100);
                mBundle.putString("placeID", item.getPlaceId());
                mBundle.putString("address", item.getAddress());
                mBundle.putDouble("x", item.getX());
                mBundle.putDouble("y", item.getY());
                mBundle.putString("name", item.getTarget().getBusStationName());
                goIntent.putExtras(mBundle);
                // If BusMainActivity is already in the task, the activities above it are cleared
                // and the existing instance gets this intent in onNewIntent instead of a new one
                // being created. The cast below requires the adapter's context to be an Activity.
                goIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ((Activity) context).startActivity(goIntent);
            }

        });

        Button arriveButton = new Button(context);
        LinearLayout buttonGap = new LinearLayout(context);
        buttonGap.setLayoutParams(new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 18));
        arriveButton.setBackgroundResource(R.drawable.btn_bus_arrive);
        arriveButton.setLayoutParams(new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 364));
        arriveButton.setFocusable(false);

        arriveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                Intent goIntent = new Intent(context, BusMainActivity.class);
                mBundle.putBoolean("isTransit", true);
                mBundle.putInt("MODE", 101);
                mBundle.putString("placeID", item.getPlaceId());
                mBundle.putString("address", item.getAddress());
                mBundle.putDouble("x", item.getX());
                mBundle.putDouble("y", item.getY());
                mBundle.putString("name", item.getTarget().getBusStationName());
                goIntent.putExtras(mBundle);
                goIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ((Activity) context).startActivity(goIntent);
            }

        });

        buttonList.addView(startButton);
        buttonList.addView(buttonGap);
        buttonList.addView(arriveButton);

        LinearLayout bottomGap = new LinearLayout(context);
        bottomGap.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 40));

        contentsPanel.addView(topGap);
        contentsPanel.addView(titlePanel);
        contentsPanel.addView(titleGap);
        contentsPanel.addView(typePanel);
        contentsPanel.addView(buttonsGap);
        contentsPanel.addView(buttonList);
        contentsPanel.addView(bottomGap);

        row.addView(leftpadding);
        row.addView(contentsPanel);
        row.addView(rightpadding);
        return row;
    }

    /**
     * Every position is its own view type, so ListView only hands back a recycled view that was
     * built for the same position.
     */
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Must agree with getItemViewType: one type per item, so every position stays below this
     * count, and at least one, as a list refuses fewer.
     */
    public int getViewTypeCount() {
        return Math.max(1, items.size());
    }

    @Override
    public MarkerInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View output = convertView;
        if (output == null) {
            output = inflater.inflate(layoutId, parent, false);
        }
        // 1844px 기준 높이를 실제 화면 높이에 맞춰 환산
        int totalHeight = 280;
        rowContainer = (LinearLayout) output.findViewById(R.id.bussearchtype_num);
        // typeCodes is either empty or indexed like items. Each type row adds 84 design px to the
        // 280 base. Example: two rows on a 1920 px tall screen give (280 + 168) * 1920 / 1844 =
        // 466 px.
        if (!this.typeCodes.isEmpty())
            totalHeight += (84 * typeCodes.get(position).size());
        totalHeight = (totalHeight * this.height) / 1844;
        rowContainer.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, totalHeight));
        // An empty typeCodes or labels list passes null. When typeCodes is not empty, labels needs
        // an entry for this position with at least as many strings as its codes.
        rowContainer.removeAllViews();
        rowContainer.addView(buildItemView(items.get(position), this.typeCodes.isEmpty() ? null : this.typeCodes.get(position), this.labels.isEmpty() ? null : this.labels.get(position)));

        TypefaceUtils.applyTypeface(output);
        return (output);
    }

}
