/*
 * Adapts LogTask for batches of FlowEvent entries. submitLogs builds a TelemetryClient from the
 * activity and its state, then hands it to submitBatch, where each subclass picks its telemetry
 * endpoint.
 */
package app.logging;

import api.client.BaseModel;
import api.client.RestErrorHandler;
import api.client.TelemetryService;
import device.telemetry.FlowEvent;
import app.strings.BaseActivity;

import java.util.List;

public abstract class BatchLogTask extends LogTask<FlowEvent> {

    BatchLogTask(BaseActivity activity, LogQueue<FlowEvent> queue) {
        super(activity, queue);
    }

    @Override
    void submitLogs(String idvUuid, List<FlowEvent> events, RestErrorHandler<BaseModel> restErrorHandler) {
        // Reads the reference again here; LogTask calls this only after finding the activity
        // non-null.
        BaseActivity activity = this.activityRef.get();
        TelemetryService.TelemetryClient telemetryClient = new TelemetryService.TelemetryClient(activity, activity.state);

        submitBatch(idvUuid, events, telemetryClient, restErrorHandler);
    }

    abstract void submitBatch(String idvUuid, List<FlowEvent> events, TelemetryService.TelemetryClient telemetryClient, RestErrorHandler<BaseModel> restErrorHandler);

}
