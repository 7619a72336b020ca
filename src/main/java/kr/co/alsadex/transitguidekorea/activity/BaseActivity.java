/*
 * Reports each activity's start and stop to Google Analytics and, once a layout is set, sends a
 * screen-view hit named after the running subclass and then loads the saved locale. Subclasses
 * also get a helper that gives a view the theme's selectable background.
 */
package kr.co.alsadex.transitguidekorea.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import kr.co.alsadex.transitguidekorea.KTGApp;
import kr.co.alsadex.transitguidekorea.KTGApp.TrackerName;
import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;

public class BaseActivity extends Activity {

	/**
	 * Null until setContentView(int) runs, since only that overload assigns it.
	 */
	protected Tracker tracker;

	@Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

	@Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		
		tracker = ((KTGApp) getApplication()).getTracker(TrackerName.APP_TRACKER);

        // getClass() is the runtime subclass, so a subclass named FooActivity reports the screen
        // name FooActivity.
        tracker.setScreenName(getClass().getSimpleName());
		tracker.send(new HitBuilders.ScreenViewBuilder()
				.build());


		LocaleUtils.loadSavedLocale(this);
	}

	@SuppressLint("NewApi")
	public void setRipple(View mView) {
		// Below Lollipop the view keeps whatever background it already had.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			TypedValue typedValue = new TypedValue();
			// Passing true resolves references, so resourceId names the drawable itself.
			getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

			mView.setBackgroundResource(typedValue.resourceId);
		}
	}

}
