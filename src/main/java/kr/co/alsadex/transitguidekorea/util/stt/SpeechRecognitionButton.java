/*
 * Drives press-and-hold speech recognition: a press starts listening, and each final result while
 * the finger is down is appended and listening restarts. A release delivers the accumulated text
 * to the SpeechCycleListener. The recognizer, touch state, accumulated text, pending flag, context
 * and callback are static, so every instance shares one recognition session, while recognizerState
 * belongs to each instance. handleTouch must run before any recognizer callback, because it
 * installs the callback those methods dereference. SpeechTextListener only receives short status
 * strings on recognizer callbacks.
 */
package kr.co.alsadex.transitguidekorea.util.stt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;

public class SpeechRecognitionButton extends ImageButton implements RecognitionListener {
    
    private enum RecognizerState {
        NONE, READY, BEGIN, PARTIALRESULT, RESULT, ERROR, END, PLAY
    }

    private enum TouchState {
        NONE, DOWN, UP
    }

    /**
     * Created lazily by createRecognizer and torn down with cancel, destroy and null whenever a
     * fresh session is needed or text has been delivered.
     */
    private static SpeechRecognizer recognizer;
    private static TouchState touchState;
    private RecognizerState recognizerState;
    /**
     * True from a press until a final result is committed. On release it chooses between
     * delivering text (false) and onSpeechCycle (true). Example: a press and release with no final
     * result leaves it true, so the listener gets onSpeechCycle instead of onResult.
     */
    private static boolean resultPending;
    private static Context appContext;
    private SpeechTextListener speechTextListener;
    private Intent recognizerIntent;
    /**
     * Text accumulated over one press; handleTouch clears it on ACTION_DOWN.
     */
    private static String recognizedText;
    static SpeechCycleListener speechCallback;


    /**
     * Passes straight to ImageButton, so none of the setup in the three-argument constructor runs;
     * STTButton uses the three-argument form.
     */
    public SpeechRecognitionButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SpeechRecognitionButton(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must be assigned before createIntent, which reads the package name from it. Because the
        // field is static, the most recently constructed button's context serves every recognizer
        // and intent. The context must be an Activity, since it is cast to one below.
        appContext = context;
        this.recognizerIntent = createIntent("en-US");
        recognizedText = "";
        touchState = TouchState.NONE;
        recognizerState = RecognizerState.NONE;
        ((Activity) context).onActionModeStarted(new ActionMode() {

            // Destroying and clearing the shared recognizer here lets a later createRecognizer
            // build a new one; the other ActionMode members are empty stubs.
            public void finish() {
                if (recognizer != null) {
                    recognizer.destroy();
                    recognizer = null;
                    return;
                }
            }

            public View getCustomView() {
                return null;
            }

            public Menu getMenu() {
                return null;
            }

            public MenuInflater getMenuInflater() {
                return null;
            }

            public CharSequence getSubtitle() {
                return null;
            }

            public CharSequence getTitle() {
                return null;
            }

            public void invalidate() {
            }

            public void setCustomView(View view) {
            }

            public void setSubtitle(int resId) {
            }

            public void setSubtitle(CharSequence subtitle) {
            }

            public void setTitle(int resId) {
            }

            public void setTitle(CharSequence title) {
            }
        });
    }

