/*
 * Shows one bus stop's details on a map page in a WebView, along with the bus routes that serve
 * the stop. onCreate opens Realm, binds the menu and checks storage permissions. Once they are
 * granted, setupMapView loads the bundled map page; its page-finish callback runs initViews, which
 * sends a station request to the server. onResult (code 3) places the marker, fills the labels and
 * lists one BusHistory per route. Tapping a route saves it to Realm and opens BusNoInfoActivity
 * (request 2), whose results onActivityResult passes back up. The Start/End buttons send this stop
 * on as origin or destination.
 */
package kr.co.alsadex.transitguidekorea.activity.bus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.realm.Realm;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.alsadex.transitguidekorea.KTGApp;
import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.BaseActivity;
import kr.co.alsadex.transitguidekorea.activity.transit.TransitMainActivity;
import kr.co.alsadex.transitguidekorea.adapter.BusSearchAdapter;
import kr.co.alsadex.transitguidekorea.model.BusHistory;
import kr.co.alsadex.transitguidekorea.model.DatabaseHelper;
import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;
import kr.co.alsadex.transitguidekorea.menu.MainMenuController;
import kr.co.alsadex.transitguidekorea.menu.RegionNames;
import kr.co.alsadex.transitguidekorea.network.JsonRequestTask;
import kr.co.alsadex.transitguidekorea.web.PageFinishDelayClient;

import org.json.JSONArray;
import org.json.JSONObject;

/*=======================================================================================
	지도에위치표시
	버스정류장상세정보보기
=======================================================================================*/
public class BusStationInfoActivity extends BaseActivity implements View.OnClickListener, JsonRequestTask.ResponseListener
{
	/**
	 * Static, so every instance shares one handle; onPause closes it and onResume reopens it, so
	 * it is open only between those two callbacks.
	 */
	private static Realm realm;

	private Context context;
	private DisplayMetrics displayMetrics;
	private WebView mapView;

	/**
	 * Read from the launching intent, defaulting to -1. A value of 0 selects menu mode 0 and sends
	 * Start/End to TransitMainActivity; any other value selects mode 2 and sends them to
	 * BusMainActivity.
	 */
	private int activityIndex;

	private TextView stationNameText;						// 정류장이름정보
	private TextView stationAddressText;						// 정류장주소정보
	private TextView arsIdText;								// 정류장 ARS번호

	private LinearLayout busNoInfoLayout;							// 경유버스노선정보
	private LinearLayout closeButtonParent;

	// 지도축소확대
	private Button mapZoomButton;
	/**
	 * Set to true by initViews and flipped on each call to toggleMapSize.
	 */
	private boolean mapExpanded;

	// 출발과 목적지설정
	private Button busStartButton;
	private Button busEndButton;

	// 정류장정보
	private String placeId;
	/**
	 * Filled from the station response in onResult and sent with the Start/End buttons.
	 */
	private String address;
	private String placeName;
	private double posX;
	private double posY;

	// 경유버스의개수만큼 생성되는 배열
	private String[] laneNames;
	private String[] laneStates;
	/**
	 * One entry per element of the response's "lane" array, in response order; list positions
	 * index straight into it.
	 */
	private ArrayList<BusHistory> busItems;
	/**
	 * Holds distinct region codes; contains() skips a route whose busCityCode maps to a code
	 * already added.
	 */
	private ArrayList<Integer> cityCodes;
	private BusSearchAdapter busListAdapter;
	private ListView listView;
	private KTGApp app = KTGApp.instance;

	private HashMap<String, ArrayList<String>> listsByKey = new HashMap<>();


