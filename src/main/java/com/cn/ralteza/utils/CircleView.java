/*
 * Draws a ring arc whose sweep is progress out of max, starting at the top and running clockwise.
 * Each setter redraws the view, and the stroke width and bounds are recomputed from the current
 * size on every draw.
 */
package com.cn.ralteza.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 速度圆环：从顶部顺时针画出 progress / max 的弧
 */
public class CircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the thick line inside the view: on a 120 px square
        // the stroke is 10 and the oval spans 5 to 115.
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        // -90 degrees is twelve o'clock. With max 100 and progress 25 the sweep is 90 degrees, a
        // quarter ring ending at three o'clock. A max of 0 makes the sweep not finite.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
