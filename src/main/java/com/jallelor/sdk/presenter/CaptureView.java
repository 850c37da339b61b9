/*
 * Lists the callbacks that CapturePresenter uses to drive the capture screen. CaptureActivity
 * implements them by updating views, dialogs and window flags, and finishCapture ends the session.
 */
package com.jallelor.sdk.presenter;

import android.graphics.Bitmap;

import app.capture.CaptureException;
import app.capture.model.InfoMessage;

interface CaptureView {
    void setSunIcon(int resId);
    void hideCountdown();
    void showInstructions();
    void vibrateAlert();
    void showPrivacyPolicy(String url, String version);
    void setDebugText(String name);
    void setLightingMessage(int resId);
    void showCountdownText(String s);
    void setOvalHidden(boolean b);
    /**
     * In CaptureActivity, true hides the face message and removes the other message's backdrop.
     */
    void setFaceMessageVisible(boolean b);
    void hideCamera();
    void setNetworkMessage(int resId);
    void setDebugMessage(String message);
    void setThemeColor(int defaultColor);
    /**
     * In CaptureActivity, true hides the progress display.
     */
    void setProgressVisible(boolean b);
    void setSurroundHidden(boolean b);
    void setMessage(int resId);
    void hideSunIcon();
    void setStreamStatusMessage(String script, double progress);
    void showStreamStatus(int resId, double progress);
    void setFaceMessage(String s);
    void showCountdown();
    void showUploadLogo(Bitmap uploadLogo);
    void showInfoDialog(InfoMessage infoMessage);
    /**
     * In CaptureActivity, the outcome is reported according to the claim's type.
     */
    void finishCapture(boolean b, String reason, String feedback, CaptureException e);
}
