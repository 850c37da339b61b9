/*
 * Keeps the process-wide queue of selfie FlowEvents, created lazily on the first getInstance call.
 * On flush, createTask supplies a SelfieLogTask, which sends the batch and returns failed entries
 * to this instance.
 */
package app.logging;

import android.os.AsyncTask;

import device.telemetry.FlowEvent;
import app.strings.BaseActivity;

import java.util.List;

public class SelfieLogQueue extends EventLogQueue {
    private static SelfieLogQueue instance;

    private SelfieLogQueue() { }

    public static SelfieLogQueue getInstance() {
        if (instance == null) {
            instance = new SelfieLogQueue();
        }
        return instance;
    }

    @Override
    AsyncTask<List<FlowEvent>, Void, Void> createTask(BaseActivity activity) {
        return new SelfieLogTask(activity);
    }

    @Override
    public String getQueueName() {
        return "SelfieLogQueue";
    }
}
