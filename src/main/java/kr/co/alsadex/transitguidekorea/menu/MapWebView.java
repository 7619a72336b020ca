/*
 * A WebView subclass that adds only one static flag, which every instance shares and which starts
 * as true.
 */
package kr.co.alsadex.transitguidekorea.menu;

import android.content.Context;
import android.webkit.WebView;

/**
 * The map page's WebView on the route detail screen. walkPathEnabled switches the walk-path
 * requests to the page on or off.
 */
public class MapWebView extends WebView {

    public static boolean walkPathEnabled = true;

    public MapWebView(Context context) {
        super(context);
    }
}
