/*
 * Drives deep links through the intro screen and checks where the app goes next. follow() resolves
 * a VIEW intent for the link to the activity registered for it, starts IntroActivity with it,
 * advances main-looper time and returns the next started intent. Point links with usable
 * coordinates land on TransitMainActivity, whose map WebView is loaded through the MapPage shadow
 * so the sent setPOIAndMarker script can be checked. Other links land on the home stored as the
 * last used transport. MapPage.scripts is static, so it is cleared before each test and between
 * the two links of one test.
 */
package kr.co.alsadex.transitguidekorea.activity.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.IntroActivity;
import kr.co.alsadex.transitguidekorea.activity.bus.BusMainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapPage.class)
public class DeepLinkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Grants the storage permissions on the shadow application before any screen starts, so
        // permission checks made during start see them as granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MapPage.scripts.clear();
    }

    /** Another app opens the link: Android starts the splash with it, which hands over after a second. */
    private Intent follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // resolveActivity finds the component the manifest registers for this link; if none claims
        // the scheme it returns null and this line throws.
        view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(IntroActivity.class, view).setup();
        // Advances the paused main looper by exactly the hand-over delay; reading earlier would
        // find no started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertPointOnTransitHome(String link, String end) {
        Intent next = follow(link);
        assertEquals(TransitMainActivity.class.getName(), next.getComponent().getClassName());
        TransitMainActivity home = Robolectric.buildActivity(TransitMainActivity.class, next).setup().get();
        // The map WebView is the first child of layout_tpmap_parent; MapPage.load fires its
        // page-finished callback and waits out the delay, after which the screen sends its
        // scripts.
        MapPage.load((WebView) ((LinearLayout) home.findViewById(R.id.layout_tpmap_parent)).getChildAt(0));
        // Coordinates go x then y, and the label is 'start' for isDeparture=true and 'end' for
        // isDeparture=false.
        assertTrue(MapPage.sent("setPOIAndMarker(126.9707,37.5547, '" + end + "')"));
    }

    @Test
    public void pointLinkPutsThePointOnTheTransitHomeAsStartOrEnd() {
        assertPointOnTransitHome("KTG://point?x=126.9707&y=37.5547&name=Seoul%20Station&isDeparture=true", "start");
        // Drops the first link's scripts so the second check cannot pass on them.
        MapPage.scripts.clear();
        assertPointOnTransitHome("KTG://point?x=126.9707&y=37.5547&name=Seoul%20Station&isDeparture=false", "end");
    }

    @Test
    public void callLinkOrAPointLinkWithoutAPlaceOpensTheLastUsedHome() {
        // commit() writes synchronously, so the value 2 is stored before the splash starts; with
        // it, every link below lands on BusMainActivity.
        app.getSharedPreferences("pref_ktg", Context.MODE_PRIVATE).edit().putInt("pref_last_using_transportation", 2).commit();
        assertEquals(BusMainActivity.class.getName(), follow("KTG://call?").getComponent().getClassName());
        // A point link with no coordinates, or with a non-numeric x as on the next line, is
        // handled like the call link.
        assertEquals(BusMainActivity.class.getName(), follow("KTG://point?name=Seoul%20Station").getComponent().getClassName());
        assertEquals(BusMainActivity.class.getName(), follow("KTG://point?x=east&y=37.5547").getComponent().getClassName());
    }
}
