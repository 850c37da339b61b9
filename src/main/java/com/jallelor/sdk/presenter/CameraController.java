package com.jallelor.sdk.presenter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;

import app.capture.core.calibration.Calibration;
import app.capture.core.config.CameraConfig;

import java.util.ArrayList;

/**
 * Shared base for the camera implementations. The lux and locked streams are static fields, so
 * every instance publishes into the same two streams.
 */
abstract class CameraController {

    private ArrayList<f.b.g.b_2> disposables = new ArrayList<>();
    private static f.b.n.a_2<Double> luxSubject = f.b.n.a_2.b();
    private static f.b.n.a_2<Boolean> lockedSubject = f.b.n.a_2.b();

    interface FrameCallback {
        void onPreviewStarted();

        void onFrame(CameraController controller, byte[] data);
    }

    FrameCallback listener;

    /**
     * An exact match on the device model string selects FrontCameraPresenter; every other device
     * gets FrontCameraController.
     */
    static CameraController create(Context context, int id, CameraConfig config) {
        if (isOnePlus()) {
            return new FrontCameraPresenter(context, id, config);
        } else {
            return new FrontCameraController(context, id, config);
        }
    }

    static boolean isOnePlus() {
        return Build.MODEL.equals("ONEPLUS A3003");
    }

    abstract float getRotation(int uiOrientation);

    f.b.n.a_2<Double> getLux() {
        return luxSubject;
    }

    abstract void onLuxChanged(double lux);

    abstract void captureLux(Context context, boolean lockAfterCapture);

    abstract void setPreviewTexture(SurfaceTexture texture);

    void setListener(FrameCallback listener) {
        this.listener = listener;
    }

    abstract void open(Calibration calibration);

    /**
     * Ties exposure locking to face state. A face appearing while unlocked starts a lux capture
     * that locks afterwards; losing the face unlocks. Each subscription is kept so
     * disposeSubscriptions can end it.
     */
    void bindSubjects(f.b.n.a_2<FacePresenter.FaceState> facePositionSubject, f.b.n.a_2<Boolean> cameraLockedSubject) {
        disposables.add(facePositionSubject.b(f.b.m.a_2.b())
                .a(f.b.f.b.a_2.a())
                .a(new f.b.i.c_2<FacePresenter.FaceState>() {
                    @Override
                    public void a(FacePresenter.FaceState faceState) {
                        if (faceState != FacePresenter.FaceState.NO_FACE) {
                            if (!isLocked()) {
                                captureLux(getContext(), true);
                            }
                        } else {
                            if (isLocked()) {
                                setLocked(false);
                            }
                        }
                    }
                }));

        disposables.add(cameraLockedSubject.b(f.b.m.a_2.b())
                .a(f.b.f.b.a_2.a())
                .a(new f.b.i.c_2<Boolean>() {
                    @Override
                    public void a(Boolean locked) {
                        // A true value on cameraLockedSubject while this camera is locked releases
                        // the lock.
                        if (locked && isLocked()) {
                            setLocked(false);
                        }
                    }
                }));
    }

    abstract void setLocked(boolean locked);

    protected abstract Context getContext();

    f.b.n.a_2<Boolean> getLockedSubject() {
        return lockedSubject;
    }

    abstract int getLastCaptureMs();

    abstract int[] getPreviewDimensions();

    abstract boolean isLocked();

    abstract boolean isCapturing();

    /**
     * Entries for which g() already reports true are skipped. The list is never cleared, so a
     * second call only repeats that check.
     */
    void disposeSubscriptions() {
        for (f.b.g.b_2 disposable : disposables) {
            if (!disposable.g()) {
                disposable.e();
            }
        }
    }

    abstract void startPreview();

    abstract void release();
}
