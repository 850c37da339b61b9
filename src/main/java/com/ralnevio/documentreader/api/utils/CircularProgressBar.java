/*
 * Draws a progress arc clockwise from the top of the view in progressColor, with no track behind
 * it. setProgress turns a percent into a sweep angle and animates the stored sweep up to it over
 * 200 ms, invalidating on each frame. onDraw rereads the view size and strokes the arc from that
 * sweep.
 */
package com.ralnevio.documentreader.api.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.ralnevio.documentreader.api.ColorRes;

public class CircularProgressBar extends View {
    
    private final Paint         paint       = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int                 viewWidth;
    private int                 viewHeight;
    /**
     * Sweep angle in degrees, not a percent.
     */
    private float               progress    = 0;
    private int                 progressColor;
    /**
     * Kept so the next setProgress can cancel a running animation.
     */
    private ValueAnimator       progressAnimator;

    public CircularProgressBar(Context context) {
        this(context, null);
        progressColor = context.getResources().getColor(ColorRes.reg_purple);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        progressColor = context.getResources().getColor(ColorRes.reg_purple);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        progressColor = context.getResources().getColor(ColorRes.reg_purple);
    }

    private float progressToAngle(int progress) {
        // Percent to degrees: 25 gives 90 and 100 gives 360; nothing clamps the input.
        return 360f / 100 * progress;
    }

    private void updateSize() {
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    private void drawProgressArc(Canvas canvas) {
        // The box runs from 13 to the shorter side minus 13, anchored at the top-left: a 200x300
        // view gives (13,13)-(187,187), with the arc at the top.
        int size = Math.min(viewWidth, viewHeight);
        int strokeWidth = 13;
        size = size - strokeWidth;

        RectF rectF = new RectF(strokeWidth * 1.0f, strokeWidth * 1.0f, size * 1.0f, size * 1.0f);
        paint.setColor(progressColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        // -90 starts at twelve o'clock; a positive sweep goes clockwise, and useCenter false
        // leaves an open arc.
        canvas.drawArc(rectF, -90, progress, false, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateSize();
        drawProgressArc(canvas);
    }

    public void setProgress(int progressPercents) {
        // zero progress is drawn as an almost full arc (99 percent)
        final int percentage = progressPercents == 0 ? 99 : progressPercents;
        // So an input of 0 becomes 356.4 degrees.
        final float newProgress = progressToAngle(percentage);

        if (progressAnimator != null) {
            // Cancelling stops the old animator from overwriting progress; the new one starts from
            // wherever the old one stopped.
            progressAnimator.cancel();
        }

        // Decreases are applied at once: going from 50 to 25 percent drops from 180 to 90 degrees
        // without animation.
        if (progress > newProgress) {
            progress = newProgress;
            invalidate();
            return;
        }

        final ValueAnimator animator = ValueAnimator.ofFloat(progress, newProgress);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        progressAnimator = animator;
        animator.start();
    }

    public void setProgressColor(int color) {
        progressColor = color;

        invalidate();
    }
}
