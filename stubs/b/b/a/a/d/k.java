// Stand-in for Google Analytics' Tracker (not served here): keeps the screen name, sends nothing.
package b.b.a.a.d;

import java.util.Map;

public class k {

    private String screenName;

    public void c0(String screenName) {
        this.screenName = screenName;
    }

    public void Z(Map<String, String> hit) {
    }
}
