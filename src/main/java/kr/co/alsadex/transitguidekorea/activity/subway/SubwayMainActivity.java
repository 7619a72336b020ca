/*
 * Shows a subway map page in a WebView for one of five regions, with a sliding panel below that
 * holds a per-region, per-language history of picked stations stored in Realm. onCreate opens the
 * Realm, wires the views, loads the map with the saved region code and then applies that region
 * through changeRegion. changeRegion waits one second, then refreshes both lists, persists the
 * code, redraws the region dialog's marks and reloads the map. Station picks come back in
 * onActivityResult or from list taps, are saved through SubwayHistory and marked on the map by
 * JavaScript calls. The static regionCode and realm are shared by these paths, and the Realm is
 * closed in onPause and reopened before later use.
 */
package kr.co.alsadex.transitguidekorea.activity.subway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.BaseActivity;
import kr.co.alsadex.transitguidekorea.activity.bus.BusMainActivity;
import kr.co.alsadex.transitguidekorea.activity.recommendations.RecommendationItemInfoActivity;
import kr.co.alsadex.transitguidekorea.activity.transit.TransitMainActivity;
import kr.co.alsadex.transitguidekorea.adapter.SubwayHistoryAdapter;
import kr.co.alsadex.transitguidekorea.model.common.state.StateManager;
import kr.co.alsadex.transitguidekorea.menu.MainMenuController;
import kr.co.alsadex.transitguidekorea.model.DatabaseHelper;
import kr.co.alsadex.transitguidekorea.model.SubwayHistory;
import kr.co.alsadex.transitguidekorea.menu.AppPreferences;
import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;

/**
 * 지하철 길찾기 시작 화면 클래스
 */
