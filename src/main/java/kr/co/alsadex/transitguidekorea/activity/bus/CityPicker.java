/*
 * Opens a dialog listing the city names given at construction when the city button is clicked. Row
 * 0 goes to CityAllClickListener and each later row to a CityItemClickListener with its index.
 * Both listeners reach the activity through the activity field and close the dialog passed to
 * them. The whole view tree is rebuilt in code on every click.
 */
package kr.co.alsadex.transitguidekorea.activity.bus;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.alsadex.transitguidekorea.R;

class CityPicker implements View.OnClickListener {
    final BusSearchActivity activity;
    /**
     * Entry 0 is the "all" label; setCityFilter creates a picker only for a non-null, non-empty
     * array.
     */
    final String[] cities;

    CityPicker(BusSearchActivity busSearchActivity, String[] cityNames) {
        this.activity = busSearchActivity;
        this.cities = cityNames;
    }

    @Override
    public void onClick(View view) {
        LinearLayout cityLayout = new LinearLayout(this.activity.context);
        final Dialog cityPickerDialog = new Dialog(this.activity.context);
        LinearLayout cityPickWrapper = new LinearLayout(this.activity.context);
        cityPickWrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cityPickWrapper.setGravity(Gravity.CENTER);
        // Half the screen width.
        cityLayout.setLayoutParams(new AbsListView.LayoutParams(this.activity.getWindowManager().getDefaultDisplay().getWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        cityLayout.setBackgroundResource(R.drawable.boxline);
        cityLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        cityLayout.setOrientation(LinearLayout.VERTICAL);
        cityLayout.setAnimation(null);
        int height = ((Activity) activity.context).getWindow().getWindowManager().getDefaultDisplay().getHeight();

        TextView[] cityArray = new TextView[(this.cities.length + 1)];
        for (int i = 0; i < this.cities.length + 1; i++) {
            cityArray[i] = new TextView(activity.context);
            // Row height scales from a 1844-pixel design: a 1844-pixel-high display gives 125 px
            // rows and a 922-pixel display gives 922 * 125 / 1844 = 62.
            cityArray[i].setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (height * 125) / 1844));
            cityArray[i].setTextSize(15.0f);
            cityArray[i].setTextColor(activity.getResources().getColor(R.color.dialog_font));
            cityArray[i].setGravity(Gravity.CENTER);
        }
        // Row 0 gets a white background and no divider above it.
        cityArray[0].setText(this.cities[0]);
        cityArray[0].setBackgroundColor(Color.WHITE);
        cityArray[0].setIncludeFontPadding(false);
        cityArray[0].setOnClickListener(new CityAllClickListener(this, cityPickerDialog));
        cityLayout.addView(cityArray[0]);
        // Starts at 1 because row 0 is already added; each later city gets a 1-pixel grey divider
        // above it.
        for (int i = 1; i < this.cities.length; i++) {
            cityArray[i].setText(this.cities[i]);
            cityArray[i].setOnClickListener(new CityItemClickListener(this, i, cityPickerDialog));
            LinearLayout cityDivider = new LinearLayout(this.activity.context);
            cityDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            cityDivider.setBackgroundColor(Color.parseColor("#aeaeae"));

            cityLayout.addView(cityDivider);
            cityLayout.addView(cityArray[i]);
        }
        cityPickWrapper.addView(cityLayout);
        // It must be requested before setContentView.
        cityPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cityPickerDialog.setCanceledOnTouchOutside(true);
        // A transparent window background lets only the inner layout's boxline drawable show.
        cityPickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cityPickerDialog.setContentView(cityPickWrapper);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = cityPickerDialog.getWindow();
        // Copies the current attributes so that only the width and height change.
        params.copyFrom(window.getAttributes());
        // The window fills the screen. The wrapper, with CENTER gravity, centres the box, and a
        // touch outside it cancels the dialog.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        cityPickerDialog.show();
    }
}
