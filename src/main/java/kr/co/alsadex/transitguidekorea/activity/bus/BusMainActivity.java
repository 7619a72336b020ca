/*
 * Shows the bus home screen: onCreate wires the views, loads a recommendation banner into a
 * WebView, binds the main menu and requests the bus lane list from a server. The JSON reply
 * arrives in onResult, which sorts lanes into per-region groups, builds the region picker dialog
 * and fills the list with the first region's lanes. Tapping a lane opens BusNoInfoActivity with an
 * ID and number parsed back out of the "@"-joined strings that onResult built. busGroups and
 * listDialog stay null until a usable reply arrives, back must be pressed twice within two seconds
 * to finish, and onNewIntent can hand control to the transit or subway screens.
 */
package kr.co.alsadex.transitguidekorea.activity.bus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.adapter.BusSearchAdapter;
import kr.co.alsadex.transitguidekorea.adapter.RegionListAdapter;
import kr.co.alsadex.transitguidekorea.activity.BaseActivity;
import kr.co.alsadex.transitguidekorea.activity.recommendations.RecommendationItemInfoActivity;
import kr.co.alsadex.transitguidekorea.activity.recommendations.RecommendationMainActivity;
import kr.co.alsadex.transitguidekorea.activity.subway.SubwayMainActivity;
import kr.co.alsadex.transitguidekorea.activity.transit.TransitMainActivity;
import kr.co.alsadex.transitguidekorea.network.JsonRequestTask;
import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;
import kr.co.alsadex.transitguidekorea.menu.RegionNames;
import kr.co.alsadex.transitguidekorea.menu.AppPreferences;
import kr.co.alsadex.transitguidekorea.menu.MainMenuController;
import kr.co.alsadex.transitguidekorea.model.BusHistory;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusMainActivity extends BaseActivity implements Button.OnClickListener, JsonRequestTask.ResponseListener {

    private Context context;
    private Button regionButton, searchButton, moreButton;
    private LinearLayout parentLayout;
    /**
     * One list per distinct region code, in ascending code order; index i here and row i of the
     * region dialog refer to the same region, which is how a tapped dialog position picks its
     * group.
     */
    private ArrayList<BusHistory>[] busGroups;
    private ListView listView;
    private WebView webView;
    /**
     * Screen size in pixels, read once in initViews and handed to every BusSearchAdapter.
     */
    private int width;
    private int height;
    private DoubleBackExiter backExiter;

    /**
     * Built by showRegionDialog; it stays null if no reply arrived or the reply held no regions,
     * which the region button checks.
     */
    private Dialog listDialog;

    /**
     * Shared by the main list; each row's adapter item is a BusHistory built in onResult.
     */
    public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BusHistory item = (BusHistory) parent.getAdapter().getItem(position);
            openBusNoInfo(item);
        }

        private void openBusNoInfo(BusHistory item) {
            Intent intent = new Intent(BusMainActivity.this, BusNoInfoActivity.class);
            // onResult builds the history ID as "-1@" + busID, so the part after the first "@" is
            // the numeric ID, e.g. "-1@1234" gives 1234; a string without "@" or with a non-number
            // there throws here.
            intent.putExtra("busID", Integer.parseInt(item.getBusHistoryID().split("@")[1].trim()));
            // Takes the text before the first "@"; for a detail string like "100@11@A-B" built in
            // onResult this yields the bus number "100".
            intent.putExtra("busNo", item.getBusLaneName().split("@")[0].trim());
            startActivityForResult(intent, 2);
        }

    };

    private void initViews() {
        regionButton = (Button) findViewById(R.id.btn_airportbus_region);
        searchButton = (Button) findViewById(R.id.btn_bus_search);

        regionButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // The pixel size is stored for the list adapters; the banner height below uses the display
        // width instead.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;

        listView = (ListView) findViewById(R.id.listview_airportbus);
        listView.setOnItemClickListener(listener);

        moreButton = (Button) findViewById(R.id.btn_recommendation_more);
        moreButton.setText(getResources().getString(R.string.more_attractions));
        moreButton.setOnClickListener(this);

        webView = (WebView)findViewById(R.id.wv_recommendation);
        // Consuming ACTION_MOVE stops the banner from scrolling or being dragged, while down and
        // up events return false so taps still reach the page.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });

        parentLayout = (LinearLayout)findViewById(R.id.layout_webview_parent);
        // The banner strip is one fifth of the display width tall, e.g. 216 px on a 1080 px wide
        // screen.
        parentLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        getWindow().getWindowManager().getDefaultDisplay().getWidth() / 5)
        );

        RelativeLayout.LayoutParams webViewLayoutParams = (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();

        // The params object just set is changed in place, pinning the banner strip to the bottom
        // of its RelativeLayout parent.
        webViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

    /**
     * Sends the lane request; JsonRequestTask reports back to onResult with task ID 0. Any
     * exception, such as a malformed URL, is only printed and the list stays empty.
     */
    private void searchBusStations() {
        try {
            String server = getString(R.string.bus_airbus_server);
            String key = getString(R.string.aro_Key);
            int clientLocation;
            int langCode = LocaleUtils.getLangCode();
            // Language codes 1 to 3 are passed through unchanged; any other code falls back to 1.
            switch (langCode) {
                case 1:
                    clientLocation = 1;
                    break;
                case 2:
                    clientLocation = 2;
                    break;
                case 3:
                    clientLocation = 3;
                    break;
                default:
                    clientLocation = 1;
                    break;
            }
            // For language 2 this yields "?output=json&busclass=5&lang=2&apiKey=" followed by the
            // key, appended straight to the server string.
            String param = "?" + "output=json"
                    + "&busclass=5"
                    + "&lang=" + clientLocation
                    + "&apiKey=" + key;

            URL url = new URL(server + param);
            JsonRequestTask request = new JsonRequestTask(context,
                    url, "search bus station", this, 0);
            request.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bridge registered as "android" lets the banner page call BannerJsBridge.bannerDetail;
     * the plain WebViewClient keeps page navigation inside this WebView.
     */
    private void setupWebView() {
        webView.getSettings().setUseWideViewPort( true );
        webView.getSettings().setLoadWithOverviewMode( true );
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new BannerJsBridge(this),"android");
        webView.setWebViewClient(new WebViewClient());

        // No separator is inserted, so the recommendation_random string must already end in "?" or
        // "&" for "lang=" to form a query parameter.
        String url = String.format("%s"
                + "lang=%s",
                getString(R.string.recommendation_random),
                LocaleUtils.getLangCode()
        );

        webView.loadUrl(url);
    }

    /**
     * taskID is not checked since this screen sends only one request. A missing or null "result"
     * returns silently, and any parse failure is printed, leaving the list and dialog as they
     * were.
     */
    @Override
    public void onResult(JSONObject jsonObject, int taskID) {
        try {
            if (!jsonObject.has("result")) return;
            if (jsonObject.isNull("result")) return;
            final JSONArray cityList = jsonObject.getJSONObject("result")
                    .getJSONObject("totalCityList").getJSONArray("includeCity");
            JSONArray lanes = jsonObject.getJSONObject("result").getJSONArray("lane");
            /*============================ 1.1 ==============================
            * ============== 결과 데이터에서 뽑아낸 도시 코드를 그룹 코드로 변환          */
            List<Integer> rCodes = new ArrayList<>();
            Integer gCode;
            for (int i = 0; i < cityList.length(); i++) {
                // Several city IDs may map to the same region code, so duplicates are expected
                // here.
                gCode = RegionNames.toRegionCode(cityList.getJSONObject(i).getInt("CID"));
                rCodes.add(gCode);
            }
            //그룹코드에서 중복제거 후 다시 어레이로 변환
            HashSet hs = new HashSet(rCodes);
            final ArrayList<Integer> groupCodes = new ArrayList<>(hs);
            Collections.sort(groupCodes, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return lhs.compareTo(rhs);
                }
            });
            /*============================ 1.2 ==============================
            * ====================== 그룹코드의 길이만큼  버스 그룹 어레이 초기화           */
            busGroups = new ArrayList[groupCodes.size()];
            for (int i = 0; i < groupCodes.size(); i++) {
                busGroups[i] = new ArrayList<>();
            }
            /*============================ 1.3 ==============================
            * ================= 버스 정보를 각각에 해당하는 그룹에 생성자를 이용해 집어넣음        */
            for (int i = 0; i < lanes.length(); i++) {
                // The "-1@" prefix is what openBusNoInfo splits off to recover busID.
                String busServerID = "-1@" + lanes.getJSONObject(i).getInt("busID");

                // When localBusID is absent the fallback null is returned and replaced by the
                // localized no-information text.
                String localBusID = lanes.getJSONObject(i).optString("localBusID", null);
                if (localBusID == null) localBusID = getString(R.string.no_information);

                // Joined as "busNo@type@start-end"; openBusNoInfo relies on the bus number coming
                // before the first "@".
                String busDetail = lanes.getJSONObject(i).getString("busNo")
                        + "@" + lanes.getJSONObject(i).getInt("type")
                        + "@" + lanes.getJSONObject(i).getString("busStartPoint") + "-"
                        + lanes.getJSONObject(i).getString("busEndPoint");

                int cityCode = lanes.getJSONObject(i).getInt("busCityCode");

                // A lane is added to the first group with a matching region code; a lane whose
                // city maps to no listed region is dropped.
                for (int j = 0; j < groupCodes.size(); j++) {
                    int groupCode = groupCodes.get(j);
                    if (RegionNames.toRegionCode(cityCode) == groupCode) {
                        BusHistory busHistory = new BusHistory(
                                busServerID,
                                null,
                                localBusID,
                                2,
                                null,
                                busDetail,
                                cityCode
                        );
                        busGroups[j].add(busHistory);
                        break;
                    }
                }
            }
            //지역선택 다이얼로그 생성 및 첫 번째 페이지 표시
            showRegionDialog(groupCodes);
            // Group 0 is shown first, matching the region label that showRegionDialog puts on the
            // button.
            final BusSearchAdapter adapter = new BusSearchAdapter(
                    context, R.layout.list_bussearch,
                    busGroups[0],
                    width, height
            );
            listView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the picker but does not show it; onClick shows it when the region button is pressed.
     * A full-screen transparent dialog centres a box half the screen wide that holds the region
     * list.
     */
    public void showRegionDialog(final ArrayList<Integer> rCodes) {

        regionButton.setText(RegionNames.getRegionName(context, rCodes.get(0)) + "▼");

        final LinearLayout linear = new LinearLayout(context);
        listDialog = new Dialog(context);
        final LinearLayout dialogWrapper = new LinearLayout(context);
        dialogWrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialogWrapper.setGravity(Gravity.CENTER);
        // This local width shadows the field, which is why the click handler names
        // BusMainActivity.this.width.
        final int width = getWindowManager().getDefaultDisplay().getWidth();
        linear.setLayoutParams(new AbsListView.LayoutParams(
                width / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        linear.setBackgroundResource(R.drawable.boxline);
        linear.setGravity(Gravity.CENTER_HORIZONTAL);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setAnimation(null);
        final ListView list = new ListView(this);

        // The last argument is the row the click handler later replaces with the tapped position,
        // starting at 0 to match the first group shown.
        final RegionListAdapter regionListAdapter = new RegionListAdapter(context, R.layout.list_bus_check, rCodes, 0);
        list.setAdapter(regionListAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                TextView textView = (TextView) v.findViewById(R.id.txt_select_list);
                String selected = textView.getText().toString();
                // Rebuilding the adapter with the tapped position redraws the region rows for the
                // new choice.
                list.setAdapter(new RegionListAdapter(context, R.layout.list_bus_check, rCodes, position));
                regionButton.setText(selected + "▼");
                // position indexes busGroups directly because both follow the sorted region code
                // order.
                BusSearchAdapter adapter = new BusSearchAdapter(
                        context, R.layout.list_bussearch,
                        busGroups[position],
                        BusMainActivity.this.width, height
                );
                listView.setAdapter(adapter);
                listDialog.dismiss();
            }
        });
        linear.addView(list);
        dialogWrapper.addView(linear);
        // Window features must be requested before setContentView, otherwise Android throws.
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        listDialog.setCanceledOnTouchOutside(true);
        listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listDialog.setContentView(dialogWrapper);
        // Stretching the dialog window to match the screen lets the centred wrapper place the box
        // mid-screen over the transparent background.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = listDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    public void setupMainMenu() {
        MainMenuController menu = new MainMenuController();
        menu.bind(BusMainActivity.this, 2);
    }

    /**
     * The constructor ignores its argument; setResult and finish act on the enclosing activity.
     */
    public class DoubleBackExiter {
        private long backPressedAt = 0;

        public DoubleBackExiter(Activity activity) {
        }

        public void handleBackPress() {
            // The first press always lands past the window, since backPressedAt starts at 0, so it
            // only records the time. Press at 10000 ms, then 11500 finishes; a second press at
            // 12500 instead just records again.
            long curTime = System.currentTimeMillis();
            long limitTime = backPressedAt + 2000;
            long checkTime = System.currentTimeMillis();
            if (curTime > limitTime) {
                backPressedAt = checkTime;
                return;
            }

            // Reached only within the two-second window, so this finishes with RESULT_OK and data
            // 1.
            if (checkTime <= backPressedAt + 2000) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putInt("data", 1);
                intent.putExtras(bundle);

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so a single back press never closes the screen.
        backExiter.handleBackPress();
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        Intent intent;
        switch (viewID) {
            case R.id.btn_airportbus_region:
                // the dialog is only built once a non-empty region list has been received
                if (busGroups == null || listDialog == null) return;
                listDialog.show();
                break;
            case R.id.btn_bus_search:
                intent = new Intent(this, BusHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_recommendation_more:
                intent = new Intent(this, RecommendationMainActivity.class);
                // from_act 5 is the same value the banner bridge sends.
                intent.putExtra("from_act", 5);
                startActivity(intent);
                break;
        }
    }

    /**
     * Order matters: context and backExiter are set first, initViews assigns the views the later
     * steps use, and the lane request goes last since its reply fills regionButton and listView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busmain);
        context = this;
        backExiter = new DoubleBackExiter(this);
        initViews();
        setupWebView();
        setupMainMenu();
        searchBusStations();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Records 2 as the last transportation before resetting the shared preferences instance.
        AppPreferences preferences = new AppPreferences(context);
        preferences.setLastTransportation(2);
        AppPreferences.resetInstance();
    }

    public class BannerJsBridge {

        private Activity activity;

        public BannerJsBridge(Activity activity) {
            this.activity = activity;
        }

        /**
         * Called from page script on a WebView thread rather than the UI thread, so starting the
         * activity is posted with runOnUiThread; the final copies let the anonymous Runnable use
         * the arguments.
         */
        @JavascriptInterface
        public void bannerDetail(int no, int adv, double x, double y) {

            final int finalNo = no;
            final int finalAdv = adv;
            final double finalX = x;
            final double finalY = y;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from_act", 5);
                    bundle.putInt("no", finalNo);
                    bundle.putInt("adv", finalAdv);
                    bundle.putDouble("x", finalX);
                    bundle.putDouble("y", finalY);

                    // The banner's item number, ad flag and coordinates all pass to the detail
                    // screen together with from_act 5.
                    Intent intent = new Intent(activity, RecommendationItemInfoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * An isTransit intent is forwarded to TransitMainActivity and this screen finishes. Otherwise
     * the intent is stored and other_transit picks the screen: 0 transit, 1 subway, while 2 or a
     * missing value (-1) keeps this screen.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        if (newIntent.getBooleanExtra("isTransit", false)) {
            Intent intent;
            // With cf_flag the transit screen gets start flags instead of a place; otherwise MODE,
            // placeID and address are forwarded.
            if (newIntent.getBooleanExtra("cf_flag", false)) {
                intent = new Intent(context, TransitMainActivity.class);
                intent.putExtra("isTransit", true);
                intent.putExtra("cf_flag", true);
                intent.putExtra("start_flag", true);
            } else {
                intent = new Intent(context, TransitMainActivity.class);
                intent.putExtra("isTransit", true);
                // MODE defaults to 100 when absent; the coordinates below default to 0.
                intent.putExtra("MODE", newIntent.getIntExtra("MODE", 100));
                intent.putExtra("placeID", newIntent.getStringExtra("placeID"));
                intent.putExtra("address", newIntent.getStringExtra("address"));
            }
            intent.putExtra("x", newIntent.getDoubleExtra("x", 0));
            intent.putExtra("y", newIntent.getDoubleExtra("y", 0));
            intent.putExtra("name", newIntent.getStringExtra("name"));
            startActivity(intent);
            finish();
            return;
        } else {
            setIntent(newIntent);
        }
        switch (newIntent.getIntExtra("other_transit", -1)) {
            case 0:
                newIntent = new Intent(this, TransitMainActivity.class);
                startActivity(newIntent);
                finish();
                break;
            case 2:
                break;
            case 1:
                newIntent = new Intent(this, SubwayMainActivity.class);
                startActivity(newIntent);
                finish();
                break;
        }
    }
}
