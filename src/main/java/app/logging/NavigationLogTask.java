/*
 * Sends a batch of ViewAction entries through TelemetryClient.SubmitBatchNavigationLogs. It
 * extends LogTask directly, so submitLogs builds the client itself from the activity and its
 * state, which BatchLogTask does for the FlowEvent tasks. Failed entries go back to the
 * NavigationLogQueue singleton.
 */
package app.logging;

import api.client.BaseModel;
import api.client.RestErrorHandler;
import api.client.TelemetryService;
import device.telemetry.ViewAction;
import app.strings.BaseActivity;

import java.util.List;

public class NavigationLogTask extends LogTask<ViewAction> {

    public NavigationLogTask(BaseActivity activity) {
        super(activity, NavigationLogQueue.getInstance());
    }

    @Override
    String getTaskName() {
        return "NavigationLogTask";
    }

    @Override
    void submitLogs(String idvUuid, List<ViewAction> actions, RestErrorHandler<BaseModel> restErrorHandler) {
        BaseActivity activity = this.activityRef.get();
        TelemetryService.TelemetryClient telemetryClient = new TelemetryService.TelemetryClient(activity, activity.state);
        telemetryClient.SubmitBatchNavigationLogs(idvUuid, actions, restErrorHandler);
    }
}
