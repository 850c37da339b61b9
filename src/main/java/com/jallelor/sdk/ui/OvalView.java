/*
 * Draws a 6dp oval outline over a dimmed surround, both from one rectangle computed from the
 * view's size and a vertical offset; getRectForOval returns the same rectangle that is drawn. Each
 * setter stores its value and invalidates the view, so the next draw reflects the change.
 */
package com.jallelor.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The oval the face is framed in, with the surround dimmed. The vertical offset (a fraction of the
 * height, as the renderer shifts the camera image) moves the oval up.
 */
public class OvalView extends View {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint surroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path surround = new Path();
    private boolean hideSurround;
    private float verticalOffset;

    public OvalView(Context context) {
        this(context, null);
    }

    public OvalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        strokePaint.setColor(Color.WHITE);
        surroundPaint.setColor(0x99000000);
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setHideSurround(boolean hide) {
        hideSurround = hide;
        invalidate();
    }

    public void setVerticalOffset(float offset) {
        verticalOffset = offset;
        invalidate();
    }

    /** 70% of the width wide, 1.3 times as high, centred horizontally. */
    public RectF getRectForOval() {
        float width = getWidth() * 0.7f;
        // On a wide, short view the height is capped at 90% of the view's height. For a 1000×1600
        // view the oval is 700 wide and 910 high, and an offset of 0.1 moves its centre from 800
        // to 720.
        float height = Math.min(width * 1.3f, getHeight() * 0.9f);
        float centreX = getWidth() / 2f;
        float centreY = getHeight() * (1 - verticalOffset) / 2f;
        return new RectF(centreX - width / 2, centreY - height / 2, centreX + width / 2, centreY + height / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF oval = getRectForOval();
        if (!hideSurround) {
            surround.reset();
            // Even-odd fill turns the oval inside the full-view rectangle into a hole, so only the
            // surround is dimmed. The path is reset on each draw so that shapes don't pile up.
            surround.setFillType(Path.FillType.EVEN_ODD);
            surround.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            surround.addOval(oval, Path.Direction.CW);
            canvas.drawPath(surround, surroundPaint);
        }
        canvas.drawOval(oval, strokePaint);
    }
}
