/*
 * Keeps one shared set of options for the reader's screens: on/off flags, numbers, colours, texts,
 * typefaces, scale types and matrices. getInstance builds the object on first use, and its
 * constructor sets defaults by calling the public setters. Each setter stores its argument as
 * given, with no range check, then sends a "customizeActivity" broadcast through the
 * DocumentReader context so open screens can reload. Getters only return the stored field, so
 * readers see the latest value.
 */
package com.ralnevio.documentreader.api;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.widget.ImageView;

public class CustomizationSettings {
    /**
     * Null until the first getInstance call, then kept and returned by every later call.
     */
    private static CustomizationSettings instance;
    private boolean cameraEnabled;
    private boolean cropEnabled;
    /**
     * Like every ScaleType, Matrix, Typeface and String field here, this is left null by the
     * constructor, so its getter may return null.
     */
    private ImageView.ScaleType cropScaleType;
    private Matrix cropMatrix;
    private double overlayOpacity;
    private int colorPrimary;
    private boolean progressEnabled;
    private int backgroundColor;
    private int animDuration;
    private String footerText;
    private boolean torchEnabled;
    private int padding;
    private ImageView.ScaleType cameraScaleType;
    private Matrix overlayMatrix;
    private double frameOpacity;
    private String hintText;
    private int timeout;
    private String labelText;
    private int iconColor;
    private String titleText;
    private String statusText;
    private int iconSize;
    private String noticeText;
    private String subtitleText;
    private float dimAmount;
    private String buttonText;
    private boolean guideEnabled;
    private String cancelText;
    private String messageText;
    private ImageView.ScaleType previewScaleType;
    private Typeface textTypeface;
    private Matrix previewMatrix;
    /**
     * Not set by the constructor, so it starts at 0; colorAccent likewise.
     */
    private int textColor;
    private Typeface titleTypeface;
    private int colorAccent;

    /**
     * Capture and RFID screen look. Null colours, texts, typefaces and scale types, sizes of 0 and
     * images of -1 keep the layout's own; colours are "#RRGGBB" strings, sizes sp, positions a
     * share of half the frame, and the shape type 0 is a rectangle and 1 corner marks.
     */
    private String cameraFrameDefaultColor;
    private String cameraFrameActiveColor;
    private String statusTextColor;
    private String resultStatusTextColor;
    private String resultStatusBackgroundColor;
    private String tintColor;
    private String skipPageButtonColor;
    private String activityIndicatorColor;
    private String notFoundTextColor;
    private String progressColor;
    private String resultStatusText;
    private Typeface statusTypeface;
    private Typeface resultStatusTypeface;
    private Typeface notFoundTextFont;
    private int statusTextSize;
    private int resultStatusTextSize;
    private int notFoundTextSize;
    private double statusPosition;
    private double resultStatusPosition;
    private int assistImage = -1;
    private int flipInImage = -1;
    private int flipOutImage = -1;
    private int customDrawable = -1;
    private ImageView.ScaleType assistImageScaleType;
    private Matrix assistImageMatrix;
    private ImageView.ScaleType flipInImageScaleType;
    private Matrix flipInImageMatrix;
    private ImageView.ScaleType flipOutImageScaleType;
    private Matrix flipOutImageMatrix;
    private int cameraFrameShapeType;
    private int cameraFrameLineLength;
    private int cameraFrameBorderWidth;
    /**
     * Starts at 0.5; this field and the show flags get initialisers instead of constructor setter
     * calls, so building the singleton sends no broadcast for them.
     */
    private float backgroundMaskAlpha = 0.5f;
    private boolean showStatus = true;
    private boolean showResultStatus = true;
    private boolean showBackgroundMask = true;
    private boolean showFlipAnimation = true;
    /**
     * Starts false, the Java default, unlike the four show flags above it, which start true.
     */
    private boolean showAssistAnimation;

    /**
     * Broadcasts an Intent with action "customizeActivity" using the DocumentReader context; while
     * that context is null the new value is stored but no one is told, so a screen opened later
     * learns it only by reading the getters.
     */
    private void notifyCustomizeChanged() {
        Intent intent = new Intent("customizeActivity");
        if (DocumentReader.getInstance().getContext() != null) {
            DocumentReader.getInstance().getContext().sendBroadcast(intent);
        }
    }

    /**
     * The first call runs the constructor, which attempts one broadcast per default it sets; every
     * later call returns that same object.
     */
    public static CustomizationSettings getInstance() {
        if (instance == null) {
            instance = new CustomizationSettings();
        }
        return instance;
    }

