/*
 * Draws a PIN entry field as a row of underlined slots in place of the usual background. The two
 * constructors that take attributes scale the gap and text offset by screen density and size the
 * row from the maxLength attribute. onDraw splits the width into boxCount slots, draws an
 * underline and any typed character in each of the first boxCount minus 1 slots, and leaves one
 * slot empty after the third so the spare slot forms a visual gap. A click listener always moves
 * the cursor to the end of the text.
 */
package com.fenrotec.resources.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.method.MovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PINEditText extends AppCompatEditText {

    /**
     * Given in dp and scaled to pixels in initAttributes. A negative value switches to a layout
     * where each gap is as wide as a slot.
     */
    float boxGap = 12.0f;
    float boxCount = 6.0f;

    float textOffsetY = 8.0f;

    public PINEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public PINEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Without attributes, initAttributes is not called, so the defaults stay unscaled: 6 slots and
     * a 12 px gap.
     */
    public PINEditText(Context context) {
        super(context);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        setBackgroundResource(0);
        float mult = context.getResources().getDisplayMetrics().density;
        boxGap *= mult;
        textOffsetY *= mult;
        // maxLength plus one: with the default of 6, boxCount becomes 7, giving six underlines and
        // one spare slot used as the gap after the third.
        boxCount = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 6) + 1;

        setOnClickListener(view -> setSelection(getText().length()));
    }

    int advancePosition(int position, float  charSize) {
        // Result is cut to an int. With a 79.4 px slot and a 24 px gap, position 0 advances to
        // 103.
        return (int) (position + (boxGap < 0 ? 2 * charSize : charSize + boxGap));
    }

    @Override
    protected MovementMethod getDefaultMovementMethod() {
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int availableWidth = (getWidth() - getPaddingRight() - getPaddingLeft());
        float charSize;

        // Example: a width of 700 px, a 24 px gap and 7 slots give (700 − 144) / 7 ≈ 79.4 px per
        // slot.
        if (boxGap < 0) {
            //among 2n -1 blocks, n is filled, n-1 is gap
            charSize = availableWidth / (boxCount * 2 - 1.0f);
        } else {
            //among n blocks there are n-1 gaps
            charSize = (availableWidth - boxGap * (boxCount - 1)) / boxCount;
        }

        int startX = getPaddingLeft();
        int bottom = getHeight() - getPaddingBottom();



        Editable text = getText();
        int textLength = text.length();

        float[] textWidths = new float[textLength];
        getPaint().getTextWidths(getText(), 0, textLength, textWidths);

        for (int i = 0; i < boxCount - 1; i++) {

            float startXFloat;
            float bottomFloat;

            // Before the fourth underline, an extra slot is skipped, which splits the default six
            // slots into two groups of three.
            if(i==3){
                startX = advancePosition(startX, charSize);
            }

            startXFloat = (float)startX;
            bottomFloat = (float)bottom;

            canvas.drawLine(startXFloat, bottomFloat, startXFloat + charSize, bottomFloat, getPaint());

            // Only positions that already hold a character get text drawn. Each character sits
            // textOffsetY above its underline.
            if (getText().length() > i) {
                canvas.drawText(
                        text, i, i + 1, startXFloat + charSize / 2 - textWidths[0] / 2,
                        bottomFloat - textOffsetY,
                        getPaint()
                );
            }
            startX = advancePosition(startX, charSize);
        }
    }
}
