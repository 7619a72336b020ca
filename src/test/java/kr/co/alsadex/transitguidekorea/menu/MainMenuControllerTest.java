/*
 * Tests the shared top bar and language menu across the transit, bus and subway home screens. A
 * tapped bar button first restarts the open screen with an intent, and that screen then starts the
 * chosen one, so each tap is replayed in two steps. The chosen language restarts the current
 * screen, changes LocaleUtils' language code, and shows up in the next screen's texts and banner
 * URL.
 */
package kr.co.alsadex.transitguidekorea.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.bus.BusMainActivity;
import kr.co.alsadex.transitguidekorea.activity.subway.SubwayMainActivity;
import kr.co.alsadex.transitguidekorea.activity.transit.TransitMainActivity;
import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class MainMenuControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ReplacementServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new AppPreferences(app); // as the splash screen does first
    }

    private static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        // The screen class is taken from the intent's component by reflection, so any started
        // intent can be reopened.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        // Idling one simulated second lets delayed work posted during startup run before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    /** Taps a top-bar button: the bar hands the intent to the open screen, which opens the chosen one. */
    private static Intent tap(ActivityController<? extends Activity> screen, int button) {
        screen.get().findViewById(button).performClick();
        Intent toOpenScreen = shadowOf(screen.get()).getNextStartedActivity();
        // The bar's intent must target the open screen's own class; newIntent delivers it there,
        // and only then does the screen start the chosen one.
        assertEquals(screen.get().getClass().getName(), toOpenScreen.getComponent().getClassName());
        screen.newIntent(toOpenScreen);
        return shadowOf(screen.get()).getNextStartedActivity();
    }

    @Test
    public void topBarSwitchesTransitBusSubwayTransit() throws Exception {
        ActivityController<? extends Activity> transit = open(new Intent(app, TransitMainActivity.class));

        Intent bus = tap(transit, R.id.menu_bus);
        assertEquals(BusMainActivity.class.getName(), bus.getComponent().getClassName());
        // Leaving the transit home for the bus screen finishes it.
        assertTrue(transit.get().isFinishing());

        Intent subway = tap(open(bus), R.id.menu_subway);
        assertEquals(SubwayMainActivity.class.getName(), subway.getComponent().getClassName());

        Intent back = tap(open(subway), R.id.menu_pin);
        assertEquals(TransitMainActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void chosenLanguageRestartsTheScreenAndGoesWithTheNextRequest() throws Exception {
        Activity bus = open(new Intent(app, BusMainActivity.class)).get();
        bus.findViewById(R.id.top_menu_lang_open_bt).performClick();
        assertEquals(View.VISIBLE, bus.findViewById(R.id.layout_lanugage_menu_parent).getVisibility());

        bus.findViewById(R.id.btn_language_chinese).performClick();
        Intent restart = shadowOf(bus).getNextStartedActivity();
        assertEquals(BusMainActivity.class.getName(), restart.getComponent().getClassName());
        // Chinese is language code 3 here, and the restarted screen's banner URL ends with lang=3.
        assertEquals(3, LocaleUtils.getLangCode());

        WebView banner = open(restart).get().findViewById(R.id.wv_recommendation);
        assertTrue(shadowOf(banner).getLastLoadedUrl().endsWith("lang=3"));
    }

    @Test
    public void chosenLanguageShowsTheAppsOwnTextsInIt() throws Exception {
        ActivityController<? extends Activity> transit = open(new Intent(app, TransitMainActivity.class));
        int[] buttons = {R.id.btn_language_chinese, R.id.btn_language_japanese, R.id.btn_language_english};
        String[] busLabels = {"公交", "バス", "Bus"};
        String[] startLabels = {"出发地", "出発地", "Start"};
        for (int i = 0; i < buttons.length; i++) {
            transit.get().findViewById(R.id.top_menu_lang_open_bt).performClick();
            transit.get().findViewById(buttons[i]).performClick();
            // Each language choice restarts the screen, so the controller is swapped for the new
            // one before the labels are read.
            transit = open(shadowOf(transit.get()).getNextStartedActivity());
            assertEquals(busLabels[i], ((TextView) transit.get().findViewById(R.id.menu_bus)).getText().toString());
            assertEquals(startLabels[i], ((TextView) transit.get().findViewById(R.id.transitmain_start_text)).getText().toString());
        }
    }
}
