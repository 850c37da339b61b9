package app.capture.core.util;

import android.os.SystemClock;

/** Measures one interval from start(); the name says what it times. */
public class Timer {
    private final String name;
    private long startMs;

    public Timer(String name) {
        this.name = name;
    }

    public void start() {
        startMs = SystemClock.elapsedRealtime();
    }

    public int getElapsedMs() {
        return (int) (SystemClock.elapsedRealtime() - startMs);
    }
}
