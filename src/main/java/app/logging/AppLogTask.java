/*
 * Sends one app log entry to the server off the main thread through AppLogService's client,
 * holding the activity only weakly. doInBackground builds a client from the activity and its
 * state, then submits the entry with a handler that lets the base handler run before writing a
 * success or failure line. If the activity has already been collected, nothing is sent and only a
 * debug line is written.
 */
package app.logging;

import android.os.AsyncTask;

import api.client.AppLogService;
import api.client.BaseModel;
import api.client.RestErrorHandler;
import app.strings.BaseActivity;
import app.util.Logger;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

public class AppLogTask extends AsyncTask<AppLogService.AppLogData, Void, Void> {
    /**
     * Weak so that a pending task does not keep a finished activity from being collected.
     */
    private WeakReference<BaseActivity> activityRef;

    public AppLogTask(BaseActivity context) {
        this.activityRef = new WeakReference<>(context);
    }

    @Override
    protected Void doInBackground(AppLogService.AppLogData... appLogs) {
        BaseActivity context = this.activityRef.get();
        if (context != null) {
            AppLogService.AppLogApiClient client = new AppLogService.AppLogApiClient(context, context.state);
            // Only appLogs[0] is sent; any further entries passed to execute are ignored.
            client.SubmitAppLog(appLogs[0], new RestErrorHandler<BaseModel>(context) {
                @Override
                public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                    super.onResponse(call, response);

                    Logger.getInstance().logDebug("AppLogTask", "onResponse: app log sent");
                }

                @Override
                public void onFailure(Call<BaseModel> call, Response<BaseModel> response, String errorMessage, Throwable cause) {
                    super.onFailure(call, response, errorMessage, cause);

                    Logger.getInstance().logError("AppLogTask", "onFailure: Failed sending app log");
                }
            });
        } else {
            Logger.getInstance().logDebug("AppLogTask", "doInBackground: context is null");
        }

        return null;
    }
}
