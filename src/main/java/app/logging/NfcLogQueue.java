/*
 * Keeps the process-wide queue of NFC FlowEvents, created lazily by getInstance. On flush,
 * createTask supplies an NfcLogTask, which sends the batch and puts failed entries back into this
 * instance.
 */
package app.logging;

import android.os.AsyncTask;

import device.telemetry.FlowEvent;
import app.strings.BaseActivity;

import java.util.List;

public class NfcLogQueue extends EventLogQueue {
    private static NfcLogQueue instance;

    private NfcLogQueue() {}

    public static NfcLogQueue getInstance() {
        if (instance == null) {
            instance = new NfcLogQueue();
        }
        return instance;
    }

    @Override
    AsyncTask<List<FlowEvent>, Void, Void> createTask(BaseActivity activity) {
        return new NfcLogTask(activity);
    }

    @Override
    public String getQueueName() {
        return "NfcLogQueue";
    }
}
