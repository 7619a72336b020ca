/*
 * Handles the positive button of the coupon-use confirmation: it sends the use request for the
 * touch listener's coupon number, then dismisses the activity's banner dialog.
 */
package kr.co.alsadex.transitguidekorea.activity.recommendations;

import android.content.DialogInterface;

class ConfirmUseClickListener implements DialogInterface.OnClickListener {
    final CouponTouchListener touchListener;

    ConfirmUseClickListener(CouponTouchListener couponTouchListener) {
        this.touchListener = couponTouchListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        touchListener.activity.useCoupon(touchListener.cpseq);
        touchListener.activity.dialog.dismiss();
    }
}
