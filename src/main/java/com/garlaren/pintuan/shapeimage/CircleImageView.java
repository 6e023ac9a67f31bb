/*
 * Masks an ImageView to the circle inscribed in its bounds. The image is drawn normally into an
 * offscreen layer. Everything outside the circle is then erased with a CLEAR-mode paint before the
 * layer is composited back. The mask path is built in onSizeChanged, so drawing relies on a size
 * having been set first.
 */
package com.garlaren.pintuan.shapeimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形的 ImageView：正常画出图片后，把内切圆以外的部分擦掉。
 */
public class CircleImageView extends ImageView {
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outside = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CLEAR makes every pixel this paint covers transparent, and it erases only within the
        // layer saved in onDraw.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        outside.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        outside.reset();
        // The radius is half the shorter side. A 200x100 view gets a circle of radius 50 centered
        // at (100, 50), so its left and right parts are cut away.
        outside.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // Inverse winding makes filling the path cover everything outside the circle rather than
        // inside it.
        outside.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero-sized view has nothing to show and would give an empty layer rectangle.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The offscreen layer limits CLEAR to the image just drawn; without it the erase would
        // punch a transparent hole through what the parent drew underneath.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.drawPath(outside, clearPaint);
        canvas.restoreToCount(saved);
    }
}
