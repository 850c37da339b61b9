/*
 * Sends a batch of MRZ FlowEvents through TelemetryClient.SubmitBatchMRZLogs. It is bound to the
 * MrzLogQueue singleton, so unsent entries return there. It is package-private, so only code in
 * this package creates it.
 */
package app.logging;

import api.client.BaseModel;
import api.client.RestErrorHandler;
import api.client.TelemetryService;
import device.telemetry.FlowEvent;
import app.strings.BaseActivity;

import java.util.List;

class MrzLogTask extends BatchLogTask {
    MrzLogTask(BaseActivity activity) {
        super(activity, MrzLogQueue.getInstance());
    }

    @Override
    String getTaskName() {
        return "MrzLogTask";
    }

    @Override
    void submitBatch(String idvUuid, List<FlowEvent> events, TelemetryService.TelemetryClient telemetryClient, RestErrorHandler<BaseModel> restErrorHandler) {
        telemetryClient.SubmitBatchMRZLogs(idvUuid, events, restErrorHandler);
    }
}
