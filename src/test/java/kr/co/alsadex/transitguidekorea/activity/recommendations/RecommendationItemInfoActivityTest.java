/*
 * Drives RecommendationItemInfoActivity under Robolectric using the intent extras its callers send
 * and the JavaScript bridge its WebView registers as "android". open builds the activity with the
 * same extras the list page uses. bridge pulls the registered WebAppBridge back out, so a test can
 * play the page's callbacks itself. The first test checks that start, arrive and coupon stay
 * unclickable until bannerInfo arrives, and that start and arrive then lead to
 * TransitMainActivity. The second test follows the branch picker round trip back to a reloaded
 * detail URL.
 */
package kr.co.alsadex.transitguidekorea.activity.recommendations;

import static kr.co.alsadex.transitguidekorea.Answers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.transit.TransitMainActivity;
import kr.co.alsadex.transitguidekorea.menu.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendationItemInfoActivityTest {

    @Before
    public void setUp() {
        // Started before each test so the activity's network requests, such as the branch list
        // read in the second test, get an answer.
        ReplacementServer.start();
        // Built before any activity is created, as the splash screen does on start, so the
        // activity finds its preferences ready.
        new AppPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opened the way the list page's bannerDetail opens it. */
    static RecommendationItemInfoActivity open(int no, int adv) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendationItemInfoActivity.class);
        intent.putExtra("from_act", 3);
        intent.putExtra("no", no);
        intent.putExtra("adv", adv);
        intent.putExtra("x", 126.97);
        intent.putExtra("y", 37.57);
        // setup() runs create, start, resume and visible, so the WebView has already been told its
        // detail URL when this returns.
        return Robolectric.buildActivity(RecommendationItemInfoActivity.class, intent).setup().get();
    }

    static RecommendationItemInfoActivity.WebAppBridge bridge(RecommendationItemInfoActivity activity) {
        WebView page = (WebView) activity.findViewById(R.id.wv_recommendation_info);
        // Returns the object the activity added under the name android; the cast fails if that
        // object is of another type.
        return (RecommendationItemInfoActivity.WebAppBridge) shadowOf(page).getJavascriptInterface("android");
    }

    @Test
    public void bannerInfoShowsTheCouponsAndStartAndArriveOpenTheTransitHome() {
        RecommendationItemInfoActivity activity = open(7, 0);
        WebView page = (WebView) activity.findViewById(R.id.wv_recommendation_info);
        // The detail URL is recommendation_detail with lang, no and adv appended in that order, so
        // open(7, 0) gives lang=1&no=7&adv=0.
        assertEquals(activity.getString(R.string.recommendation_detail) + "lang=1&no=7&adv=0",
                shadowOf(page).getLastLoadedUrl());
        // Until the page reports the place, start, arrive and the coupon row have nothing to act
        // on and must not be clickable.
        assertFalse(activity.findViewById(R.id.btn_start).isClickable());
        assertFalse(activity.findViewById(R.id.btn_arrive).isClickable());
        assertFalse(activity.findViewById(R.id.layout_couponbtn_parent).isClickable());

        // The page answers javascript:bannerInfo() with (name, y, x, coupons, sub_no).
        bridge(activity).bannerInfo("Gyeongbokgung", 37.57, 126.97, 3, 0);
        // Lets any work bannerInfo posted to the main thread run before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The coupon count of 3 passed to bannerInfo is shown as Coupon(3).
        assertEquals("Coupon(3)", ((TextView) activity.findViewById(R.id.txt_coupon_count)).getText().toString());
        assertTrue(activity.findViewById(R.id.btn_start).isClickable());
        assertTrue(activity.findViewById(R.id.btn_arrive).isClickable());
        assertTrue(activity.findViewById(R.id.layout_couponbtn_parent).isClickable());

        int[] buttons = {R.id.btn_start, R.id.btn_arrive};
        // MODE 100 goes with the start button and MODE 101 with the arrive button.
        int[] modes = {100, 101};
        for (int i = 0; i < 2; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent of its own click.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(TransitMainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(modes[i], next.getIntExtra("MODE", -1));
            assertTrue(next.getBooleanExtra("isTransit", false));
            assertEquals("Gyeongbokgung", next.getStringExtra("name"));
            // bannerInfo and the opening intent carry the same coordinates here, so these checks
            // cannot tell which of the two sources the extras came from.
            assertEquals(126.97, next.getDoubleExtra("x", 0), 0);
            assertEquals(37.57, next.getDoubleExtra("y", 0), 0);
            // The first click already finishes the activity; the second click is performed on the
            // finishing activity and must still start TransitMainActivity.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void aPlaceWithBranchesOpensThePickerWhoseChoiceReloadsThePlace() throws Exception {
        // Place 3 of the replacement server has the branches 31 Haeundae, 32 Gwangalli, 33 Seomyeon.
        final RecommendationItemInfoActivity activity = open(3, 1);
        // The branch list is filled from the server's answer outside the looper idling done here,
        // so waitFor polls until the field is set.
        waitFor(() -> activity.branchList != null);
        assertEquals(3, activity.branchList.size());
        assertEquals("Gwangalli", activity.branchList.get(1).getName());
        assertEquals(32, activity.branchList.get(1).getCode());

        // sub_no 31 marks Haeundae as the branch currently shown.
        bridge(activity).bannerInfo("Seaside Cafe Haeundae", 35.1595, 129.159, 1, 31);
        bridge(activity).branchChange();
        shadowOf(Looper.getMainLooper()).idle();
        // Read after idling, so that the intent the branch picker opens with has been recorded.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecommendationBranchAcivity.class.getName(), pick.getComponent().getClassName());

        RecommendationBranchAcivity picker =
                Robolectric.buildActivity(RecommendationBranchAcivity.class, pick).setup().get();
        // Position 2 is Seomyeon, code 33, in the list asserted above.
        shadowOf((android.widget.ListView) picker.findViewById(R.id.listview_recommendbranch)).performItemClick(2);
        // Hands the picker's result code and Intent to the detail screen, as the system does when
        // the picker finishes.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        WebView page = (WebView) activity.findViewById(R.id.wv_recommendation_info);
        // Choosing code 33 appends sub_no=33 to the detail URL for place 3 with adv 1.
        assertEquals(activity.getString(R.string.recommendation_detail) + "lang=1&no=3&adv=1&sub_no=33",
                shadowOf(page).getLastLoadedUrl());
        // After the reload, start is disabled again until the page reports the newly chosen
        // branch.
        assertFalse(activity.findViewById(R.id.btn_start).isClickable());
    }
}
