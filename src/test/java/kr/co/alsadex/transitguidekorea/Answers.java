/*
 * A polling helper for tests that drives Robolectric's paused main looper while it waits on a
 * condition.
 */
package kr.co.alsadex.transitguidekorea;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets the paused main looper run until an async answer has arrived (the condition holds), up to 60 s. */
public final class Answers {

    private Answers() {
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass runs every queued main-thread task, then sleeps 20 ms so background work
            // can move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }
}
