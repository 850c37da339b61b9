/*
 * Sends a batch of liveness FlowEvents through TelemetryClient.SubmitBatchLivenessLogs. Its queue
 * is the LivenessLogQueue singleton, so entries it cannot send go back there. Its name tags the
 * log lines written by LogTask's callbacks.
 */
package app.logging;

import api.client.BaseModel;
import api.client.RestErrorHandler;
import api.client.TelemetryService;
import device.telemetry.FlowEvent;
import app.strings.BaseActivity;

import java.util.List;

public class LivenessLogTask extends BatchLogTask {
    LivenessLogTask(BaseActivity activity) {
        super(activity, LivenessLogQueue.getInstance());
    }

    @Override
    String getTaskName() {
        return "LivenessLogTask";
    }

    @Override
    void submitBatch(String idvUuid, List<FlowEvent> events, TelemetryService.TelemetryClient telemetryClient, RestErrorHandler<BaseModel> restErrorHandler) {
        telemetryClient.SubmitBatchLivenessLogs(idvUuid, events, restErrorHandler);
    }
}
