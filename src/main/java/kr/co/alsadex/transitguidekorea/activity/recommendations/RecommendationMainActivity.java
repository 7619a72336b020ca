/*
 * Shows recommendation listings in six tabs, each a ViewPager page holding a WebView that loads a
 * list URL built from a string resource, the current language code and a category number. onCreate
 * reads the caller's from_act value, then initViews wires the tab buttons and pager, and
 * adjustLayout sizes tabs and pager from measured widths. Tab clicks move the pager and page
 * selection restyles the tabs; both run resetTabStyles and then highlight one tab. The adapter
 * inflates and loads pages lazily and keeps them in fields for reuse, and JavaScript in the pages
 * calls back through BannerBridge to open a detail screen.
 */
package kr.co.alsadex.transitguidekorea.activity.recommendations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.BaseActivity;
import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;
import kr.co.alsadex.transitguidekorea.menu.MainMenuController;

public class RecommendationMainActivity extends BaseActivity implements View.OnClickListener {
	// View
	View currentView;
	private Context context;
	private LinearLayout buttonContainer;
	private Button btnAll, btnFood, btnHotels, btnAttraction, btnShopping, btnEtc;
	private View barAll, barFood, barHotels, barAttraction, barShopping, barEtc;
	/**
	 * Each page view is inflated at most once, on the first instantiateItem for its position, and
	 * is then reused; initViews starts them all at null.
	 */
	private View pageAll, pageFood, pageHotels, pageAttraction, pageShopping, pageEtc;
	private ViewPager viewPager;

	// Information
	private int selectedTab;

	// Data
	private int fromAct;

	/**
	 * Looks up the tab buttons, their underline bars and the pager, assigns context, and attaches
	 * the six-page adapter. It must run before adjustLayout and setupMainMenu, which use the
	 * fields it fills.
	 */
	private void initViews() {
		context = this;

		getWindowManager().getDefaultDisplay().getHeight();

		// 상위 컨테이너
		buttonContainer = (LinearLayout)findViewById(R.id.layout_btnParentHeight);

		// Buttons
		btnAll = (Button)findViewById(R.id.btn_all);
		btnFood = (Button)findViewById(R.id.btn_food);
		btnHotels = (Button)findViewById(R.id.btn_hotels);
		btnAttraction = (Button)findViewById(R.id.btn_attraction);
		btnShopping = (Button)findViewById(R.id.btn_shopping);
		btnEtc = (Button)findViewById(R.id.btn_etc);

		btnAll.setOnClickListener(this);
		btnFood.setOnClickListener(this);
		btnHotels.setOnClickListener(this);
		btnAttraction.setOnClickListener(this);
		btnShopping.setOnClickListener(this);
		btnEtc.setOnClickListener(this);

		// Bars
		barAll = findViewById(R.id.view_bar_all);
		barFood = findViewById(R.id.view_bar_food);
		barHotels = findViewById(R.id.view_bar_hotels);
		barAttraction = findViewById(R.id.view_bar_attraction);
		barShopping = findViewById(R.id.view_bar_shopping);
		barEtc = findViewById(R.id.view_bar_etc);

		// Pages
		pageAll = null;
		pageFood = null;
		pageHotels = null;
		pageAttraction = null;
		pageShopping = null;
		pageEtc = null;

		WebView webView_Recomendation = (WebView)findViewById(R.id.webview_recommendation);

		// These calls replace the listener set a few lines above, so tab clicks reach
		// tabClickListener and not this activity's onClick.
		btnAll.setOnClickListener(tabClickListener);
		btnFood.setOnClickListener(tabClickListener);
		btnHotels.setOnClickListener(tabClickListener);
		btnAttraction.setOnClickListener(tabClickListener);
		btnShopping.setOnClickListener(tabClickListener);
		btnEtc.setOnClickListener(tabClickListener);

		viewPager = (ViewPager)findViewById(R.id.vp_recommendation);
		RecommendPagerAdapter pagerAdapter = new RecommendPagerAdapter(context, 6);
		viewPager.addOnPageChangeListener(pageChangeListener);
		// ViewPager treats a limit below 1 as its default of 1, so the pages next to the current
		// one are still created and kept.
		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setClipToPadding(false);
	}

