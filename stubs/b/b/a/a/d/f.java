// Stand-in for Google Analytics' HitBuilders.ScreenViewBuilder (not served here): builds an empty hit.
package b.b.a.a.d;

import java.util.HashMap;
import java.util.Map;

public class f {

    public Map<String, String> a() {
        return new HashMap<String, String>();
    }
}