    /**
     * Does nothing when a recognizer already exists; a new one reports to this instance, so
     * callbacks reach the button that created it.
     */
    private void createRecognizer() {
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(appContext);
            recognizer.setRecognitionListener(this);
        }
    }

    // Called when the finger is lifted or speech ends while still pressed.
    private void finishListening() {
        // After release, resultPending chooses the outcome. False means a result was committed
        // during the press, so the accumulated text is delivered and the recognizer is torn down.
        // Setting it true first sends any repeated call to onSpeechCycle instead.
        if(touchState == TouchState.UP) {
            speechCallback.onPrepare();
            if (!resultPending) {
                resultPending = true;
                speechCallback.onResult(recognizedText);
                if (recognizer != null) {
                    recognizer.cancel();
                    recognizer.destroy();
                    recognizer = null;
                }
            } else {
                speechCallback.onSpeechCycle();
            }
        }
        // Cancels a session that is only ready, or that has just begun after release, so it does
        // not keep listening.
        if (recognizer != null &&
                ((touchState == TouchState.UP && (recognizerState == RecognizerState.READY || recognizerState == RecognizerState.BEGIN)) ||
                        (recognizerState == RecognizerState.READY))) {
            recognizer.cancel();
        }

        if (touchState != TouchState.UP) {
            if (recognizerState != RecognizerState.READY) {
                return;
            }
            recognizer.cancel();
            return;
        }
    }

    /**
     * Acts only while the touch state is NONE or DOWN, and branches on the state left by the last
     * recognizer callback.
     */
    private void startRecognition() {
        if ((touchState == TouchState.NONE) || (touchState == TouchState.DOWN)) {
            // A READY session is rebuilt: state is reset to NONE and the method recurses once into
            // the NONE branch below, which recreates the recognizer and starts listening.
            if (recognizerState == RecognizerState.READY) {
                if (touchState == TouchState.UP) {
                    speechCallback.onPrepare();
                    resultPending = true;
                    if (recognizer != null) {
                        recognizer.cancel();
                        recognizer.destroy();
                    }
                    recognizer = null;
                }
                createRecognizer();
                recognizerState = RecognizerState.NONE;
                startRecognition();
                return;
            }

            // PLAY, the state after audio-level updates, also gets a fresh recognizer before
            // listening.
            if (recognizerState == RecognizerState.PLAY) {
                if (recognizer != null) {
                    recognizer.cancel();
                    recognizer.destroy();
                    recognizer = null;
                }
                createRecognizer();
            } else {
                // NONE is the state of a new button or of one whose partial result was delivered;
                // any old recognizer is destroyed and a new one listens. Example: the first press
                // on a new button takes this path.
                if (recognizerState == RecognizerState.NONE) {
                    if (recognizer != null) {
                        recognizer.cancel();
                        recognizer.destroy();
                    }
                    recognizer = null;
                    createRecognizer();
                } else {
                    // BEGIN, PARTIALRESULT, RESULT, ERROR and END reuse the recognizer or create
                    // one, and restart listening only when the touch state is DOWN, cancelling the
                    // current session first.
                    createRecognizer();
                    if ((recognizerState == RecognizerState.END) || (recognizerState == RecognizerState.ERROR) ||
                            (recognizerState == RecognizerState.PLAY) || (recognizerState == RecognizerState.READY)) {
                        recognizer.cancel();
                    }
                    if (touchState != TouchState.DOWN) {
                        return;
                    }
                    recognizer.cancel();
                }
            }

            recognizer.startListening(this.recognizerIntent);
        }
    }

    /**
     * Clears resultPending so that a release delivers text, restarts listening for the next
     * phrase, then appends the text with one space. Example: "a b" plus "c" gives "a b c"; empty
     * text keeps "a b"; with nothing accumulated, the text is taken as is.
     */
    private void commitText(String text) {
        resultPending = false;
        startRecognition();
        String joined = text;
        if (!recognizedText.equals("")) {
            if (text.equals("")) {
                return;
            }
            joined = recognizedText + " " + text;
        }
        recognizedText = joined;
    }

    /**
     * Requests one result, partial results and the free-form model, and sets each of the three
     * silence and length extras to 60000 ms (60 s). Because only one result is requested, the
     * result callbacks read index 0.
     */
    private Intent createIntent(String language) {
        Intent speechIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        speechIntent.putExtra("android.speech.extra.LANGUAGE", language);
        speechIntent.putExtra("android.speech.extra.PROMPT", "Google Speech recognition");
        speechIntent.putExtra("calling_package", appContext.getPackageName());
        speechIntent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", new Long(60000L));
        speechIntent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", new Long(60000L));
        speechIntent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", new Long(60000L));
        speechIntent.putExtra("android.speech.extra.PARTIAL_RESULTS", true);
        speechIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        speechIntent.putExtra("android.speech.extra.MAX_RESULTS", 1);
        return speechIntent;
    }

    /**
     * The new intent is used by the next startListening call.
     */
    public void updateLanguage(String language) {
        recognizerIntent = createIntent(language);
    }

    /**
     * Replaces the static callback on every touch, so every recognizer callback reports to the
     * listener of the latest press. Each event goes to onTouchMove first, and its return value is
     * ignored; other actions change no state.
     */
    public void handleTouch(SpeechCycleListener listener, View view, MotionEvent event) {
        speechCallback = listener;
        speechCallback.onTouchMove(view, event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press resets the session: pending is set, the text is cleared and the speaking UI
            // shown before listening starts.
            resultPending = true;
            recognizedText = "";
            speechCallback.showSpeaking();
            touchState = TouchState.DOWN;
            startRecognition();
            return;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchState = TouchState.UP;
            finishListening();
            return;
        }
    }

    /**
     * Marking the listener busy makes a later onSpeechCycle in the controller show step 1 at once
     * instead of step 4.
     */
    public void onBeginningOfSpeech() {
        speechCallback.setBusy(true);
        if (speechTextListener != null) {
            speechTextListener.onSpeechText("입력이시작되었음");
        }
        recognizerState = RecognizerState.BEGIN;
    }

    public void onBufferReceived(byte[] buffer) {
    }

    /**
     * After release, end of speech tells the listener to prepare and stay busy while the final
     * result arrives; while held, it goes through finishListening.
     */
    public void onEndOfSpeech() {
        if (speechTextListener != null) {
            speechTextListener.onSpeechText("종료");
        }
        recognizerState = RecognizerState.END;
        if (touchState == TouchState.UP) {
            speechCallback.onPrepare();
            speechCallback.setBusy(true);
            return;
        }
        if (touchState == TouchState.DOWN) {
            finishListening();
        }
    }

    public void onError(int error) {
        if (speechTextListener != null) {
            speechTextListener.onSpeechText("에러(강제종료로인한)");
            finishListening();
        }
        // While held, an error commits empty text, which restarts listening and keeps what has
        // accumulated.
        recognizerState = RecognizerState.ERROR;
        if (touchState == TouchState.DOWN) {
            commitText("");
        }
    }

    public void onEvent(int eventType, Bundle params) {
    }

    /**
     * Partial results are used only after release and only when no text has accumulated yet. The
     * first partial becomes the text, the recognizer is stopped and the text is delivered.
     */
    public void onPartialResults(Bundle bundle) {
        speechCallback.setBusy(true);
        if (speechTextListener != null) {
            speechTextListener.onSpeechText("현재 까지의 음성 인식 결과 획득");
        }
        String[] data = new String[bundle.size()];
        ArrayList<String> texts = bundle.getStringArrayList("results_recognition");
        texts.toArray(data);
        recognizerState = RecognizerState.PARTIALRESULT;
        // While held, partial results only update the state; final text comes from onResults.
        if (touchState == TouchState.DOWN) {

        } else {
            if (touchState == TouchState.UP) {
                if ((texts.get(0).equals("")) || (!recognizedText.equals(""))) {
                    return;
                }
                recognizedText += texts.get(0);
                recognizer.cancel();
                recognizer.destroy();
                recognizer = null;
                // Resetting to NONE makes the next press take the branch of startRecognition that
                // builds a fresh recognizer.
                recognizerState = RecognizerState.NONE;
                speechCallback.onResult(recognizedText);
                return;
            }
        }

    }

    /**
     * Readiness clears busy; while held it also calls onStop, which in the controller resets
     * pendingState and stops its timer.
     */
    public void onReadyForSpeech(Bundle bundle) {
        speechCallback.setBusy(false);
        if (speechTextListener != null) {
            speechTextListener.onSpeechText("준비");
        }
        recognizerState = RecognizerState.READY;
        if (touchState == TouchState.DOWN) {
            speechCallback.onStop();
        }
    }

    public void onResults(Bundle bundle) {
        if (speechTextListener != null) {
            speechTextListener.onSpeechText("결과");
        }
        recognizerState = RecognizerState.RESULT;
        String[] resultArray = new String[bundle.size()];
        ArrayList<String> results = bundle.getStringArrayList("results_recognition");
        results.toArray(resultArray);
        speechCallback.setBusy(true);
        // While held, a final result is committed and listening restarts; after release it is
        // appended directly to the accumulated text and delivered.
        if (touchState == TouchState.DOWN) {
            commitText(results.get(0));
        } else if (touchState == TouchState.UP) {
            recognizedText += results.get(0);
            speechCallback.onResult(recognizedText);
        }
    }

    /**
     * Runs on every audio-level update, so the state is usually PLAY while sound comes in. After
     * release, each update asks the recognizer to stop listening and produce its results.
     */
    public void onRmsChanged(float rmsdB) {
        if (speechTextListener != null) {
            speechTextListener.onSpeechText("새로운 소리 접근, 크기 : " + rmsdB);
        }
        recognizerState = RecognizerState.PLAY;
        if (touchState == TouchState.UP) {
            recognizer.stopListening();
        }
    }


    public void setSpeechTextListener(SpeechTextListener listener) {
        this.speechTextListener = listener;
    }

    /**
     * UI callbacks driven by the session; the boolean return values are not read in this class.
     */
    public interface SpeechCycleListener {
        boolean onPrepare();

        void onResult(String text);
        void onSpeechCycle();

        boolean onStop();

        void setBusy(boolean busy);

        void showSpeaking();

        boolean onTouchMove(View view, MotionEvent motionEvent);

    }

    /**
     * Receives a short status string on most recognizer callbacks, with the level appended on
     * audio updates.
     */
    public interface SpeechTextListener {
        void onSpeechText(String text);
    }
}
