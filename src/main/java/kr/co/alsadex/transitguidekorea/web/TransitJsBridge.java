/*
 * Exposes methods to JavaScript in a WebView. The page can store a URL on the app object or pick a
 * start or end point, which is handed to the transit activity on the handler's thread. JavaScript
 * interface calls arrive on a WebView background thread, so activity updates are posted through
 * the handler.
 */
package kr.co.alsadex.transitguidekorea.web;

import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

import kr.co.alsadex.transitguidekorea.KTGApp;
import kr.co.alsadex.transitguidekorea.activity.transit.TransitMainActivity;

public class TransitJsBridge {
    /**
     * new Handler() binds to the looper of the constructing thread, so the bridge must be built on
     * a thread with a Looper, normally the UI thread, where the posted updates then run.
     */
    Handler handler = new Handler();
    TransitMainActivity activity;
    private float posX, posY;
    private String address;

    public TransitJsBridge(TransitMainActivity activity) {
        this.activity = activity;
    }


    @JavascriptInterface
    public void setApiUrl(String url) {
        Log.e("WebAppInterFace", url);
        KTGApp.instance.trackingId = url;
    }

    @JavascriptInterface
    public void setStartPOI(float posX, float posY, String address) {
        this.posX = posX;
        this.posY = posY;
        this.address = address;
        Log.e("WebAppInterFace", "setStartPOI value --- x:"+this.posX +"  y:"+this.posY+ " addr:"+ this.address);


        // The runnable reads the parameters, not the fields, so a later call that overwrites the
        // fields cannot change this queued update. The route mode is set before setSelectedPoi in
        // the same run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.routeMode = TransitMainActivity.RouteMode.START;
                activity.setSelectedPoi(posX, posY, address);
            }
        });
    }

    @JavascriptInterface
    public void setEndPOI(float posX, float posY, String address) {
        this.posX = posX;
        this.posY = posY;
        this.address = address;
        Log.e("WebAppInterFace", "setStartPOI value --- x:"+this.posX +"  y:"+this.posY+ " addr:"+ this.address);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Same as setStartPOI, but the point is marked as the route end.
                activity.routeMode = TransitMainActivity.RouteMode.END;
                activity.setSelectedPoi(posX, posY, address);
            }
        });
    }


    @android.webkit.JavascriptInterface
    public void recvData(String data) {
    }
}
