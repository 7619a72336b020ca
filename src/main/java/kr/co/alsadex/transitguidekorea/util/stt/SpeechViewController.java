/*
 * Wires a voice-search overlay around an STTButton. It asks for the microphone permission if
 * needed, makes Done on the text box submit, and finds the overlay views. It then installs the
 * button's cycle and status listeners before setting the recognition language. The cycle listener
 * switches step images 1 to 4 as a press, drag or release moves through the session, writes
 * recognized text into the box and clicks submit. The busy flag, pendingState and a Timer connect
 * the callbacks, so a release with no result shows step 4 and returns to step 1 a second later.
 */
package kr.co.alsadex.transitguidekorea.util.stt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.alsadex.transitguidekorea.R;
import kr.co.alsadex.transitguidekorea.menu.LocaleUtils;

public class SpeechViewController {
    /**
     * Set while a drag is beyond the vertical limits in onTouchMove. While it is set, onResult
     * leaves the text box unchanged but still submits non-empty text.
     */
    boolean isOutside = false;
    /**
     * Written by the recognizer callbacks through setBusy: false once the recognizer is ready,
     * true once speech begins or results arrive.
     */
    private boolean busy = false;
    private String lastResult;
    private ArrayList<String> recentResults;
    public STTButton sttButton;
    public ImageView stateView;
    public ImageView animView;
    /**
     * Static flag read by the delayed reset: onPrepare sets 1 on release, and onStop sets 0 when a
     * session becomes ready while held. The timer returns to step 1 only while the flag is 1.
     */
    private static int pendingState = 0;
    private TimerTask timerTask;
    /**
     * Recreated in onSpeechCycle, because a cancelled Timer cannot schedule again.
     */
    private Timer timer;
    /** The search box's own editor listener, which the one set below would otherwise replace. */
    public TextView.OnEditorActionListener hostEditorAction;


    /**
     * The context must be an Activity holding the overlay views, since it is cast to one
     * throughout.
     */
    public SpeechViewController(final Context context, Button submitBtn, ImageButton speechButton, final EditText editText, final FrameLayout overlay, final SpeechDialogListener listener) {
        // Ask for the microphone permission if it has not been granted yet
        if (ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED) {
            if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

            } else {
                ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.RECORD_AUDIO);

                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setMessage(context.getResources().getString(R.string.permission_message_fileio))
                        .setNegativeButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                                // Request code 101 is what the activity's permission result
                                // callback receives.
                                ActivityCompat.requestPermissions(((Activity) context), new String[] {
                                        Manifest.permission.RECORD_AUDIO }, 101);
                            }
                        }).create();

                // An outside touch does not dismiss the dialog, so only its button leads to the
                // permission request.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done submits only non-empty text. The host's own listener then gets every action;
                // without one, returning false lets the editor still run its default Done handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        if (!editText.getText().toString().equals("")) {
                            listener.onSubmit();
                        }
                        break;
                }
                return hostEditorAction != null && hostEditorAction.onEditorAction(v, actionId, event);
            };
        });
/// 1단계 시작

        this.stateView = ((ImageView) ((Activity) context).findViewById(R.id.iv_speech_view_state));
        this.animView = ((ImageView) ((Activity) context).findViewById(R.id.iv_speech_anim_view));
        this.animView.setVisibility(View.INVISIBLE);
        int screenHeight = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay()
                .getHeight();
        int screenWidth = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();

        ((Activity) context).findViewById(R.id.ll_speech_anim_view).setLayoutParams(
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 798.0F));

