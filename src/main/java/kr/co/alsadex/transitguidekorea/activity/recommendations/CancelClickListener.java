/*
 * Handles the negative button of the coupon-use confirmation by dismissing the activity's coupon
 * banner dialog, reached through the stored touch listener.
 */
package kr.co.alsadex.transitguidekorea.activity.recommendations;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final CouponTouchListener touchListener;

    CancelClickListener(CouponTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        touchListener.activity.dialog.dismiss();
    }
}
