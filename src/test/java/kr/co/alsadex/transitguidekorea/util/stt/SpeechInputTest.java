/*
 * Drives the push-to-talk STTButton on the subway station search and place search screens under
 * Robolectric, while the shadow speech recognizer fires the callbacks a recognition service would.
 * A press sends ACTION_DOWN and idles the main looper so the recognizer has its listener. It then
 * fires ready, beginning of speech and a sound level. Each test then releases inside or far above
 * the button and delivers final or partial results. The checks cover the text written into the
 * search box, the server search it starts, the cancel zone, the microphone permission dialog and
 * the keyboard actions.
 */
package kr.co.alsadex.transitguidekorea.util.stt;

import static kr.co.alsadex.transitguidekorea.Answers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.activity.subway.SubwaySearchActivity;
import kr.co.alsadex.transitguidekorea.activity.transit.SearchPoiActivity;
import kr.co.alsadex.transitguidekorea.menu.AppPreferences;
import kr.co.alsadex.transitguidekorea.model.SubwayHistory;
import replacement.ReplacementServer;

/** Push-to-talk on the search screens; the shadow recognizer answers as the speech service would. */
@RunWith(RobolectricTestRunner.class)
public class SpeechInputTest {

    @Before
    public void setUp() {
        new AppPreferences(RuntimeEnvironment.getApplication()); // as the splash screen does first
        ReplacementServer.start();
    }

