/*
 * Checks how the launcher activity hands over. With each saved transportation mode it must start
 * the matching screen. With no network it must show a message, finish, and start nothing.
 * startFromLauncher builds the activity from the real launch intent and advances the paused looper
 * by one second before it reads the next started activity.
 */
package kr.co.alsadex.transitguidekorea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.bus.BusMainActivity;
import kr.co.alsadex.transitguidekorea.activity.subway.SubwayMainActivity;
import kr.co.alsadex.transitguidekorea.activity.transit.TransitMainActivity;
import kr.co.alsadex.transitguidekorea.menu.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher activity as Android does, lets the splash's second pass and returns the next screen. */
    private Intent startFromLauncher() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(IntroActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void savedModePicksTheScreen() {
        // The array index equals the saved mode: 0 opens the transit screen, 1 the subway screen
        // and 2 the bus screen.
        Class<?>[] screens = {TransitMainActivity.class, SubwayMainActivity.class, BusMainActivity.class};
        for (int mode = 0; mode < screens.length; mode++) {
            // commit writes at once, so the value is already stored when the launcher activity
            // starts.
            app.getSharedPreferences("pref_ktg", Context.MODE_PRIVATE).edit()
                    .putInt("pref_last_using_transportation", mode).commit();
            assertEquals(screens[mode].getName(), startFromLauncher().getComponent().getClassName());
        }
    }

    @Test
    public void offlineShowsTheNetworkMessageAndFinishes() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how this test models being offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        new AppPreferences(app);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The intro is already finishing once setup returns, before any delay has passed.
        assertTrue(intro.isFinishing());
        assertEquals(app.getString(R.string.network_available), ShadowToast.getTextOfLatestToast());
        // Advancing one more second shows that no delayed hand-over happens either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
