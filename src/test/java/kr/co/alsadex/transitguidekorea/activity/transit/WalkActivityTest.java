/*
 * Tests the walking route screen opened with a short trip's start and end extras. Opening it must
 * send the map page its init, both markers, the walk path request and the bounds. The page's
 * WalkInfo callback fills the time and distance labels, and the back button returns a result that
 * tells the route search to close.
 */
package kr.co.alsadex.transitguidekorea.activity.transit;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.menu.AppPreferences;
import kr.co.alsadex.transitguidekorea.web.WalkJsBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapPage.class)
public class WalkActivityTest {
    private WalkActivity walk;
    private WebView map;

    @Before
    public void setUp() {
        new AppPreferences(RuntimeEnvironment.getApplication()); // as the splash screen does first
        // The recorded scripts are static, so they are cleared before the screen is built and
        // sends its scripts.
        MapPage.scripts.clear();
        // The short trip FindActivity hands over.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalkActivity.class)
                .putExtra("startx", 126.9706f).putExtra("starty", 37.5547f)
                .putExtra("endx", 126.9723f).putExtra("endy", 37.5565f)
                .putExtra("startname", "Seoul Station").putExtra("endname", "Seoul Square");
        walk = Robolectric.buildActivity(WalkActivity.class, intent).setup().get();
        map = (WebView) ((FrameLayout) walk.findViewById(R.id.map_fl)).getChildAt(0);
        MapPage.load(map);
    }

    private CharSequence text(int id) {
        return ((TextView) walk.findViewById(id)).getText();
    }

    @Test
    public void showsTheWalkAndTheTimeAndDistanceThePageReports() {
        assertEquals("Seoul Station", text(R.id.walk_start_location).toString());
        assertEquals("Seoul Square", text(R.id.walk_end_location).toString());
        assertTrue(MapPage.sent("initMap.view('en')"));
        // Markers are sent longitude first, while getWalkPath and fitBounds take latitude first.
        assertTrue(MapPage.sent("addMarker({lng: 126.9706, lat: 37.5547},iconList.start)"));
        assertTrue(MapPage.sent("addMarker({lng: 126.9723, lat: 37.5565},iconList.end)"));
        assertTrue(MapPage.sent("getWalkPath(37.5547,126.9706,37.5565,126.9723,true,true)"));
        assertTrue(MapPage.sent("fitBounds(37.5547,126.9706,37.5565,126.9723)"));

        ((WalkJsBridge) shadowOf(map).getJavascriptInterface("Android")).WalkInfo(225, 250);
        shadowOf(Looper.getMainLooper()).idle();

        // 225 shows as 3 minutes, which matches whole-minute division by 60 (3.75 cut down to 3).
        assertEquals("3" + walk.getString(R.string.minutes), text(R.id.walk_time_text).toString());
        assertEquals(walk.getString(R.string.distance, "250"), text(R.id.walk_distance_text).toString());
        Spanned distance = (Spanned) text(R.id.walk_distance_text);
        // The distance text is Spanned, and its first StyleSpan covers exactly the number "250".
        StyleSpan bold = distance.getSpans(0, distance.length(), StyleSpan.class)[0];
        assertEquals("250", distance.subSequence(distance.getSpanStart(bold), distance.getSpanEnd(bold)).toString());
    }

    @Test
    public void backReturnsToRouteSearchTellingItToClose() {
        walk.findViewById(R.id.walk_back_bt).performClick();
        assertTrue(walk.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(walk).getResultCode());
        Intent result = shadowOf(walk).getResultIntent();
        // The result is RESULT_OK with isFinish set and MODE 0.
        assertTrue(result.getBooleanExtra("isFinish", false));
        assertEquals(0, result.getIntExtra("MODE", -1));
    }
}
