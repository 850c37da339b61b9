/*
 * Draws a capture guide over its area: a frame rectangle, a translucent black overlay outside it,
 * an outline or corner marks on its edge, and optionally a custom drawable and an inflated logo
 * fitted and rotated with it. Bounds come from setFrameBounds, called either directly or from
 * runnables that centerFrameAfterLayout and applyFrameMode post to run after layout.
 * setFrameBoundsWithFade derives the frame fields and the clipping rectangle that onDraw reads.
 * The other setters only store values without invalidating, so their effect shows on the next
 * draw.
 */
package com.ralnevio.documentreader.api.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevio.common.logging.TraceLogger;
import com.ralnevio.documentreader.api.DimenRes;
import com.ralnevio.documentreader.api.LayoutRes;

public class DrawRectangleView extends View {

    /**
     * Values for setShapeType; the switch in onDraw knows only these two, so any other value draws
     * no outline.
     */
    private final int shapeTypeRectangle = 0;
    private final int shapeTypeFrame = 1;

    /**
     * Main-looper handler that runs the fade task.
     */
    private final Handler handler;
    private Path clipPath = new Path();
    private final Paint clearPaint;
    private final Paint strokePaint;

    /**
     * Degrees; only 90 and -90 change the sizing and the logo placement, but any value is passed
     * to canvas.rotate for the custom drawable.
     */
    private int rotation;
    private int shapeType;
    /**
     * Overlay alpha from 0 to 255; it defaults to 0, so nothing is dimmed until it is set.
     */
    private int alpha;
    private int cameraFrameLineLength;
    /**
     * Drawable resource id; onDraw draws it only when it is above 0.
     */
    private int customDrawable = -1;
    private int fadeDelay;
    private int strokeWidth = 10; //px
    private Rect clippingRect;
    private RectF clippingRectF;
    private int frameTop;
    private int frameHeight;
    private int frameWidth;
    private int frameLeft;
    /**
     * -1 is opaque white in ARGB.
     */
    private int drawingColor = -1;
    private boolean showLogo;
    private int poweredMargin;

    /**
     * Colour 0 is fully transparent, so the outline vanishes while the overlay stays.
     */
    private Runnable resetColorTask = new Runnable() {
        @Override
        public void run() {
            setDrawingColor(0);
            invalidate();
        }
    };

    /**
     * 0 means no limit; the posted runnables read these values when they run, not when they are
     * posted.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * The default of 0 makes the id1 mode fall back to max.
     */
    private double docFrameRatio;

    /**
     * The work is posted so it runs after layout, when the measured sizes are valid. The frame is
     * maxWidth wide (the view's width when maxWidth is 0), centered horizontally, and fills the
     * height between the top and bottom insets.
     */
    public void centerFrameAfterLayout(final int top, final int bottom) {
        post(new Runnable() {
            @Override
            public void run() {
                final int width = maxWidth > 0 ? maxWidth : getMeasuredWidth();
                final int startLeft = (getMeasuredWidth() - width) / 2;
                final int startTop = top;
                // Example: a 1080x1920 view with top 100, bottom 200 and maxWidth 800 gives left
                // 140, top 100, width 800 and height 1620, before setFrameBounds insets it.
                final int height = getMeasuredHeight() - top - bottom;

                setFrameBounds(startLeft, startTop, width, height);
            }
        });
    }

    public void setFrameBounds(int left, int top, int width, int height) {
        setFrameBoundsWithFade(left, top, width, height, false);
    }

    public void setFrameBoundsWithFade(int left, int top, int width, int height, boolean fade) {
        final float margin = getResources().getDimension(DimenRes.reg_frame_spacing);

        // The frame edge is the centre line of the stroke, inset by half a stroke plus the margin.
        // With left 0, top 100, size 1080x1500, stroke 10 and a margin of 16, the frame sits at
        // (21,121) with size 1038x1458.
        frameLeft = (int) (left + strokeWidth / 2 + margin);
        frameTop = (int) (top + strokeWidth / 2 + margin);
        frameWidth = (int) (width - strokeWidth - margin * 2);
        frameHeight = (int) (height - strokeWidth - margin * 2);

        // The clipping rectangle is the inner edge of the stroke, half a stroke inside the frame
        // edge; the example above gives (26,126)-(1054,1574).
        int clippingLeft = strokeWidth / 2 + frameLeft;
        int clippingTop = strokeWidth / 2 + frameTop;
        int clippingRight = frameLeft + frameWidth - strokeWidth / 2;
        int clippingBottom = frameTop + frameHeight - strokeWidth / 2;

        clippingRect = new Rect(clippingLeft, clippingTop, clippingRight, clippingBottom);
        clippingRectF = new RectF(clippingRect);

        // Removing the pending task first restarts the delay, so only the timer from the last
        // faded call turns the stroke transparent.
        if (fade) {
            handler.removeCallbacks(resetColorTask);
            handler.postDelayed(resetColorTask, fadeDelay);
        }

        invalidate();
    }

