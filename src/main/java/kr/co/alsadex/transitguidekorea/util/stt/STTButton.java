/*
 * Specialises the speech button for touch input: once setTouchEvent registers it as its own touch
 * listener, every touch goes to handleTouch with the stored cycle listener, and setLang records
 * the language and rebuilds the recognition intent.
 */
package kr.co.alsadex.transitguidekorea.util.stt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class STTButton extends SpeechRecognitionButton implements View.OnTouchListener {

    private String lang;
    private SpeechCycleListener speechCycleListener;

    public STTButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public String getLang() {
        return lang;
    }

    public boolean onTouch(View view, MotionEvent event) {
        handleTouch(this.speechCycleListener, view, event);
        // Consumes every event, so the view's own touch handling and click never run.
        return true;
    }

    public void setLang(String language) {
        lang = language;
        updateLanguage(language);
    }

    public void setOnSpeechCycleListener(SpeechCycleListener listener) {
        this.speechCycleListener = listener;
    }

    public void setTouchEvent(STTButton button) {
        button.getId();
        setOnTouchListener(this);
    }
}
