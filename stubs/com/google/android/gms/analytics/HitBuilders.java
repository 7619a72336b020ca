// Stand-in for Google Analytics' HitBuilders (not served here): its ScreenViewBuilder builds an empty hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            // Empty; real builds carry the hit type.
            return new HashMap<String, String>();
        }
    }
}
