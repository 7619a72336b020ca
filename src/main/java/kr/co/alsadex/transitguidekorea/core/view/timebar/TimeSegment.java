/*
 * Holds one stretch of a time bar: its length in minutes, its fill color and its label.
 */
package kr.co.alsadex.transitguidekorea.core.view.timebar;

import android.content.Context;

import kr.co.alsadex.transitguidekorea.R;

public class TimeSegment {
    public int minutes;
    public int color;
    public String label;

    public TimeSegment(Context context, int minutes, int color, boolean isTranslation) {

        this.minutes = minutes;
        this.color = color;

        // A translation segment gets an empty label, so no text is drawn under it.
        if (isTranslation == true) {
            this.label = "";
        } else {
            this.label = Integer.toString(minutes) + context.getString(R.string.minutes);
        }
    }

}
