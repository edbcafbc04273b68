/*
 * Keeps two counts that each setter changes and follows with invalidate. onDraw fits a circle to
 * the shorter side, draws the full light-grey ring, then draws a blue arc that starts at the top
 * and runs clockwise.
 */
package com.pridelio.android.panorama.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pridelio.android.commons.util.DimenUtil;

/**
 * Round upload progress: a grey ring with an arc for currentCount out of maxCount. A maxCount of 0
 * draws no arc.
 */
public class CustomProgressBar extends View {

    private int maxCount;
    private int currentCount;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DimenUtil.dip2px(context, 6));
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = paint.getStrokeWidth() / 2;
        // The radius is inset by half the stroke so the ring stays inside the view: an 18 px
        // stroke on a 200 px square gives radius 91, with the outer edge at 100.
        float radius = Math.min(getWidth(), getHeight()) / 2f - half;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        if (maxCount > 0) {
            paint.setColor(Color.rgb(0x19, 0x94, 0xFF));
            // The sweep is clamped to the max: 3 of 4 gives 270 degrees starting from -90, which
            // is twelve o'clock, and 5 of 4 still gives 360.
            canvas.drawArc(oval, -90, 360f * Math.min(currentCount, maxCount) / maxCount, false, paint);
        }
    }
}
