/*
 * A Robolectric test used as a runner. It starts the replacement server and builds the activity
 * named by the package manager's launch intent, then advances the main looper by one second. After
 * that it either reports where it stopped or builds the handed-over screen and prints its visible
 * texts. Results go to standard output only; the method makes no assertions.
 */
package kr.co.alsadex.transitguidekorea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import replacement.ReplacementServer;

/**
 * The host's part of the start command (see README): launches the manifest's launcher activity
 * the way Android does, lets the splash's second pass, starts the screen it hands over to and
 * prints which screen was reached and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        // Started first, so it is already running before any activity code runs.
        ReplacementServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launch(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(app).getNextStartedActivity();
        // No started activity means the splash did not hand over; the splash's class, whether it
        // is finishing, and the latest toast text are printed instead.
        if (next == null) {
            System.out.println("Stopped at " + splash.getClass().getSimpleName()
                    + (splash.isFinishing() ? " (finished)" : "") + ": " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Activity screen = launch(next);
        // About 3 s of real time: 30 passes of 100 ms, each followed by running queued main-thread
        // tasks so that background answers get delivered.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Reached " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class is loaded from the intent's component name, so any activity the intent names
        // can be built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
