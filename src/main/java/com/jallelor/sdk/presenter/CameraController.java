/*
 * Defines the shared contract for a camera that feeds preview frames to a FrameCallback and
 * estimates scene lux, with create choosing the concrete subclass from the device model. Lux
 * readings and lock-state changes go out on two static PublishSubjects, so every instance shares
 * the same two streams. bindSubjects ties face tracking to exposure: a detected face triggers a
 * lux capture that locks the camera afterwards, and losing the face unlocks it. The subscriptions
 * made there stay active until disposeSubscriptions is called.
 */
package com.jallelor.sdk.presenter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;

import app.capture.core.calibration.Calibration;
import app.capture.core.config.CameraConfig;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

abstract class CameraController {

    private ArrayList<Disposable> disposables = new ArrayList<>();
    /**
     * Static, so every controller instance emits into and reads from this one stream, which getLux
     * hands out.
     */
    private static PublishSubject<Double> luxSubject = PublishSubject.create();
    private static PublishSubject<Boolean> lockedSubject = PublishSubject.create();

    interface FrameCallback {
        void onPreviewStarted();

        void onFrame(CameraController controller, byte[] data);
    }

    FrameCallback listener;

    static CameraController create(Context context, int id, CameraConfig config) {
        // FrontCameraPresenter is returned only when Build.MODEL equals the exact string tested in
        // isOnePlus; every other model gets FrontCameraController.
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

    PublishSubject<Double> getLux() {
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
     * Both subscriptions are observed on the main thread, so their lock and capture calls run one
     * at a time there. Each Disposable is kept for disposeSubscriptions.
     */
    void bindSubjects(PublishSubject<FacePresenter.FaceState> facePositionSubject, PublishSubject<Boolean> cameraLockedSubject) {
        disposables.add(facePositionSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FacePresenter.FaceState>() {
                    @Override
                    public void accept(FacePresenter.FaceState faceState) {
                        // Any state other than NO_FACE starts a capture that locks afterwards, but
                        // only while unlocked, so further face events after the lock do nothing.
                        // NO_FACE releases an existing lock.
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

        disposables.add(cameraLockedSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean locked) {
                        // A true value unlocks a locked camera; false, or true while already
                        // unlocked, is ignored.
                        if (locked && isLocked()) {
                            setLocked(false);
                        }
                    }
                }));
    }

    abstract void setLocked(boolean locked);

    protected abstract Context getContext();

    PublishSubject<Boolean> getLockedSubject() {
        return lockedSubject;
    }

    abstract int getLastCaptureMs();

    abstract int[] getPreviewDimensions();

    abstract boolean isLocked();

    abstract boolean isCapturing();

    /**
     * Entries for which isDisposed() already reports true are skipped. The list is never cleared, so a
     * second call only repeats that check.
     */
    void disposeSubscriptions() {
        for (Disposable disposable : disposables) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    abstract void startPreview();

    abstract void release();
}
