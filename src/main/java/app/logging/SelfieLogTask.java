/*
 * Sends a batch of selfie FlowEvents through TelemetryClient.SubmitBatchSelfieLogs. It is bound to
 * the SelfieLogQueue singleton, so undelivered entries are re-queued there. Its name labels the
 * callback log lines.
 */
package app.logging;

import api.client.BaseModel;
import api.client.RestErrorHandler;
import api.client.TelemetryService;
import device.telemetry.FlowEvent;
import app.strings.BaseActivity;

import java.util.List;

public class SelfieLogTask extends BatchLogTask {
    SelfieLogTask(BaseActivity activity) {
        super(activity, SelfieLogQueue.getInstance());
    }

    @Override
    String getTaskName() {
        return "SelfieLogTask";
    }

    @Override
    void submitBatch(String idvUuid, List<FlowEvent> events, TelemetryService.TelemetryClient telemetryClient, RestErrorHandler<BaseModel> restErrorHandler) {
        telemetryClient.SubmitBatchSelfieLogs(idvUuid, events, restErrorHandler);
    }
}
