/*
 * Estimates the frame rate from the timestamps of the most recent marked frames, kept in a bounded
 * queue guarded by the object's lock.
 */
package app.capture.util;

import android.os.SystemClock;

import java.util.ArrayDeque;

/** Frames per second over the last {@code window} calls of reset(). */
public class FpsCounter {
    private final int window;
    private final ArrayDeque<Long> times = new ArrayDeque<>();

    public FpsCounter(int window) {
        this.window = window;
    }

    /** Marks one frame. */
    public synchronized void reset() {
        times.addLast(SystemClock.elapsedRealtime());
        if (times.size() > window) {
            times.removeFirst();
        }
    }

    public synchronized double getFps() {
        if (times.size() < 2) {
            return 0;
        }
        long span = times.getLast() - times.getFirst();
        // n timestamps span n-1 intervals, so 5 marks over 400 ms give 4 × 1000 / 400 = 10 fps,
        // and a span of 0 gives 0.
        return span <= 0 ? 0 : (times.size() - 1) * 1000.0 / span;
    }
}