	/***********************************************************************************************
		메소드구현
	***********************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_busstationinfo);

		context = this;

		// Realm 객체생성
		realm = new DatabaseHelper(this).getRealm();

		// Start자동출력/Destination자동출력을 가능하게 하기 위해 액티비티를 기억한다.
		activityIndex = getIntent().getIntExtra("activityIndex", -1);
		// The mode depends only on whether activityIndex is 0, so a missing extra (-1) also gets
		// mode 2.
		setupMainMenu(activityIndex == 0 ? 0 : 2);

		checkPermissions();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{

		// 요구에 대한 응답종류를 식별한다.
		switch (requestCode) {
			// 파일입출력 권한요청의 응답
			case 100:        // 권한이 허용된 경우 지도를 표시한다.
				// Only the first result is checked; that is READ_EXTERNAL_STORAGE, the first
				// permission requested in checkPermissions.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setupMapView();

					// initViews is called here directly only when analyticsEnabled is false; the
					// page-finish callback set in setupMapView also calls it.
					if (!app.analyticsEnabled) {
						initViews();
					}
				} else {
					// If the user declines, the screen closes, because without the permission the
					// map is never set up.
					this.finish();
				}
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// On the first resume after onCreate the handle is still open, so it is reopened only
		// after onPause has closed it.
		if (realm.isClosed() || realm == null) {
			realm = new DatabaseHelper(context).getRealm();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		realm.close();
	}

	/***********************************************************************************************
		인터페이스, 이벤트구현
	***********************************************************************************************/
	private void checkPermissions()
	{
		// 런타임권한을 점검한다.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			// 파일입출력 권한에 동의한 경우 지도를 표시한다.
			setupMapView();
		} else {
			// 파일입출력 권한부여에 관해 요청한다.
			ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

			// The dialog's one button both closes it and starts the system request with code 100,
			// which onRequestPermissionsResult handles.
			Dialog alertDialog = new AlertDialog.Builder(this)
					.setMessage(getResources().getString(R.string.permission_message_fileio))
					.setNegativeButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.cancel();
									ActivityCompat.requestPermissions(BusStationInfoActivity.this,
											new String[]{
													Manifest.permission.READ_EXTERNAL_STORAGE,
													Manifest.permission.WRITE_EXTERNAL_STORAGE
											}, 100);
								}
							}).create();
			// Touching outside does not dismiss the dialog, so the only way forward is the button
			// that makes the request.
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	}

	// 지도에서마커옮출력
	private void moveMapTo(double posX, double posY)
	{
		// posX is passed as longitude and posY as latitude; these calls reach functions defined by
		// the loaded map page, so they depend on that page having finished loading.
		mapView.loadUrl("javascript:addMarker({lng: " + posX + ", lat: " + posY + "},iconList.start)");
		mapView.loadUrl("javascript:setCenterMap({lng: " + posX + ", lat: " + posY + "},iconList.start)");
	}

	// 화면의 위젯들을 초기화하고 정류장정보를 요청한다.
	private void initViews()
	{
		// 크기설정을위해 DisplayMetrics에서 해상도를얻는다.
		displayMetrics = new DisplayMetrics();
		WindowManager windowmanager = getWindowManager();
		// The screen width and height saved here are passed later to the BusSearchAdapter built in
		// onResult.
		windowmanager.getDefaultDisplay().getMetrics(displayMetrics);

		// 요청관련변수들
		Intent intent = getIntent();

		// 인텐트로부터 정류장ID를읽는다.
		int busStationID = intent.getIntExtra("busStationID", 0);

		// 버스리스트를위해 리스트목록을선언하고 비운다.
		busItems = new ArrayList<>();

		// listview위젯과 adapter를 연결한다.
		listView = (ListView) findViewById(R.id.listview_busstationinfo);
		listView.setAdapter(busListAdapter);
		listView.setOnItemClickListener(itemClickListener);

		// 버튼들에 클릭을 연결한다.
		LinearLayout busStationInfoLayout = (LinearLayout) findViewById(R.id.busStationInfo_content_parent);
		LinearLayout busStationImageLayout = (LinearLayout) findViewById(R.id.busInfo_station_layout);
		busNoInfoLayout = (LinearLayout) findViewById(R.id.layout_busNoInfo);

		closeButtonParent = (LinearLayout) findViewById(R.id.close_button_parent);

		mapZoomButton = (Button) findViewById(R.id.btn_mapZoom);
		busStartButton = (Button) findViewById(R.id.btn_busStart);
		busEndButton = (Button) findViewById(R.id.btn_busEnd);

		closeButtonParent.setOnClickListener(this);
		mapZoomButton.setOnClickListener(this);
		busStartButton.setOnClickListener(this);
		busEndButton.setOnClickListener(this);

		// 위치표시;
		stationNameText = (TextView) findViewById(R.id.txt_busStationName);
		stationAddressText = (TextView) findViewById(R.id.txt_busStationAddress);
		arsIdText = (TextView) findViewById(R.id.txt_arsIDAndCity);

		// 지도를 펼친다.
		mapExpanded = true;

		// 정류장정보를 요청한다.
		requestStationInfo(String.valueOf(busStationID));

		// busStationID로 기록을 조회한다.
		BusHistory.findById(realm, String.valueOf(busStationID));
	}

	/**
	 * Builds the WebView in code rather than from the layout, enables JavaScript and loads the
	 * bundled index.html; the file-access settings let that page load other local files.
	 */
	private void setupMapView()
	{
		LinearLayout mapParent = (LinearLayout) findViewById(R.id.layout_tpmap_parent);
		mapView = new WebView(this);

		mapView.getSettings().setJavaScriptEnabled(true);
		mapView.loadUrl("file:///android_asset/index.html");
		mapView.getSettings().setAllowFileAccess(true);
		mapView.getSettings().setAllowContentAccess(true);
		mapView.getSettings().setAllowFileAccessFromFileURLs(true);
		mapView.getSettings().setAllowUniversalAccessFromFileURLs(true);

		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// In the callback, the map is initialised with the device language (for example "en")
		// before initViews runs, so every later marker call comes after initMap.view.
		mapView.setWebViewClient(new PageFinishDelayClient(BusStationInfoActivity.this, new Runnable() {
			@Override
			public void run()
			{
				String locale = LocaleUtils.getLocale().getLanguage();
				mapView.loadUrl("javascript:initMap.view('" + locale + "')");
				// 화면의 위젯을 초기화한다.
				initViews();
			}
		}));

		mapParent.addView(mapView, llp);
	}

	@Override
	public void onResult(JSONObject result, int code)
	{
		// Code 3 is the request code passed by requestStationInfo, so only that request's response
		// is handled here.
		if (code == 3) {		// 버스정류장조회

			try {
				int stationID;
				JSONObject object = result.getJSONObject("result");
				stationID = object.getInt("stationID");

				String stationName = object.getString("stationName");
				String arsIDString = object.getString("arsID");
				double posX = object.getDouble("x");
				double posY = object.getDouble("y");

				placeId = Integer.toString(stationID);
				// Worked example: name "Central" with arsID "12345" gives "Central(12345)"; an
				// arsID of "" or "0" leaves just "Central".
				if (arsIDString.equals("") | arsIDString.equals("0")) {
					placeName = stationName;
				} else {
					placeName = stationName + "(" + arsIDString + ")";
				}
				this.posX = posX;
				this.posY = posY;

				moveMapTo(posX, posY);

				// 화면에 정류장이름을 설정한다.
				if (stationName.equals("")) {
					stationNameText.setText(getString(R.string.no_information));
				} else {
					stationNameText.setText(stationName);
				}
				stationNameText.setEllipsize(TextUtils.TruncateAt.END);

				stationAddressText.setText("");
				stationAddressText.setEllipsize(TextUtils.TruncateAt.END);

				if (arsIDString.equals("0")) {
					arsIdText.setText("");
				} else {
					arsIdText.setText(arsIDString);
				}

				ArrayList<String> keys = new ArrayList<>();
				JSONArray laneArray;
				busItems = new ArrayList<>();
				cityCodes = new ArrayList<>();

				// getJSONArray throws when "lane" is absent, so such a response jumps to the catch
				// block after the station labels are already set.
				if (object.getJSONArray("lane") != null) {
					laneArray = object.getJSONArray("lane");

					for (int i = 0; i < laneArray.length(); i++) {
						JSONObject obj = laneArray.getJSONObject(i);
						Log.d(getClass().getSimpleName(), obj.toString());

						if (obj.has("busCityCode")) {
							if (!cityCodes.contains(RegionNames.toRegionCode(obj.getInt("busCityCode")))) {
								cityCodes.add(RegionNames.toRegionCode(obj.getInt("busCityCode")));
							}
						}

						keys.add("");

						String busID = String.valueOf(obj.getInt("busID"));
						// For stationID 1234 and busID 56 this gives "1234@56"; openBusNoInfo
						// later splits on "@" and takes the bus part back.
						busID = stationID + "@" + busID;

						// A JSON null localBusID becomes the string "0" rather than "null".
						String localBusId = obj.isNull("localBusID") ? "0" : obj.getString("localBusID");

						// 버스번호와 버스 Type, 시작과 종료정류장을 함께 추가해준다.
						String busNoInfo = (obj.getString("busNo")) + "@" + (obj.getInt("type")) + "@" + (obj.getString("busStartPoint")) + " - " + (obj.getString("busEndPoint"));

						// Routes without busCityCode get 0.
						int busCityCode = 0;
						if (obj.has("busCityCode")) {
							busCityCode = obj.getInt("busCityCode");
						}

						BusHistory item = new BusHistory(busID, "", localBusId, 0, placeName, busNoInfo, busCityCode);
						busItems.add(item);
					}

					// The adapter is built only after the loop, so it starts with the complete
					// route list.
					busListAdapter = new BusSearchAdapter(context, R.layout.list_bus_search, busItems, displayMetrics.widthPixels, displayMetrics.heightPixels);
					busListAdapter.notifyDataSetChanged();
					listView.setAdapter(busListAdapter);

					laneNames = new String[laneArray.length()];
					laneStates = new String[laneArray.length()];

					for (int i = 0; i < laneNames.length; i++) {
						laneNames[i] = "";
						laneStates[i] = "";
					}

				}

				listsByKey.put("", keys);

				listView = new ListView(this);
				// listview크기를 설정한다.
				listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				listView.setOnItemClickListener(itemClickListener);
				listView.setDividerHeight(2);

				BusSearchAdapter adapter = new BusSearchAdapter(context, R.layout.list_bus_search, busItems, displayMetrics.widthPixels, displayMetrics.heightPixels);
				listView.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Casts context to Activity; context is set to this in onCreate before this is called.
	 */
	public void setupMainMenu(int mode)
	{
		new MainMenuController().bind((Activity) context, mode);
	}

	// BusNoInfoActivity의 결과를 처리한다.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child results are ignored.
		if (resultCode != Activity.RESULT_OK)
			return;

		switch (requestCode) {
			// Request 2 comes from openBusNoInfo.
			case 2:

				boolean isFinish = data.getBooleanExtra("isFinish", false);

				// Passes the finish request and its MODE (default 0) back to this screen's caller
				// and closes this screen.
				if (isFinish) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent();

					bundle.putBoolean("isFinish", true);
					bundle.putInt("MODE", data.getIntExtra("MODE", 0));
					intent.putExtras(bundle);

					setResult(RESULT_OK, intent);
					finish();
				}

				// Checked separately from isFinish, so a result carrying both flags reaches both
				// blocks.
				boolean isTransit = data.getBooleanExtra("isTransit", false);

				if (isTransit) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent();

					bundle.putBoolean("isTransit", true);
					// Forwards the chosen place unchanged to the caller; MODE defaults to 100 when
					// absent, and coordinates default to 0.
					bundle.putInt("MODE", data.getIntExtra("MODE", 100));
					bundle.putString("placeID", data.getStringExtra("placeID"));
					bundle.putString("address", data.getStringExtra("address"));
					bundle.putDouble("x", data.getDoubleExtra("x", 0));
					bundle.putDouble("y", data.getDoubleExtra("y", 0));
					bundle.putString("name", data.getStringExtra("name"));
					intent.putExtras(bundle);

					setResult(RESULT_OK, intent);
					finish();
				}
		}
	}

	/**
	 * When the flag is true it hides the route info layout, sets the button's weight to 40 with
	 * the small icon, and clears the flag; otherwise it shows the layout, sets the weight to 138
	 * with the big icon, and sets the flag again.
	 */
	private void toggleMapSize()
	{
		if (mapExpanded) {
			busNoInfoLayout.setVisibility(View.GONE);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 40);       // 맵확장 버튼의모양을 만든다.
			mapZoomButton.setLayoutParams(layoutParams);
			mapZoomButton.setBackgroundResource(R.drawable.icon_map_small);

			mapExpanded = false;
		} else {
			busNoInfoLayout.setVisibility(LinearLayout.VISIBLE);								// 맵을축소한다.

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 138);
			mapZoomButton.setLayoutParams(layoutParams);
			mapZoomButton.setBackgroundResource(R.drawable.icon_map_big);

			mapExpanded = true;
		}
	}

	/**
	 * The request is tagged with code 3, which onResult matches on; any exception, such as a
	 * malformed URL, is printed and no request is sent.
	 */
	private void requestStationInfo(String stationID)
	{
		try {
			// 버스정보조회를위해 쿼리매개변수를 조합해서 요청한다.
			String searchStation;
			String standUrlKOR = getString(R.string.busStationID_server_multilang);
			String serviceKey = getString(R.string.aro_Key);

			// Produces base?output=json&stationID=<id>&apiKey=<key>, with a lang parameter
			// appended below.
			searchStation = standUrlKOR
					+ "?output=json" + "&stationID=" + stationID
					+ "&apiKey=" + serviceKey;

			// Only language codes 1 to 3 add a lang parameter; any other code sends the request
			// without one.
			switch (LocaleUtils.getLangCode()) {
				case 1:
					searchStation += "&lang=1";
					break;
				case 2:
					searchStation += "&lang=2";
					break;
				case 3:
					searchStation += "&lang=3";
					break;
			}

			Log.d(getClass().getSimpleName(), "bus station id search:" + searchStation);

			URL searchUrl = new URL(searchStation);
			new JsonRequestTask(context, searchUrl, "search bus station", this, 3).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// BusInfo_dialog의 버튼이클릭된경우조치
	@Override
	public void onClick(View v)
	{
		Intent intent;
		Bundle bundle;

		switch (v.getId()) {
			// 창을 닫는다.
			case R.id.close_button_parent:
				finish();
				break;

			// 지도를확장/축소하는 토글
			case R.id.btn_mapZoom:
				toggleMapSize();
				break;

			// 출발로지정과 도착으로지정
			case R.id.btn_busStart:
				// MODE 100 marks this stop as the origin; the extras are read from fields that
				// onResult filled.
				bundle = new Bundle();
				bundle.putBoolean("isTransit", true);
				bundle.putInt("MODE", 100);
				bundle.putString("placeID", placeId);
				bundle.putString("address", address);
				bundle.putDouble("x", posX);
				bundle.putDouble("y", posY);
				bundle.putString("name", placeName);

				// CLEAR_TOP finishes any activities above an existing instance of the target. For
				// BusMainActivity, SINGLE_TOP also lets that existing instance receive the intent
				// instead of being recreated.
				if (activityIndex == 0) {
					intent = new Intent(this, TransitMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					intent = new Intent(this, BusMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}

				intent.putExtras(bundle);
				startActivity(intent);
				break;

			case R.id.btn_busEnd:
				bundle = new Bundle();
				bundle.putBoolean("isTransit", true);
				// MODE 101 marks this stop as the destination; the other extras are the same as
				// for the Start button.
				bundle.putInt("MODE", 101);
				bundle.putString("placeID", placeId);
				bundle.putString("address", address);
				bundle.putDouble("x", posX);
				bundle.putDouble("y", posY);
				bundle.putString("name", placeName);

				if (activityIndex == 0) {
					intent = new Intent(this, TransitMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					intent = new Intent(this, BusMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}

				intent.putExtras(bundle);
				startActivityForResult(intent, RESULT_OK);
				break;

			default:
				break;
		}
	}

	/***********************************************************************************************
		버스리스트리스너구현                    : item을 누르면 버스정보창을 연다.
	***********************************************************************************************/
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> p, View v, int pos, long id)
		{
			// The history is saved before the detail screen opens. pos indexes busItems, which
			// onResult replaces with each response.
			saveBusItem(pos, busItems);
			openBusNoInfo(busItems.get(pos));
		}
	};

	// 선택한 버스를 기록에 저장한다.
	private void saveBusItem(int pos, ArrayList<BusHistory> list)
	{
		// Copies the tapped item's fields into Realm through saveHistory with 0 as the fourth
		// value; this needs the shared realm to be open, which holds only between onResume and
		// onPause.
		BusHistory.saveHistory(realm, list.get(pos).getBusHistoryID(), list.get(pos).getBusStationID(), list.get(pos).getBusLaneID(), 0, list.get(pos).getBusStationName(), list.get(pos).getBusLaneName(), list.get(pos).getLanguage());
	}

	// 버스정보창을 팝업시켜준다.
	private void openBusNoInfo(BusHistory item)
	{
		Intent intent = new Intent(this, BusNoInfoActivity.class);
		// Splits the "stationID@busID" ID built in onResult and takes the bus part.
		intent.putExtra("busID", Integer.parseInt(item.getBusHistoryID().split("@")[1].trim()));
		// Worked example: for "740@11@A - B" this sends "740".
		intent.putExtra("busNo", item.getBusLaneName().split("@")[0].trim());
		// Request code 2 routes the result to onActivityResult.
		startActivityForResult(intent, 2);
	}
}