    /**
     * Sets fifteen defaults through the setters, so each one also passes through
     * notifyCustomizeChanged; no setter reads another field, so the order of these calls does not
     * change the result.
     */
    private CustomizationSettings() {
        setCameraEnabled(true);
        setTorchEnabled(true);
        setProgressEnabled(false);
        setColorPrimary(0);
        setPadding(0);
        setCropEnabled(true);
        setGuideEnabled(true);
        // timeout, iconSize, iconColor and backgroundColor all start at -1, while colorPrimary and
        // padding above start at 0.
        setTimeout(-1);
        setIconSize(-1);
        setIconColor(-1);
        setBackgroundColor(-1);
        // Both opacities start at 0.0; animDuration then starts at 25 and dimAmount at 0.3.
        setOverlayOpacity(0.0d);
        setFrameOpacity(0.0d);
        setAnimDuration(25);
        setDimAmount(0.3f);
    }

    public int getPadding() {
        return this.padding;
    }

    public int getColorAccent() {
        return this.colorAccent;
    }

    public boolean isGuideEnabled() {
        return this.guideEnabled;
    }

    public boolean isProgressEnabled() {
        return this.progressEnabled;
    }

    public boolean isCropEnabled() {
        return this.cropEnabled;
    }

    public boolean isTorchEnabled() {
        return this.torchEnabled;
    }

    public boolean isCameraEnabled() {
        return this.cameraEnabled;
    }

    /**
     * Null unless a value has been stored, since the constructor sets no scale type.
     */
    public ImageView.ScaleType getPreviewScaleType() {
        return this.previewScaleType;
    }

    public ImageView.ScaleType getCropScaleType() {
        return this.cropScaleType;
    }

    public ImageView.ScaleType getCameraScaleType() {
        return this.cameraScaleType;
    }

    /**
     * Returns the stored Matrix object itself, not a copy, so a caller that edits it changes what
     * every later caller gets, and no broadcast is sent for such an edit.
     */
    public Matrix getOverlayMatrix() {
        return this.overlayMatrix;
    }

    /**
     * Same sharing as getOverlayMatrix: the stored object is returned as is.
     */
    public Matrix getPreviewMatrix() {
        return this.previewMatrix;
    }

    /**
     * Also returns the stored object, so edits to it are shared.
     */
    public Matrix getCropMatrix() {
        return this.cropMatrix;
    }

    /**
     * Text getters return null until a value is stored; the constructor sets none of them.
     */
    public String getTitleText() {
        return this.titleText;
    }

    public Typeface getTitleTypeface() {
        return this.titleTypeface;
    }

    public String getButtonText() {
        return this.buttonText;
    }

    public String getCancelText() {
        return this.cancelText;
    }

    public String getNoticeText() {
        return this.noticeText;
    }

    public String getMessageText() {
        return this.messageText;
    }

    public String getHintText() {
        return this.hintText;
    }

    public String getStatusText() {
        return this.statusText;
    }

    public String getFooterText() {
        return this.footerText;
    }

    public String getLabelText() {
        return this.labelText;
    }

    public double getFrameOpacity() {
        return this.frameOpacity;
    }

    public double getOverlayOpacity() {
        return this.overlayOpacity;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    /**
     * 0 unless changed, as the constructor never sets textColor.
     */
    public int getTextColor() {
        return this.textColor;
    }

    public int getColorPrimary() {
        return this.colorPrimary;
    }

    public int getIconSize() {
        return this.iconSize;
    }

    public int getIconColor() {
        return this.iconColor;
    }

    public float getDimAmount() {
        return this.dimAmount;
    }

    public Typeface getTextTypeface() {
        return this.textTypeface;
    }

    public int getAnimDuration() {
        return this.animDuration;
    }

    /**
     * -1 right after construction.
     */
    public int getTimeout() {
        return this.timeout;
    }

    public String getSubtitleText() {
        return this.subtitleText;
    }

    /**
     * Every setter follows this pattern, store then broadcast, so while a context exists ten
     * setter calls in a row send ten Intents.
     */
    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
        notifyCustomizeChanged();
    }

    public void setTorchEnabled(boolean torchEnabled) {
        this.torchEnabled = torchEnabled;
        notifyCustomizeChanged();
    }

    public void setProgressEnabled(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
        notifyCustomizeChanged();
    }

    public void setColorPrimary(int colorPrimary) {
        this.colorPrimary = colorPrimary;
        notifyCustomizeChanged();
    }

    public void setPadding(int padding) {
        this.padding = padding;
        notifyCustomizeChanged();
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
        notifyCustomizeChanged();
    }

    public void setGuideEnabled(boolean guideEnabled) {
        this.guideEnabled = guideEnabled;
        notifyCustomizeChanged();
    }

    /**
     * Any int is kept, including the default -1 and other negative values.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
        notifyCustomizeChanged();
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
        notifyCustomizeChanged();
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        notifyCustomizeChanged();
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
        notifyCustomizeChanged();
    }

    /**
     * No clamping: a value such as 1.5 or -0.2 is stored and returned unchanged.
     */
    public void setOverlayOpacity(double overlayOpacity) {
        this.overlayOpacity = overlayOpacity;
        notifyCustomizeChanged();
    }