	/**
	 * Enables JavaScript and wide-viewport scaling, exposes BannerBridge to the page, and loads
	 * the list URL for the given tab number.
	 */
	private void loadWebView(WebView webView, int tabNo) {
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		// Page scripts reach the bridge as the global object named "android", for example
		// android.bannerDetail(no, adv, x, y).
		webView.addJavascriptInterface(new BannerBridge(this), "android");
		// A plain WebViewClient keeps link navigation inside this WebView.
		webView.setWebViewClient(new WebViewClient());

		// 언어 코드 가져오기
		int language = LocaleUtils.getLangCode();

		String url = "";

		// Tab 0 requests the unfiltered list: base string followed by lang=<code> with no category
		// parameter.
		if(tabNo == 0) {
			url = getString(R.string.recommendation_list) + "lang=" + language;
		}

		// Every other tab adds a category; tabs 1 and 2 swap, so tabNo 1 sends category=2, tabNo 2
		// sends category=1 and tabNo 3 sends category=3.
		if(tabNo != 0) {
			// 탭 번호 1과 2는 카테고리 번호가 서로 바뀜
			if(tabNo == 2) {
				tabNo = 1;
			} else if(tabNo == 1) {
				tabNo = 2;
			}

			url = getString(R.string.recommendation_list) + "lang=" + language + "&category=" + tabNo;
		}

		webView.loadUrl(url);
	}

	/**
	 * Puts all six buttons and bars into the unselected colors; each caller then highlights
	 * exactly one tab, so this must run before that highlighting.
	 */
	private void resetTabStyles() {
		this.btnAll.setTextColor(getResources().getColor(R.color.color_666666));
		this.btnFood.setTextColor(getResources().getColor(R.color.color_666666));
		this.btnHotels.setTextColor(getResources().getColor(R.color.color_666666));
		this.btnAttraction.setTextColor(getResources().getColor(R.color.color_666666));
		this.btnShopping.setTextColor(getResources().getColor(R.color.color_666666));
		this.btnEtc.setTextColor(getResources().getColor(R.color.color_666666));

		this.btnAll.setBackgroundColor(getResources().getColor(R.color.color_ececec));
		this.btnFood.setBackgroundColor(getResources().getColor(R.color.color_ececec));
		this.btnHotels.setBackgroundColor(getResources().getColor(R.color.color_ececec));
		this.btnAttraction.setBackgroundColor(getResources().getColor(R.color.color_ececec));
		this.btnShopping.setBackgroundColor(getResources().getColor(R.color.color_ececec));
		this.btnEtc.setBackgroundColor(getResources().getColor(R.color.color_ececec));

		this.barAll.setBackgroundColor(getResources().getColor(R.color.color_ececec));
		this.barFood.setBackgroundColor(getResources().getColor(R.color.color_ececec));
		this.barHotels.setBackgroundColor(getResources().getColor(R.color.color_ececec));
		this.barAttraction.setBackgroundColor(getResources().getColor(R.color.color_ececec));
		this.barShopping.setBackgroundColor(getResources().getColor(R.color.color_ececec));
		this.barEtc.setBackgroundColor(getResources().getColor(R.color.color_ececec));
	}

