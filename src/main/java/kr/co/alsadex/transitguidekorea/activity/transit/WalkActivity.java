/*
 * Shows a walking route between two points passed in the launching Intent, drawn by a map page
 * loaded into a WebView from the app's assets. onCreate sets the layout, then setupMap builds the
 * WebView and wires the back button, then setupMainMenu binds the menu using the context that
 * setupMap stored. When the page has loaded, a callback starts the map with the current locale's
 * language, and showLocations fills the name labels and sends markers, a walk-path request and
 * bounds to the page as JavaScript calls. Going back closes the screen with a result Bundle
 * flagged isFinish.
 */
package kr.co.alsadex.transitguidekorea.activity.transit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.alsadex.transitguidekorea.KTGApp;
import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.BaseActivity;
import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;
import kr.co.alsadex.transitguidekorea.menu.MainMenuController;
import kr.co.alsadex.transitguidekorea.web.PageFinishDelayClient;
import kr.co.alsadex.transitguidekorea.web.WalkJsBridge;

public class WalkActivity extends BaseActivity {
	
	private WebView mapView;
	
	private FrameLayout mapLayout;
	
	private Button backButton;
	
	/**
	 * Set by setupMap and read by setupMainMenu, so setupMap must run first.
	 */
	private Context activityContext;
	
	public WalkActivity(){
		super();
		boolean analyticsEnabled = KTGApp.instance.analyticsEnabled;
	}
	
	public void setupMap() {
		activityContext = this;
		mapLayout = (FrameLayout) findViewById(R.id.map_fl);
		// Clearing the container first means a second call to setupMap replaces the old WebView
		// instead of stacking another one on top of it.
		mapLayout.removeAllViews();
		mapView = new WebView(this);
		mapView.getSettings().setJavaScriptEnabled(true);
		// Exposes a WalkJsBridge bound to this activity to page scripts under the global name
		// "Android".
		mapView.addJavascriptInterface(new WalkJsBridge(this), "Android");	
		mapView.getSettings().setAllowFileAccess(true);
		mapView.getSettings().setAllowContentAccess(true);
		mapView.getSettings().setAllowFileAccessFromFileURLs(true);
		mapView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mapView.loadUrl("file:///android_asset/index.html");
		mapLayout.addView(mapView, lp);
		// Every map call is held in this Runnable handed to PageFinishDelayClient, so initMap.view
		// is issued before the markers and path that showLocations adds.
		mapView.setWebViewClient(new PageFinishDelayClient(this, new Runnable() {
			@Override
			public void run() {
				// The language code, such as "ko" or "en", is spliced into a single-quoted
				// JavaScript string argument.
				mapView.loadUrl("javascript:initMap.view('" + LocaleUtils.getLocale().getLanguage() + "')");
				showLocations();
			}
		}));
		
		backButton = (Button) findViewById(R.id.walk_back_bt);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The on-screen button reuses onBackPressed, so both ways out return the same
				// result to the caller.
				onBackPressed();
			}
		});
		
	}
	
	public void setupMainMenu() {
		MainMenuController c = new MainMenuController();
		// activityContext holds this same activity, so the cast succeeds once setupMap has run;
		// before that the field is still null.
		c.bind((Activity) activityContext, 0);
	}
	
	public void showLocations() {
		final TextView startLocation = (TextView) findViewById(R.id.walk_start_location);
		final TextView endLocation = (TextView) findViewById(R.id.walk_end_location);
		final String startName = this.getIntent().getStringExtra("startname");
		final String endName = this.getIntent().getStringExtra("endname");
		startLocation.setText(startName);
		endLocation.setText(endName);
		// Selecting the labels is what lets a marquee-ellipsized TextView scroll long place names,
		// if the layout uses that mode.
		startLocation.setSelected(true);
		endLocation.setSelected(true);
		
		// Missing coordinate extras default to 0, so the markers and path would then be placed at
		// 0,0.
		float startx = this.getIntent().getFloatExtra("startx", 0);
		float starty = this.getIntent().getFloatExtra("starty", 0);
		float endx = this.getIntent().getFloatExtra("endx", 0);
		float endy = this.getIntent().getFloatExtra("endy", 0);
		
		// addMarker takes x as longitude and y as latitude, while getWalkPath and fitBounds below
		// take latitude first; for startx 127.0 and starty 37.5 this sends addMarker({lng: 127.0,
		// lat: 37.5}, ...) but getWalkPath(37.5,127.0, ...).
		mapView.loadUrl("javascript:addMarker({lng: " + startx + ", lat: "+ starty + "},iconList.start)");
		mapView.loadUrl("javascript:addMarker({lng: " + endx + ", lat: "+ endy+ "},iconList.end)");
		mapView.loadUrl("javascript:getWalkPath("+ starty + "," + startx + "," + endy + "," + endx + ",true,true)");
		mapView.loadUrl("javascript:fitBounds("+ starty + "," + startx + "," + endy + "," + endx +")");
	}
	
	/**
	 * Only the number in each label is drawn bold in dark gray. For time 12, the text is "12"
	 * followed by the minutes string, and both spans cover indices 0 to 2. For distance the format
	 * resource decides where the number lands, so indexOf finds it: if the formatted text were
	 * "about 350 m", the spans would cover 6 to 9. indexOf takes the first match, so the span
	 * lands on the first place those digits appear in the formatted text.
	 */
	public void showTimeAndDistance(int time, int distance){
		TextView timetv = (TextView) findViewById(R.id.walk_time_text);
		TextView distancetv = (TextView) findViewById(R.id.walk_distance_text);
		
		String stringTime = Integer.toString(time);
		String timeStr = stringTime + this.getString(R.string.minutes);
		
		Spannable timeSp = new SpannableStringBuilder(timeStr);
		timeSp.setSpan(new ForegroundColorSpan(0xFF333333), 0, stringTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		timeSp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, stringTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		timetv.setText(timeSp, TextView.BufferType.SPANNABLE);
		
		String stringDistance = Integer.toString(distance);
		String distanceStr = this.getString(R.string.distance,stringDistance);
		
		int startNumberInStr = distanceStr.indexOf(stringDistance);
		int endNumberInStr = startNumberInStr + stringDistance.length();
		
		Spannable distanceSp = new SpannableStringBuilder(distanceStr);
		distanceSp.setSpan(new ForegroundColorSpan(0xFF333333), startNumberInStr, endNumberInStr, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		distanceSp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startNumberInStr, endNumberInStr, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		distancetv.setText(distanceSp, TextView.BufferType.SPANNABLE);
		
		
	}
	
	@Override
	public void onBackPressed() {
		// The result carries isFinish true and MODE 0 under RESULT_OK; finish comes after
		// setResult so that this result is the one delivered as the screen closes.
		Bundle b = new Bundle();
        Intent intent = new Intent();
        b.putBoolean("isFinish", true);
        b.putInt("MODE", 0);
        intent.putExtras(b);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
	
	/**
	 * Order matters: the layout must be set before setupMap looks up views, and setupMap must run
	 * before setupMainMenu reads activityContext.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_walk);
		setupMap();
		setupMainMenu();
	}


}
