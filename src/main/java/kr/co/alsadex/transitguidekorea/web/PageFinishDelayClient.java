/*
 * Runs a given action on the main thread two seconds after each page load finishes.
 */
package kr.co.alsadex.transitguidekorea.web;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PageFinishDelayClient extends WebViewClient {

    Runnable finishAction;
    Handler handler;

    public PageFinishDelayClient(Context context, Runnable finishAction) {
        this.finishAction = finishAction;
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Each call schedules its own run and none is cancelled, so a page that finishes twice
        // runs the action twice, each 2000 ms after its finish.
        handler.postDelayed(finishAction, 2000);
    }
}