    /**
     * As with setOverlayOpacity, the value is stored unchecked.
     */
    public void setFrameOpacity(double frameOpacity) {
        this.frameOpacity = frameOpacity;
        notifyCustomizeChanged();
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
        notifyCustomizeChanged();
    }

    /**
     * Any float is stored, e.g. 2.0, with no clamping.
     */
    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        notifyCustomizeChanged();
    }

    /**
     * The show-flag setters broadcast like the rest, although their fields start from initialisers
     * rather than constructor calls.
     */
    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
        notifyCustomizeChanged();
    }

    public void setShowResultStatus(boolean showResultStatus) {
        this.showResultStatus = showResultStatus;
        notifyCustomizeChanged();
    }

    public void setShowAssistAnimation(boolean showAssistAnimation) {
        this.showAssistAnimation = showAssistAnimation;
        notifyCustomizeChanged();
    }

    /**
     * Returns the colour string exactly as stored; it is not parsed or checked here, so a
     * malformed value passes through.
     */
    public String getCameraFrameDefaultColor() {
        return cameraFrameDefaultColor;
    }

    public String getCameraFrameActiveColor() {
        return cameraFrameActiveColor;
    }

    public String getStatusTextColor() {
        return statusTextColor;
    }

    public String getResultStatusTextColor() {
        return resultStatusTextColor;
    }

    public String getResultStatusBackgroundColor() {
        return resultStatusBackgroundColor;
    }

    public String getTintColor() {
        return tintColor;
    }

    public String getSkipPageButtonColor() {
        return skipPageButtonColor;
    }

    public String getActivityIndicatorColor() {
        return activityIndicatorColor;
    }

    public String getNotFoundTextColor() {
        return notFoundTextColor;
    }

    public String getProgressColor() {
        return progressColor;
    }

    public String getResultStatusText() {
        return resultStatusText;
    }

    public Typeface getStatusTypeface() {
        return statusTypeface;
    }

    public Typeface getResultStatusTypeface() {
        return resultStatusTypeface;
    }

    public Typeface getNotFoundTextFont() {
        return notFoundTextFont;
    }

    /**
     * 0 until changed.
     */
    public int getStatusTextSize() {
        return statusTextSize;
    }

    public int getResultStatusTextSize() {
        return resultStatusTextSize;
    }

    public int getNotFoundTextSize() {
        return notFoundTextSize;
    }

    /**
     * 0.0 by the Java default.
     */
    public double getStatusPosition() {
        return statusPosition;
    }

    public double getResultStatusPosition() {
        return resultStatusPosition;
    }

    /**
     * -1 from the field initialiser until changed; flipInImage, flipOutImage and customDrawable
     * start the same way.
     */
    public int getAssistImage() {
        return assistImage;
    }

    public int getFlipInImage() {
        return flipInImage;
    }

    public int getFlipOutImage() {
        return flipOutImage;
    }

    public int getCustomDrawable() {
        return customDrawable;
    }

    public ImageView.ScaleType getAssistImageScaleType() {
        return assistImageScaleType;
    }

    /**
     * Shares the stored Matrix like getOverlayMatrix; edits to it are not broadcast.
     */
    public Matrix getAssistImageMatrix() {
        return assistImageMatrix;
    }

    public ImageView.ScaleType getFlipInImageScaleType() {
        return flipInImageScaleType;
    }

    public Matrix getFlipInImageMatrix() {
        return flipInImageMatrix;
    }

    public ImageView.ScaleType getFlipOutImageScaleType() {
        return flipOutImageScaleType;
    }

    public Matrix getFlipOutImageMatrix() {
        return flipOutImageMatrix;
    }

    /**
     * 0 by the Java default; no initialiser sets it.
     */
    public int getCameraFrameShapeType() {
        return cameraFrameShapeType;
    }

    /**
     * 0 by the Java default, as is the border width below.
     */
    public int getCameraFrameLineLength() {
        return cameraFrameLineLength;
    }

    public int getCameraFrameBorderWidth() {
        return cameraFrameBorderWidth;
    }

    /**
     * 0.5 from its initialiser until changed.
     */
    public float getBackgroundMaskAlpha() {
        return backgroundMaskAlpha;
    }

    public boolean isShowStatus() {
        return showStatus;
    }

    public boolean isShowResultStatus() {
        return showResultStatus;
    }

    /**
     * true from the initialiser, as is showFlipAnimation.
     */
    public boolean isShowBackgroundMask() {
        return showBackgroundMask;
    }

    public boolean isShowFlipAnimation() {
        return showFlipAnimation;
    }

    /**
     * false until setShowAssistAnimation(true) is called.
     */
    public boolean isShowAssistAnimation() {
        return showAssistAnimation;
    }
}
