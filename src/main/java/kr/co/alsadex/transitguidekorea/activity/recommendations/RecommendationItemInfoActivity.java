/*
 * Shows a recommended place's detail page in a WebView and lets the user plan a route from or to
 * it, open its coupons, or pick another branch. onCreate reads the item number, ad flag and
 * calling screen from the intent, fetches the branch list for advertised items through
 * JsonRequestTask (answered in onResult), and loads the detail page. After each page load the
 * client calls the page's bannerInfo script function. The page can call WebAppBridge.bannerInfo,
 * which stores the place name, coordinates, coupon count and sub number and enables the start,
 * arrive and coupon controls. Choosing a branch returns through onActivityResult, which disables
 * those controls and reloads the page for that branch.
 */
package kr.co.alsadex.transitguidekorea.activity.recommendations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.BaseActivity;
import kr.co.alsadex.transitguidekorea.activity.transit.TransitMainActivity;
import kr.co.alsadex.transitguidekorea.network.JsonRequestTask;
import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;
import kr.co.alsadex.transitguidekorea.menu.MainMenuController;
import kr.co.alsadex.transitguidekorea.route.model.NamedValue;

import org.json.JSONObject;

public class RecommendationItemInfoActivity extends BaseActivity implements View.OnClickListener
        , JsonRequestTask.ResponseListener {

    /**
     * Coordinates and name are set only by WebAppBridge.bannerInfo and stay 0/null until then;
     * startTransit forwards them to TransitMainActivity.
     */
    public double locationX;
    public double locationY;
    public String placeName;

    private Context context;

    private LinearLayout closeButtonParent;
    private Button moreButton;

    private LinearLayout couponButtonParent;
    private Button startButton;
    private Button arriveButton;

    private WebView infoWebView;

    /**
     * fromAct defaults to 3 and itemNo, advFlag and subNo to -1 when the starting intent omits
     * them.
     */
    private int fromAct;
    private int itemNo;
    private int subNo;
    /**
     * Coupon total reported by the page, shown in couponCountText and passed to the coupon screen.
     */
    private int couponCount;
    private int advFlag;

    private TextView couponCountText;

    /**
     * Filled only by onResult for request 0, so it stays null unless advFlag is 1 and that request
     * has returned.
     */
    ArrayList<NamedValue> branchList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendationiteminfo);
        Intent intent = getIntent();

        fromAct = intent.getIntExtra("from_act",3);

        itemNo = intent.getIntExtra("no",-1);
        advFlag = intent.getIntExtra("adv",-1);
        subNo = intent.getIntExtra("sub_no",-1);

        initViews();
        // Only advertised items (adv == 1) have branches to fetch.
        if(advFlag == 1) loadBranchList(itemNo);
        loadDetailPage(itemNo,advFlag);

        setupMainMenu(fromAct);
    }

    private void initViews()
    {
        context = this;


        closeButtonParent = (LinearLayout)findViewById(R.id.close_button_parent);
        couponButtonParent = (LinearLayout)findViewById(R.id.layout_couponbtn_parent);
        closeButtonParent.setOnClickListener(this);
        couponButtonParent.setOnClickListener(this);

        moreButton = (Button)findViewById(R.id.more_button);
        startButton = (Button)findViewById(R.id.btn_start);
        arriveButton = (Button)findViewById(R.id.btn_arrive);
        moreButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        arriveButton.setOnClickListener(this);

        // setOnClickListener marks a view clickable, so these calls must come after it; the
        // controls stay disabled until bannerInfo supplies a destination.
        startButton.setClickable(false);
        arriveButton.setClickable(false);
        couponButtonParent.setClickable(false);

        TextView title = (TextView)findViewById(R.id.text_title_recommendationiteminfo);

        couponCountText = (TextView)findViewById(R.id.txt_coupon_count);

        infoWebView = (WebView)findViewById(R.id.wv_recommendation_info);
    }

    private void loadBranchList(int no)
    {
        try {
            String strUrl = getString(R.string.recommendation_branchList);
            String aroKey = getString(R.string.aro_Key);
            // For example, no=12 gives "?no=12&lang=" followed by the current language code.
            strUrl += "?no=" + no;
            strUrl += "&lang=" + LocaleUtils.getLangCode();
            URL url = new URL(strUrl);
            // Request id 0 is the value onResult checks before parsing branches.
            new JsonRequestTask(context,url,"search bus station",this, 0).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDetailPage(int no,int advFlag)
    {
        infoWebView.getSettings().setUseWideViewPort(true);
        infoWebView.getSettings().setLoadWithOverviewMode(true);
        // JavaScript and the "android" bridge must be set before loadUrl so the page script can
        // reach bannerInfo and branchChange.
        infoWebView.getSettings().setJavaScriptEnabled(true);
        infoWebView.addJavascriptInterface(new WebAppBridge(this),"android");
        infoWebView.setWebViewClient(new BannerWebViewClient());
        // The appended text begins with "lang=", so the recommendation_detail string supplies the
        // query separator; item 12 with adv 1 ends in "lang=<code>&no=12&adv=1".
        infoWebView.loadUrl(getString(R.string.recommendation_detail) + "lang=" + LocaleUtils.getLangCode() + "&no=" + no + "&adv=" + advFlag);
    }

    public class WebAppBridge
    {
        private Activity activity;

        public WebAppBridge(Activity activity) {
            this.activity = activity;
        }
        /**
         * JavaScript interface calls arrive on a WebView background thread, so every field and
         * view update is posted to the UI thread.
         */
        @JavascriptInterface
        public void bannerInfo(final String name, final double y, final double x, final int count, final int advNo)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    couponCount = count;
                    placeName = name;
                    locationY = y;
                    locationX = x;
                    // The page's advNo replaces the sub number from the intent or branch picker
                    // and is what the coupon screen receives.
                    subNo = advNo;

                    couponCountText.setText(getResources().getString(R.string.coupon) + "(" + couponCount + ")");
                    startButton.setClickable(true);
                    arriveButton.setClickable(true);
                    couponButtonParent.setClickable(true);
                }
            });
        }

        @JavascriptInterface
        public void branchChange(){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Request code 1 here is not checked on return; onActivityResult reacts only
                    // to resultCode 1.
                    Intent intent = new Intent(context,RecommendationBranchAcivity.class);
                    intent.putExtra("Branch",branchList);
                    startActivityForResult(intent, 1);
                }
            });
        }
    }

    private class BannerWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Running on every finished load, including reloads from onActivityResult, makes the
            // page report the current branch's data again.
            view.loadUrl("javascript:bannerInfo()");
            super.onPageFinished(view, url);
        }
    }

    public void setupMainMenu(int fromActValue)
    {
        new MainMenuController().bind((Activity)context,fromActValue);
    }

    /**
     * Rebuilds branchList from the "result" array, one NamedValue per entry's "no" and "name". Any
     * exception is swallowed, so a malformed entry leaves the list holding only the entries before
     * it.
     */
    @Override
    public void onResult(JSONObject object, int request)
    {
        try {
            if (request == 0) {
                if (object != null) {
                    if (object.has("result")) {
                        branchList = new ArrayList<NamedValue>();
                        for(int i =0; object.getJSONArray("result").length() > i; i++)
                        {
                            branchList.add(new NamedValue(object.getJSONArray("result").getJSONObject(i).getInt("no")
                                                        ,object.getJSONArray("result").getJSONObject(i).getString("name")));
                        }
                    }
                }
            }
        }catch(Exception e){

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 means a branch was chosen; any other result leaves the page as it is.
        if(resultCode == 1) {

            // Disabled again so no route or coupon uses the old branch's values before the
            // reloaded page calls bannerInfo.
            startButton.setClickable(false);
            arriveButton.setClickable(false);
            couponButtonParent.setClickable(false);
            subNo = data.getIntExtra("sub_no", -1);
            String addParam = "";

            // The chosen branch is only added for advertised items; otherwise the same detail URL
            // is loaded again.
            if(advFlag ==1) addParam = "&sub_no="+String.valueOf(subNo);
            infoWebView.loadUrl(getString(R.string.recommendation_detail) + "lang=" + LocaleUtils.getLangCode() + "&no=" + itemNo + "&adv=" + advFlag+addParam);
        }
    }

    /**
     * mode is 100 for the start button and 101 for the arrive button. CLEAR_TOP with SINGLE_TOP
     * brings an existing TransitMainActivity forward instead of stacking a new one, and finish
     * removes this screen.
     */
    void startTransit(int mode) {

        Bundle bundle = new Bundle();
        Intent intent = new Intent(RecommendationItemInfoActivity.this, TransitMainActivity.class);
        bundle.putDouble("x", locationX);
        bundle.putDouble("y", locationY);
        bundle.putString("name", placeName);
        bundle.putInt("no",itemNo);
        bundle.putInt("adv",advFlag);
        bundle.putInt("MODE", mode);
        bundle.putBoolean("isTransit",true);
        bundle.putBoolean("cf_flag",true);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v)
    {
        // -1 is never used; only the start and arrive cases set a mode and pass it on.
        int mode = -1;
        switch (v.getId())
        {
            case R.id.btn_start:
                mode = 100;
                startTransit(mode);
                break;
            case R.id.btn_arrive:
                mode =101;
                startTransit(mode);
                break;
            case R.id.close_button_parent:
                finish();
                break;
            case R.id.layout_couponbtn_parent:
                // Passes the coupon count and sub number from the latest bannerInfo call, plus the
                // calling screen so the coupon screen can set up its own menu.
                Intent intent = new Intent(RecommendationItemInfoActivity.this,RecommendationCouponActivity.class);
                intent.putExtra("from_act",fromAct);
                intent.putExtra("count",couponCount);
                intent.putExtra("no",itemNo);
                intent.putExtra("sub_no",subNo);
                intent.putExtra("adv",advFlag);
                startActivity(intent);
                break;
        }
    }


}
