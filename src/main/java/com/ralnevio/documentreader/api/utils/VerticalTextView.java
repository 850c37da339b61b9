/*
 * Shows a TextView's text turned a quarter turn: onMeasure measures with the two specs swapped and
 * then swaps the result back, and onDraw rotates the canvas before drawing the text layout. Bottom
 * vertical gravity selects counterclockwise text; anything else gives clockwise.
 */
package com.ralnevio.documentreader.api.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView {

    final boolean rotateClockwise;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final int gravity = getGravity();
        if (Gravity.isVertical(gravity) &&
                (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM)
        {
            // Bottom gravity is rewritten to top while keeping the horizontal part; turned -90,
            // the layout's top edge lies on the view's left side.
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) |
                    Gravity.TOP);
            rotateClockwise = false;
        }
        else
            rotateClockwise = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Layout layout = getLayout();

        if (layout==null)
            return;

        final TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        canvas.save();
        if (rotateClockwise) {
            // Clockwise: the origin moves to the top-right, so the layout's top edge lies along
            // the view's right side and lines read downward.
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        }
        else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }

        // Padding is applied after rotating, so it is measured along the layout's own axes.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
}