    /**
     * Maps the mode to a layout: max and none both center a full-height frame through a second
     * post, id1 sizes the frame from docFrameRatio, and any other string does nothing.
     */
    public void applyFrameMode(final String frameMode, int rotation, final int top, final int bottom) {
        this.rotation = rotation;

        post(new Runnable() {
            @Override
            public void run() {
                int startLeft;
                int startTop = 0;
                int width;
                int height;

                int orientation = -1;

                switch (frameMode) {
                    case "max":
                        orientation = 0;
                        break;
                    case "none":
                        orientation = 1;
                        break;
                    case "id1":
                        orientation = 2;
                        break;
                }

                switch (orientation) {
                    case 0:
                    case 1:
                        centerFrameAfterLayout(top, bottom);
                        break;
                    case 2:
                        // For a quarter turn the width is multiplied by the ratio, while the
                        // upright branch divides by it, so a ratio above 1 gives a tall frame here
                        // and a wide one there.
                        if (rotation == -90 || rotation == 90) {
                            width = getMeasuredWidth();
                            height = (int) (getMeasuredWidth() * docFrameRatio);

                            // A zero ratio posts the max layout, which runs later and replaces the
                            // bounds that this run still sets below.
                            if (docFrameRatio == 0) {
                                applyFrameMode("max", rotation, top, bottom);
                            } else if (height > maxHeight && maxHeight > 0) {
                                // When the frame is too tall for maxHeight, the height is capped,
                                // the width is rescaled, and half the view's Y position is added
                                // to the centring offset.
                                width = (int) (maxHeight / docFrameRatio);
                                height = maxHeight;
                                startTop = (int) getY() / 2;
                            } else if (height > getMeasuredHeight() && maxHeight > 0) {
                                // When the frame is taller than the view, it is fitted to the
                                // view's height; if that width exceeds maxWidth, the width is
                                // trimmed and reducedBy times the ratio comes off the height. For
                                // example, ratio 1.5 and view height 900 give width 600, and a
                                // maxWidth of 500 trims 100 and takes 150 off, giving 500x750.
                                width = (int) (getMeasuredHeight() / docFrameRatio);
                                height = getMeasuredHeight();
                                if (width > maxWidth) {
                                    int reducedBy = width - maxWidth;
                                    width = maxWidth;
                                    height = (int) (height - reducedBy * docFrameRatio);
                                }
                            } else if (maxWidth > 0) {
                                // Otherwise maxWidth, when set, replaces the width even if it is
                                // wider than the view.
                                height = (int) (maxWidth * docFrameRatio);
                                width = maxWidth;
                            }

                            startLeft = (getMeasuredWidth() - width) / 2;

                            // Added to rather than assigned, so the offset from the maxHeight case
                            // is kept.
                            startTop += (getMeasuredHeight() - height) / 2;
                        } else {
                            width = getMeasuredWidth();
                            // Upright: a 1080-wide view with ratio 1.5 gives height 720, and a
                            // maxWidth below the view's width caps the width and rescales the
                            // height.
                            height = (int) (getMeasuredWidth() / docFrameRatio);

                            if (docFrameRatio == 0) {
                                applyFrameMode("max", rotation, top, bottom);
                            } else if (maxWidth > 0 && getMeasuredWidth() > maxWidth) {
                                height = (int) (maxWidth / docFrameRatio);
                                width = maxWidth;
                            }

                            startLeft = (getMeasuredWidth() - width) / 2;
                            startTop = (getMeasuredHeight() - height) / 2;
                        }

                        setFrameBounds(startLeft, startTop, width, height);
                        break;
                }
            }
        });
    }

