/*
 * Robolectric tests of RecommendationCouponActivity opened as a user reaches it: setup opens place
 * 2, feeds its page bridge the banner info, taps the place's coupon button and builds the coupon
 * screen from the intent that tap started. The tests check one banner WebView per coupon, the
 * popup a banner tap opens, and the tap count that asks to confirm using a coupon: five taps with
 * no gap over two seconds.
 */
package kr.co.alsadex.transitguidekorea.activity.recommendations;

import static kr.co.alsadex.transitguidekorea.Answers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.menu.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendationCouponActivityTest {

    private RecommendationCouponActivity activity;
    private LinearLayout banners;

    @Before
    public void setUp() throws Exception {
        ReplacementServer.start();
        new AppPreferences(RuntimeEnvironment.getApplication());
        // Place 2 of the replacement server has the coupons 302 and 303; its coupon button opens this screen.
        RecommendationItemInfoActivity place = RecommendationItemInfoActivityTest.open(2, 0);
        RecommendationItemInfoActivityTest.bridge(place).bannerInfo("Myeongdong Noodle House", 37.5624, 126.9858, 2, -1);
        // Idles the main looper after the bridge call so the place screen has handled it before
        // its coupon button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        place.findViewById(R.id.layout_couponbtn_parent).performClick();
        Intent intent = shadowOf(place).getNextStartedActivity();
        activity = Robolectric.buildActivity(RecommendationCouponActivity.class, intent).setup().get();
        banners = (LinearLayout) activity.findViewById(R.id.layout_webview_parent);
        // Banners are added after the screen starts, so the wait holds until the first child
        // exists.
        waitFor(() -> banners.getChildCount() > 0);
    }

    private static void tap(View view) {
        // A raw down and up pair at (10, 10), both at time 0, reaches the view's touch handling
        // the way a finger would, which performClick does not.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static WebView findWebView(View view) {
        // Depth-first, returning the first WebView found in child order, or null when there is
        // none.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the first banner and returns the coupon in the popup. */
    private WebView openPopup() throws Exception {
        tap(banners.getChildAt(0));
        waitFor(() -> activity.dialog != null && activity.dialog.isShowing());
        return findWebView(activity.dialog.getWindow().getDecorView());
    }

    @Test
    public void theListShowsOneBannerPerCouponAndATapOpensThePopup() throws Exception {
        assertEquals("Coupon(2)", ((TextView) activity.findViewById(R.id.txt_coupon_count)).getText().toString());
        // Each banner is followed by a spacer.
        assertEquals(4, banners.getChildCount());
        String images = activity.getString(R.string.recommendation_couponimg);
        // Banners sit at indexes 0 and 2 with spacers at 1 and 3, so coupon 302's banner comes
        // first and 303's second.
        assertEquals(images + "banner/302?lang=en", shadowOf((WebView) banners.getChildAt(0)).getLastLoadedUrl());
        assertEquals(images + "banner/303?lang=en", shadowOf((WebView) banners.getChildAt(2)).getLastLoadedUrl());

        WebView coupon = openPopup();
        // Tapping the first banner loads coupon 302 in the popup, the same id under coupon/ rather
        // than banner/.
        assertEquals(images + "coupon/302?lang=en", shadowOf(coupon).getLastLoadedUrl());
    }

    @Test
    public void fiveQuickTapsAskToConfirmAndConfirmingUsesTheCoupon() throws Exception {
        WebView coupon = openPopup();
        for (int i = 0; i < 5; i++) tap(coupon);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming closes the popup; the use-coupon answer is then checked through its log.
        assertFalse(activity.dialog.isShowing());
        // The answer of recommendation_useCoupon is only logged.
        waitFor(() -> !ShadowLog.getLogsForTag("Coupon").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("JsonRequestTask").isEmpty());
    }

    @Test
    public void cancelClosesThePopupAndSlowTapsNeverAsk() throws Exception {
        WebView coupon = openPopup();
        for (int i = 0; i < 4; i++) tap(coupon);
        // More than two seconds after the fourth tap the count starts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        tap(coupon);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The tap after the pause counts as the first again, so four more make five and bring up
        // the confirm dialog.
        for (int i = 0; i < 4; i++) tap(coupon);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.dialog.isShowing());
        // Cancelling closes the popup without using the coupon, so nothing is logged under Coupon.
        assertTrue(ShadowLog.getLogsForTag("Coupon").isEmpty());
    }
}
