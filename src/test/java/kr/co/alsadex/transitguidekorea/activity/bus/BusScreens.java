/*
 * Static helpers the bus screen tests call from their setup and test bodies. freshStart must run
 * first in each test: it starts the replacement server, empties the recorded map scripts and the
 * bus history, and returns the Realm the tests then query. allowStorageAndLoadMap walks a map
 * screen through its storage dialog and permission grant, and clickRow and the breadth-first view
 * search reach rows and views the screens build in code.
 */
package kr.co.alsadex.transitguidekorea.activity.bus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayDeque;
import java.util.function.Predicate;

import io.realm.Realm;
import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.transit.MapPage;
import kr.co.alsadex.transitguidekorea.menu.AppPreferences;
import kr.co.alsadex.transitguidekorea.model.BusHistory;
import kr.co.alsadex.transitguidekorea.model.DatabaseHelper;
import replacement.ReplacementServer;

/** What the bus screen tests share: the server, an empty history, the map screens' start. */
final class BusScreens {

    private BusScreens() {
    }

    static Realm freshStart() {
        ReplacementServer.start();
        // Cleared so tests that read the last entries of MapPage.scripts see only the scripts of
        // their own screen.
        MapPage.scripts.clear();
        // the splash screen makes the preferences (and so the toast helper's context) before any bus screen
        new AppPreferences(RuntimeEnvironment.getApplication());
        Realm realm = new DatabaseHelper(RuntimeEnvironment.getApplication()).getRealm();
        // Each test starts with no history, so a BusHistory found by its key was saved by that
        // test.
        BusHistory.deleteAll(realm);
        return realm;
    }

    /** The user taps OK on the storage dialog and allows both permissions; then the map page loads. */
    static WebView allowStorageAndLoadMap(Activity activity) {
        // The tap and idle must come first; without them there is no last requested permission and
        // request is null.
        tapStorageDialogOk();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        WebView map = (WebView) ((ViewGroup) activity.findViewById(R.id.layout_tpmap_parent)).getChildAt(0);
        MapPage.load(map);
        return map;
    }

    static void tapStorageDialogOk() {
        // Presses the button in the negative slot, then idles the main looper so the work the
        // click posted has run before the caller continues.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickRow(AdapterView<?> list, int position) {
        // Builds a fresh row through the adapter and uses the position as the id too, so the click
        // doesn't rely on the list having laid out rows.
        View row = list.getAdapter().getView(position, null, (ViewGroup) list);
        list.performItemClick(row, position, position);
    }

    /** The first view of the type, or with the text, in the tree (views the screens build in code). */
    static <T extends View> T find(View root, Class<T> type) {
        return type.cast(find(root, v -> type.isInstance(v)));
    }

    static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    private static View find(View root, Predicate<View> test) {
        // The queue makes the search breadth-first, so a match nearer the root wins; with no match
        // null comes back, and type.cast passes it through.
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(root);
        while (!views.isEmpty()) {
            View v = views.poll();
            if (test.test(v)) return v;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
            }
        }
        return null;
    }
}
