/*
 * Sends a batch of NFC FlowEvents through TelemetryClient.SubmitBatchNFCLogs. It is tied to the
 * NfcLogQueue singleton, so entries that fail to send are re-queued there. Its name labels the
 * callback log lines.
 */
package app.logging;

import api.client.BaseModel;
import api.client.RestErrorHandler;
import api.client.TelemetryService;
import device.telemetry.FlowEvent;
import app.strings.BaseActivity;

import java.util.List;

public class NfcLogTask extends BatchLogTask {
    NfcLogTask(BaseActivity activity) {
        super(activity, NfcLogQueue.getInstance());
    }

    @Override
    String getTaskName() {
        return "NfcLogTask";
    }

    @Override
    void submitBatch(String idvUuid, List<FlowEvent> events, TelemetryService.TelemetryClient telemetryClient, RestErrorHandler<BaseModel> restErrorHandler) {
        telemetryClient.SubmitBatchNFCLogs(idvUuid, events, restErrorHandler);
    }
}
