/*
 * Clips drawing to a rounded rectangle spanning the whole view, rebuilt in each onDraw from the
 * current size so a resize needs no extra call.
 */
package com.pridelio.android.panorama.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pridelio.android.commons.util.DimenUtil;

/**
 * ImageView with rounded corners (6dp), used for the photo thumbnails.
 */
public class CustomRoundAngleImageView extends ImageView {

    private Path path = new Path();
    private RectF rect = new RectF();
    private float radius;

    public CustomRoundAngleImageView(Context context) {
        this(context, null);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both shorter constructors chain here, so every instance gets the radius, fixed in pixels
        // once: 6dp is 18 px at density 3.
        radius = DimenUtil.dip2px(context, 6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Save and restore confine the clip to what super.onDraw paints.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
