/*
 * Clears the activity's coupon tap count when posted by the touch listener two seconds after the
 * latest tap.
 */
package kr.co.alsadex.transitguidekorea.activity.recommendations;

class ResetClickCountRunnable implements Runnable {
    final CouponTouchListener touchListener;

    ResetClickCountRunnable(CouponTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void run() {
        touchListener.activity.clickCount = 0;
    }
}
