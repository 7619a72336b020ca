/*
 * Lets the user choose a departure and an arrival on a map shown in a WebView, then starts
 * FindActivity with both points and records the pair in a Realm-backed history list. The routeMode
 * field decides which end a newly chosen place fills; selectRouteMode switches it and redraws the
 * tabs, while each end keeps its own place id, address, name, coordinates, selected flag and
 * POI-set flag. Places arrive from SearchPoiActivity results, from rows in the sliding history
 * panel, from setSelectedPoi, and from launching intents that are read once the map page has
 * finished loading. The map and the POI, delete and find buttons are wired only after storage
 * permission is granted, and location work only after location permission. onPause closes the
 * realm and drops the location manager, and onResume reopens both.
 */
package kr.co.alsadex.transitguidekorea.activity.transit;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.realm.Realm;

import java.util.ArrayList;

import kr.co.alsadex.transitguidekorea.KTGApp;
import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.BaseActivity;
import kr.co.alsadex.transitguidekorea.activity.bus.BusMainActivity;
import kr.co.alsadex.transitguidekorea.activity.subway.SubwayMainActivity;
import kr.co.alsadex.transitguidekorea.model.DatabaseHelper;
import kr.co.alsadex.transitguidekorea.model.VisitedPlace;
import kr.co.alsadex.transitguidekorea.menu.AppPreferences;
import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;
import kr.co.alsadex.transitguidekorea.menu.MainMenuController;
import kr.co.alsadex.transitguidekorea.web.PageFinishDelayClient;
import kr.co.alsadex.transitguidekorea.web.TransitJsBridge;

public class TransitMainActivity extends BaseActivity {
	/**
	 * Shared by every instance: onCreate opens it, onPause closes it and onResume opens a new one
	 * when it is closed, so history reads and writes happen between onResume and onPause.
	 */
	private static Realm realm;
	/**
	 * Which end, START or END, the next chosen place fills; search launches, history clicks and
	 * the delete button all branch on it.
	 */
	public RouteMode routeMode;
	/**
	 * Every javascript call sent to the map from history clicks, selectRouteMode and search
	 * results is skipped while this is false; within this class it is assigned only in the
	 * constructor.
	 */
	boolean mapReady;
	/**
	 * When true, both search launches pass lastLocation as MYLocation; the GPS status listener,
	 * startLocationUpdates and updateLocationButton all set it.
	 */
	public boolean myLocationReady = false;
	public SlidingUpPanelLayout slidingPanel;

	public enum RouteMode {
		START, END;
	}


	/**
	 * Set to true by onNewIntent when the intent carries cf_flag and not cleared anywhere in this
	 * class; passed on as cf_flag with every FindActivity launch.
	 */
	private boolean cfFlag = false;
	/**
	 * searchNo and advCode come from the no and adv extras of incoming intents, keeping their old
	 * value when an extra is absent, and are passed unchanged to FindActivity.
	 */
	private int searchNo;
	private int advCode;

	private WebView mapWebView;

	private LinearLayout startButton;
	private LinearLayout endButton;
	private ImageButton findButton;

	private Button deleteButton;

	private TextView startText;
	private TextView endText;

	private TextView locationText;

	private LinearLayout historyList;

	/**
	 * Set by setSelectedPoi and cleared by the delete button and clearSelections; the find button
	 * acts only when both are true.
	 */
	private boolean startSelected;
	private boolean endSelected;

	/**
	 * x and y of each end, index 0 and 1; filled by setSelectedPoi and by pathFlag results with
	 * request code 1, and read by the find button.
	 */
	private float[] startCoords = new float[2];
	private float[] endCoords = new float[2];

	/**
	 * Mark that an end has a place; selectRouteMode shows the delete button for the current end
	 * only when its flag is true.
	 */
	private boolean startPoiSet;
	private boolean endPoiSet;

	private ImageButton myLocationButton;

	/**
	 * Per-end data sent to FindActivity; setSelectedPoi replaces the id with the x, y and name
	 * joined by semicolons.
	 */
	private String startPlaceId;
	private String endPlaceId;
	private String startAddress;
	private String endAddress;
	private String startName;
	private String endName;

	private ExitHandler exitHandler;

	private Context context;

	private LocationManager locationManager;
	private boolean gpsEnabled;

	/**
	 * Replaced by each registerGpsListener call, so the field always holds the listener that
	 * onPause removes.
	 */
	GpsStatus.Listener gpsStatusListener;
    LocationListener locationListener;

	/**
	 * Latest fix, from getLastKnownLocation or from the single-update listener; null while no
	 * provider has a fix.
	 */
	private Location lastLocation;

	private LinearLayout slidingLayout;
	private ImageView historyArrow;
    private AppPreferences preferences;

    private Button sttButton;

    /**
     * Read in the constructor, so KTGApp.instance has to be set before the activity object is
     * created.
     */
    KTGApp app = KTGApp.instance;

	/**
	 * Runs before onCreate, so only app state and the location listener are set up here; the
	 * listener only stores each new fix in lastLocation.
	 */
	public TransitMainActivity() {

		mapReady = app.analyticsEnabled;

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                lastLocation = location;
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
	}

	/**
	 * Stops the pulse started by animateFindButton; the background image is left as it is.
	 */
	private void resetFindButton() {
		findButton.measure(0, 0);
		findButton.clearAnimation();
	}

