// Stand-in for Google Analytics' GoogleAnalytics (not served here): hands out trackers and takes
// the activity start/stop reports, sending nothing.
package b.b.a.a.d;

import android.app.Activity;
import android.content.Context;

public class e {

    private static e instance;

    public static synchronized e n(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    public k r(int configResId) {
        return new k();
    }

    public void s(Activity activity) {
    }

    public void t(Activity activity) {
    }
}
