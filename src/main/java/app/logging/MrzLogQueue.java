/*
 * Keeps the process-wide queue of MRZ FlowEvents, created lazily on the first getInstance call. On
 * flush, createTask supplies an MrzLogTask, which submits the batch and returns failed entries to
 * this same instance.
 */
package app.logging;

import android.os.AsyncTask;

import device.telemetry.FlowEvent;
import app.strings.BaseActivity;

import java.util.List;

public class MrzLogQueue extends EventLogQueue {
    private static MrzLogQueue instance;

    private MrzLogQueue() { }

    public static MrzLogQueue getInstance() {
        if (instance == null) {
            instance = new MrzLogQueue();
        }
        return instance;
    }

    @Override
    AsyncTask<List<FlowEvent>, Void, Void> createTask(BaseActivity activity) {
        return new MrzLogTask(activity);
    }

    @Override
    public String getQueueName() {
        return "MrzLogQueue";
    }
}