public class SubwayMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the subway map page; its URL carries the language and regionCode, and markStation
     * drives it through JavaScript calls.
     */
    private WebView mapWebView;
    private Button searchButton;
    private Button regionButton;
    private ImageView historyArrow;
    private TextView titleText;
    private ListView historyListView;
    private ListView rankListView;
    /**
     * Holds the history lists; its COLLAPSED state decides whether back collapses it or counts
     * toward leaving, and most actions here collapse it.
     */
    public SlidingUpPanelLayout slidingPanel;
    private SubwayHistoryAdapter historyAdapter;
    private SubwayHistoryAdapter rankAdapter;
    /**
     * Filled in place by refreshHistory; the long-click listeners index these same lists by the
     * clicked position, so they must stay the lists the adapters were built from.
     */
    public ArrayList<SubwayHistory> historyList;
    public ArrayList<SubwayHistory> rankList;
    private LayoutInflater layoutInflater;
    private Intent searchIntent;
    private Context context;

    private BackPressHandler backPressHandler;
    private DisplayMetrics displayMetrics;
    /**
     * Static and shared; opened in onCreate and onResume, closed in onPause, and reopened on the
     * paths that can run in between, such as onActivityResult and the delayed region change.
     */
    public static io.realm.Realm realm = null;
    /**
     * Map host; the subway map path and its query are appended in initViews and changeRegion.
     */
    private String baseUrl = "https://map.odsay.com";

    //지역 선택 다이얼로그
    private RelativeLayout seoulRegionLayout;
    private RelativeLayout busanRegionLayout;
    private RelativeLayout daeguRegionLayout;
    private RelativeLayout daejeonRegionLayout;
    private RelativeLayout gwangjuRegionLayout;

    private TextView seoulText;
    private TextView busanText;
    private TextView daeguText;
    private TextView daejeonText;
    private TextView gwangjuText;

    private LinearLayout seoulCheck;
    private LinearLayout busanCheck;
    private LinearLayout daeguCheck;
    private LinearLayout daejeonCheck;
    private LinearLayout gwangjuCheck;

    /**
     * Built once in setupRegionDialog and reused; shown from the region button and dismissed after
     * a region row is tapped.
     */
    private Dialog regionDialog;
    private LinearLayout regionDialogLayout;
    private View regionDialogView;
    private ViewGroup.LayoutParams regionDialogParams;
    private LinearLayout webviewParent;

    //서울 1000, 부산 7000, 대구 4000, 대전 3000, 광주 5000
    public static int regionCode;

    //추천 경로
    private LinearLayout slidingLayout;
    private LinearLayout divisionLayout;
    private WebView recommendationWebView;

    /**
     * Order matters: the Realm must be open before initViews because initViews calls
     * refreshHistory, setupRecommendationWebView uses the WebView found in initViews, and
     * initRegion needs the inflater and display metrics set there.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subwaymain);

        context = this;
        realm = new DatabaseHelper(this).getRealm();

        initViews();
        setupRecommendationWebView();
        setupMainMenu();
        setupTitle();
        initRegion();
    }

    /**
     * 최초 View 세팅 함수
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initViews() {
        // The file and key must match saveRegion, and 1000 is used when nothing has been saved
        // yet.
        SharedPreferences sf = getSharedPreferences("saveRegionCode", MODE_PRIVATE);
        if (sf != null)
            regionCode = sf.getInt("REGION_INFO", 1000);

        // Map settings allow JavaScript and DOM storage but block pop-up windows, so the page
        // stays in this one WebView.
        mapWebView = (WebView) findViewById(R.id.sebway_wv);
        WebSettings webSettings = mapWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDomStorageEnabled(true);

        mapWebView.loadUrl
                (baseUrl + "/mapBrowser?mode=subway&lang=" + LocaleUtils.getLangCode() + "&cityCode=" + regionCode);
        // Exposes SubwayMainJsInterface to the map page under the name myClient.
        mapWebView.addJavascriptInterface(new SubwayMainJsInterface(this), "myClient");

        backPressHandler = new BackPressHandler(this);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        historyList = new ArrayList<SubwayHistory>();
        rankList = new ArrayList<SubwayHistory>();

        titleText = (TextView) findViewById(R.id.text_title_subwaymain);

        searchButton = (Button) findViewById(R.id.btn_searchOpen);
        regionButton = (Button) findViewById(R.id.btn_regionChoice);
        searchButton.setOnClickListener(this);
        regionButton.setOnClickListener(this);

        divisionLayout = (LinearLayout) findViewById(R.id.layout_divisionline);
        slidingLayout = (LinearLayout) findViewById(R.id.layout_sliding);
        // Replaces the layout params with the panel library's own type so the sliding content
        // fills the panel.
        slidingLayout.setLayoutParams(new SlidingUpPanelLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        historyArrow = (ImageView) findViewById(R.id.img_searchhistory);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.layout_subwayMainSlide);
        slidingPanel.setPanelSlideListener(createPanelListener());
        slidingPanel.setCoveredFadeColor(Color.TRANSPARENT);
        // Peek height scales an 86 px design on a 1920 px tall screen, e.g. 2400 * 86 / 1920 = 107
        // px on a 2400 px tall screen after integer division.
        slidingPanel.setPanelHeight(displayMetrics.heightPixels * 86 / 1920);


        rankListView = (ListView) findViewById(R.id.listview_stationHistoryRank);
        historyListView = (ListView) findViewById(R.id.listview_stationHistory);

        // Needs realm open and both list views found; it also attaches the adapters and listeners,
        // so the listener calls below repeat what it already set.
        refreshHistory();

        rankListView.setOnItemClickListener(rankItemClickListener);
        rankListView.setOnItemLongClickListener(rankItemLongClickListener);
        historyListView.setOnItemClickListener(historyItemClickListener);
        historyListView.setOnItemLongClickListener(historyItemLongClickListener);

        // 추천경로
        recommendationWebView = (WebView) findViewById(R.id.wv_recommendation);
        // Consumes move events so the banner WebView does not scroll, while down and up events
        // pass through so taps still reach the page.
        recommendationWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        webviewParent = (LinearLayout) findViewById(R.id.layout_webview_parent);
        // Banner box height is a fifth of the display width, e.g. 216 px on a 1080 px wide screen.
        webviewParent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getWindow().getWindowManager().getDefaultDisplay().getWidth() / 5));
    }

    /*
	 * 지역선택 Layout
	 */
    private void setupRegionDialog() {
        regionDialogLayout = new LinearLayout(this);
        regionDialogView = layoutInflater.inflate(R.layout.dialog_regionchoice, regionDialogLayout, false);

        regionDialogParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Content scales a 600 x 624 design on a 1080 x 1844 screen; on 1440 x 2560 this gives 600
        // * 1440 / 1080 = 800 wide and 624 * 2560 / 1844 = 866 tall.
        regionDialogParams.width = 600 * displayMetrics.widthPixels / 1080;
        regionDialogParams.height = 624 * displayMetrics.heightPixels / 1844;

        regionDialogLayout.setLayoutParams(regionDialogParams);
        regionDialogView.setLayoutParams(regionDialogParams);
        regionDialogLayout.setGravity(Gravity.CENTER);
        regionDialogLayout.addView(regionDialogView);
        // Dialog.onTouchEvent only receives touches that no view in the window handled, so tapping
        // anywhere outside the clickable region rows closes the dialog.
        regionDialog = new Dialog(this) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                dismiss();
                return true;
            }
        };
        regionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window's own background drawable replaces the default dimming behind the dialog.
        regionDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        regionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x3f000000));
        regionDialog.setContentView(regionDialogLayout);
        regionDialog.getWindow().getAttributes().windowAnimations = R.anim.anim_null;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window dialogWindow = regionDialog.getWindow();
        layoutParams.copyFrom(dialogWindow.getAttributes());

        // The window fills the screen so its background covers everything and the touch-to-dismiss
        // area reaches the edges; the content stays centered by the gravity set above.
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);

        seoulRegionLayout = (RelativeLayout) regionDialogView.findViewById(R.id.layout_seoulRegion);
        busanRegionLayout = (RelativeLayout) regionDialogView.findViewById(R.id.layout_busanRegion);
        daeguRegionLayout = (RelativeLayout) regionDialogView.findViewById(R.id.layout_daeguRegion);
        daejeonRegionLayout = (RelativeLayout) regionDialogView.findViewById(R.id.layout_daejeonRegion);
        gwangjuRegionLayout = (RelativeLayout) regionDialogView.findViewById(R.id.layout_gwangjuRegion);

        seoulText = (TextView) regionDialogView.findViewById(R.id.txt_regionchoice_seoul);
        busanText = (TextView) regionDialogView.findViewById(R.id.txt_regionchoice_busan);
        daeguText = (TextView) regionDialogView.findViewById(R.id.txt_regionchoice_daegu);
        daejeonText = (TextView) regionDialogView.findViewById(R.id.txt_regionchoice_daejeon);
        gwangjuText = (TextView) regionDialogView.findViewById(R.id.txt_regionchoice_gwangju);

        seoulCheck = (LinearLayout) regionDialogView.findViewById(R.id.layout_regionchoice_seoul);
        busanCheck = (LinearLayout) regionDialogView.findViewById(R.id.layout_regionchoice_busan);
        daeguCheck = (LinearLayout) regionDialogView.findViewById(R.id.layout_regionchoice_daegu);
        daejeonCheck = (LinearLayout) regionDialogView.findViewById(R.id.layout_regionchoice_daejeon);
        gwangjuCheck = (LinearLayout) regionDialogView.findViewById(R.id.layout_regionchoice_gwangju);


        // All five rows route to this activity's onClick, which maps each row id to its region
        // code.
        seoulRegionLayout.setOnClickListener(this);
        busanRegionLayout.setOnClickListener(this);
        daeguRegionLayout.setOnClickListener(this);
        daejeonRegionLayout.setOnClickListener(this);
        gwangjuRegionLayout.setOnClickListener(this);
    }

    /*
	 * 기본 지역 세팅
	 */
    private void initRegion() {
        // The dialog must exist before changeRegion's runnable runs, since it updates the dialog's
        // check marks and texts.
        setupRegionDialog();
        changeRegion(regionCode);
    }

    /*
     * Activity Title UI 세팅
	 */
    private void setupTitle() {
        // The up arrow matches the panel's collapsed start; the panel listener swaps it as the
        // panel opens and closes.
        historyArrow.setBackgroundResource(R.drawable.history_up);
        titleText.setText(getString(R.string.metro));
    }

    /**
     * 검색 기록 순위, 검색 기록 목록 갱신 함수
     */
    private void refreshHistory() {
        // Clears and refills the same list objects rather than replacing them, because the
        // long-click listeners read rankList and historyList directly.
        rankList.clear();
        historyList.clear();

        // Both queries filter by regionCode and the current language code, so changing either
        // shows a different set.
        rankList.addAll(SubwayHistory.getRecentStations(realm, regionCode,LocaleUtils.getLangCode()));
        historyList.addAll(SubwayHistory.loadSubwayHistories(realm, regionCode,LocaleUtils.getLangCode()));

        // New adapters are built on every refresh and are given the screen size in pixels.
        rankAdapter = new SubwayHistoryAdapter(context, 0, rankList, displayMetrics.widthPixels, displayMetrics.heightPixels);
        historyAdapter = new SubwayHistoryAdapter(context, 0, historyList, displayMetrics.widthPixels, displayMetrics.heightPixels);
        rankListView.setAdapter(rankAdapter);
        rankListView.setOnItemClickListener(rankItemClickListener);
        rankListView.setOnItemLongClickListener(rankItemLongClickListener);
        historyListView.setAdapter(historyAdapter);
        historyListView.setBackgroundColor(Color.rgb(0xf4, 0xf4, 0xf4));
        historyListView.setOnItemClickListener(historyItemClickListener);
        historyListView.setOnItemLongClickListener(historyItemLongClickListener);

        // The divider between the two lists shows only when both have entries; INVISIBLE keeps its
        // space in the layout.
        if (rankList.size() > 0 && historyList.size() > 0) {
            divisionLayout.setVisibility(View.VISIBLE);
        } else {
            divisionLayout.setVisibility(View.INVISIBLE);
        }
    }


    private void resetRegionViews() {
        // Resets StateManager, collapses the panel and reloads the five region labels from
        // resources in the current locale before the delayed change redraws the marks.
        StateManager.reset();
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        seoulText.setText(getString(R.string.seoul));
        busanText.setText(getString(R.string.busan));
        daeguText.setText(getString(R.string.daegu));
        daejeonText.setText(getString(R.string.daejeon));
        gwangjuText.setText(getString(R.string.gwangju));
    }


    /**
     * 지역 변경 함수, 1초 뒤에 선택한 지역을 적용한다
     *
     * @param regionValue : 변경하려는 지역의 value
     */
    public void changeRegion(final int regionValue) {
        // new Handler() binds to the calling thread's looper; every shown caller runs on the UI
        // thread, so the runnable updates views there.
        Handler delayHandler = new Handler();

        final Runnable regionRunnable = new Runnable() {
            @Override
            public void run() {
                // The Realm may have been closed in onPause during the one-second wait, so it is
                // reopened before refreshHistory queries it.
                if (realm.isClosed() || realm == null)
                    realm = new DatabaseHelper(context).getRealm();
                // refreshHistory and saveRegion read the static regionCode before the switch below
                // assigns it; they see the chosen region because each shown caller sets regionCode
                // to regionValue first.
                resetRegionViews();
                refreshHistory();
                saveRegion();


                // Every check is hidden and every text greyed, then only the chosen region is
                // highlighted; a value outside the five codes leaves all unmarked and keeps
                // regionCode unchanged.
                daeguCheck.setVisibility(View.INVISIBLE);
                busanCheck.setVisibility(View.INVISIBLE);
                daejeonCheck.setVisibility(View.INVISIBLE);
                gwangjuCheck.setVisibility(View.INVISIBLE);
                seoulCheck.setVisibility(View.INVISIBLE);
                seoulText.setTextColor(0xff9b9b9b);
                busanText.setTextColor(0xff9b9b9b);
                daeguText.setTextColor(0xff9b9b9b);
                daejeonText.setTextColor(0xff9b9b9b);
                gwangjuText.setTextColor(0xff9b9b9b);

                switch (regionValue) {
                    case 1000:
                        regionCode = 1000;
                        seoulCheck.setVisibility(View.VISIBLE);
                        seoulText.setTextColor(0xff333333);
                        break;
                    case 3000:
                        regionCode = 3000;
                        daejeonCheck.setVisibility(View.VISIBLE);
                        daejeonText.setTextColor(0xff333333);
                        break;
                    case 4000:
                        regionCode = 4000;
                        daeguCheck.setVisibility(View.VISIBLE);
                        daeguText.setTextColor(0xff333333);
                        break;
                    case 5000:
                        regionCode = 5000;
                        gwangjuCheck.setVisibility(View.VISIBLE);
                        gwangjuText.setTextColor(0xff333333);
                        break;
                    case 7000:
                        regionCode = 7000;
                        busanCheck.setVisibility(View.VISIBLE);
                        busanText.setTextColor(0xff333333);
                        break;
                }
                // The map reloads with the final regionCode, e.g. choosing the Busan row yields
                // cityCode=7000 in the query.
                mapWebView.loadUrl
                        (baseUrl + "/mapBrowser?mode=subway&lang=" + LocaleUtils.getLangCode() + "&cityCode=" + regionCode);
            }
        };
        // The one-second delay applies to every change, including the first one from initRegion
        // during onCreate.
        delayHandler.postDelayed(regionRunnable, 1000);

    }


    /**
     * 다른 액티비티에서 돌아왔을 때 요청/결과 코드에 따라 분기해서 처리.
     *
     * @param requestCode 요청 코드
     * @param resultCode  결과 코드
     * @param data        결과 인텐트
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without result data nothing happens here, e.g. when the launched activity sets no result
        // intent.
        if (data != null) {
            // Request code 2 with isFinish set can leave this screen: MODE 0 opens
            // TransitMainActivity, MODE 1 opens BusMainActivity, both with CLEAR_TOP and
            // SINGLE_TOP, and MODE 2 keeps this screen.
            if (requestCode == 2) {
                boolean isFinish = data.getBooleanExtra("isFinish", false);
                if (isFinish) {
                    //종료와 동시에 선택한 모드의 메인 액티비티로 이동
                    int mode = data.getIntExtra("MODE", -1);
                    if (mode == 0) {
                        Intent intent = new Intent(SubwayMainActivity.this, TransitMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                        return;
                    } else if (mode == 1) {
                        Intent intent = new Intent(SubwayMainActivity.this, BusMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                        return;
                    } else if (mode == 2) {
                        // 지하철 모드는 현재 화면을 유지
                        return;
                    }
                }
            }


                        // onActivityResult runs before onResume, so the Realm closed in onPause
                        // has to be reopened here before saveStation uses it.
                        if (realm.isClosed() || realm == null)
                            realm = new DatabaseHelper(this).getRealm();

            // Result code 2 only updates regionCode, defaulting to 1000; it does not redraw the
            // marks, reload the map or save the preference.
            if (resultCode == 2) {
                regionCode = data.getIntExtra("regionCode", 1000);
            }
            // 역 선택 결과가 왔을 때 들어옴
            if (resultCode == 1) {
                String id = data.getStringExtra("stationID");
                String name = data.getStringExtra("stationName");
                String lane = data.getStringExtra("stationLane");

                // The pick is stored under the current region and language, then marked on the
                // map; the lists are rebuilt afterwards by onResume.
                SubwayHistory.saveStation(realm,id, name, lane, regionCode, LocaleUtils.getLangCode());
                markStation(id);

            }
        }
    }

    /**
     * An id containing '@' is split, and its first and second parts become the third and sixth
     * arguments of setMarkerFromApp with zeros elsewhere, e.g. "A@B" gives
     * setMarkerFromApp(0,0,A,0,0,B); parts after a second '@' are ignored. Other ids go to
     * settingMarKerFromApp unchanged.
     */
    private void markStation(String id) {
        if (id.contains("@")) {
            String loadId[] = id.split("@");
            mapWebView.loadUrl("javascript:setMarkerFromApp" + "(" + "0" + "," + "0" + "," + loadId[0] + "," + "0" + "," + "0" + "," + loadId[1] + ");");
        } else {
            mapWebView.loadUrl("javascript:settingMarKerFromApp" + "(" + id + ");");
        }
    }

    @Override
    public void onBackPressed() {
        // Delegates to BackPressHandler without calling super, so the default back behavior never
        // runs here.
        backPressHandler.handleBackPress();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 검색 기록 클릭 리스너
     * <p/>
     * 선택한 역을 기록에 저장하고 목록을 갱신한 뒤 패널을 닫는다.
     */
    public AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Saving the tapped entry again records it anew, then refreshHistory rebuilds both
            // lists so they reflect the save before the station is marked and the panel closes.
            SubwayHistory history = (SubwayHistory) parent.getAdapter().getItem(position);
            final String startId = history.getStationID();
            String startVertex = history.getStationName();
            String startLane = String.valueOf(history.getStationLane());

            SubwayHistory.saveStation(realm,startId, startVertex, startLane, regionCode, LocaleUtils.getLangCode());

            refreshHistory();

            markStation(startId);
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

    };

    /**
     * Same steps as the history listener except that refreshHistory is not called, so the lists
     * show the save only after the next refresh, such as in onResume.
     */
    public AdapterView.OnItemClickListener rankItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            SubwayHistory history = (SubwayHistory) parent.getAdapter().getItem(position);
            final String startId = history.getStationID();
            String startVertex = history.getStationName();
            String startLane = String.valueOf(history.getStationLane());

            SubwayHistory.saveStation(realm,startId, startVertex, startLane, regionCode, LocaleUtils.getLangCode());

            markStation(startId);
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

    };

    /**
     * Long press on a ranked station opens the delete dialog for that entry; returning true
     * consumes the event so the item click does not also fire.
     */
    private AdapterView.OnItemLongClickListener rankItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            showDeleteDialog(context, rankList.get(position));
            return true;
        }
    };

    /**
     * Long press on a history entry opens the delete dialog for the entry at the same position in
     * historyList.
     */
    private AdapterView.OnItemLongClickListener historyItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            showDeleteDialog(context, historyList.get(position));
            return true;
        }
    };

    /*
	 * SlidingUpPanel 리스너
	 */
    private SlidingUpPanelLayout.PanelSlideListener createPanelListener() {
        // Only collapse and expand matter here: they flip the history arrow between up and down,
        // while slide, anchor and hide do nothing.
        return new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelCollapsed(View panel) {
                historyArrow.setBackgroundResource(R.drawable.history_up);
            }

            @Override
            public void onPanelExpanded(View panel) {
                historyArrow.setBackgroundResource(R.drawable.history_down);
            }

            @Override
            public void onPanelHidden(View panel) {

            }
        };
    }

    /**
     * Writes regionCode to the same file and key initViews reads; commit writes synchronously on
     * the calling thread.
     */
    public void saveRegion() {
        SharedPreferences sp = getSharedPreferences("saveRegionCode", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("REGION_INFO", regionCode);
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppPreferences preferences = new AppPreferences(context);
        // Records 1 as the last mode, the same value this screen passes to
        // MainMenuController.bind.
        preferences.setLastTransportation(1);
        AppPreferences.resetInstance();

    }

    /**
     * With the panel open, back only collapses it; with it collapsed, a first press records the
     * time and a second press within 2000 ms finishes the activity with RESULT_OK.
     */
    public class BackPressHandler {
        /**
         * Starts at 0, so the first press after launch always falls outside the two-second window.
         */
        private long lastBackPressTime = 0;

        public BackPressHandler(Activity context) {
        }

        public void handleBackPress() {
            if (SubwayMainActivity.this.slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                // E.g. lastBackPressTime 10000 and a press at 11500: limit is 12000, the first
                // test fails and the second passes, so the activity finishes; a press at 13000
                // would instead become the new start time.
                long curTime = System.currentTimeMillis();
                long limitTime = lastBackPressTime + 2000;
                long checkTime = System.currentTimeMillis();

                // 2초 안에 한 번 더 누르면 종료
                if (curTime > limitTime) {
                    lastBackPressTime = checkTime;
                    return;
                }
                if (checkTime <= lastBackPressTime + 2000) {
                    Bundle data = new Bundle();
                    Intent returnIntent = new Intent();
                    data.putInt("data", 1);
                    returnIntent.putExtras(data);
                    setResult(RESULT_OK);
                    SubwayMainActivity.this.finish();
                }

            } else {
                SubwayMainActivity.this.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both the main screen buttons and the rows of the region dialog, which all
        // register this activity as their listener.
        switch (v.getId()) {

            case R.id.btn_searchOpen:
                // The search screen gets the current region and is started with request code 0, so
                // its result reaches onActivityResult outside the request-code-2 branch.
                searchIntent = new Intent(this, SubwaySearchActivity.class);
                searchIntent.putExtra("regionCode", regionCode);

                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                startActivityForResult(searchIntent, 0);

                break;

            case R.id.btn_regionChoice:
                regionDialog.show();
                break;

            // Each region row sets regionCode before calling changeRegion, which the delayed
            // runnable relies on; the dialog closes at once while the change applies a second
            // later.
            case R.id.layout_seoulRegion:
                regionCode = 1000;
                changeRegion(regionCode);
                regionDialog.dismiss();
                break;

            case R.id.layout_busanRegion:
                regionCode = 7000;
                changeRegion(regionCode);
                regionDialog.dismiss();
                break;

            case R.id.layout_daeguRegion:
                regionCode = 4000;
                changeRegion(regionCode);
                regionDialog.dismiss();
                break;

            case R.id.layout_daejeonRegion:
                regionCode = 3000;
                changeRegion(regionCode);
                regionDialog.dismiss();
                break;

            case R.id.layout_gwangjuRegion:
                regionCode = 5000;
                changeRegion(regionCode);
                regionDialog.dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reopens the Realm closed in onPause before refreshHistory queries it.
        if (realm.isClosed() || realm == null) {
            realm = new DatabaseHelper(context).getRealm();
        }

        refreshHistory();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closing here means any database use between onPause and onResume must reopen realm
        // first.
        realm.close();
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);

        // An isTransit intent with cf_flag set is forwarded to TransitMainActivity with its x, y
        // and name extras, coordinates defaulting to 0, and this screen finishes.
        boolean isTransit = data.getBooleanExtra("isTransit", false);
        if (isTransit) {
            if (data.getBooleanExtra("cf_flag", false)) {
                Intent intent = new Intent(context, TransitMainActivity.class);
                intent.putExtra("isTransit", true);
                intent.putExtra("cf_flag", true);
                intent.putExtra("x", data.getDoubleExtra("x", 0));
                intent.putExtra("y", data.getDoubleExtra("y", 0));
                intent.putExtra("name", data.getStringExtra("name"));

                startActivity(intent);

                finish();

                return;
            }
        }

        // other_transit 0 switches to TransitMainActivity and 2 to BusMainActivity; any other
        // value, including a missing extra read as -1, keeps this screen.
        int transit_type = data.getIntExtra("other_transit", -1);
        if (transit_type == 0) {
            startActivity(new Intent(this, TransitMainActivity.class));
            finish();
        } else if (transit_type == 2) {
            startActivity(new Intent(this, BusMainActivity.class));
            finish();
        }
    }

    /**
     * 탭 메뉴 설정
     */
    public void setupMainMenu() {
        // Binds the shared tab menu with 1 as this screen's mode, the same value onDestroy stores
        // as the last transportation.
        MainMenuController menuController = new MainMenuController();
        menuController.bind((Activity) context, 1);
    }

    /**
     * 지하철 추천코스 웹뷰 설정 함수
     */
    private void setupRecommendationWebView() {
        // Wide viewport with overview mode scales the banner page down to the WebView's width.
        recommendationWebView.getSettings().setUseWideViewPort(true);
        recommendationWebView.getSettings().setLoadWithOverviewMode(true);

        recommendationWebView.getSettings().setJavaScriptEnabled(true);
        // JavaScript in the banner page reaches WebBridge under the name android.
        recommendationWebView.addJavascriptInterface(new WebBridge(this), "android");
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing URLs
        // to another app.
        recommendationWebView.setWebViewClient(new WebViewClient());
        // The string resource supplies the address and query prefix, and only lang= with the
        // language code is appended.
        recommendationWebView.loadUrl(getString(R.string.recommendation_random) + "lang=" + LocaleUtils.getLangCode());
    }


    /**
     * 추천 배너 웹뷰에서 호출하는 자바스크립트 브릿지 클래스
     */
    public class WebBridge {
        private Activity activity;

        public WebBridge(Activity a) {
            activity = a;
        }

        /**
         * Called from page JavaScript, which runs off the UI thread, so the intent is built and
         * started through runOnUiThread; it opens RecommendationItemInfoActivity with the banner's
         * no, adv and coordinates, plus from_act set to 4.
         */
        @JavascriptInterface
        public void bannerDetail(final int no, final int adv, final double x, final double y) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle extras = new Bundle();
                    extras.putInt("from_act", 4);
                    extras.putInt("no", no);
                    extras.putInt("adv", adv);
                    extras.putDouble("x", x);
                    extras.putDouble("y", y);

                    Intent intent = new Intent(activity, RecommendationItemInfoActivity.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            });
        }
    }

    /*
	 * 검색 기록 삭제 다이얼로그
	 */
    private void showDeleteDialog(Context context, final SubwayHistory history) {
        // Builds a new full-screen dialog on each long press with three actions: delete all
        // history for the current region and language, cancel, or delete only the pressed station.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout deleteDialogLayout = new LinearLayout(context);
        View deleteDialogView = inflater.inflate(R.layout.dialog_historydelect, deleteDialogLayout, false);
        ViewGroup.LayoutParams deleteDialogParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Content scales a 908 x 470 design on 1080 x 1844, e.g. 908 * 1440 / 1080 = 1210 px wide
        // on a 1440 px wide screen after truncation.
        deleteDialogParams.width = 908 * displayMetrics.widthPixels / 1080;
        deleteDialogParams.height = 470 * displayMetrics.heightPixels / 1844;

        deleteDialogView.setLayoutParams(deleteDialogParams);
        deleteDialogLayout.setGravity(Gravity.CENTER);
        deleteDialogLayout.addView(deleteDialogView);

        final Dialog deleteDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x3f000000));
        deleteDialog.setContentView(deleteDialogLayout);
        Button allDeleteButton = (Button) deleteDialogView.findViewById(R.id.btn_historyAllDelect);
        Button cancelButton = (Button) deleteDialogView.findViewById(R.id.btn_historyDelectCancel);
        Button confirmButton = (Button) deleteDialogView.findViewById(R.id.btn_historyDelect);
        allDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes every entry for the current region and language, then refreshes so the
                // adapters and divider reflect the empty lists.
                SubwayHistory.deleteByRegion(realm, regionCode, LocaleUtils.getLangCode());
                refreshHistory();
                deleteDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the long-pressed station, matched by region, station id and
                // language, then refreshes before closing.
                SubwayHistory.deleteByStation(realm, regionCode, history.getStationID(), LocaleUtils.getLangCode());
                refreshHistory();
                deleteDialog.dismiss();
            }
        });

        deleteDialog.show();
    }

}
