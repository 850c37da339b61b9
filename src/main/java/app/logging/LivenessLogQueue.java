/*
 * Keeps the process-wide queue of liveness FlowEvents, created lazily by getInstance. On flush,
 * LogQueue asks createTask for a LivenessLogTask, which sends the batch and, on failure, puts the
 * entries back into this same instance.
 */
package app.logging;

import android.os.AsyncTask;

import device.telemetry.FlowEvent;
import app.strings.BaseActivity;

import java.util.List;

public class LivenessLogQueue extends EventLogQueue {
    private static LivenessLogQueue instance;

    private LivenessLogQueue() { }

    public static LivenessLogQueue getInstance() {
        if (instance == null) {
            instance = new LivenessLogQueue();
        }
        return instance;
    }

    @Override
    AsyncTask<List<FlowEvent>, Void, Void> createTask(BaseActivity activity) {
        return new LivenessLogTask(activity);
    }

    @Override
    public String getQueueName() {
        return "LivenessLogQueue";
    }
}
