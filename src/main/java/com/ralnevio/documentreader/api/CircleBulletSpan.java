/*
 * Draws a filled circle bullet in the leading margin beside the first line of the text this span
 * covers, and reserves room for it. The paint's color and style are changed only for the bullet
 * and put back afterwards.
 */
package com.ralnevio.documentreader.api;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

class CircleBulletSpan implements LeadingMarginSpan {
    private final int radius;
    private final int gapWidth;
    private final boolean colored;
    private final int color;

    /**
     * Built once per instance, from its own radius, when it is first drawn on a
     * hardware-accelerated canvas.
     */
    private Path circlePath;

    public CircleBulletSpan(int radius, int gapWidth, int color) {
        this.gapWidth = gapWidth;
        this.radius = radius;
        this.colored = true;
        this.color = color;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        // Only the line where this span begins gets a bullet, so a span over several lines marks
        // just its first. The text must be Spanned or the cast throws.
        if (((Spanned) text).getSpanStart(this) == start) {
            Paint.Style style = p.getStyle();
            // Original color and style are saved because the same Paint goes on to draw the text
            // itself.
            int oldcolor = 0;
            if (colored) {
                oldcolor = p.getColor();
                p.setColor(color);
            }

            p.setStyle(Paint.Style.FILL);
            // The hardware path uses 1.2 times the radius: with radius 10, the circle has radius
            // 12 and its centre sits 13 px from x. The software branch draws radius 10 at 11 px
            // from x.
            if (c.isHardwareAccelerated()) {
                if (circlePath == null) {
                    circlePath = new Path();
                    circlePath.addCircle(0, 0, radius * 1.2F, Path.Direction.CW);
                }

                c.save();
                // dir is -1 for right-to-left text, which moves the centre to the left of x.
                c.translate(x + dir * (radius * 1.2F + 1), (top + bottom) / 2.0f);
                c.drawPath(circlePath, p);
                c.restore();
            } else {
                c.drawCircle(x + dir * (radius + 1), (top + bottom) / 2.0f, radius, p);
            }
            if (colored) {
                p.setColor(oldcolor);
            }

            p.setStyle(style);
        }
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Margin is the bullet diameter plus the gap: radius 10 and gap 20 give 40 px.
        return 2 * radius + gapWidth;
    }
}