    public void setMaxFrameSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
    }

    public Rect getClippingRect() {
        return clippingRect;
    }

    public DrawRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        handler = new Handler(Looper.getMainLooper());

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);

        this.shapeType = shapeTypeRectangle;
        this.cameraFrameLineLength = (int) context.getResources().getDimension(DimenRes.reg_frame_corner_length);
        this.poweredMargin = (int) context.getResources().getDimension(DimenRes.reg_frame_powered_margin);

        clippingRect = new Rect();
        clippingRectF = new RectF(clippingRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paint state is reapplied from the fields on every pass, since the setters do not touch
        // the paint.
        strokePaint.setColor(drawingColor);
        strokePaint.setStrokeWidth(strokeWidth);

        if (canvas != null) {

            // Drawn before the clip is set, so any part of it outside the clipping rectangle is
            // dimmed by the overlay drawn later.
            if (customDrawable > 0) {
                try {
                    Drawable frame = getResources().getDrawable(customDrawable);
                    double frameHwRatio;
                    // For a quarter turn the frame ratio is taken as height over width, matching
                    // the drawable's own axes before rotation.
                    if (rotation == 90 ||
                            rotation == -90) {
                        frameHwRatio = (double) this.frameHeight / this.frameWidth;
                    } else
                        frameHwRatio = (double) this.frameWidth / this.frameHeight;
                    final double imageHwRatio = (double) frame.getMinimumWidth() / frame.getMinimumHeight();


                    int width;
                    int height;

                    // Fits the drawable inside the frame while keeping its ratio. Upright, a
                    // 1000x600 frame (1.67) with a 300x200 image (1.5) is height-bound, giving
                    // 900x600 centred 50 in from frameLeft. In the rotated cases width and height
                    // are the on-screen size, which setBounds swaps below.
                    if (frameHwRatio > imageHwRatio) {
                        if (rotation == 90 ||
                                rotation == -90) {
                            width = this.frameWidth;
                            height = (int) (this.frameWidth * imageHwRatio);
                        } else {
                            width = (int) (this.frameHeight * imageHwRatio);
                            height = this.frameHeight;
                        }
                    } else {
                        if (rotation == 90 ||
                                rotation == -90) {
                            width = (int) (this.frameHeight / imageHwRatio);
                            height = this.frameHeight;
                        } else {
                            width = this.frameWidth;
                            height = (int) (this.frameWidth / imageHwRatio);
                        }
                    }

                    // The frameTop and frameLeft terms are in pre-rotation coordinates: with W and
                    // H the frame width and height, the -90 bounds centre (W/2 - frameTop, H/2 +
                    // frameLeft) rotates about (W/2, H/2) onto the frame centre (frameLeft + W/2,
                    // frameTop + H/2).
                    if (rotation == -90) {
                        frame.setBounds((this.frameWidth - height) / 2 - frameTop,
                                (this.frameHeight - width) / 2 + frameLeft,
                                (this.frameWidth - height) / 2 - frameTop + height,
                                (this.frameHeight - width) / 2 + width + frameLeft);

                    } else if (rotation == 90) {
                        frame.setBounds((this.frameWidth - height) / 2 + frameTop,
                                (this.frameHeight - width) / 2 - frameLeft,
                                (this.frameWidth - height) / 2 + frameTop + height,
                                (this.frameHeight - width) / 2 + width - frameLeft);
                    } else {
                        frame.setBounds(frameLeft + (this.frameWidth - width) / 2,
                                frameTop + (this.frameHeight - height) / 2,
                                frameLeft + (this.frameWidth - width) / 2 + width,
                                frameTop + (this.frameHeight - height) / 2 + height);
                    }

                    canvas.save();
                    canvas.rotate(rotation, this.frameWidth / 2, this.frameHeight / 2);
                    frame.draw(canvas);
                    canvas.restore();
                } catch (Exception e) {
                    TraceLogger.logError(e);
                }
            }

            //draw the logo
            if (showLogo) {
                // The logo layout is inflated, measured unconstrained and laid out again on every
                // draw.
                View view = LayoutInflater.from(getContext()).inflate(LayoutRes.reg_powered, null);
                view.measure(
                        MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

                canvas.save();

                float x, y;
                // After translating to (x, y), the canvas turns about that point, so the logo's
                // size runs sideways. At -90 it lands in the frame's top-right corner and at 90 in
                // the bottom-left, each inset by poweredMargin; upright it sits at the
                // bottom-right.
                if (rotation == -90) {
                    x = frameLeft + frameWidth - view.getMeasuredHeight() - poweredMargin;
                    y = frameTop + view.getMeasuredWidth() + poweredMargin;
                } else if (rotation == 90) {
                    x = frameLeft + view.getMeasuredHeight() + poweredMargin;
                    y = frameTop + frameHeight - view.getMeasuredWidth() - poweredMargin;
                } else {
                    x = frameLeft + frameWidth - view.getMeasuredWidth() - poweredMargin;
                    y = frameTop + frameHeight - view.getMeasuredHeight() - poweredMargin;
                }

                canvas.translate(x, y);
                canvas.rotate(rotation);

                view.draw(canvas);
                canvas.restore();
            }

            //Clear everything beyond frame bounds
            clipPath.reset();
            // The inverse even-odd fill makes the path cover everything outside the clipping
            // rectangle, so clipping to it keeps the overlay and outline off the frame's interior.
            // The whole stroke lies outside the rectangle, since the rectangle is the stroke's
            // inner edge.
            clipPath.addRect(clippingRectF, Path.Direction.CW);
            clipPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            canvas.drawPath(clipPath, clearPaint);
            canvas.clipPath(clipPath);

            canvas.drawColor(Color.argb(this.alpha, 0, 0, 0));

            switch (this.shapeType) {
                case shapeTypeRectangle:
                    // The float overload of drawRoundRect needs API 21; older devices get square
                    // corners.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        canvas.drawRoundRect(frameLeft, frameTop, frameLeft + frameWidth, frameTop + frameHeight, 10f, 10f, strokePaint);
                    else
                        canvas.drawRect(frameLeft, frameTop, frameLeft + frameWidth, frameTop + frameHeight, strokePaint);
                    break;
                case shapeTypeFrame:
                    // Each horizontal mark runs half a stroke past the corner, covering the square
                    // join with the vertical mark; a length of 0 or less draws nothing.
                    if (this.cameraFrameLineLength > 0) {

                        //Top Left
                        canvas.drawLine(frameLeft - strokeWidth / 2, frameTop, frameLeft + this.cameraFrameLineLength, frameTop, strokePaint);
                        //Top Right
                        canvas.drawLine(frameLeft + frameWidth - this.cameraFrameLineLength, frameTop, frameLeft + frameWidth + strokeWidth / 2, frameTop, strokePaint);
                        //Right Up
                        canvas.drawLine(frameLeft + frameWidth, frameTop, frameLeft + frameWidth, frameTop + this.cameraFrameLineLength, strokePaint);
                        //Right Down
                        canvas.drawLine(frameLeft + frameWidth, frameTop + frameHeight - this.cameraFrameLineLength, frameLeft + frameWidth, frameTop + frameHeight, strokePaint);
                        //Bottom Left
                        canvas.drawLine(frameLeft - strokeWidth / 2, frameTop + frameHeight, frameLeft + this.cameraFrameLineLength, frameTop + frameHeight, strokePaint);
                        //Bottom Right
                        canvas.drawLine(frameLeft + frameWidth - this.cameraFrameLineLength, frameTop + frameHeight, frameLeft + frameWidth + strokeWidth / 2, frameTop + frameHeight, strokePaint);
                        //Left Up
                        canvas.drawLine(frameLeft, frameTop, frameLeft, frameTop + this.cameraFrameLineLength, strokePaint);
                        //Left Down
                        canvas.drawLine(frameLeft, frameTop + frameHeight - this.cameraFrameLineLength, frameLeft, frameTop + frameHeight, strokePaint);
                    }
                    break;
            }
        }
    }

    @Override
    public void setAlpha(float alpha) {
        // Overrides View.setAlpha, so the view's own opacity is left as it is; 0.5 gives an
        // overlay alpha of 127, and nothing is invalidated.
        this.alpha = (int) (alpha * 255);
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setCameraFrameLineLength(int cameraFrameLineLength) {
        this.cameraFrameLineLength = cameraFrameLineLength;
    }

    public void setCustomDrawable(int customDrawable) {
        this.customDrawable = customDrawable;
    }

    public void setDocFrameRatio(double docFrameRatio) {
        this.docFrameRatio = docFrameRatio;
    }

    public void setDrawingColor(int drawingColor) {
        this.drawingColor = drawingColor;
    }

    public void setFadeAfter(int fadeDelay) {
        this.fadeDelay = fadeDelay;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
