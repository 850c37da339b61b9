package com.jallelor.sdk.presenter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Watches the ambient light sensor while the capture runs, and picks how the screen flashes from
 * it: in a dark room the screen is inverted (light), and gray flashes replace colours when it is
 * very dark. Without a light sensor the lux stays -1 and the mode NORMAL.
 */
class LuxMonitor implements SensorEventListener {
    private static final double VERY_DARK_LUX = 5;
    private static final double DARK_LUX = 50;

    enum FlashMode {
        NORMAL,
        INVERTED,
        INVERTED_GRAY_FLASH
    }

    private final SensorManager sensorManager;
    private final Sensor lightSensor;
    private final BehaviorSubject<FlashMode> flashModeSubject = BehaviorSubject.createDefault(FlashMode.NORMAL);
    private volatile double lux = -1;

    LuxMonitor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    }

    void start() {
        if (lightSensor != null) {
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    void stop() {
        if (lightSensor != null) {
            sensorManager.unregisterListener(this);
        }
    }

    double getLux() {
        return lux;
    }

    Observable<FlashMode> getFlashModeSubject() {
        return flashModeSubject;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        lux = event.values[0];
        FlashMode mode = lux < VERY_DARK_LUX ? FlashMode.INVERTED_GRAY_FLASH : lux < DARK_LUX ? FlashMode.INVERTED : FlashMode.NORMAL;
        if (mode != flashModeSubject.getValue()) {
            flashModeSubject.onNext(mode);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
