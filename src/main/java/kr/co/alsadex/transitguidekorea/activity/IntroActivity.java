/*
 * Splash screen that, with a network up, waits one second and then opens a main screen picked from
 * a deep link or from the last-used transport; offline it shows a toast and closes. The
 * preferences, handler and pending task are static and shared by startDelayedNavigation,
 * getMainActivityClass and the back and destroy handlers. onCreate must set preferences before the
 * delayed task runs, since the fallback screen is read from them.
 */
package kr.co.alsadex.transitguidekorea.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.bus.BusMainActivity;
import kr.co.alsadex.transitguidekorea.activity.subway.SubwayMainActivity;
import kr.co.alsadex.transitguidekorea.activity.transit.TransitMainActivity;
import kr.co.alsadex.transitguidekorea.menu.AppPreferences;

public class IntroActivity extends Activity {

	private Context context;
	private static AppPreferences preferences;
	private static Runnable navigationTask;
	public static Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		context = this;

		preferences = new AppPreferences(context);

		// Zero covers both no active network and an active network that is neither Wi-Fi nor
		// mobile.
		if (getNetworkType(context) == 0) { // off-line
			Toast.makeText(context, R.string.network_available, Toast.LENGTH_SHORT).show();
			finish();
		}
		else { // on-line
			startDelayedNavigation(context);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
		}
	}

	/**
	 * The context must be an Activity: when it fires, the task casts it, reads its intent, starts
	 * the chosen screen and finishes it with a fade.
	 */
	public static void startDelayedNavigation(final Context context) {
		Log.e("App State", "Start");

		// Each call replaces the static handler and task, so only the latest task can later be
		// cancelled. new Handler() binds to the calling thread's looper.
		handler = new Handler();
		navigationTask = new Runnable() {
			@Override
			public void run() {
				Intent mainIntent = null;

				// For work when this app is called by another app using uri scheme
                DeepLinkParser deepLinkParser = new DeepLinkParser((Activity) context, ((Activity) context).getIntent());
                if (deepLinkParser.isViewAction()) {
                    Intent intent = ((Activity) context).getIntent();
                    String action = intent.getAction();
                    if (Intent.ACTION_VIEW.equals(action)) {
                        Uri data = intent.getData();
						String pointPrefix = deepLinkParser.getPointPrefix();
						String callPrefix = deepLinkParser.getCallPrefix();
                        // Matched with contains, so the prefix may appear anywhere in the URI. A
                        // missing or non-numeric x or y opens the last-used screen as a plain
                        // start does; a missing isDeparture reads as false.
                        if (data.toString().contains(pointPrefix)) {
                            String x = data.getQueryParameter("x");
                            String y = data.getQueryParameter("y");
                            String name = data.getQueryParameter("name");
                            boolean isDeparture = Boolean.valueOf(data.getQueryParameter("isDeparture"));

                            try {
                                mainIntent = new Intent(context, TransitMainActivity.class);
                                mainIntent.putExtra("isCalledAnotherApp", true);
                                mainIntent.putExtra("x", Double.parseDouble(x));
                                mainIntent.putExtra("y", Double.parseDouble(y));
                                mainIntent.putExtra("name", name);
                                mainIntent.putExtra("isDeparture", isDeparture);
                            } catch (NumberFormatException | NullPointerException e) {
                                mainIntent = new Intent(context, getMainActivityClass());
                            }
                        } else if(data.toString().contains(callPrefix)) {
                            // Call links currently open the same screen as a plain start.
                            mainIntent = new Intent(context, getMainActivityClass());
                        } else {
                            mainIntent = new Intent(context, getMainActivityClass());
                        }
                    }
                } else {
					mainIntent = new Intent(context, getMainActivityClass());
				}

				// The splash is finished right after starting the main screen, so back from there
				// does not return to it.
				context.startActivity(mainIntent);
				((Activity) context).finish();
				((Activity) context).overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		};
		// The task runs 1000 ms later unless removed by onBackPressed or onDestroy.
		handler.postDelayed(navigationTask, 1000);
	}

	/**
	 * Saved value 2 gives the bus screen, 1 the subway screen, and 0 or any other value the
	 * transit screen.
	 */
	private static Class getMainActivityClass() {
		switch (preferences.getLastTransportation()) {
			case 2:
				return BusMainActivity.class;
			case 1:
				return SubwayMainActivity.class;
			case 0:
				return TransitMainActivity.class;
			default:
				return TransitMainActivity.class;
		}
	}

	/**
	 * Returns 1 for Wi-Fi, 2 for mobile, and 0 when there is no active network or it is of any
	 * other type.
	 */
	public static int getNetworkType(Context context) {
		int iNetworkType = 0;

		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = manager.getActiveNetworkInfo();
		if (ni != null) {
			if (ni.getType() == ConnectivityManager.TYPE_WIFI) { // WIFI status
				iNetworkType = 1;
			}
			else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) { // Mobile network status
				iNetworkType = 2;
			}
		}
		else { // Off-line status
			iNetworkType = 0;
		}

		return iNetworkType;
	}

	@Override
	public void onBackPressed() {
		// The default back handling closes the splash; removing the task stops it from opening a
		// main screen afterwards.
		super.onBackPressed();

		if (handler != null) {
			handler.removeCallbacks(navigationTask);
		}
		else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// A splash recreated, as on rotation, before its second is up posts its own task; this
		// one's goes.
		if (isChangingConfigurations() && handler != null) {
			handler.removeCallbacks(navigationTask);
		}
		AppPreferences.resetInstance();
		System.gc();
		super.onDestroy();
	}
}
