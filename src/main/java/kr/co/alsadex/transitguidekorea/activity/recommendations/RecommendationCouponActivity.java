/*
 * Shows a coupon screen: on creation it requests the coupon list for the intent's no, adv and
 * sub_no and stacks one banner WebView per coupon. Tapping a banner requests its detail, which
 * opens a full-screen dialog holding a larger banner; five quick taps there ask to confirm, and
 * confirming sends the use request. All three requests report to onResult, told apart by tag 0, 1
 * or 2. Pages may call back through a JavaScript bridge to open an item-info screen.
 */
package kr.co.alsadex.transitguidekorea.activity.recommendations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URL;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.BaseActivity;
import kr.co.alsadex.transitguidekorea.network.JsonRequestTask;
import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;
import kr.co.alsadex.transitguidekorea.menu.MainMenuController;

import org.json.JSONObject;

public class RecommendationCouponActivity extends BaseActivity implements View.OnClickListener, JsonRequestTask.ResponseListener{
    private LinearLayout closeButtonParent;
    private LinearLayout couponButtonParent;
    private LinearLayout webviewParent;
    private Button moreButton;
    private TextView couponCountText;
    /**
     * Set to this activity in initViews; the request methods pass it to JsonRequestTask, so
     * initViews must run first.
     */
    Context context;
    /**
     * The coupon banner dialog; the listener classes dismiss it.
     */
    Dialog dialog;
    /**
     * Tap count, handler and reset runnable are package-visible so CouponTouchListener and the
     * reset runnable can update them.
     */
    int clickCount;
    Handler handler;
    Runnable resetRunnable;

