/*
 * Shadows WebView for tests that name it in @Config, adding each loadUrl to a static list before
 * the normal shadow handles it. Tests clear the list, fire the page load with load, check scripts
 * with sent, and turn recorded setPOIAndMarker calls into the bridge's start and end picks with
 * answer.
 */
package kr.co.alsadex.transitguidekorea.activity.transit;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.alsadex.transitguidekorea.web.TransitJsBridge;

import static org.robolectric.Shadows.shadowOf;

/**
 * Keeps every script the screens send to the map page (Robolectric keeps only the last one) and
 * answers setPOIAndMarker the way index.html does, through the "Android" bridge.
 */
@Implements(WebView.class)
public class MapPage extends ShadowWebView {
    /**
     * Static and shared by all WebViews and tests, so tests must clear it between cases.
     */
    public static final List<String> scripts = new ArrayList<>();

    @Implementation
    protected void loadUrl(String url) {
        scripts.add(url);
        super.loadUrl(url);
    }

    /** The page finishing its load, then the 2 s PageFinishDelayClient waits. */
    public static void load(WebView map) {
        // Only the client's callback is called with the asset URL; no page is really loaded.
        shadowOf(map).getWebViewClient().onPageFinished(map, "file:///android_asset/index.html");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    static boolean sent(String script) {
        return scripts.contains("javascript:" + script);
    }

    /**
     * Captures x, y and the start or end label from the exact script shape the screens send.
     */
    private static final Pattern POI = Pattern.compile("javascript:setPOIAndMarker\\(([^,]+),([^,]+), '(start|end)'\\)");

    /** Answers each setPOIAndMarker sent since the last call as the page does: a pick of that end. */
    static void answer(WebView map) {
        TransitJsBridge bridge = (TransitJsBridge) shadowOf(map).getJavascriptInterface("Android");
        // Iterates over a copy, since the bridge calls may send more scripts into the list.
        for (String s : new ArrayList<>(scripts)) {
            Matcher m = POI.matcher(s);
            if (!m.matches()) continue;
            float x = Float.parseFloat(m.group(1)), y = Float.parseFloat(m.group(2));
            // The label is y then x, e.g. '37.5547, 126.9707' for x 126.9707 and y 37.5547.
            String label = y + ", " + x;
            if (m.group(3).equals("start")) bridge.setStartPOI(x, y, label);
            else bridge.setEndPOI(x, y, label);
        }
        // Clearing also drops whatever the answers sent; idling then runs the work they posted.
        scripts.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
