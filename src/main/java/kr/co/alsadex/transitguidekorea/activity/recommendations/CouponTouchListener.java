/*
 * Counts finger lifts on a coupon banner; a fifth lift with no two-second pause between lifts
 * shows a dialog to confirm or cancel using the coupon. The count, handler and pending reset live
 * on the shared activity.
 */
package kr.co.alsadex.transitguidekorea.activity.recommendations;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

class CouponTouchListener implements View.OnTouchListener {
    final RecommendationCouponActivity activity;
    final int cpseq;

    CouponTouchListener(RecommendationCouponActivity activity, int cpseq) {
        this.activity = activity;
        this.cpseq = cpseq;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (activity.handler != null) {
                // Cancels the earlier reset so each quick tap extends the streak.
                activity.handler.removeCallbacks(activity.resetRunnable);
            }

            activity.clickCount++;

            // The tap count resets when no further tap follows within two seconds
            activity.handler = new Handler();
            activity.resetRunnable = new ResetClickCountRunnable(this);
            activity.handler.postDelayed(activity.resetRunnable, 2000);

            if (activity.clickCount == 5) {
                // Zeroed before the dialog so the next five taps start a fresh streak.
                activity.clickCount = 0;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);

                builder.setPositiveButton("사용완료", new ConfirmUseClickListener(this))
                        .setNegativeButton("취소", new CancelClickListener(this));

                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);

                alertDialog.show();
            }
        }
        // Returning false leaves the touch to the WebView, so the page still gets its taps.
        return false;
    }


}