    private static void grantMicrophone() {
        // Without this grant each screen opens the permission dialog on creation instead, as the
        // permission test expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Opened as the subway home's search button opens it. */
    private static SubwaySearchActivity stationSearch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubwaySearchActivity.class)
                .putExtra("regionCode", 1000);
        return Robolectric.buildActivity(SubwaySearchActivity.class, intent).setup().get();
    }

    /** Opened as the transit home's speech button opens it: with the speech panel showing. */
    private static SearchPoiActivity placeSearch() {
        // SearchSpeechFlag true has the speech panel open at once, so the place tests take the
        // button without tapping ib_searchpoi.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPoiActivity.class)
                .putExtra("SearchSpeechFlag", true).putExtra("NowLocationFlag", false).putExtra("MODE", 0);
        return Robolectric.buildActivity(SearchPoiActivity.class, intent).setup().get();
    }

    /** Presses the button and lets speech begin; the finger stays down. */
    private static ShadowSpeechRecognizer press(STTButton button) {
        // The press is at y 10, inside the button; the cancel test later moves to y -300.
        finger(button, MotionEvent.ACTION_DOWN, 10);
        ShadowSpeechRecognizer service = listening();
        service.triggerOnReadyForSpeech(new Bundle());
        // The button is told directly that speech began, between the ready and sound-level
        // callbacks.
        button.onBeginningOfSpeech();
        service.triggerOnRmsChanged(4f);
        return service;
    }

    /** Taps the speech button of the search row and returns the push-to-talk button. */
    private static STTButton openSpeech(Activity screen) {
        // The tap must swap the text panel for the speech panel before the push-to-talk button can
        // be used.
        screen.findViewById(R.id.ib_searchpoi).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_speech_search_parent).getVisibility());
        return screen.findViewById(R.id.stt_speech_text_state);
    }

    private static void finger(STTButton button, int action, float y) {
        // Down time and event time are both 0 and x stays at 10; only the action and y change
        // between calls.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    /** The recognizer the press started, once the main looper has handed it the listener. */
    private static ShadowSpeechRecognizer listening() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private static Bundle heard(String text) {
        Bundle bundle = new Bundle();
        // A single candidate under RESULTS_RECOGNITION, the key Android uses for both final and
        // partial results.
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return bundle;
    }

    private static String box(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void stationSearchHoldSpeakReleaseSearchesTheServer() throws Exception {
        grantMicrophone();
        SubwaySearchActivity screen = stationSearch();
        STTButton button = openSpeech(screen);

        ShadowSpeechRecognizer service = press(button);
        // With the preferences made in setUp, the recognizer intent must ask for "en".
        assertEquals("en", service.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        service.triggerOnResults(heard("Seo")); // a final result while still held
        // Releasing after the final result must put that result into the box and start the server
        // search.
        finger(button, MotionEvent.ACTION_UP, 10);

        assertEquals("Seo", box(screen, R.id.edit_subwaySearch));
        // The adapter shown before the answer is kept, so the wait ends only when the server's
        // list replaces it.
        ListAdapter local = screen.searchListView.getAdapter();
        waitFor(() -> screen.searchListView.getAdapter() != local);
        assertEquals(Arrays.asList("10101", "10401"), ids(screen.searchListView));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_close).getVisibility());
    }

    @Test
    public void placeSearchHoldSpeakReleaseListsThePlaces() throws Exception {
        grantMicrophone();
        SearchPoiActivity screen = placeSearch();
        STTButton button = screen.findViewById(R.id.stt_speech_text_state);

        ShadowSpeechRecognizer service = press(button);
        // The release comes before any result, so the screen must still take the final result that
        // follows end of speech for this press.
        finger(button, MotionEvent.ACTION_UP, 10);
        service.triggerOnRmsChanged(4f);
        service.triggerOnEndOfSpeech();
        service.triggerOnResults(heard("beach")); // the final result after release

        assertEquals("beach", box(screen, R.id.searchpoi_location_text));
        LinearLayout results = screen.findViewById(R.id.searchpoi_poi_parent);
        // Waits for the server's place rows to appear, then expects exactly two of them.
        waitFor(() -> results.getChildCount() > 0);
        assertEquals(2, results.getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.searchpoi_poisearch_list).getVisibility());
    }

    @Test
    public void phraseReleasedBeforeItsFinalResultIsDelivered() {
        grantMicrophone();
        SearchPoiActivity screen = placeSearch();
        STTButton button = screen.findViewById(R.id.stt_speech_text_state);

        ShadowSpeechRecognizer service = press(button);
        // No final result ever arrives; the partial result heard after release is what must fill
        // the box.
        finger(button, MotionEvent.ACTION_UP, 10);
        service.triggerOnRmsChanged(4f);
        service.triggerOnPartialResults(heard("palace"));

        assertEquals("palace", box(screen, R.id.searchpoi_location_text));
    }

    @Test
    public void releaseInTheCancelZoneLeavesTheBox() {
        grantMicrophone();
        Activity[] screens = {stationSearch(), placeSearch()};
        int[] boxes = {R.id.edit_subwaySearch, R.id.searchpoi_location_text};
        for (int i = 0; i < screens.length; i++) {
            ((EditText) screens[i].findViewById(boxes[i])).setText("City");
            STTButton button = openSpeech(screens[i]);

            ShadowSpeechRecognizer service = press(button);
            finger(button, MotionEvent.ACTION_MOVE, -300); // far above the button
            // Moving into the cancel zone must hide the animation while the finger is still down.
            assertEquals(View.INVISIBLE, screens[i].findViewById(R.id.iv_speech_anim_view).getVisibility());
            finger(button, MotionEvent.ACTION_UP, -300);
            service.triggerOnRmsChanged(4f);
            service.triggerOnEndOfSpeech();
            // A final result after a release in the cancel zone must be dropped, leaving "City" in
            // the box.
            service.triggerOnResults(heard("Seoul"));

            assertEquals("City", box(screens[i], boxes[i]));
        }
    }

    @Test
    public void withoutTheMicrophonePermissionTheDialogAsksForIt() {
        // No grant in this test, so each screen shows the permission dialog as soon as it is set
        // up.
        for (int i = 0; i < 2; i++) {
            Activity screen = i == 0 ? stationSearch() : placeSearch();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(screen.getString(R.string.permission_message_fileio), shadowOf(dialog).getMessage().toString());

            // Pressing the negative button leads to the permission request, which must use request
            // code 101 and ask only for RECORD_AUDIO.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Idling lets the request triggered by the click run before the shadow is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(101, shadowOf(screen).getLastRequestedPermission().requestCode);
            assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                    Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        }
    }

    @Test
    public void stationSearchKeyboardKeepsItsSearchKeyAndDone() throws Exception {
        grantMicrophone();
        SubwaySearchActivity screen = stationSearch();
        EditText box = screen.findViewById(R.id.edit_subwaySearch);
        box.setText("Seo");
        ListAdapter local = screen.searchListView.getAdapter();
        // The keyboard's search key must start the same server search that speech starts; the
        // adapter swap marks its answer.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> screen.searchListView.getAdapter() != local);
        assertEquals(Arrays.asList("10101", "10401"), ids(screen.searchListView));

        // Done with text swaps the speech panel back for the text panel
        openSpeech(screen);
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_text_search_parent).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.fl_speech_search_parent).getVisibility());
    }

    private static java.util.List<String> ids(ListView list) {
        java.util.List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item must be a SubwayHistory; the ids are read in list order.
            ids.add(((SubwayHistory) list.getAdapter().getItem(i)).getStationID());
        }
        return ids;
    }
}