	/**
	 * Runs the circle_big animation on the find button; setSelectedPoi calls it once both ends are
	 * selected.
	 */
	private void animateFindButton() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.circle_big);
		findButton.startAnimation(anim);
	}

	/**
	 * Builds a history row for a saved route. Each field of the place holds a start value and an
	 * end value joined by '@': name, place id and address, with phone giving the two x values and
	 * category the two y values to the click handler. A click refills both ends, saves the route
	 * again and starts FindActivity with request code 2. A name with no '@' throws
	 * ArrayIndexOutOfBoundsException at nameParts[1].
	 */
	private View createTransitHistoryItem(final VisitedPlace place, boolean best) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.list_transithistory, historyList, false);

		LinearLayout parent = (LinearLayout) v
				.findViewById(R.id.transithistory_parent_layout);
        LinearLayout.LayoutParams outerParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
		// Row height follows the screen in integer division: 1844 px tall gives 122 px, 2560 px
		// gives 312320 / 1844 = 169 px.
		outerParams.height = (metrics.heightPixels * 122) / 1844;

		ImageView icon = (ImageView) v.findViewById(R.id.transithistory_icon);

		if (best) {
			parent.setBackgroundResource(R.drawable.ripple_history_best);
			icon.setImageResource(R.drawable.icon_route_01);
		} else {
			parent.setBackgroundResource(R.drawable.ripple_history);
			icon.setImageResource(R.drawable.icon_route_02);
		}

		TextView name = (TextView) v
				.findViewById(R.id.transithistory_name_text);

		// history entries hold start and end joined by "@"
		final String[] nameParts = place.getName().split("@");
		// Shown as start, a right arrow, then end.
		String nameShow = nameParts[0] + " \u2192 " + nameParts[1];

		name.setText(nameShow);

		final String latArr[] = place.getPhone().split("@");
		final String lngArr[] = place.getCategory().split("@");
		final String placeIdArr[] = place.getPlaceId().split("@");
		final String addressArr[] = place.getAddress().split("@");

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The names are split again from the place and give the same two values as
                // nameParts.
                startName = place.getName().split("@")[0];
                endName = place.getName().split("@")[1];

				// Switching to START and then END redraws both tabs and tells the map which end is
				// active; each switch hides the delete button, which is shown again right after.
				routeMode = RouteMode.START;
				selectRouteMode(routeMode);

				startPlaceId = placeIdArr[0];
				startAddress = addressArr[0];

				// The latitude string becomes startX and the longitude becomes startY, and they
				// leave as startx/starty. A non-numeric value throws NumberFormatException.
				float startX = (float) Double.parseDouble(latArr[0].trim());
				float startY = (float) Double.parseDouble(lngArr[0].trim());

				deleteButton.setVisibility(View.VISIBLE);
				startPoiSet = false;
				startPoiSet = true;

				routeMode = RouteMode.END;
				selectRouteMode(routeMode);

				endPlaceId = placeIdArr[1];
				endAddress = addressArr[1];

				float endX = (float) Double.parseDouble(latArr[1].trim());
				float endY = (float) Double.parseDouble(lngArr[1].trim());

				deleteButton.setVisibility(View.VISIBLE);
				endPoiSet = false;
				endPoiSet = true;

				// The panel is collapsed before FindActivity opens, so the map is uncovered on
				// return.
				slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

				// Both flags were just set, so this block always runs; saving also rebuilds
				// historyList, removing the row that was clicked.
				if (startPoiSet && endPoiSet) {
					String PlaceIdText = startPlaceId + "@" + endPlaceId;
					String addressShow = startAddress + "@" + endAddress;
                    String nameShow = startName + "@" + endName;
					// The float coordinates are widened to double for the strings, so digits a
					// float cannot hold exactly may show up in the text.
					String mapx = Double.toString(startX) + "@"
							+ Double.toString(endX);
					String mapy = Double.toString(startY) + "@"
							+ Double.toString(endY);
					VisitedPlace mPlace = new VisitedPlace(0, PlaceIdText, nameShow,
							addressShow, mapx, mapy);

					saveHistoryItem(mPlace);
				}

				Intent it = new Intent(TransitMainActivity.this,
						FindActivity.class);
				it.putExtra("cf_flag", cfFlag);

				it.putExtra("no", searchNo);
				it.putExtra("adv", advCode);

				it.putExtra("startPlaceID", startPlaceId);
				it.putExtra("endPlaceID", endPlaceId);

				it.putExtra("startAddress", startAddress);
				it.putExtra("endAddress", endAddress);
				
				it.putExtra("startx", startX);
				it.putExtra("starty", startY);
				it.putExtra("endx", endX);
				it.putExtra("endy", endY);

                it.putExtra("startname", startName);
                it.putExtra("endname", endName);

				// Request code 2; onActivityResult ignores results with this code.
				startActivityForResult(it, 2);
			}
		});

		return v;
	}

	/**
	 * Builds a history row for a single saved place. A click saves the place again, fills the end
	 * named by routeMode with its id, address and coordinates and, when mapReady, places a marker
	 * and switches to END mode. Phone and category are parsed as numbers, so a non-numeric value
	 * throws NumberFormatException.
	 */
	private View createPoiHistoryItem(final VisitedPlace place, boolean best) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater
				.inflate(R.layout.list_transitpoihistory, historyList, false);

		LinearLayout parent = (LinearLayout) v
				.findViewById(R.id.poihistory_parent_layout);
        LinearLayout.LayoutParams outerParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
		// Taller than route rows: 1844 px gives 202 px, 1280 px gives 258560 / 1844 = 140 px.
		outerParams.height = (metrics.heightPixels * 202) / 1844;

		ImageView icon = (ImageView) v.findViewById(R.id.poihistory_icon);

		if (best) {
			parent.setBackgroundResource(R.drawable.ripple_history_best);
			icon.setImageResource(R.drawable.icon_pin_01);
		} else {
			parent.setBackgroundResource(R.drawable.ripple_history);
			icon.setImageResource(R.drawable.icon_pin_02);
		}

		TextView name = (TextView) v
				.findViewById(R.id.poihistory_name_text);
		TextView address = (TextView) v
				.findViewById(R.id.poihistory_address_text);

		name.setText(place.getName());
		address.setText(place.getAddress());

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving first rebuilds the list and removes this row; the captured place is still
				// read afterwards.
				saveHistoryItem(place);

				switch (routeMode) {
				case START: {
					startPlaceId = place.getPlaceId();
					startAddress = place.getAddress();
					String name = place.getName();

					float latitude = (float) Double.parseDouble(place
							.getPhone().trim());
					float longitude = (float) Double.parseDouble(place
							.getCategory().trim());

					deleteButton.setVisibility(View.VISIBLE);
					startPoiSet = false;
					startPoiSet = true;

					if (mapReady) {
						// Builds a call such as setPOIAndMarker(37.5,127.0, 'start') from the two
						// parsed floats.
						mapWebView
								.loadUrl("javascript:setPOIAndMarker("
										+ latitude + "," + longitude
										+ ", 'start')");
						selectRouteMode(RouteMode.END);
					}

					break;
				}
				case END: {
					endPlaceId = place.getPlaceId();
					endAddress = place.getAddress();
					String name = place.getName();

					float latitude = (float) Double.parseDouble(place
							.getPhone().trim());
					float longitude = (float) Double.parseDouble(place
							.getCategory().trim());

					deleteButton.setVisibility(View.VISIBLE);
					endPoiSet = false;
					endPoiSet = true;

					if (mapReady) {
						mapWebView.loadUrl("javascript:setPOIAndMarker("
								+ latitude + "," + longitude + ", 'end')");
						// Stays in END mode and redraws the tabs.
						selectRouteMode(RouteMode.END);
					}
					break;
				}
				default:
					break;
				}

				slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}
		});

		return v;
	}

	/**
	 * Removes the current status listener, builds a new one and stores it in gpsStatusListener;
	 * the caller adds it to locationManager, which has to be set. On GPS started or a satellite
	 * status update the button is lit and gpsEnabled and myLocationReady become true; on GPS
	 * stopped both become false, and other events change nothing.
	 */
	private GpsStatus.Listener registerGpsListener() {
		locationManager.removeGpsStatusListener(gpsStatusListener);
		gpsStatusListener = new GpsStatus.Listener() {
			@Override
			public void onGpsStatusChanged(int event) {
				boolean isChecked;
				switch (event) {
				case GpsStatus.GPS_EVENT_STARTED:
					myLocationButton
							.setBackgroundResource(R.drawable.selector_transit_location);
					isChecked = true;
					gpsEnabled = isChecked;
					myLocationReady = isChecked;
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					myLocationButton
							.setBackgroundResource(R.drawable.location_off);
					isChecked = false;
					gpsEnabled = isChecked;
					myLocationReady = isChecked;
					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					myLocationButton
							.setBackgroundResource(R.drawable.selector_transit_location);
					isChecked = true;
					gpsEnabled = isChecked;
					myLocationReady = isChecked;
					break;
				default:
					break;
				}
			}
		};
		return gpsStatusListener;
	}

	/**
	 * Only clears both selected flags and stops the find pulse; place fields, POI flags and tab
	 * backgrounds keep their values.
	 */
	private void clearSelections() {
		startSelected = false;
		endSelected = false;

		resetFindButton();
	}


	/**
	 * Writes the five fields through VisitedPlace.savePlace, then rebuilds the panel list so the
	 * change shows at once.
	 */
	private void saveHistoryItem(VisitedPlace place) {
		VisitedPlace.savePlace(realm, place.getPlaceId(),
				place.getName(), place.getAddress(), place.getPhone(),
				place.getCategory());
		refreshHistory();
	}

	/**
	 * Rebuilds the whole list: top places first in the highlighted style, then popular places in
	 * the plain style. Type 1 is drawn as a single-place row and any other type as a route row
	 * whose fields are '@'-joined pairs. Needs realm open and historyList set, so setupPanel has
	 * to run first.
	 */
	private void refreshHistory() {
		historyList.removeAllViews();

		ArrayList<VisitedPlace> bestList = VisitedPlace.getTopPlaces(realm);
		for (int i = 0; i < bestList.size(); i++) {
			VisitedPlace p = bestList.get(i);

			if (p.getType() == 1) {
				historyList.addView(createPoiHistoryItem(p, true));
			} else {
				historyList.addView(createTransitHistoryItem(p, true));
			}
		}

		ArrayList<VisitedPlace> normalList = VisitedPlace.getPopularPlaces(realm);
		for (int i = 0; i < normalList.size(); i++) {
			VisitedPlace p = normalList.get(i);

			if (p.getType() == 1) {
				historyList.addView(createPoiHistoryItem(p, false));
			} else {
				historyList.addView(createTransitHistoryItem(p, false));
			}
		}
	}

	public class ExitHandler {
		/**
		 * Time of the last counted press; starting at 0, the first collapsed press only records
		 * the time.
		 */
		private long lastBackTime = 0;

		// a second back press within two seconds finishes the activity
		public void handleBackPress() {
			// While the panel is open, back only collapses it and does not count toward the
			// two-press exit.
			if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
				if (System.currentTimeMillis() > lastBackTime + 2000) {
					lastBackTime = System.currentTimeMillis();
					return;
				}

				// Reached only within two seconds of the recorded press: presses at 10000 and
				// 11500 ms finish the activity, while 10000 and 12500 ms record a new time.
				if (System.currentTimeMillis() <= lastBackTime + 2000) {

					Bundle bundle = new Bundle();
					Intent it = new Intent();
					bundle.putInt("data", 1);
					it.putExtras(bundle);
					setResult(Activity.RESULT_OK);
					finish();
				}
			} else {
				slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}
		}
	}

	/**
	 * onPanelCollapsed switches the history arrow to history_up and onPanelExpanded switches it to history_down. The other
	 * callbacks do nothing.
	 */
	private SlidingUpPanelLayout.PanelSlideListener createPanelListener() {
		return new SlidingUpPanelLayout.PanelSlideListener() {

			@Override
			public void onPanelAnchored(View view) {

			}

			@Override
			public void onPanelHidden(View view) {
			}

			@Override
			public void onPanelCollapsed(View view) {
				historyArrow.setBackgroundResource(R.drawable.history_up);
			}

			@Override
			public void onPanelSlide(View view, float v) {

			}

			@Override
			public void onPanelExpanded(View view) {
				historyArrow.setBackgroundResource(R.drawable.history_down);
			}
		};
	}

	/**
	 * When both permissions are granted, the map and buttons are set up at once. Otherwise the OK
	 * button in the dialog requests both storage permissions with code 100, and
	 * onRequestPermissionsResult finishes the setup.
	 */
	private void requestStoragePermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			setupMap();
			setupPoiButton();
			setupDeleteButton();
			setupFindButton();
			updateLocationButton();
		} else {
			ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			Dialog dialog_class = new AlertDialog.Builder(this)
					.setMessage(getResources()
							.getString(R.string.permission_message_fileio))
					.setNegativeButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface paramDialogInterface,
										int paramInt) {
									paramDialogInterface.cancel();
									// Code 100 routes the answer to onRequestPermissionsResult,
									// which closes the screen when the first result, READ, is
									// denied.
									ActivityCompat.requestPermissions(
											TransitMainActivity.this,
											new String[] {
													Manifest.permission.READ_EXTERNAL_STORAGE ,
													Manifest.permission.WRITE_EXTERNAL_STORAGE },
											100);
								}

							}).create();
			// Touching outside the dialog does not dismiss it, so the OK button is the way on.
			dialog_class.setCanceledOnTouchOutside(false);
			dialog_class.show();
		}
	}

	/**
	 * Creates the map WebView, loads the bundled index.html and exposes TransitJsBridge to the
	 * page as Android. Once the client runs its callback, the map is started with the locale
	 * language and the intent extras are read, so markers from the launching intent are sent to a
	 * loaded page.
	 */
	private void setupMap() {
		System.out.println("setMap");
		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.layout_tpmap_parent);

		mapWebView = new WebView(this);
		mapWebView.getSettings().setJavaScriptEnabled(true);
		mapWebView.loadUrl("file:///android_asset/index.html");
		mapWebView.addJavascriptInterface(new TransitJsBridge(TransitMainActivity.this), "Android");

		mapWebView.getSettings().setAllowFileAccess(true);
		mapWebView.getSettings().setAllowContentAccess(true);
		mapWebView.getSettings().setAllowFileAccessFromFileURLs(true);
		mapWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		mapWebView.setWebViewClient(new PageFinishDelayClient(this, new Runnable() {
			@Override
			public void run() {
				// With language ko, for example, this calls initMap.trasit('ko').
				mapWebView.loadUrl("javascript:initMap.trasit('" + LocaleUtils.getLocale().getLanguage() + "')");
				readIntentExtras();
			}
		}));
		parentLayout.addView(mapWebView, rootParams);
	}

	/**
	 * Sets routeMode and redraws both tabs: each first gets its on or off selector from its
	 * selected flag, then the chosen tab is overwritten with its _01 tab image and locationText
	 * shows its name or a blank. The delete button is hidden and shown again only if the chosen
	 * end has a POI set; when mapReady, the page is told which end is active.
	 */
	public void selectRouteMode(RouteMode mode) {

		deleteButton.setVisibility(View.INVISIBLE);

		if (startSelected) {
			startButton
					.setBackgroundResource(R.drawable.selector_transit_departure_on);
		} else {
			startButton
					.setBackgroundResource(R.drawable.selector_transit_departure_off);

		}

		if (endSelected) {
			endButton
					.setBackgroundResource(R.drawable.selector_transit_arrival_on);
		} else {
			endButton
					.setBackgroundResource(R.drawable.selector_transit_arrival_off);

		}

		switch (mode) {
		case START:
			routeMode = RouteMode.START;
			if (startSelected) {
				locationText.setText(startName);

				startButton
						.setBackgroundResource(R.drawable.search_tab_start_on_01);
			} else {
				locationText.setText("");
				startButton
						.setBackgroundResource(R.drawable.search_tab_start_off_01);

			}

			if (startPoiSet) {
				deleteButton.setVisibility(View.VISIBLE);
			}

			if (mapReady) {
				mapWebView.loadUrl("javascript:selectStartPOI()");
			}
			break;

		case END:
			routeMode = RouteMode.END;

			if (endSelected) {
				locationText.setText(endName);

				endButton
						.setBackgroundResource(R.drawable.search_tab_arrive_on_01);
			} else {
				locationText.setText("");
				endButton
						.setBackgroundResource(R.drawable.search_tab_arrive_off_01);

			}

			if (endPoiSet) {
				deleteButton.setVisibility(View.VISIBLE);
			}

			if (mapReady) {
				mapWebView.loadUrl("javascript:selectEndPOI()");
			}
			break;
		default:
			break;
		}
	}

    /**
     * Does nothing unless both permissions are granted. The first call only creates the manager and
     * the status listener. Later calls either center the map on the last fix or open the system
     * location settings.
     */
    public void startLocationUpdates() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Taken only when no manager exists, as after onCreate or onPause; this branch neither
        // centers the map nor opens settings.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(
                    Context.LOCATION_SERVICE);

            if (gpsStatusListener == null) {
                registerGpsListener();
                locationManager.addGpsStatusListener(gpsStatusListener);
            }
        } else {
            // gpsEnabled comes from the status listener: after GPS_EVENT_STARTED a tap centers the
            // map on lastLocation when one exists, otherwise the location source settings open.
            if (gpsEnabled) {
                myLocationReady = lastLocation!=null;
                if (myLocationReady) {
                    // Longitude and latitude are sent as quoted strings, together with the start
                    // icon.
                    mapWebView.loadUrl("javascript:setCenterMap({lng: \"" + lastLocation.getLongitude() + "\", lat: \"" + lastLocation.getLatitude() + "\"},iconList.start)");
                }
            } else {
                Toast.makeText(context, R.string.chedkck_gps, Toast.LENGTH_LONG).show();
                Intent gpsOptionsIntent = new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                gpsOptionsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(gpsOptionsIntent);
            }

        }

        // Every call ends by reading the last GPS fix, falling back to network, and asking each
        // provider for one more fix on the main looper for the listener to store.
        lastLocation = locationManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (lastLocation == null) {
            lastLocation = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.getMainLooper());
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, Looper.getMainLooper());
    }

	
	/**
	 * Finds views and wires the tabs, the location button and the speech button; the POI, delete
	 * and find buttons are wired later, once storage permission is held. Also sets context, which
	 * setupMainMenu casts to Activity.
	 */
	public void initViews() {
		routeMode = RouteMode.START;

		context = this;
		exitHandler = new ExitHandler();

		startButton = (LinearLayout) findViewById(R.id.transitmain_start_button);
		endButton = (LinearLayout) findViewById(R.id.transitmain_end_button);
		findButton = (ImageButton) findViewById(R.id.transitmain_find_button);
		deleteButton = (Button) findViewById(R.id.transitmain_delete_button);
		deleteButton.setVisibility(View.INVISIBLE);
		locationText = (TextView) findViewById(R.id.transitmain_location_text);
		locationText.setText("");
		
		myLocationButton = (ImageButton) findViewById(R.id.transitmain_mylocation_button);
		myLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLocationPermission();
			}
		});


        sttButton = (Button) findViewById(R.id.btn_stt);
        // Same launch as the POI button but with SearchSpeechFlag true; request code 0 for START
        // and 1 for END matches MODE, so onActivityResult knows which end to fill.
        sttButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransitMainActivity.this, SearchPoiActivity.class);
                intent.putExtra("SearchSpeechFlag",true);
                intent.putExtra("NowLocationFlag",myLocationReady);
                if(myLocationReady)
                    intent.putExtra("MYLocation",lastLocation);
                if(routeMode == RouteMode.START) {
                    intent.putExtra("MODE",0);
                    startActivityForResult(intent,0);
                } else{
                    intent.putExtra("MODE",1);
                    startActivityForResult(intent,1);
                }
            }

        });
        startText = (TextView) findViewById(R.id.transitmain_start_text);
        endText = (TextView) findViewById(R.id.transitmain_end_text);

        startButton.setBackgroundResource(R.drawable.search_tab_start_off_01);
        endButton.setBackgroundResource(R.drawable.selector_transit_arrival_off);
        findButton	.setBackgroundResource(R.drawable.route_btn_off);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRouteMode(RouteMode.START);
            }
        });
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRouteMode(RouteMode.END);
            }
        });

    }

    /**
     * Binds the menu to this screen with index 0; context has to be set by then.
     */
    public void setupMainMenu() {
        MainMenuController dialogController = new MainMenuController();
        dialogController.bind((Activity) context, 0);
    }

	/**
	 * Records a point picked for the current routeMode: coordinates, name, tab label and location
	 * text, with the other tab drawn in its _02 style. The place id becomes x;y;name, so 37.5,
	 * 127.0 and Station give "37.5;127.0;Station"; the address is left unchanged. Once both ends
	 * are selected the find button gets its active selector and pulses.
	 */
	public void setSelectedPoi(float x, float y, String POIname) {
		switch (routeMode) {
		case START:
			startButton.setBackgroundResource(R.drawable.search_tab_start_on_01);

			if (!endSelected) {
				endButton.setBackgroundResource(R.drawable.search_tab_arrive_off_02);
			} else {
				endButton.setBackgroundResource(R.drawable.search_tab_arrive_on_02);
			}
			
			startSelected = true;
			startCoords[0] = x;
			startCoords[1] = y;
			startName = POIname;
			startText.setText(POIname);
			startText.setSelected(true);
			endText.setSelected(false);
			locationText.setText(startName);

			String startPoiInfo = String.valueOf(x) + ";" + String.valueOf(y)
					+ ";" + POIname;
			startPlaceId = startPoiInfo;

			break;

		case END:
			endButton.setBackgroundResource(R.drawable.search_tab_arrive_on_01);

			if (!startSelected) {
				startButton.setBackgroundResource(R.drawable.search_tab_start_off_02);
			} else {
				startButton.setBackgroundResource(R.drawable.search_tab_start_on_02);
			}
			
			endSelected = true;
			endCoords[0] = x;
			endCoords[1] = y;
			endName = POIname;
			endText.setText(POIname);
			endText.setSelected(true);
			startText.setSelected(false);
			locationText.setText(endName);

			String endPoiInfo = String.valueOf(x) + ";" + String.valueOf(y)
					+ ";" + POIname;
			endPlaceId = endPoiInfo;


			break;
		default:
			break;
		}

		if (startSelected && endSelected) {
			findButton.setBackgroundResource(R.drawable.selector_transit_routesearch);

			animateFindButton();
		}
	}

	public void setupFindButton() {
		// Does nothing unless both ends are selected. Otherwise it starts FindActivity with
		// request code 2 and saves the pair as a route entry, ids, names and addresses joined by
		// '@' in start@end order, and the x values and the y values joined the same way. An
		// address that was never set is joined as the text null.
		findButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (startSelected && endSelected) {

					String PlaceIdText = startPlaceId + "@" + endPlaceId;
					String nameShow = startName + "@" + endName;
					String addressShow = startAddress + "@" + endAddress;

					Intent it = new Intent(TransitMainActivity.this,
							FindActivity.class);
					it.putExtra("cf_flag", cfFlag);

					it.putExtra("no", searchNo);
					it.putExtra("adv", advCode);

					String mapx = Double.toString(startCoords[0]) + "@"
							+ Double.toString(endCoords[0]);
					String mapy = Double.toString(startCoords[1]) + "@"
							+ Double.toString(endCoords[1]);
					
					it.putExtra("startx", startCoords[0]);
					it.putExtra("starty", startCoords[1]);
					it.putExtra("endx", endCoords[0]);
					it.putExtra("endy", endCoords[1]);

		            it.putExtra("startPlaceID", startPlaceId);
					it.putExtra("endPlaceID", endPlaceId);

					it.putExtra("startAddress", startAddress);
					it.putExtra("endAddress", endAddress);

					it.putExtra("startname", startName);
					it.putExtra("endname", endName);

                    startActivityForResult(it, 2);

					// Saved after the launch, so the history list is rebuilt behind FindActivity.
					VisitedPlace mPlace = new VisitedPlace(0, PlaceIdText, nameShow,
							addressShow, mapx, mapy);

					saveHistoryItem(mPlace);
				}
			}
		});
	}

	/**
	 * Leaves the icon unchanged unless both permissions are granted. Otherwise the icon follows
	 * gpsEnabled.
	 */
	public void updateLocationButton() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// Here myLocationReady follows gpsEnabled alone, without the lastLocation check that
			// startLocationUpdates applies.
			myLocationReady = gpsEnabled;

			if (myLocationReady) {
				myLocationButton
						.setBackgroundResource(R.drawable.selector_transit_location);
			} else {
				myLocationButton
						.setBackgroundResource(R.drawable.location_off);
			}
		}
	}


	
	/**
	 * Opens SearchPoiActivity for a typed search; MODE and the request code are 0 for START and 1
	 * for END, and the current location goes along only when myLocationReady.
	 */
	public void setupPoiButton() {
		Button poiButton = (Button) findViewById(R.id.transitmain_poi_button);
		poiButton.setBackgroundResource(R.drawable.ripple_button);
		poiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TransitMainActivity.this, SearchPoiActivity.class);
				intent.putExtra("SearchSpeechFlag",false);
				intent.putExtra("NowLocationFlag",myLocationReady);
				if(myLocationReady)
					intent.putExtra("MYLocation",lastLocation);
				if(routeMode == RouteMode.START) {
					intent.putExtra("MODE",0);
					startActivityForResult(intent,0);
				} else{
					intent.putExtra("MODE",1);
					startActivityForResult(intent,1);
				}
			}
		});

	}
	
	/**
	 * Clears only the end named by routeMode: its selected and POI flags, its tab label and its
	 * background. The find button returns to its off image and stops pulsing, since one end is now
	 * missing. Place ids, addresses and map markers are left unchanged.
	 */
	public void setupDeleteButton() {
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteButton.setVisibility(View.INVISIBLE);

				findButton
						.setBackgroundResource(R.drawable.route_btn_off);
				locationText.setText("");
				
				switch (routeMode) {
				case START:
					startSelected = false;
					startPoiSet = false;

					startText
							.setText(R.string.transit_start);
					startButton
							.setBackgroundResource(R.drawable.search_tab_start_off_01);
					break;
				case END:
					endSelected = false;
					endPoiSet = false;

					endText
							.setText(R.string.transit_end);
					endButton
							.setBackgroundResource(R.drawable.search_tab_arrive_off_01);
					break;
				default:
					break;
				}
				
				resetFindButton();
			}
		});
	}
	
	/**
	 * Sets up the sliding history panel and fills it; must run before onResume and refreshHistory
	 * use slidingPanel and historyList.
	 */
	public void setupPanel() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.layout_subwayMainSlide);
		slidingPanel.setPanelSlideListener(createPanelListener());

		slidingPanel.setCoveredFadeColor(Color.TRANSPARENT);
		// Collapsed height is 86/1920 of the screen height: 1920 px gives 86 px, 1280 px gives
		// 110080 / 1920 = 57 px.
		slidingPanel.setPanelHeight((metrics.heightPixels * 86) / 1920);

		slidingLayout = (LinearLayout) findViewById(R.id.layout_sliding);
		slidingLayout.setLayoutParams(new SlidingUpPanelLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		historyList = (LinearLayout) findViewById(R.id.listview_historyList);

		historyArrow = (ImageView) findViewById(R.id.img_searchhistory);

		refreshHistory();
	}

	/**
	 * Only RESULT_OK is handled. Request code 0 means a search begun in START mode, 1 in END mode,
	 * and 2 comes from FindActivity and is ignored. With pathFlag the result carries both ends and
	 * both are filled, ending in END mode; without it one place fills the start for code 0 or the
	 * end for code 1, unless NowLocationFlag marks the current location, which is only read into a
	 * local.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case android.app.Activity.RESULT_OK:
				Location location;
				switch (requestCode) {
					case 0:
						if (data.getBooleanExtra("pathFlag", false)) {

							routeMode = RouteMode.START;
							selectRouteMode(routeMode);

							startPlaceId = data.getStringExtra("startplaceID");
							startAddress = data.getStringExtra("startaddress");
							// A missing coordinate extra reads as 0.
							float startX = (float) data.getDoubleExtra("startx", 0);
							float startY = (float) data.getDoubleExtra("starty", 0);
							data.getStringExtra("startname");

							deleteButton.setVisibility(View.VISIBLE);
							startPoiSet = false;
							startPoiSet = true;

							if (mapReady) {
								mapWebView
										.loadUrl("javascript:setPOIAndMarker("
												+ startX + "," + startY
												+ ", 'start')");
							}

							routeMode = RouteMode.END;
							selectRouteMode(routeMode);

							endPlaceId = data.getStringExtra("endplaceID");
							endAddress = data.getStringExtra("endaddress");
							float endX = (float) data.getDoubleExtra("endx", 0);
							float endY = (float) data.getDoubleExtra("endy", 0);
							data.getStringExtra("endname");

							deleteButton.setVisibility(View.VISIBLE);
							endPoiSet = false;
							endPoiSet = true;

							if (mapReady) {
								mapWebView
										.loadUrl("javascript:setPOIAndMarker("
												+ endX + "," + endY
												+ ", 'end')");
								selectRouteMode(RouteMode.END);
							}

						} else {
							if (data.getBooleanExtra("NowLocationFlag", false)) {
								location = data.getParcelableExtra("MYLocation");
							} else {

								startPlaceId = data.getStringExtra("placeID");
								startAddress = data.getStringExtra("address");
								float startX = (float) data.getDoubleExtra("x", 0);
								float startY = (float) data.getDoubleExtra("y", 0);

								String startName = data.getStringExtra("name");

								deleteButton.setVisibility(View.VISIBLE);
								startPoiSet = false;
								startPoiSet = true;

								if (mapReady) {
									mapWebView.loadUrl("javascript:setPOIAndMarker("
											+ startX + "," + startY + ", 'start')");
								}

							}
						}
						break;
					case 1:
						if (data.getBooleanExtra("pathFlag", false)) {
							routeMode = RouteMode.START;
							selectRouteMode(routeMode);

							startPlaceId = data.getStringExtra("startplaceID");
							startAddress = data.getStringExtra("startaddress");
							float startX = (float) data.getDoubleExtra("startx", 0);
							float startY = (float) data.getDoubleExtra("starty", 0);

							// Only the code 1 path copies the coordinates into startCoords and
							// endCoords.
							startCoords[0] = startX;
							startCoords[1] = startY;
							data.getStringExtra("startname");

							deleteButton.setVisibility(View.VISIBLE);
							startPoiSet = false;
							startPoiSet = true;

							if (mapReady) {
								mapWebView
										.loadUrl("javascript:setPOIAndMarker("
												+ startCoords[0] + ","
												+ startCoords[1] + ", 'start')");
							}

							routeMode = RouteMode.END;
							selectRouteMode(routeMode);

							endPlaceId = data.getStringExtra("endplaceID");
							endAddress = data.getStringExtra("endaddress");
							float endX = (float) data.getDoubleExtra("endx", 0);
							float endY = (float) data.getDoubleExtra("endy", 0);

							endCoords[0] = endX;
							endCoords[1] = endY;
							data.getStringExtra("endname");

							deleteButton.setVisibility(View.VISIBLE);
							endPoiSet = false;
							endPoiSet = true;

							if (mapReady) {
								mapWebView
										.loadUrl("javascript:setPOIAndMarker("
												+ endCoords[0] + "," + endCoords[1]
												+ ", 'end')");
							}
						} else {
							if (data.getBooleanExtra("NowLocationFlag", false)) {
								location = data.getParcelableExtra("MYLocation");
							} else {
								endPlaceId = data.getStringExtra("placeID");
								endAddress = data.getStringExtra("address");
								float startX = (float) data.getDoubleExtra("x", 0);
								float startY = (float) data.getDoubleExtra("y", 0);

								String startName = data.getStringExtra("name");

								deleteButton.setVisibility(View.VISIBLE);
								endPoiSet = false;
								endPoiSet = true;

								if (mapReady) {
									mapWebView.loadUrl("javascript:setPOIAndMarker("
											+ startX + "," + startY + ", 'end')");

								}
							}
						}
						break;
					case 2:
						break;
					default:
						break;
				}
				break;

			default:
				break;
		}
	}

	
	
	@Override
	public void onBackPressed() {
		// ExitHandler either collapses the panel or needs a second press within two seconds.
		exitHandler.handleBackPress();
	}

	/**
	 * context and realm must be set before initViews, setupMainMenu and setupPanel. The first
	 * startLocationUpdates call finds locationManager null, so it does not touch mapWebView, which
	 * may not exist yet.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transitmain);
		context = this;
		realm = new DatabaseHelper(this).getRealm();
        preferences = AppPreferences.getInstance(context);

		initViews();
        setupMainMenu();
		setupPanel();
		// Decides whether the map and the remaining buttons are wired now or once the storage
		// answer arrives.
		requestStoragePermission();
        startLocationUpdates();
	}

    /** READ EXTRA && MOVE MAP POSITION **/
	private void readIntentExtras() {
		Intent extraIntent = getIntent();
		Bundle extraBundle = extraIntent.getExtras();

        if(extraBundle == null)
            return;

		searchNo = extraBundle.getInt("no", searchNo);
		advCode = extraBundle.getInt("adv", advCode);

        if (extraBundle.getBoolean("isCalledAnotherApp", false)) {
            String name = extraBundle.getString("name");
            boolean isDeparture = extraBundle.getBoolean("isDeparture", true);
            String placeID = extraBundle.getString("placeID");

            if (isDeparture) {
                startPlaceId = placeID;
                startAddress = extraBundle.getString("address");
                startPoiSet = false;
                routeMode = RouteMode.START;
                startPoiSet = true;
            } else {
                endPlaceId = placeID;
                endAddress = extraBundle.getString("address");
                endPoiSet = false;
                routeMode = RouteMode.END;
                endPoiSet = true;
            }
            String mode = routeMode == RouteMode.START ? "start" : "end";
            double x = extraBundle.getDouble("x", 0);
            double y = extraBundle.getDouble("y", 0);

            // For x 37.5, y 127.0 and a departure this sends setPOIAndMarker(37.5,127.0, 'start').
            mapWebView.loadUrl("javascript:setPOIAndMarker(" + x + "," + y + ", '" + mode + "')");
            selectRouteMode(routeMode);

        } else if (extraBundle.getBoolean("isTransit", false)) {
            clearSelections();
			String query = extraBundle.getString("name");
			int mode = extraBundle.getInt("MODE", -1);
			if (mode == 100) {
				startPoiSet = false;
				routeMode = RouteMode.START;

				startPlaceId = extraBundle.getString("placeID");
				startAddress = extraBundle.getString("address");

				startPoiSet = true;
			} else {
				endPoiSet = false;
				routeMode = RouteMode.END;

				endPlaceId = extraBundle.getString("placeID");
				endAddress = extraBundle.getString("address");

				endPoiSet = true;
			}
			String mode_str = routeMode == RouteMode.START ? "start" : "end";
			double x = extraBundle.getDouble("x", 0);
			double y = extraBundle.getDouble("y", 0);
			mapWebView.loadUrl("javascript:setPOIAndMarker(" + x + "," + y + ", '" + mode_str + "')");
		}
	}

    /**
     * Code 100 is storage: an empty result or a denied first permission closes the screen, and a
     * grant wires the map and buttons and reads the extras. Code 101 is location: a grant of the
     * first permission starts location updates, and a denial changes nothing.
     */
    @Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 100:
			if (grantResults.length <= 0
					|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				finish();
			} else {
				setupMap();
				readIntentExtras();
				setupPoiButton();
				setupDeleteButton();
				setupFindButton();
				updateLocationButton();
			}
			break;

		case 101:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				startLocationUpdates();
			break;
		default:
			break;
		}
	}

	/**
	 * Called by the location button. Without both location permissions it marks GPS off and shows
	 * a dialog whose OK asks for both with code 101; with them it goes straight to
	 * startLocationUpdates.
	 */
	@TargetApi(android.os.Build.VERSION_CODES.M)
	private void requestLocationPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			gpsEnabled = false;
			ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.ACCESS_COARSE_LOCATION);

			Dialog dialog_class = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.permission_message_locale))
					.setNegativeButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface paramDialogInterface,
										int paramInt) {
									paramDialogInterface.cancel();
									ActivityCompat.requestPermissions(
											TransitMainActivity.this,
											new String[] {
												Manifest.permission.ACCESS_FINE_LOCATION ,
												Manifest.permission.ACCESS_COARSE_LOCATION },
											101);
								}

							}).create();
			dialog_class.setCanceledOnTouchOutside(false);
			dialog_class.show();

		} else {
			startLocationUpdates();
		}
	}

    /**
     * Resets the stored last transportation to 0 and drops the shared preferences instance, which
     * preferences still refers to.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        preferences.setLastTransportation(0);
        AppPreferences.resetInstance();
    }

    @Override
    protected void onResume() {
        // Reopens the realm if onPause closed it, collapses the panel, and, when both location
        // permissions are held, recreates the manager and attaches a fresh GPS status listener
        // before rebuilding history.
        super.onResume();
        if (realm.isClosed() || realm == null) {
            realm = new DatabaseHelper(context).getRealm();
        }
        
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            if (locationManager == null)
                locationManager = (LocationManager) this
                        .getSystemService(Context.LOCATION_SERVICE);

            registerGpsListener();
            locationManager.addGpsStatusListener(gpsStatusListener);
        }

		refreshHistory();
	}
	
	/**
	 * The new intent replaces the one that started the activity, and a place it carries is read as
	 * on a fresh start. other_transit 0 rebuilds this screen, 1 and 2 hand off to the subway or bus
	 * screen, and any other value keeps the current screen.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

        clearSelections();
        
        searchNo = intent.getIntExtra("no", searchNo);
        advCode = intent.getIntExtra("adv", advCode);

        // With cf_flag, start_flag, default true, picks the end filled from placeID and address;
        // cfFlag then stays true for later FindActivity launches.
        if(intent.getBooleanExtra("cf_flag", false)){
            startPoiSet = false;
            endPoiSet = false;
            String name = intent.getStringExtra("name");
            cfFlag = true;
            String searchWord = intent.getStringExtra("name");

            if (intent.getBooleanExtra("start_flag",true)) {
                startPlaceId = intent.getStringExtra("placeID");
                startAddress = intent.getStringExtra("address");
                startPoiSet = false;
                routeMode = RouteMode.START;
                startPoiSet = true;
            } else {
                endPlaceId = intent.getStringExtra("placeID");
                endAddress = intent.getStringExtra("address");
                endPoiSet = false;
                routeMode = RouteMode.END;
                endPoiSet = true;
            }

            selectRouteMode(routeMode);
        }

        // setIntent comes before readIntentExtras, which reads getIntent().
        setIntent(intent);
        readIntentExtras();
        
        int otherTransit = intent.getIntExtra("other_transit", -1);

        if(otherTransit == 0) {
            // With isCalledAnotherApp and isTransit removed, readIntentExtras after recreate takes
            // neither place branch.
            if (getIntent().getExtras() != null) {
                getIntent().getExtras().clear();
                getIntent().removeExtra("isCalledAnotherApp");
                getIntent().removeExtra("isTransit");
                getIntent().removeExtra("start_flag");
                getIntent().removeExtra("end_flag");
            }
            locationText.setText("");
            recreate();
        } else if(otherTransit == 2) {
            startActivity(new Intent(this, BusMainActivity.class));
            finish();
        } else if(otherTransit == 1) {
            startActivity(new Intent(this, SubwayMainActivity.class));
            finish();
        } else {
            return;
        }
    }
	
	@Override
	protected void onPause() {
		// Closes the realm, which onResume reopens, detaches the GPS status listener and drops the
		// manager, so the next startLocationUpdates call takes its first-call branch.
		super.onPause();
		realm.close();
		if (locationManager != null) {
			if(gpsStatusListener != null) {
				locationManager.removeGpsStatusListener(gpsStatusListener);
			}
			locationManager = null;
		}
	}
}
