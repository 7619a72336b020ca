/*
 * Runs one query against two remote search endpoints at once and shows the bus lines and stations
 * it finds in two tabbed lists. A search, from the keyboard's search key or the search button,
 * clears both done flags and calls searchBusNo and searchStation. Each JsonRequestTask reports
 * back to onResult with its code, and that branch rebuilds its list, tab label and city array.
 * updateResultVisibility then waits until both flags are set before it shows either the no-result
 * panel or the tab with more hits. CityPicker and its two listeners read the package-visible
 * fields to rebuild the visible list for one city. A tapped row is saved to history through Realm
 * and opens a detail screen.
 */
package kr.co.alsadex.transitguidekorea.activity.bus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.realm.Realm;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.BaseActivity;
import kr.co.alsadex.transitguidekorea.adapter.BusRouteAdapter;
import kr.co.alsadex.transitguidekorea.adapter.BusSearchAdapter;
import kr.co.alsadex.transitguidekorea.model.transit.bus.MarkerInfo;
import kr.co.alsadex.transitguidekorea.network.JsonRequestTask;
import kr.co.alsadex.transitguidekorea.db.TransitDbHelper;
import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;
import kr.co.alsadex.transitguidekorea.menu.MainMenuController;
import kr.co.alsadex.transitguidekorea.menu.RegionNames;
import kr.co.alsadex.transitguidekorea.model.BusHistory;
import kr.co.alsadex.transitguidekorea.model.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search screen for bus routes and stations. One query text starts a bus-number search and a
 * station search together, and the results appear in two tabs. Both responses arrive in
 * onResult: code 4 is bus numbers and code 5 is stations. CityPicker narrows the visible tab
 * to one city.
 */
public class BusSearchActivity extends BaseActivity implements View.OnClickListener, JsonRequestTask.ResponseListener {
	private EditText searchEdit;
	/**
	 * Filled in initViews; showNoResult sizes its panel from the height held here.
	 */
	private DisplayMetrics displayMetrics;
	Button busNoTab;
	Button busStationTab;
	Context context;
	LinearLayout busNoListLayout;
	LinearLayout busStationListLayout;
	TextView cityNameText;
	private LinearLayout autoSearchParent;
	private LinearLayout searchResultParent;
	private LinearLayout textSearchParent;
	private LinearLayout closeButtonParent;
	private LinearLayout searchTextDeleteParent;

	/**
	 * Display size in pixels, passed to both list adapters.
	 */
	int screenWidth;
	int screenHeight;

	/**
	 * Static, so all instances share one Realm; onPause closes it and onResume opens a new one
	 * when it finds it closed.
	 */
	private static Realm realm;
	/**
	 * City names for the filter dialog, one array per tab. Element 0 is the "all" string and the
	 * rest are distinct region names; null when the last search of that kind returned no result.
	 */
	private String[] busNoCities;
	private String[] stationCities;

	/**
	 * Set false when a search starts and true when its response is parsed; updateResultVisibility
	 * acts only once both are true.
	 */
	private boolean stationSearchDone;
	private boolean busNoSearchDone;

