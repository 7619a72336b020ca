/*
 * Draws a horizontal bar of colored rectangles, one per added TimeSegment, each as wide as its
 * share of the total time, with a grey label under each. Callers add segments and set the total
 * time, then call refresh to redraw. onMeasure stores the view's size, and onDraw scales every
 * position from it.
 */
package kr.co.alsadex.transitguidekorea.core.view.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import java.util.ArrayList;

public class TimeBarView extends ImageView {
    Paint paint;

    ArrayList<TimeSegment> segments;

    int totalTime;
    int width;
    int height;

    public TimeBarView(Context context){
        super(context);

        paint = new Paint();
        paint.setColor(Color.BLACK);

        segments = new ArrayList<TimeSegment>();
    }

    public void refresh(){
        invalidate();
    }

    public void addSegment(TimeSegment segment){
        segments.add(segment);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        int left = 0;

        for(int i = 0; i < segments.size(); ++i){
            paint.setColor(segments.get(i).color);
            // Width is width × minutes / totalTime, so totalTime must be nonzero. For example, 15
            // of 60 minutes on 1000 px gives 250 px, and integer truncation can leave the bar a
            // few pixels short.
            canvas.drawRect(left, 0, left + width * segments.get(i).minutes / totalTime,height * 24 / 104, paint);

            int labelWidth = width * segments.get(i).minutes / totalTime;
            // Equals left + labelWidth / 2, the segment's center, computed before left moves on.
            int labelLeft = (left + labelWidth + left) / 2;
            left += width * segments.get(i).minutes / totalTime;

            paint.setColor(0xff777777);
            paint.setTextSize(height * 33 / 104);
            canvas.drawText(segments.get(i).label, labelLeft - 18, height * 58 / 104, paint);

        }
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), widthMeasureSpec, 1);
		int height = resolveSizeAndState(MeasureSpec.getSize(width), heightMeasureSpec, 0);
		// Only the size: a size resolved below what was asked for also carries state bits.
		this.width = width & MEASURED_SIZE_MASK;
		this.height = height & MEASURED_SIZE_MASK;
		setMeasuredDimension(width, height);
	}

    public void setTime(int totalTime){
        this.totalTime = totalTime;
    }
}