    private void initViews(){
        context = this;
        couponButtonParent = (LinearLayout) findViewById(R.id.layout_couponbtn_parent);
        closeButtonParent = (LinearLayout) findViewById(R.id.close_button_parent);

        couponButtonParent.setOnClickListener(this);
        closeButtonParent.setOnClickListener(this);

        moreButton = (Button) findViewById(R.id.more_button);
        moreButton.setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.text_title_recommendationiteminfo);
        couponCountText = (TextView) findViewById(R.id.txt_coupon_count);
        webviewParent = (LinearLayout) findViewById(R.id.layout_webview_parent);
    }

    /**
     * Tag 1 routes the reply to the detail branch of onResult; a bad URL is only printed and no
     * request is sent.
     */
    private void loadCouponDetail(int cpseq){
        try {
            String serverUrl = getString(R.string.recommendation_couponDetail);
            String key = getString(R.string.aro_Key);
            URL url = new URL(serverUrl +"?output=json&cpseq="+ cpseq + "&lang=" + LocaleUtils.getLangCode() + "&apiKey=" + key);
            JsonRequestTask requestTask = new JsonRequestTask(context, url, "-", this, 1);
            requestTask.execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tag 0; the query carries no, sub_no, language, adv and the API key from resources.
     */
    private void loadCouponList(int no, int adv, int sub_no){
        try {
            String serverUrl = getString(R.string.recommendation_couponlist);
            String key = getString(R.string.aro_Key);
            URL url = new URL(serverUrl + "?output=json&no=" + no +"&sub_no=" + sub_no + "&lang=" + LocaleUtils.getLangCode() + "&adv=" + adv + "&apiKey=" + key);
            JsonRequestTask requestTask = new JsonRequestTask(context, url, "-", this, 0);
            requestTask.execute();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Tag 2; package-visible and final, called from ConfirmUseClickListener once the user
     * confirms.
     */
    final void useCoupon(int cpseq){
        try {
            String serverUrl = getString(R.string.recommendation_useCoupon);
            String key = getString(R.string.aro_Key);
            URL url = new URL(serverUrl +"?output=json&cpseq="+ cpseq + "&lang=" + LocaleUtils.getLangCode() + "&apiKey=" + key);
            JsonRequestTask requestTask = new JsonRequestTask(context, url, "-", this, 2);
            requestTask.execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wide viewport with overview mode fits the page to the view's width; JavaScript is enabled so
     * the page can reach the 'android' bridge.
     */
    private void setupWebView(WebView webView, String url) {
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppInterface(this), "android");
        webView.setWebViewClient(new CouponWebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onResult(JSONObject result, int tag) {
        switch (tag){
            case 0:
                try{
                    // Cleared first so a repeated reply replaces the banners instead of adding
                    // more.
                    webviewParent.removeAllViews();

                    // A null result leaves the container empty; JSON errors are swallowed, keeping
                    // whatever banners were already added.
                    if (result != null){
                        int webViewCount = result.getJSONArray("result").length();
                        int margin = 50;
                        int totalMargin = margin * webViewCount;

                        for(int i = 0; i < webViewCount; i++){
                            // Captured as final so the touch listener below can request this
                            // coupon's detail.
                            final int cpseq = result.getJSONArray("result").getJSONObject(i).getInt("cpseq");
                            String cpbanner = result.getJSONArray("result").getJSONObject(i).getString("cpbanner");

                            WebView webView = new WebView(this);

                            webView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // Only a finger lift requests detail; returning false lets the
                                    // WebView also handle the touch.
                                    if(event.getAction() == MotionEvent.ACTION_UP) {
                                        loadCouponDetail(cpseq);
                                    }

                                    return false;
                                }
                            });

                            // Zero height with weight 1 splits the container's height equally
                            // among banners.
                            webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
                            setupWebView(webView, getString(R.string.recommendation_couponimg) + cpbanner);
                            webviewParent.addView(webView);

                            View marginView = new View(context);
                            // A 50 px spacer follows each banner, matching the per-banner margin
                            // in the height below.
                            marginView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,50));
                            webviewParent.addView(marginView);
                        }
                        // Height is a fifth of display width per banner plus 50 per spacer; on a
                        // 1080 px wide display with 3 coupons: 1080/5*3 + 150 = 798.
                        webviewParent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,getWindow().getWindowManager().getDefaultDisplay().getWidth() / 5 * webViewCount + totalMargin));
                    }
                }catch (Exception ignored){
                }
                break;

            case 1:
                try {
                    if (result != null) {
                        // The detail reply holds one object, not an array, under 'result'.
                        final int cpseq = result.getJSONObject("result").getInt("cpseq");
                        String cpbanner = result.getJSONObject("result").getString("cpbanner");
                        showCouponBanner(cpseq, cpbanner);
                    }
                }catch (Exception ignored){
                }
                break;

            case 2:
                try {
                    // The use reply is only logged; its content is not read.
                    Log.e("Coupon", "Using");
                } catch (Exception ignored) {
                }
                break;
        }
    }

    /**
     * Exposed to page JavaScript as 'android' by setupWebView.
     */
    public class WebAppInterface {
        private Activity activity;
        public WebAppInterface(Activity activity){
            this.activity = activity;
        }

        @JavascriptInterface
        public void bannerDetail(final int no, final int adv, final double x, final double y) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from_act", 5);
                    bundle.putInt("no", no);
                    bundle.putInt("adv", adv);
                    bundle.putDouble("x", x);
                    bundle.putDouble("y", y);

                    Intent intent = new Intent(activity, RecommendationItemInfoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }

    private class CouponWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Redraws the view once the page has loaded.
            view.invalidate();
        }
    }

    /**
     * Builds a full-screen dialog with a centred banner WebView; each call replaces the dialog
     * field and zeroes the tap count for the new banner.
     */
    public void showCouponBanner(final int cpseq, String cpbanner) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        final LinearLayout ll = new LinearLayout(context);

        // Any touch event the dialog itself receives, such as one not taken by its views,
        // dismisses it.
        dialog = new Dialog(context){
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                dialog.dismiss();
                return false;
            }
        };

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (
                ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Box size scales with the display; e.g. a 720 x 1280 display gives 720*1000/1080 = 666
        // wide and 1280*1300/1844 = 902 high.
        params.width = display.getWidth() * 1000 / 1080;
        params.height = display.getHeight() * 1300 / 1844;

        LinearLayout LLParent = new LinearLayout(context);
        LLParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LLParent.setGravity(Gravity.CENTER);
        ll.setLayoutParams(params);
        ll.setBackgroundResource(R.drawable.boxline);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        // This transparent colour replaces the boxline background set just above.
        ll.setBackgroundColor(Color.TRANSPARENT);
        ll.setAnimation(null);

        ll.setClickable(false);

        clickCount = 0;

        WebView webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // The touch listener binds this coupon's number, used if the use is confirmed.
        webView.setOnTouchListener(new CouponTouchListener(this, cpseq));

        setupWebView(webView, getString(R.string.recommendation_couponimg) + cpbanner);
        ll.addView(webView);
        LLParent.addView(ll);

        //노타이틀 세팅
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        //외부 터치시 dissmiss 할것인지
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(R.color.alpha_bf000000);
        dialog.setContentView(LLParent);
        dialog.getWindow().getAttributes().windowAnimations = R.anim.anim_null;

        dialog.show();

        // Width and height are set after show() from a copy of the current attributes, stretching
        // the window to the whole display.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        Window window = dialog.getWindow();

        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = display.getWidth();
        layoutParams.height = display.getHeight();

        // 다이얼로그 크기 세팅
        window.setAttributes(layoutParams);
    }

    /**
     * Binds the shared main menu to this screen using the from_act value.
     */
    public void setupMainMenu(int fromActValue){
        MainMenuController menu = new MainMenuController();
        menu.bind((Activity) this.context, fromActValue);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_button_parent:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendationcoupon);
        Intent intent = getIntent();
        // Missing extras default to -1, and from_act to 3; the -1 values go into the request query
        // as they are.
        int fromact = intent.getIntExtra("from_act", 3);
        int couponcount = intent.getIntExtra("count", -1);
        int no = intent.getIntExtra("no", -1);
        int adv = intent.getIntExtra("adv", -1);
        int sub_no = intent.getIntExtra("sub_no", -1);
        initViews();
        // Shows the coupon label followed by the intent's count in brackets, e.g. '(4)'.
        couponCountText.setText(getResources().getString(R.string.coupon) + "(" + couponcount + ")");
        setupMainMenu(fromact);
        loadCouponList(no, adv, sub_no);
    }
}
