/*
 * Holds the app-wide Application: onCreate stores this object in the static instance field,
 * prepares the GoogleAnalytics singleton and calls LocaleUtils.getLocale(). getTracker builds a
 * Tracker the first time a given TrackerName is asked for, then caches it in a map. Each name gets
 * its own Tracker, but all of them are built from the same R.xml.commerce_tracker configuration.
 */
package kr.co.alsadex.transitguidekorea;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;

public final class KTGApp extends Application
{
    /**
     * Stays null until onCreate runs.
     */
    public static KTGApp instance;
    public boolean analyticsEnabled = true;
    public String trackingId;
    private HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Synchronized so that two threads asking for the same name at once cannot both build a
     * tracker for it.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(R.xml.commerce_tracker);
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        GoogleAnalytics.getInstance(this);
        LocaleUtils.getLocale();
    }
}