/// 1단계 종료
        // 말하고있는 애니메이션
        ((AnimationDrawable) this.animView.getBackground()).start();

        // The layout must declare this view as an STTButton, or the cast throws
        // ClassCastException.
        this.sttButton = ((STTButton) ((Activity) context).findViewById(R.id.stt_speech_text_state));

        final View positionView = ((Activity) context).findViewById(R.id.view_slide_out);
        // Opening calls onOpen, then shows the overlay at step 1 with the static state image
        // instead of the animation.
        speechButton.setOnClickListener(new View.OnClickListener() {
            //1단계
            @Override
            public void onClick(View v) {
                listener.onOpen();
                stateView.setImageResource(R.drawable.img_1step);
                sttButton.setImageResource(R.drawable.btn_1step);
                overlay.setVisibility(View.VISIBLE);
                stateView.setVisibility(View.VISIBLE);
                animView.setVisibility(View.GONE);
            }
        });

        // Registers the button as its own touch listener, so presses reach handleTouch with the
        // cycle listener set below.
        this.sttButton.setTouchEvent(this.sttButton);


        ((Activity) context).findViewById(R.id.stt_speech_text_state).setVisibility(View.VISIBLE);

        // Timer tasks run on the timer's background thread, so view changes are posted with
        // runOnUiThread.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sttButton.setImageResource(R.drawable.btn_1step);
                        stateView.setImageResource(R.drawable.img_1step);
                    }
                });
            }
        };

        //버튼이 눌리면
        sttButton.setOnSpeechCycleListener(new SpeechRecognitionButton.SpeechCycleListener() {
            @Override
            public boolean onPrepare() {
                // Called on release and at end of speech after release; it marks that a step-1
                // reset may follow.
                pendingState = 1;
                return false;
            }

            @Override
            public void onSpeechCycle() {
                // Not busy means no speech has begun since the recognizer became ready, so step 4
                // shows and a return to step 1 is scheduled for 1000 ms later. Example: press,
                // stay silent, release; onReadyForSpeech cleared busy and nothing set it again, so
                // step 4 appears.
                if (!busy) {
                    sttButton.setImageResource(R.drawable.btn_4step);
                    stateView.setImageResource(R.drawable.img_4step);
                    if(timer!=null) {
                        // Cancelling and purging the old timer stops an earlier reset from firing.
                        // A new Timer and TimerTask follow, since neither can be reused after
                        // cancel or scheduling.
                        timer.cancel();
                        timer.purge();
                    }
                    timer = new Timer();
                    timerTask.cancel();
                    timerTask = null;
                    // Return to the first step after one second unless a new cycle started
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(pendingState ==1) {
                                        sttButton.setImageResource(R.drawable.btn_1step);
                                        stateView.setImageResource(R.drawable.img_1step);
                                    }
                                }
                            });
                        }
                    };
                    timer.schedule(timerTask, 1000);

                } else {
                    // While busy, the images return to step 1 at once.
                    sttButton.setImageResource(R.drawable.btn_1step);
                    stateView.setImageResource(R.drawable.img_1step);
                }
                stateView.setVisibility(View.VISIBLE);
                animView.setVisibility(View.GONE);
            }

            @Override
            public boolean onStop() {
                // Called when a session becomes ready while held; clearing pendingState and
                // cancelling the timer keep a pending step-1 reset from overwriting the current
                // images.
                pendingState = 0;
                if(timer!=null) {
                    timer.cancel();
                    timer.purge();
                }
                return false;
            }

            @Override
            public void setBusy(boolean busy) {
                SpeechViewController.this.busy = busy;
            }

            @Override
            public void showSpeaking() {
                //2단계 애니메이션
                stateView.setVisibility(View.GONE);
                animView.setVisibility(View.VISIBLE);
                sttButton.setImageResource(R.drawable.btn_2step);
            }

            @Override
            public boolean onTouchMove(View v, MotionEvent event) {
                // getY is relative to the button, so the limits are 200 px above its top and 400
                // px below it. Example: y = -250 switches to step 3 once; moving back to y = 100
                // restores step 2. isOutside makes each switch happen only when a limit is
                // crossed.
                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                if(event.getY() < -200f || event.getY() > 400f) {
                    if(!isOutside) {
                        stateView.setImageResource(R.drawable.img_3step);
                        sttButton.setImageResource(R.drawable.btn_3step);
                        stateView.setVisibility(View.VISIBLE);
                        animView.setVisibility(View.INVISIBLE);
                        isOutside = true;
                    }
                } else {
                    if(isOutside) {
                        sttButton.setImageResource(R.drawable.btn_2step);
                        stateView.setVisibility(View.INVISIBLE);
                        animView.setVisibility(View.VISIBLE);
                        isOutside = false;
                    }
                }
                }
                return false;
            }

            @Override
            public void onResult(String text) {
                if(!isOutside) {
                    editText.setText(text.toString());
                }
                if(!text.equals("")) {
                    submitBtn.performClick();
                }
                stateView.setVisibility(View.VISIBLE);
                animView.setVisibility(View.GONE);
            }
        });

        new String();
        this.recentResults = new ArrayList<String>();

        this.sttButton.setSpeechTextListener(new SpeechRecognitionButton.SpeechTextListener() {
            public void onSpeechText(String text) {
                // Keeps only the latest status message, with a newline, in lastResult.
                lastResult = text + "\n";
                if (recentResults.size() >= 6) {
                    recentResults.set(0, recentResults.get(1));
                    recentResults.set(1, recentResults.get(2));
                    recentResults.set(2, recentResults.get(3));
                    recentResults.set(3, recentResults.get(4));
                    recentResults.set(4, recentResults.get(5));
                }
            }
        });

        // With a Korean locale, setLocale is called with "en" first. Both branches then pass
        // getDeviceLocale() as the recognition language.
        if(LocaleUtils.isKorean()) {
            LocaleUtils.setLocale(((Activity) context), "en");
            this.sttButton.setLang(LocaleUtils.getDeviceLocale());
        } else {
            this.sttButton.setLang(LocaleUtils.getDeviceLocale());
        }

    }

    /**
     * Host callbacks: onSubmit for Done with non-empty text, and onOpen when the speech button is
     * tapped.
     */
    public interface SpeechDialogListener {
        void onSubmit();

        void onOpen();
    }
}
