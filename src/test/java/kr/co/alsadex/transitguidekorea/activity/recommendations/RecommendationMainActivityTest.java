/*
 * Exercises RecommendationMainActivity, opened with from_act 4, whose ViewPager holds six WebView
 * pages, one per category tab. Clicking a tab or swiping must move the pager and colour the
 * matching button. Each page's WebView must load recommendation_list with its own category query,
 * and the server started in setUp must answer that URL with items that call back into the app. The
 * page bridge registered as android must open RecommendationItemInfoActivity with the tapped place
 * and the from_act the list screen was given.
 */
package kr.co.alsadex.transitguidekorea.activity.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.menu.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendationMainActivityTest {

    /**
     * Button ids in pager order: clicking TABS[i] should show page i.
     */
    private static final int[] TABS = {R.id.btn_all, R.id.btn_food, R.id.btn_hotels,
            R.id.btn_attraction, R.id.btn_shopping, R.id.btn_etc};

    private RecommendationMainActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        ReplacementServer.start();
        new AppPreferences(RuntimeEnvironment.getApplication());
        // The house button of the subway screen sends from_act 4.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendationMainActivity.class);
        intent.putExtra("from_act", 4);
        activity = Robolectric.buildActivity(RecommendationMainActivity.class, intent).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.vp_recommendation);
    }

    private void assertHighlighted(int tab) {
        for (int id : TABS) {
            // Only the selected tab uses color_2d71c2 and every other tab uses color_666666, so
            // the loop checks all six buttons, not only the chosen one.
            int colour = activity.getResources().getColor(id == tab ? R.color.color_2d71c2 : R.color.color_666666);
            assertEquals(colour, ((Button) activity.findViewById(id)).getCurrentTextColor());
        }
    }

    @Test
    public void eachTabMovesThePagerHighlightsItAndItsPageLoadsItsList() throws Exception {
        // WebView ids by pager page; page 1 is wv_hotels and is reached through btn_food, which is
        // TABS[1].
        int[] pages = {R.id.wv_all, R.id.wv_hotels, R.id.wv_food, R.id.wv_attraction, R.id.wv_shopping, R.id.wv_etc};
        // Food sends category 2 and Hotels category 1 (the code swaps them on purpose).
        String[] queries = {"lang=1", "lang=1&category=2", "lang=1&category=1", "lang=1&category=3",
                "lang=1&category=4", "lang=1&category=5"};
        String list = activity.getString(R.string.recommendation_list);
        // One page per tab, six in all.
        assertEquals(6, pager.getAdapter().getCount());
        // Counting down from the last tab means the first click moves the pager from page 0 to 5,
        // and every later click moves it away from where the previous click left it.
        for (int i = 5; i >= 0; i--) {
            activity.findViewById(TABS[i]).performClick();
            // Lets the page change and any work posted to the main thread run before the tab
            // colours and URL are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            assertHighlighted(TABS[i]);
            WebView page = (WebView) pager.findViewById(pages[i]);
            // For example, i = 2 (btn_hotels, wv_food) expects recommendation_list followed by
            // lang=1&category=1.
            assertEquals(list + queries[i], shadowOf(page).getLastLoadedUrl());
            assertServed(list + queries[i]);
        }
    }

    /** The replacement server answers the page with items that call android.bannerDetail. */
    private static void assertServed(String url) throws Exception {
        // Requests the same URL from the running server and requires a 200 answer whose body
        // contains a call to android.bannerDetail(.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        // The \A delimiter makes next() return the whole body as one token.
        Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        assertTrue(body.next().contains("android.bannerDetail("));
    }

    @Test
    public void aSwipeMovesThePagerAndHighlightsThatTab() {
        // Runs the first layout so that the pager has a width and height to place touch points on.
        shadowOf(Looper.getMainLooper()).idle();
        float y = pager.getHeight() / 2f;
        float right = pager.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        // Eight moves of 10% of the width each, 10 ms apart, drag the finger from 90% to 10% of
        // the width, a leftward drag that pages forward.
        for (int step = 1; step <= 8; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE,
                    right - step * pager.getWidth() * 0.1f, y, 0));
        }
        // ACTION_UP at the last position, 90 ms after the down event, ends the drag; the pager is
        // expected to settle one page on.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP,
                right - 8 * pager.getWidth() * 0.1f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // Page 1 belongs to btn_food, TABS[1].
        assertHighlighted(R.id.btn_food);
    }

    @Test
    public void aPlaceTappedOnAPageOpensThePlaceScreen() {
        WebView page = (WebView) pager.findViewById(R.id.wv_all);
        RecommendationMainActivity.BannerBridge bridge =
                (RecommendationMainActivity.BannerBridge) shadowOf(page).getJavascriptInterface("android");
        // The arguments are place 7, adv 1, x 126.97 and y 37.57, in that order, as the extras
        // checked below show.
        bridge.bannerDetail(7, 1, 126.97, 37.57);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendationItemInfoActivity.class.getName(), next.getComponent().getClassName());
        // Matches the from_act of 4 given to the list screen in setUp.
        assertEquals(4, next.getIntExtra("from_act", -1));
        assertEquals(7, next.getIntExtra("no", -1));
        assertEquals(1, next.getIntExtra("adv", -1));
        assertEquals(126.97, next.getDoubleExtra("x", 0), 0);
        assertEquals(37.57, next.getDoubleExtra("y", 0), 0);
    }
}
