/*
 * Base background task that sends one list of queued entries and returns that list to its owning
 * queue when it cannot be delivered. doInBackground takes the first list; if the activity is gone,
 * it puts the list back at once. Otherwise it passes the activity's UUID and the list to the
 * subclass's submitLogs, with a handler whose failure path re-adds the same list.
 */
package app.logging;

import android.os.AsyncTask;

import api.client.BaseModel;
import api.client.RestErrorHandler;
import app.strings.BaseActivity;
import app.util.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public abstract class LogTask<T> extends AsyncTask<List<T>, Void, Void> {
    /**
     * Protected so subclasses can build their clients from the same activity.
     */
    protected WeakReference<BaseActivity> activityRef;
    private LogQueue<T> queue;

    LogTask(BaseActivity activity, LogQueue<T> queue) {
        this.activityRef = new WeakReference<>(activity);
        this.queue = queue;
    }

    @Override
    protected Void doInBackground(List<T>... allEntries) {
        BaseActivity activity = this.activityRef.get();
        if (activity == null) {
            // Put the entries back so they are sent on the next flush
            queue.addAll(allEntries[0]);
            return null;
        }

        // If the UUID is null, String.valueOf yields the text null instead of throwing.
        submitLogs(String.valueOf(activity.getUuid()), allEntries[0], new RestErrorHandler<BaseModel>(activity) {
            @Override
            public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                super.onResponse(call, response);

                Logger.getInstance().logDebug(getTaskName(), "onResponse: mrz log sent");
            }

            @Override
            public void onFailure(Call<BaseModel> call, Response<BaseModel> response, String errorMessage, Throwable cause) {
                super.onFailure(call, response, errorMessage, cause);

                Logger.getInstance().logError(getTaskName(), "onFailure: Failed sending mrz logs");

                // Put the unsent entries back so they are retried on the next flush
                queue.addAll(allEntries[0]);
            }
        });

        return null;
    }

    abstract void submitLogs(String idvUuid, List<T> entries, RestErrorHandler<BaseModel> restErrorHandler);
    abstract String getTaskName();
}
