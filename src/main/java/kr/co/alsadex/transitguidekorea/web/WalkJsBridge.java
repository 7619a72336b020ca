/*
 * Lets JavaScript in the page report walking time and distance, which the walk activity shows on
 * the handler's thread.
 */
package kr.co.alsadex.transitguidekorea.web;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import kr.co.alsadex.transitguidekorea.activity.transit.WalkActivity;

public class WalkJsBridge {
    Handler handler = new Handler();
    WalkActivity activity;

    public WalkJsBridge(WalkActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void recvData(String param) {

    }

    @JavascriptInterface
    public void WalkInfo(final int time, final int distance) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Integer division by 60 drops the remainder: a time of 125 gives 2.
                activity.showTimeAndDistance(time / 60, distance);
            }
        });
    }
}
