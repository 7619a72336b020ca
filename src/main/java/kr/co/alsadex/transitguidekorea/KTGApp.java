package kr.co.alsadex.transitguidekorea;

import android.app.Application;

import b.b.a.a.d.e;
import b.b.a.a.d.k;

import java.util.HashMap;

import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;

public final class KTGApp extends Application
{
    /**
     * Set in onCreate, so it is null until the application has been created.
     */
    public static KTGApp instance;
    public boolean analyticsEnabled = true;
    public String trackingId;
    private HashMap<TrackerName, k> trackers = new HashMap<TrackerName, k>();

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Synchronized so that concurrent callers create at most one tracker per name. Every name is
     * built from the same R.xml.commerce_tracker resource.
     */
    public synchronized k getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {

            e analytics = e.n(this);
            k t = analytics.r(R.xml.commerce_tracker);
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        e.n(this);
        // The returned locale is not used here.
        LocaleUtils.getLocale();
    }
}
