package com.ralnevio.documentreader.api;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.widget.ImageView;

/**
 * Process-wide UI settings; every setter broadcasts a "customizeActivity" intent so open screens
 * can re-read values.
 */
public class CustomizationSettings {
    private static CustomizationSettings instance;
    private boolean cameraEnabled;
    private boolean cropEnabled;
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
    private int textColor;
    private Typeface titleTypeface;
    private int colorAccent;

    /**
     * Nothing is sent while DocumentReader has no context; the value is still stored and picked up
     * on the next read.
     */
    private void notifyCustomizeChanged() {
        Intent intent = new Intent("customizeActivity");
        if (DocumentReader.getInstance().getContext() != null) {
            DocumentReader.getInstance().getContext().sendBroadcast(intent);
        }
    }

    /**
     * Lazily created on first use. Because the constructor goes through the setters, creating it
     * can send up to 15 broadcasts.
     */
    public static CustomizationSettings getInstance() {
        if (instance == null) {
            instance = new CustomizationSettings();
        }
        return instance;
    }

    /**
     * Only the fields below get defaults. Text, typefaces, matrices and scale types stay null, and
     * colorAccent and textColor stay 0.
     */
    private CustomizationSettings() {
        setCameraEnabled(true);
        setTorchEnabled(true);
        setProgressEnabled(false);
        setColorPrimary(0);
        setPadding(0);
        setCropEnabled(true);
        setGuideEnabled(true);
        setTimeout(-1);
        setIconSize(-1);
        setIconColor(-1);
        setBackgroundColor(-1);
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

    public ImageView.ScaleType getPreviewScaleType() {
        return this.previewScaleType;
    }

    public ImageView.ScaleType getCropScaleType() {
        return this.cropScaleType;
    }

    public ImageView.ScaleType getCameraScaleType() {
        return this.cameraScaleType;
    }

    public Matrix getOverlayMatrix() {
        return this.overlayMatrix;
    }

    public Matrix getPreviewMatrix() {
        return this.previewMatrix;
    }

    public Matrix getCropMatrix() {
        return this.cropMatrix;
    }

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

    public int getTimeout() {
        return this.timeout;
    }

    public String getSubtitleText() {
        return this.subtitleText;
    }

    /**
     * Each setter stores first and then notifies, so a receiver reading the getter sees the new
     * value.
     */
    public void setCameraEnabled(boolean z) {
        this.cameraEnabled = z;
        notifyCustomizeChanged();
    }

    public void setTorchEnabled(boolean z) {
        this.torchEnabled = z;
        notifyCustomizeChanged();
    }

    public void setProgressEnabled(boolean z) {
        this.progressEnabled = z;
        notifyCustomizeChanged();
    }

    public void setColorPrimary(int i) {
        this.colorPrimary = i;
        notifyCustomizeChanged();
    }

    public void setPadding(int i) {
        this.padding = i;
        notifyCustomizeChanged();
    }

    public void setCropEnabled(boolean z) {
        this.cropEnabled = z;
        notifyCustomizeChanged();
    }

    public void setGuideEnabled(boolean z) {
        this.guideEnabled = z;
        notifyCustomizeChanged();
    }

    public void setTimeout(int i) {
        this.timeout = i;
        notifyCustomizeChanged();
    }

    public void setIconSize(int i) {
        this.iconSize = i;
        notifyCustomizeChanged();
    }

    public void setBackgroundColor(int i) {
        this.backgroundColor = i;
        notifyCustomizeChanged();
    }

    public void setIconColor(int i) {
        this.iconColor = i;
        notifyCustomizeChanged();
    }

    /**
     * Values are stored as given, without clamping; the same holds for frameOpacity and dimAmount.
     */
    public void setOverlayOpacity(double d) {
        this.overlayOpacity = d;
        notifyCustomizeChanged();
    }

    public void setFrameOpacity(double d) {
        this.frameOpacity = d;
        notifyCustomizeChanged();
    }

    public void setAnimDuration(int i) {
        this.animDuration = i;
        notifyCustomizeChanged();
    }

    public void setDimAmount(float f) {
        this.dimAmount = f;
        notifyCustomizeChanged();
    }
}
