/*
 * Robolectric tests of two ways into the recommendations: the transit home's house button, and the
 * place search's "more" button and banner page. Each step reads the activity the previous screen
 * started, checks its class and a from_act of 3, and where needed builds that screen from the
 * intent.
 */
package kr.co.alsadex.transitguidekorea.activity.recommendations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.transit.SearchPoiActivity;
import kr.co.alsadex.transitguidekorea.activity.transit.TransitMainActivity;
import kr.co.alsadex.transitguidekorea.menu.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;

/** The ways into the recommendations from the other screens. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationEntryTest {

    @Before
    public void setUp() {
        ReplacementServer.start();
        new AppPreferences(RuntimeEnvironment.getApplication());
    }

    private static Intent started(Activity from, Class<?> expected, int fromAct) {
        // getNextStartedActivity takes the intent off the queue, so successive calls see
        // successive starts; a missing from_act reads as -1 and fails the check.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertEquals(fromAct, next.getIntExtra("from_act", -1));
        return next;
    }

    @Test
    public void theHouseButtonOfTheTransitHomeOpensTheSixTabs() {
        Activity home = Robolectric.buildActivity(TransitMainActivity.class).setup().get();
        home.findViewById(R.id.menu_house).performClick();
        Intent intent = started(home, RecommendationMainActivity.class, 3);
        Activity tabs = Robolectric.buildActivity(RecommendationMainActivity.class, intent).setup().get();
        assertEquals(6, ((ViewPager) tabs.findViewById(R.id.vp_recommendation)).getAdapter().getCount());
    }

    @Test
    public void thePlaceSearchOpensTheTabsByMoreAttractionsAndAPlaceByItsBanner() {
        // The transit home opens the place search for the start this way.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPoiActivity.class);
        intent.putExtra("SearchSpeechFlag", false);
        intent.putExtra("NowLocationFlag", false);
        intent.putExtra("MODE", 0);
        SearchPoiActivity search = Robolectric.buildActivity(SearchPoiActivity.class, intent).setup().get();

        search.findViewById(R.id.btn_recommendation_more).performClick();
        // This start is consumed here, so the start the banner makes is the next one read below.
        started(search, RecommendationMainActivity.class, 3);

        WebView banner = (WebView) search.findViewById(R.id.wv_recommendation);
        assertEquals(search.getString(R.string.recommendation_random) + "lang=1", shadowOf(banner).getLastLoadedUrl());
        ((SearchPoiActivity.BannerBridge) shadowOf(banner).getJavascriptInterface("android")).bannerDetail(4, 0, 129.03, 35.09);
        // The call above reaches the object the banner registered as "android" with the arguments
        // 4, 0, 129.03 and 35.09; idling the main looper runs what it queued there before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent place = started(search, RecommendationItemInfoActivity.class, 3);
        // Place 4 from the bridge call reaches the place screen as "no" and its detail URL as
        // no=4, after lang=1.
        assertEquals(4, place.getIntExtra("no", -1));
        RecommendationItemInfoActivity info =
                Robolectric.buildActivity(RecommendationItemInfoActivity.class, place).setup().get();
        assertEquals(info.getString(R.string.recommendation_detail) + "lang=1&no=4&adv=0",
                shadowOf((WebView) info.findViewById(R.id.wv_recommendation_info)).getLastLoadedUrl());
    }
}