	/**
	 * Gives each button and the bar under it a layout weight equal to the button's natural text
	 * width plus 100, fixes the button container to its measured height, and gives the pager a
	 * weight derived from fixed pixel constants.
	 */
	private void adjustLayout() {
		int w_btnAll = 0;
		int w_btnFood = 0;
		int w_btnHotels = 0;
		int w_btnAttraction = 0;
		int w_btnShopping = 0;
		int w_btnEtc = 0;
		int w_buttonContainer = 0;

		// A measure spec of 0 means UNSPECIFIED with size 0, so each view measures to its natural
		// content size, which getMeasuredWidth then returns.
		this.btnAll.measure(w_btnAll, w_btnAll);
		this.btnFood.measure(w_btnFood, w_btnFood);
		this.btnHotels.measure(w_btnHotels, w_btnHotels);
		this.btnAttraction.measure(w_btnAttraction, w_btnAttraction);
		this.btnShopping.measure(w_btnShopping, w_btnShopping);
		this.btnEtc.measure(w_btnEtc, w_btnEtc);
		this.buttonContainer.measure(w_buttonContainer, w_buttonContainer);

		w_btnAll = this.btnAll.getMeasuredWidth();
		w_btnFood = this.btnFood.getMeasuredWidth();
		w_btnHotels = this.btnHotels.getMeasuredWidth();
		w_btnAttraction = this.btnAttraction.getMeasuredWidth();
		w_btnShopping = this.btnShopping.getMeasuredWidth();
		w_btnEtc = this.btnEtc.getMeasuredWidth();

		// 측정 너비에 더해 가중치로 쓰는 값
		int widthMargin = 100;

		// 버튼 너비 지정
		this.btnAll.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, w_btnAll + widthMargin));
		// Width 0 with a weight lets LinearLayout share the row in proportion to the weights:
		// buttons 120 and 200 pixels wide get weights 220 and 300, so 220/520 and 300/520 of the
		// space.
		this.btnFood.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, w_btnFood + widthMargin));
		this.btnHotels.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, w_btnHotels + widthMargin));
		this.btnAttraction.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, w_btnAttraction + widthMargin));
		this.btnShopping.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, w_btnShopping + widthMargin));
		this.btnEtc.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, w_btnEtc + widthMargin));

		// Bars get the same weights as their buttons so each underline spans the same width as the
		// button above it.
		this.barAll.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, w_btnAll + widthMargin));
		this.barFood.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, w_btnFood + widthMargin));
		this.barHotels.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, w_btnHotels + widthMargin));
		this.barAttraction.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, w_btnAttraction + widthMargin));
		this.barShopping.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, w_btnShopping + widthMargin));
		this.barEtc.setLayoutParams(new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, w_btnEtc + widthMargin));

		// 버튼 높이 지정
		this.buttonContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				this.buttonContainer.getMeasuredHeight()));
		// Re-measures the container so getMeasuredHeight below reflects its content height.
		this.buttonContainer.measure(w_buttonContainer, w_buttonContainer);

		// 뷰페이져 높이 지정
		int elementForcerHeight = 0;
		float downMargin = 8;
		int button_hei = 95;
		int device_hei = 1700;
		// The pager has height 0 and a weight of 1700 minus (container height + 8 + 95); a
		// 150-pixel container gives 1700 - 253 = 1447. The weight only matters relative to the
		// weights of the pager's siblings.
		this.viewPager.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, elementForcerHeight,
				(device_hei - (buttonContainer.getMeasuredHeight()
						+ (int) downMargin + button_hei))));
	}

	public class BannerBridge {
		private Activity activity;

		public BannerBridge(Activity activity) {
			this.activity = activity;
		}

		@JavascriptInterface
		public void bannerDetail(final int no, final int adv, final double locationX, final double locationY) {
			// Bridge calls arrive on a WebView background thread, so the intent is built and
			// started on the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle bundle = new Bundle();
					// fromAct is read from the activity when the runnable runs and passed on
					// unchanged with the banner's number, adv value and coordinates.
					bundle.putInt("from_act", fromAct);
					bundle.putInt("no", no);
					bundle.putInt("adv", adv);
					bundle.putDouble("x", locationX);
					bundle.putDouble("y", locationY);

					Intent intent = new Intent(activity, RecommendationItemInfoActivity.class);
					intent.putExtras(bundle);

					startActivity(intent);
					// The same intent also becomes this activity's result, so a caller that
					// started it for a result receives the banner extras.
					setResult(RESULT_OK, intent);
				}
			});
		}
	}

	/* -------------------- Pagers -------------------- */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		// 스크롤 중
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// 선택 완료 되었을때
		@Override
		public void onPageSelected(int index) {
			// Runs whenever the pager settles on a new position, whether from a swipe or from
			// setCurrentItem in tabClickListener.
			resetTabStyles();

			switch(index) {
				case 0:
					btnAll.setTextColor(getResources().getColor(R.color.color_2d71c2));
					btnAll.setBackgroundColor(getResources().getColor(R.color.white));
					barAll.setBackgroundColor(getResources().getColor(R.color.color_2d71c2));
					selectedTab = 0;
					break;
				case 1:
					btnFood.setTextColor(getResources().getColor(R.color.color_2d71c2));
					btnFood.setBackgroundColor(getResources().getColor(R.color.white));
					barFood.setBackgroundColor(getResources().getColor(R.color.color_2d71c2));
					// selectedTab uses the same 1/2 swap as loadWebView: page 1 stores 2 and page
					// 2 stores 1, matching the category number sent for those tabs.
					selectedTab = 2;
					break;
				case 2:
					btnHotels.setTextColor(getResources().getColor(R.color.color_2d71c2));
					btnHotels.setBackgroundColor(getResources().getColor(R.color.white));
					barHotels.setBackgroundColor(getResources().getColor(R.color.color_2d71c2));
					selectedTab = 1;
					break;
				case 3:
					btnAttraction.setTextColor(getResources().getColor(R.color.color_2d71c2));
					btnAttraction.setBackgroundColor(getResources().getColor(R.color.white));
					barAttraction.setBackgroundColor(getResources().getColor(R.color.color_2d71c2));
					selectedTab = 3;
					break;
				case 4:
					btnShopping.setTextColor(getResources().getColor(R.color.color_2d71c2));
					btnShopping.setBackgroundColor(getResources().getColor(R.color.white));
					barShopping.setBackgroundColor(getResources().getColor(R.color.color_2d71c2));
					selectedTab = 4;
					break;
				case 5:
					btnEtc.setTextColor(getResources().getColor(R.color.color_2d71c2));
					btnEtc.setBackgroundColor(getResources().getColor(R.color.white));
					barEtc.setBackgroundColor(getResources().getColor(R.color.color_2d71c2));
					selectedTab = 5;
					break;
			}
		}

		// 스크롤 상태 변화시
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}; // ViewPager.OnPageChangeListener 끝

	// 뷰페이져에 올라간 페이지를 위치별로 보관
	SparseArray<View> pageViews =
			new SparseArray<View>();

	/**
	 * Serves six pages, one per tab, keyed by the page view itself. Pages are detached on destroy
	 * but kept in the activity's page fields, so a later instantiate re-adds the same view without
	 * reloading.
	 */
	private class RecommendPagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		private int pageCount;

		public RecommendPagerAdapter(Context context, int pageCount) {
			inflater = LayoutInflater.from(context);
			this.pageCount = pageCount;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager destroy and re-instantiate every page
			// whenever the adapter's data set change is notified.
			return POSITION_NONE;
		}

		/**
		 * The page field is left set, so the next call to instantiateItem re-adds this same view; it has to be
		 * detached here because a view with a parent cannot be added again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			View page = (View)object;
			((ViewPager)container).removeView(page);
			pageViews.remove(position);
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		/**
		 * Identity works because instantiateItem returns the page view itself as its key.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Inflates the page for a position only when its field is null, loading its WebView
			// once at that moment; later calls reuse the same view and its loaded content.
			switch(position) {
				case 0:
					if(pageAll == null) {
						pageAll = inflater.inflate(R.layout.page_recommend_all, null);
						WebView wb = (WebView)pageAll.findViewById(R.id.wv_all);
						loadWebView(wb, 0);
					}
					currentView = pageAll;
					break;
				// Position 1 inflates the hotels layout and calls loadWebView with 1, which
				// requests category 2; position 2 inflates the food layout and requests category
				// 1.
				case 1:
					if(pageHotels == null) {
						pageHotels = inflater.inflate(R.layout.page_recommend_hotels, null);
						WebView wb = (WebView)pageHotels.findViewById(R.id.wv_hotels);
						loadWebView(wb, 1);
					}
					currentView = pageHotels;
					break;
				case 2:
					if(pageFood == null) {
						pageFood = inflater.inflate(R.layout.page_recommend_food, null);
						WebView wb = (WebView)pageFood.findViewById(R.id.wv_food);
						loadWebView(wb, 2);
					}
					currentView = pageFood;
					break;
				case 3:
					if(pageAttraction == null) {
						pageAttraction = inflater.inflate(R.layout.page_recommend_attraction, null);
						WebView wb = (WebView)pageAttraction.findViewById(R.id.wv_attraction);
						loadWebView(wb, 3);
					}
					currentView = pageAttraction;
					break;
				case 4:
					if(pageShopping == null) {
						pageShopping = inflater.inflate(R.layout.page_recommend_shopping, null);
						WebView wb = (WebView)pageShopping.findViewById(R.id.wv_shopping);
						loadWebView(wb, 4);
					}
					currentView = pageShopping;
					break;
				case 5:
					if(pageEtc == null) {
						pageEtc = inflater.inflate(R.layout.page_recommend_etc, null);
						WebView wb = (WebView)pageEtc.findViewById(R.id.wv_etc);
						loadWebView(wb, 5);
					}
					currentView = pageEtc;
					break;
			}
			((ViewPager)container).addView(currentView);
			// pageViews mirrors the pages currently attached to the pager; destroyItem removes the
			// entry for the same position.
			pageViews.put(position, currentView);
			return currentView;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable parcelable, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved, and restoreState above ignores
			// whatever it receives.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * Moves the pager to the tab's position, highlights that tab and records selectedTab using the
	 * same 1/2 swap as onPageSelected.
	 */
	public View.OnClickListener tabClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			int index = 0;

			resetTabStyles();

			switch(view.getId()) {
				case R.id.btn_all:
					index = 0;
					// If this changes the current item, onPageSelected also runs and repeats the
					// reset and highlighting; if the tab is already current, only the styling in
					// this branch applies.
					viewPager.setCurrentItem(0);

					btnAll.setTextColor(getResources().getColor(R.color.color_2d71c2));
					btnAll.setBackgroundColor(getResources().getColor(R.color.white));
					barAll.setBackgroundColor(getResources().getColor(R.color.color_2d71c2));
					break;

				case R.id.btn_food:
					index = 2;
					viewPager.setCurrentItem(1);

					btnFood.setTextColor(getResources().getColor(R.color.color_2d71c2));
					btnFood.setBackgroundColor(getResources().getColor(R.color.white));
					barFood.setBackgroundColor(getResources().getColor(R.color.color_2d71c2));
					break;

				case R.id.btn_hotels:
					viewPager.setCurrentItem(2);

					btnHotels.setTextColor(getResources().getColor(R.color.color_2d71c2));
					btnHotels.setBackgroundColor(getResources().getColor(R.color.white));
					barHotels.setBackgroundColor(getResources().getColor(R.color.color_2d71c2));
					index = 1;
					break;

				case R.id.btn_attraction:
					index = 3;
					viewPager.setCurrentItem(3);
					btnAttraction.setTextColor(getResources().getColor(R.color.color_2d71c2));
					btnAttraction.setBackgroundColor(getResources().getColor(R.color.white));
					barAttraction.setBackgroundColor(getResources().getColor(R.color.color_2d71c2));
					break;

				case R.id.btn_shopping:
					index = 4;
					viewPager.setCurrentItem(4);
					btnShopping.setTextColor(getResources().getColor(R.color.color_2d71c2));
					btnShopping.setBackgroundColor(getResources().getColor(R.color.white));
					barShopping.setBackgroundColor(getResources().getColor(R.color.color_2d71c2));
					break;

				case R.id.btn_etc:
					index = 5;
					viewPager.setCurrentItem(5);
					btnEtc.setTextColor(getResources().getColor(R.color.color_2d71c2));
					btnEtc.setBackgroundColor(getResources().getColor(R.color.white));
					barEtc.setBackgroundColor(getResources().getColor(R.color.color_2d71c2));
					break;

				default:
					// For any other view id the styles have already been reset, so no tab stays
					// highlighted and selectedTab keeps its previous value.
					return;
			}

			selectedTab = index;
		}
	};

	public void setupMainMenu(int fromActValue) {
		// Casts context, which initViews sets to this activity, and passes the from_act value to
		// the menu controller.
		new MainMenuController().bind((Activity)context, fromActValue);
	}

	/* -------------------- Overrides -------------------- */
	@Override
	public void onClick(View view) {
		view.getId();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendationmain);

		Intent intent = getIntent();
		// When the caller gives no from_act extra, 3 is used; the value feeds the main menu and
		// every detail intent sent from BannerBridge.
		fromAct = intent.getIntExtra("from_act", 3);

		// initViews must run first: setupMainMenu casts the context it assigns, and adjustLayout
		// measures the views it finds.
		initViews();
		setupMainMenu(fromAct);
		adjustLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