	/**
	 * busNoCount is the server's totalCount and stationCount is the length of the station array;
	 * updateResultVisibility compares them to pick a tab.
	 */
	private int busNoCount;
	private int stationCount;
	/**
	 * updateResultVisibility shows one of these two panels and sets the other to GONE.
	 */
	private LinearLayout resultLayout;
	private LinearLayout noResultLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bussearch);
		// Must run before setupMainMenu, because it sets context, which setupMainMenu casts
		// to Activity.
		initViews();
		// Runs before the menu is bound; when the launch intent asks for a station, the station
		// screen opens at once on top of this one.
		openStationFromIntent();
		setupMainMenu();
	}

	public void setupMainMenu() {
		MainMenuController menuController = new MainMenuController();
		menuController.bind((Activity) context, 2);
	}

	/**
	 * Reacts only to the keyboard's search action, with the same steps as the text-search button
	 * in onClick but without its empty-text check. It returns true for every action, so the other
	 * actions are consumed and do nothing.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				autoSearchParent.setVisibility(View.INVISIBLE);
				searchResultParent.setVisibility(View.VISIBLE);
				searchTextDeleteParent.setVisibility(View.VISIBLE);
				textSearchParent.setVisibility(View.INVISIBLE);
				// Both flags are cleared before either request starts, so updateResultVisibility
				// waits for the two new responses and not for stale ones.
				busNoSearchDone = false;
				stationSearchDone = false;
				searchBusNo(searchEdit.getText().toString());
				searchStation(searchEdit.getText().toString());
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			}
			return true;
		}
	};

	/**
	 * Swaps panels as the text changes: any text shows the autocomplete area and hides the
	 * results, and empty text shows the results again. The delete button is hidden in both cases
	 * and comes back only when a search runs.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().length() == 0) {
				searchTextDeleteParent.setVisibility(View.INVISIBLE);
				autoSearchParent.setVisibility(View.INVISIBLE);
				searchResultParent.setVisibility(View.VISIBLE);
			} else {
				textSearchParent.setVisibility(View.VISIBLE);
				searchTextDeleteParent.setVisibility(View.INVISIBLE);
				autoSearchParent.setVisibility(View.VISIBLE);
				searchResultParent.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Sets context first, because setupMainMenu and the adapters use it. It then creates the
	 * result lists, wires the click listeners, and starts with both tab lists invisible and the
	 * no-result panel showing.
	 */
	private void initViews() {
		context = this;
		realm = new DatabaseHelper(this).getRealm();
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		new TransitDbHelper(this);

		// Empty lists from the start, so showTab and the city listeners can call size() before any
		// response arrives.
		busResults = new ArrayList<BusHistory>();
		stationResults = new ArrayList<MarkerInfo>();
		stationBusClasses = new ArrayList<List<String>>();
		stationBusNumbers = new ArrayList<List<String>>();
		autoSearchParent = (LinearLayout) findViewById(R.id.layout_autoSearch_parent);
		searchResultParent = (LinearLayout) findViewById(R.id.layout_searchResult_parent);
		cityButton = (Button) findViewById(R.id.btn_citySelect);
		cityNameText = (TextView) findViewById(R.id.txt_cityName);

		busNoTab = (Button) findViewById(R.id.btn_busNoSearch);
		busStationTab = (Button) findViewById(R.id.btn_busStationSearch);
		searchTextDeleteParent = (LinearLayout) findViewById(R.id.btnparent_searchTextDelect);
		textSearchParent = (LinearLayout) findViewById(R.id.btnparent_textSearch);
		closeButtonParent = (LinearLayout) findViewById(R.id.close_button_parent);
		closeButtonParent.setOnClickListener(this);
		busNoTab.setOnClickListener(this);
		busStationTab.setOnClickListener(this);
		searchTextDeleteParent.setOnClickListener(this);
		textSearchParent.setOnClickListener(this);

		busNoListLayout = (LinearLayout) findViewById(R.id.layout_busNoSearch);
		busStationListLayout = (LinearLayout) findViewById(R.id.layout_busStationSearch);
		busNoListLayout.setVisibility(View.INVISIBLE);
		busStationListLayout.setVisibility(View.INVISIBLE);


		searchEdit = (EditText) findViewById(R.id.edit_busSearch);
		searchEdit.setOnEditorActionListener(editorActionListener);
		searchEdit.addTextChangedListener(textWatcher);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
		cityNameText.setText(R.string.all);
		cityNameText.setTextColor(Color.parseColor("#999999"));

		noResultLayout = (LinearLayout) findViewById(R.id.layout_searchResult_exists_no);
		resultLayout = (LinearLayout) findViewById(R.id.layout_searchResult_exists);

		noResultLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.INVISIBLE);

		// Asks for the keyboard again 50 ms later, posted on the edit text, after the immediate
		// request above.
		showKeyboardDelayed(searchEdit);
	}

	/**
	 * Replaces the content of the given layout with an icon and a message. The panel height is
	 * scaled from a 1920-pixel design, so a 1280-pixel-high screen gives 1280 * 300 / 1920 = 200
	 * px. It is called with noResultLayout; the parameter hides the field of the same name.
	 */
	private void showNoResult(LinearLayout resultLayout, String message) {
		resultLayout.removeAllViews();
		resultLayout.setVisibility(View.VISIBLE);
		LinearLayout noWrapper = new LinearLayout(context);
		noWrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, displayMetrics.heightPixels * 300 / 1920));
		noWrapper.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		noWrapper.setOrientation(LinearLayout.VERTICAL);

		ImageView iconNoSearch = new ImageView(context);
		iconNoSearch.setImageResource(R.drawable.icon_no_search);
		TextView noText = new TextView(context);
		noText.setGravity(Gravity.CENTER_HORIZONTAL);
		noText.setTextColor(Color.parseColor("#333333"));
		noText.setText(message);
		noWrapper.addView(iconNoSearch);
		noWrapper.addView(noText);
		resultLayout.addView(noWrapper);
	}

	private void showKeyboardDelayed(final EditText editText) {
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
			}
		}, 50);
	}


	/**
	 * Full, unfiltered results of the latest search. CityItemClickListener filters into new lists,
	 * so these stay whole for the "all" entry.
	 */
	ArrayList<BusHistory> busResults;
	ArrayList<MarkerInfo> stationResults;

	/**
	 * Parallel to stationResults: entry i holds the bus classes at station i and, at the same
	 * positions, the comma-joined bus numbers for each class.
	 */
	ArrayList<List<String>> stationBusClasses = new ArrayList<List<String>>();
	ArrayList<List<String>> stationBusNumbers = new ArrayList<List<String>>();

	/**
	 * Does nothing until both responses are in. With no hits at all it clears both lists, disables
	 * the city button and shows the no-result panel. Otherwise it opens the tab with more hits,
	 * with bus numbers winning a tie: 3 lines and 3 stations give tab 4, while 2 lines and 5
	 * stations give tab 5.
	 */
	private void updateResultVisibility() {
		if (busNoSearchDone && stationSearchDone) {
			if (busNoCount == 0 && stationCount == 0) {
				busStationListLayout.removeAllViews();
				busNoListLayout.removeAllViews();
				cityButton.setClickable(false);
				cityNameText.setText(R.string.all);
				cityNameText.setTextColor(Color.parseColor("#999999"));
				showNoResult(noResultLayout, getString(R.string.no_search_result));
				noResultLayout.setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
			} else {
				noResultLayout.setVisibility(View.GONE);
				resultLayout.setVisibility(View.VISIBLE);
				int tab = busNoCount >= stationCount ? 4 : 5;
				showTab(tab);
			}
		}
	}

	// 4: bus number results, 5: bus station results
	int searchMode;

	/**
	 * Makes the given tab current. It records searchMode, which the item-click and city listeners
	 * read, points the city button at that tab's cities, and rebuilds the list from the full
	 * results when there are any. It also resets the city label to "all", styles both tab buttons
	 * and refreshes the other tab's count from its list size. Values other than 4 and 5 do
	 * nothing.
	 */
	private void showTab(int tab) {
		if (tab == 4) {
			searchMode = 4;
			setCityFilter(busNoCities);
			if (busResults.size() != 0) {
				busNoListLayout.removeAllViews();
				ListView listView = new ListView(this);
				listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				listView.setAdapter(new BusSearchAdapter(context, R.layout.list_bus_search,
						busResults, screenWidth, screenHeight));
				listView.setOnItemClickListener(itemClickListener);
				busNoListLayout.addView(listView); // 타겟(노선) 리스트 추가(상단)
			}

			cityNameText.setText(R.string.all);
			busStationTab.setText(getString(R.string.bus_stop_count, stationResults.size()));

			busStationTab.setBackgroundResource(R.drawable.bus_tab_search);
			busNoTab.setBackgroundResource(R.drawable.bus_tab_search_);
			busStationTab.setTextColor(Color.parseColor("#999999"));
			busNoTab.setTextColor(Color.parseColor("#04367b"));
			busNoListLayout.setVisibility(View.VISIBLE);
			busStationListLayout.setVisibility(View.INVISIBLE);
		} else if (tab == 5) {
			searchMode = 5;
			setCityFilter(stationCities);

			if (stationResults.size() != 0) {
				busStationListLayout.removeAllViews();
				final ListView listView = new ListView(context);
				listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				listView.setAdapter(new BusRouteAdapter(context, R.layout.list_station_search, stationResults, stationBusClasses, stationBusNumbers, screenWidth, screenHeight));
				listView.setOnItemClickListener(itemClickListener);
				busStationListLayout.addView(listView); // 타겟(승차장) 리스트 추가(하단)
			}

			cityNameText.setText(R.string.all);
			busNoTab.setText(getString(R.string.bus_number_count, busResults.size()));
			busStationTab.setBackgroundResource(R.drawable.bus_tab_search_);
			busNoTab.setBackgroundResource(R.drawable.bus_tab_search);
			busStationTab.setTextColor(Color.parseColor("#04367b"));
			busNoTab.setTextColor(Color.parseColor("#999999"));
			busNoListLayout.setVisibility(View.INVISIBLE);
			busStationListLayout.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Reads the item from the list's own adapter, not from busResults, so a city-filtered list
	 * still maps the tapped position to the right entry. Tab 4 items are BusHistory and are saved
	 * with mode 2; tab 5 items are MarkerInfo, and their target is saved with mode 1.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (searchMode == 4) {
				BusHistory bus = (BusHistory) parent.getAdapter().getItem(position);
				recordBusView(bus, 2);
				openBusNoInfo(bus);
			} else if (searchMode == 5) {
				BusHistory busStation = ((MarkerInfo) parent.getAdapter().getItem(position)).getTarget();
				recordBusView(busStation, 1);
				openStationInfo(busStation);
			}
		}
	};

	private Button cityButton;
	/**
	 * With no cities the button is made unclickable and the city label is greyed. Otherwise a new
	 * CityPicker holding this array is attached, and setOnClickListener makes the button clickable
	 * again.
	 */
	private void setCityFilter(String[] cities) {
		try {
			if (cities == null || cities.length == 0) {
				cityButton.setClickable(false);
				cityNameText.setTextColor(Color.parseColor("#999999"));
			} else {
				cityNameText.setTextColor(Color.parseColor("#04367b"));
				cityButton.setClickable(true);
				cityButton.setOnClickListener(new CityPicker(this, cities));
			}
		} catch (Exception e) {}
	}

	/**
	 * When the launch intent carries isBusStation set to true, the station id is passed on
	 * unchanged, or as -1 when absent. The child's result comes back to onActivityResult, which
	 * does not check the request code.
	 */
	private void openStationFromIntent() {
		Intent launchIntent = getIntent();
		if (launchIntent != null) {
			boolean isOpenStation = launchIntent.getBooleanExtra("isBusStation", false);
			if (isOpenStation) {
				Intent intent = new Intent(this, BusStationInfoActivity.class);
				int stationID = launchIntent.getIntExtra("busStationID", -1);
				intent.putExtra("busStationID", stationID);
				startActivityForResult(intent, 2);
			}
		}
	}

	/**
	 * Reads back the strings built in onResult. The history id is "-1@" plus the busID, so the
	 * part after '@' is the bus id. The lane name is "busNo@type@start-end", so the part before
	 * the first '@' is the number: "-1@1234" gives 1234 and "10@11@A-B" gives "10".
	 */
	private void openBusNoInfo(BusHistory lane) {
		Intent intent = new Intent(this, BusNoInfoActivity.class);
		intent.putExtra("busID", Integer.parseInt(lane.getBusHistoryID().split("@")[1].trim()));
		intent.putExtra("busNo", lane.getBusLaneName().split("@")[0].trim());
		startActivityForResult(intent, 2);
	}

	/**
	 * Station history ids are stationID + "@-1", so the part before '@' is the station id;
	 * "567@-1" gives 567.
	 */
	private void openStationInfo(BusHistory busStation) {
		Intent intent = new Intent(this, BusStationInfoActivity.class);
		intent.putExtra("busStationID", Integer.parseInt(busStation.getBusHistoryID().split("@")[0].trim()));
		startActivityForResult(intent, 2);
	}

	private void hideKeyboard(EditText editText) {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideKeyboard(searchEdit);
		// Closes the shared Realm each time the screen leaves the foreground; onResume opens a new
		// one.
		realm.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the Realm that onPause closed, so recordBusView has an open instance after the
		// screen comes back.
		if (realm.isClosed() || realm == null) {
			realm = new DatabaseHelper(context).getRealm();
		}
	}

	/**
	 * Handles RESULT_OK only, for any request code. When the child reports isFinish or isTransit,
	 * the matching extras are copied into a new result and this screen finishes too, which passes
	 * the request up to whoever started it. MODE defaults to 0 for isFinish and to 100 for
	 * isTransit. If both flags are set, the isTransit result replaces the first.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case RESULT_OK:
				if (data.getBooleanExtra("isFinish", false)) {
					Intent resultData = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("isFinish", true);
					bundle.putInt("MODE", data.getIntExtra("MODE", 0));
					resultData.putExtras(bundle);
					setResult(RESULT_OK, resultData);
					finish();
				}
				if (data.getBooleanExtra("isTransit", false)) {
					Intent resultData = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("isTransit", true);
					bundle.putInt("MODE", data.getIntExtra("MODE", 100));
					bundle.putString("placeID", data.getStringExtra("placeID"));
					bundle.putString("address", data.getStringExtra("address"));
					bundle.putDouble("x", data.getDoubleExtra("x", 0.0));
					bundle.putDouble("y", data.getDoubleExtra("y", 0.0));
					bundle.putString("name", data.getStringExtra("name"));
					resultData.putExtras(bundle);
					setResult(RESULT_OK, resultData);
					finish();
				}
				break;
		}
	}

	/**
	 * Receives each response with the code that was passed to JsonRequestTask. Each branch
	 * replaces its result list, marks its search done, sets its tab label and city array, then
	 * calls updateResultVisibility. A null "result" counts as zero hits. An exception is printed
	 * and skips the rest of that branch, updateResultVisibility included.
	 */
	@Override
	public void onResult(JSONObject result, int pickedSearch) {
		switch (pickedSearch) {
			case 5:
				try {
					stationResults = new ArrayList<MarkerInfo>();
					Log.d(getClass().getSimpleName(), "BUS_STATION_SEARCH: " + result.toString());
					if (result.isNull("result")) {
						stationCount = 0;
						stationSearchDone = true;
						busStationTab.setText(getString(R.string.bus_stop_count, "0"));
						stationCities = null;
					} else {
						JSONObject resultObject = result.getJSONObject("result");
						stationSearchDone = true;
						stationBusClasses = new ArrayList<List<String>>();
						stationBusNumbers = new ArrayList<List<String>>();
						JSONArray resultArray = resultObject.getJSONArray("station");
						stationCount = resultArray.length();
						for (int i = 0; i < resultArray.length(); i++) {
							JSONObject stationObject = resultArray.getJSONObject(i);
							String stationID = Integer.toString(stationObject.getInt("stationID"));
							// Stations are stored as "<stationID>@-1" and bus lines as
							// "-1@<busID>", so openStationInfo and openBusNoInfo each read the
							// side of '@' that is not -1.
							String stationHistoryID = stationID + "@" + "-1";
							String localStationID = stationObject.has("localStationID") ? stationObject.getString("localStationID") : "";
							// arsID is added in parentheses only when it is non-empty: name "A"
							// with arsID "123" becomes "A(123)".
							String name = stationObject.getString("arsID").equals("") ? stationObject.getString("stationName") :
									stationObject.getString("stationName") + "(" + stationObject.getString("arsID") + ")";
							// This city code goes in as the last BusHistory argument, and the city
							// filter reads it back from there.
							int cityCode = stationObject.getInt("CID");
							double x = stationObject.getDouble("x");
							double y = stationObject.getDouble("y");
							// The address is built only when "do" is present; "gu" and "dong" are
							// then read without their own check.
							String address = stationObject.has("do") ? stationObject.getString("do") + " " +
									stationObject.getString("gu") + " " + stationObject.getString("dong") :
									"";
							stationResults.add(new MarkerInfo(new BusHistory(stationHistoryID,
									localStationID, "", 1, name, null, cityCode), x, y, address, stationID));

							// Every station gets an entry, empty without businfo, because
							// BusRouteAdapter and CityItemClickListener read these lists at the
							// same index as stationResults.
							List<String> classes = new ArrayList<String>();
							List<String> nums = new ArrayList<String>();
							if (!stationObject.isNull("businfo")) {
								JSONArray busList = stationObject.getJSONArray("businfo");
								for (int j = 0; j < busList.length(); j++) {
									JSONObject busObject = stationObject.getJSONArray("businfo").getJSONObject(j);
									// Groups buses by class. The first bus of a class adds a new
									// pair, and later buses are appended to that class's numbers.
									// Buses 1 (class A), 2 (class B) and 3 (class A) give classes
									// [A, B] and numbers ["1, 3", "2"].
									int index = classes.indexOf(busObject.getString("busClass"));
									if (index == -1) {
										classes.add(busObject.getString("busClass"));
										nums.add(busObject.getString("busNo"));
									} else {
										nums.set(index, nums.get(index) + ", " + busObject.getString("busNo"));
									}
								}
							}
							stationBusClasses.add(classes);
							stationBusNumbers.add(nums);
						}
						busStationListLayout.removeAllViews();
						ListView listView = new ListView(context);
						listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));
						// With no stations the list is still added, but it has no adapter and so
						// stays empty.
						if (stationResults.size() != 0) {
							listView.setAdapter(new BusRouteAdapter(context, R.layout.list_station_search, stationResults, stationBusClasses, stationBusNumbers, screenWidth, screenHeight));
						}
						listView.setOnItemClickListener(itemClickListener);

						// The array starts with the "all" entry, which CityPicker treats as index
						// 0, and then lists each distinct region name; several CIDs that map to
						// one name appear once.
						List<String> cities = new ArrayList<String>();
						cities.add(getString(R.string.all));
						for (int j = 0; j < resultObject.getJSONObject("totalCityList").getJSONArray("includeCity").length(); j++) {
							String cityName = RegionNames.getRegionName(context,
									resultObject.getJSONObject("totalCityList").getJSONArray("includeCity").getJSONObject(j).getInt("CID"));
							if (!cities.contains(cityName)) {
								cities.add(cityName);
							}
						}
						stationCities = cities.toArray(new String[cities.size()]);

						busStationListLayout.addView(listView); // 타겟(승차장) 리스트 추가(하단)

						// The tab label counts the entries in the station array.
						int count = result.getJSONObject("result").getJSONArray("station").length();
						busStationTab.setText(getString(R.string.bus_stop_count, count));
						// The city button is refreshed only when stations are the current tab;
						// otherwise showTab does it when that tab is opened.
						if (searchMode == 5) {
							setCityFilter(stationCities);
						}

					}
					updateResultVisibility();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					busResults = new ArrayList<BusHistory>();
					if (result.isNull("result")) {
						busNoCount = 0;
						busNoSearchDone = true;
						busNoTab.setText(getString(R.string.bus_number_count, "0"));
						busNoCities = null;
					} else {
						JSONObject resultObject = result.getJSONObject("result");
						// totalCount drives the tab choice, while the tab label further down uses
						// the length of the lane array.
						busNoCount = resultObject.getInt("totalCount");
						busNoSearchDone = true;
						JSONArray resultArray = resultObject.getJSONArray("lane");
						for (int i = 0; i < resultArray.length(); i++) {
							JSONObject laneObject = resultArray.getJSONObject(i);
							String historyID = "-1@" + laneObject.getInt("busID");
							// localBusID may be absent, which leaves laneID null.
							String laneID = laneObject.optString("localBusID", null);
							// Packs number, type and end points into one string such as
							// "10@11@A-B"; openBusNoInfo takes the part before the first '@'.
							String name = laneObject.getString("busNo") + "@" + laneObject.getInt("type") + "@" +
									laneObject.getString("busStartPoint") + "-" + laneObject.getString("busEndPoint");
							int cityCode = laneObject.getInt("busCityCode");
							busResults.add(new BusHistory(historyID, "", laneID, 2, "", name, cityCode));
						}

						ListView listView = new ListView(this);
						listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));

						if (busResults.size() != 0) {
							listView.setAdapter(new BusSearchAdapter(context, R.layout.list_bus_search, busResults, screenWidth, screenHeight));
						}
						listView.setOnItemClickListener(itemClickListener);
						// No removeAllViews here, because searchBusNo cleared this layout when the
						// request started.
						busNoListLayout.addView(listView); // 타겟(노선) 리스트 추가(상단)
						busNoTab.setText(getString(R.string.bus_number_count, String.valueOf(resultArray.length())));

						List<String> cities = new ArrayList<String>();
						cities.add(getString(R.string.all));
						// A missing totalCityList or includeCity leaves only the "all" entry.
						if (resultObject.has("totalCityList") && resultObject.getJSONObject("totalCityList").has("includeCity")) {
							JSONArray cityArray = resultObject.getJSONObject("totalCityList").getJSONArray("includeCity");
							for (int j = 0; j < cityArray.length(); j++) {
								JSONObject cityObject = cityArray.getJSONObject(j);
								String cityName = RegionNames.getRegionName(context, cityObject.getInt("CID"));
								if (!cities.contains(cityName)) {
									cities.add(cityName);
								}
							}
						}
						busNoCities = cities.toArray(new String[cities.size()]);

						cityNameText.setText(R.string.all);
						if (searchMode == 4) {
							setCityFilter(busNoCities);
						}
					}
					updateResultVisibility();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Clears the old bus-number list and builds a GET URL from the URL-encoded query and the API
	 * key. A lang parameter is added only for language codes 1 to 3. The request runs through
	 * JsonRequestTask and reports to onResult with code 4. If building the URL throws, the error
	 * is printed and no request is sent.
	 */
	private void searchBusNo(String busNo) {
		busNoListLayout.removeAllViews();
		try {
			String url = getString(R.string.busNo_server_multilang);
			String apiKey = getString(R.string.aro_Key);
			String busNoURL = url + "?output=json&busNo=" + URLEncoder.encode(String.valueOf(busNo), "utf-8") + "&apiKey=" + apiKey;
			Integer nLang = LocaleUtils.getLangCode();
			switch (nLang) {
				case 1:
					busNoURL += "&lang=1";
					break;
				case 2:
					busNoURL += "&lang=2";
					break;
				case 3:
					busNoURL += "&lang=3";
					break;
			}
			URL requestUrl = new URL(busNoURL);
			Log.d(getClass().getSimpleName(), "bus num: " + busNo);
			JsonRequestTask requestTask = new JsonRequestTask(context, requestUrl, "search bus station", this, 4);
			requestTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like searchBusNo but for station names, adds stationClass=1, and reports with code 5.
	 */
	private void searchStation(String name) {
		busStationListLayout.removeAllViews();
		try {
			String url = getString(R.string.busStationName_server_multilang);
			String apiKey = getString(R.string.aro_Key);
			String busStationURL = url + "?output=json&stationName=" + URLEncoder.encode(name, "utf-8") + "&stationClass=1&apiKey=" + apiKey;
			Integer nLang = LocaleUtils.getLangCode();
			switch (nLang) {
				case 1:
					busStationURL += "&lang=1";
					break;
				case 2:
					busStationURL += "&lang=2";
					break;
				case 3:
					busStationURL += "&lang=3";
					break;
			}
			URL requestUrl = new URL(busStationURL);
			JsonRequestTask requestTask = new JsonRequestTask(context, requestUrl, "search bus station", this, 5);
			requestTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Saves the tapped entry to history through the shared Realm. Mode 2 marks a bus line and mode
	 * 1 a station, matching the values given to BusHistory in onResult.
	 */
	private void recordBusView(BusHistory bus, int mode) {
		BusHistory.saveHistory(realm, bus.getBusHistoryID(), bus.getBusStationID(), bus.getBusLaneID(), mode, bus.getBusStationName(), bus.getBusLaneName(), bus.getLanguage());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.close_button_parent:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				finish();
				break;
			case R.id.btn_busNoSearch:
				showTab(4);
				break;
			case R.id.btn_busStationSearch:
				showTab(5);
				break;
			case R.id.btnparent_searchTextDelect:
				// Clearing the text triggers the text watcher, which shows the results area again;
				// the lines below then set the two buttons.
				searchEdit.setText("");
				searchTextDeleteParent.setVisibility(View.INVISIBLE);
				textSearchParent.setVisibility(View.VISIBLE);
				break;
			case R.id.btnparent_textSearch:
				// An empty query sends nothing.
				if (searchEdit.length() == 0) {
					break;
				}
				autoSearchParent.setVisibility(View.INVISIBLE);
				searchResultParent.setVisibility(View.VISIBLE);
				searchTextDeleteParent.setVisibility(View.VISIBLE);
				textSearchParent.setVisibility(View.INVISIBLE);
				busNoSearchDone = false;
				stationSearchDone = false;
				searchBusNo(searchEdit.getText().toString());
				searchStation(searchEdit.getText().toString());
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
