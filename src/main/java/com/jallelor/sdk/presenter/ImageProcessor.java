package com.jallelor.sdk.presenter;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

import app.capture.model.InfoMessage;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

/**
 * Judges the lighting from the camera's lux estimates against the session's limits, and measures
 * the face against the frame. A lux of 0 or less means the camera could not estimate it (NONE),
 * which does not stop a capture. When the camera locks its exposure under lighting that stops a
 * capture, getLightingStates() asks it to unlock, so the next face meters again.
 */
class ImageProcessor {
    enum LightingState {
        NONE,
        GOOD,
        MEDIUM,
        TOO_BRIGHT,
        TOO_BACKLIT,
        OVERBRIGHT
    }

    private static final LightingState[] ALLOWED = {LightingState.NONE, LightingState.GOOD, LightingState.MEDIUM};

    private final InfoMessage config;
    private final PublishSubject<Boolean> unlockRequests = PublishSubject.create();
    private final PublishSubject<LightingState> lightingSubject = PublishSubject.create();
    private final Disposable luxSubscription;
    private final Disposable lockSubscription;
    private volatile double lux = -1;
    private volatile LightingState lightingState = LightingState.NONE;
    private volatile double faceRatio;

    ImageProcessor(InfoMessage config, Observable<Double> luxSubject, Observable<Boolean> lockedSubject) {
        this.config = config;
        luxSubscription = luxSubject.subscribe(new Consumer<Double>() {
            @Override
            public void accept(Double value) {
                lux = value;
                lightingState = judge(value);
                lightingSubject.onNext(lightingState);
            }
        });
        lockSubscription = lockedSubject.subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean locked) {
                if (locked && !Arrays.asList(ALLOWED).contains(lightingState)) {
                    unlockRequests.onNext(true);
                }
            }
        });
    }

    private LightingState judge(double value) {
        if (value <= 0) {
            return LightingState.NONE;
        }
        if (value > 2 * config.getMaxLux()) {
            return LightingState.OVERBRIGHT;
        }
        if (value > config.getMaxLux()) {
            return LightingState.TOO_BRIGHT;
        }
        return value < config.getMinLux() ? LightingState.MEDIUM : LightingState.GOOD;
    }

    InfoMessage getConfig() {
        return config;
    }

    /** true asks the camera to unlock its exposure. */
    PublishSubject<Boolean> getLightingStates() {
        return unlockRequests;
    }

    Observable<LightingState> getLightingSubject() {
        return lightingSubject;
    }

    LightingState[] getAllowedLighting() {
        return ALLOWED;
    }

    /**
     * Records the face's width as a fraction of the frame's, and returns the smallest such fraction
     * that counts as near enough.
     */
    double computeFaceRatio(Bitmap bitmap, RectF face) {
        faceRatio = face == null ? 0 : face.width() / bitmap.getWidth();
        return config.getMinFaceRatio();
    }

    JSONObject getCaptureVariables() {
        JSONObject variables = new JSONObject();
        try {
            variables.put("clux", lux);
            variables.put("lighting", lightingState.name());
            variables.put("face_ratio", faceRatio);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return variables;
    }

    void configure(double minFaceRatio, double maxFaceRatio, double minLux, double maxLux, double minSharpness, double maxAngle) {
        config.configure(minFaceRatio, maxFaceRatio, minLux, maxLux, minSharpness, maxAngle);
    }

    void release() {
        luxSubscription.dispose();
        lockSubscription.dispose();
    }
}
