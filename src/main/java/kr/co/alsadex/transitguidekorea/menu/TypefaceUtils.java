/*
 * Sets the shared static typeface on any TextView, subclasses such as Button included; null and
 * other views are left alone.
 */
package kr.co.alsadex.transitguidekorea.menu;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class TypefaceUtils {

    private static Typeface typeface;

    public static void applyTypeface(View view) {
        if (view == null) return;

        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }

}
