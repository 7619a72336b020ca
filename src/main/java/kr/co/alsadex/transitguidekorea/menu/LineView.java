/*
 * Image view that draws a 10-pixel vertical line through its horizontal centre in a settable
 * colour, black by default.
 */
package kr.co.alsadex.transitguidekorea.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

public class LineView extends ImageView {

    Paint paint;
    int width;
    int height;

    public LineView(Context context) {
        super(context);

        paint = new Paint();
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStrokeWidth(10f);
        // Runs from the bottom edge to the top; integer halving puts the line at 50 when the width
        // is 101.
        canvas.drawLine(width / 2, height, width / 2, 0, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSizeAndState(getPaddingLeft() + getPaddingRight()
                + getSuggestedMinimumWidth(), widthMeasureSpec, 1);
        // Height asks for the resolved width, so an unconstrained view comes out square; both
        // sizes are kept for onDraw.
        int h = resolveSizeAndState(MeasureSpec.getSize(w), heightMeasureSpec, 0);
        width = w;
        height = h;
        setMeasuredDimension(w, h);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

}
