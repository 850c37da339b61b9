/*
 * Uploads batches of telemetry events to one of six paths under "TelemetryLog.svc", each path
 * named after a flow step. The client wraps the caller's token storage with
 * getThrowawayTokenStorage, so it sends the current cookies while its responses never overwrite
 * them. Five endpoints share the LogBody type and the same signature, which lets the LogCall
 * interface pass any of them to SubmitBatchLogs as a method reference. Navigation events use a
 * different body type and are sent directly.
 */
package api.client;

import android.app.Activity;

import device.telemetry.FlowEvent;
import device.telemetry.ViewAction;

import app.util.AppInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TelemetryService {

    @POST( "Navigation/{id}" )
    Call<BaseModel> sendNavigation(@Path("id") String userAppId, @Body NavigationLogBody logBody, @Query("version") String version);

    @POST( "Selfie/{id}" )
    Call<BaseModel> sendSelfie(@Path("id") String userAppId, @Body LogBody logBody, @Query("version") String version);

    @POST( "HandOff/{id}" )
    Call<BaseModel> sendHandOff(@Path("id") String userAppId, @Body LogBody logBody, @Query("version") String version);

    @POST( "NFC/{id}" )
    Call<BaseModel> sendNfc(@Path("id") String userAppId, @Body LogBody logBody, @Query("version") String version);

    @POST( "Liveness/{id}" )
    Call<BaseModel> sendLiveness(@Path("id") String userAppId, @Body LogBody logBody, @Query("version") String version);

    @POST( "MRZ/{id}" )
    Call<BaseModel> sendMrz(@Path("id") String userAppId, @Body LogBody logBody, @Query("version") String version);

    /**
     * Matches the parameter list of the five FlowEvent send methods, so references such as
     * GetClient()::sendMrz fit it.
     */
    interface LogCall { Call<BaseModel> call(String id, LogBody body, String version);}

    class TelemetryClient extends RestClient<TelemetryService> {
        static final String TAG = "TelemetryLog";

        public TelemetryClient(Activity activity, TokenStorage tokenStorage) {
            // Telemetry calls succeed on their own 2xx replies without changing the session
            // cookies that other clients read.
            super(activity, getThrowawayTokenStorage(tokenStorage), TelemetryService.class);
        }

        @Override
        protected String GetEndpoint() {
            return "TelemetryLog.svc";
        }

        /**
         * The method reference creates the Retrofit call here, and the call is enqueued at once.
         * The handler receives the usual status-code routing.
         */
        private void SubmitBatchLogs( String uan, List<FlowEvent> logs, LogCall call, RestErrorHandler<BaseModel> callback) {
            LogBody body = new LogBody();
            body.logs = logs;
            Enqueue(call.call(uan, body, AppInfo.getAppVersion(activity)), callback);
        }

        public void SubmitBatchHandOffLogs( String uan, List<FlowEvent> logs, RestErrorHandler<BaseModel> callback) {
            // GetClient() is evaluated when the method reference is formed, so the lazily built
            // proxy exists before SubmitBatchLogs runs.
            SubmitBatchLogs(uan, logs, GetClient()::sendHandOff, callback);
        }

        public void SubmitBatchMRZLogs( String uan, List<FlowEvent> logs, RestErrorHandler<BaseModel> callback) {
            SubmitBatchLogs(uan, logs, GetClient()::sendMrz, callback);
        }

        public void SubmitBatchLivenessLogs( String uan, List<FlowEvent> logs, RestErrorHandler<BaseModel> callback) {
            SubmitBatchLogs(uan, logs, GetClient()::sendLiveness, callback);
        }

        public void SubmitBatchNFCLogs( String uan, List<FlowEvent> logs, RestErrorHandler<BaseModel> callback) {
            SubmitBatchLogs(uan, logs, GetClient()::sendNfc, callback);
        }

        public void SubmitBatchSelfieLogs( String uan, List<FlowEvent> logs, RestErrorHandler<BaseModel> callback) {
            SubmitBatchLogs(uan, logs, GetClient()::sendSelfie, callback);
        }

        /**
         * ViewAction lists do not fit LogBody, so navigation events get their own body and a
         * direct call.
         */
        public void SubmitBatchNavigationLogs(String uan, List<ViewAction> logs, RestErrorHandler<BaseModel> callback) {
            NavigationLogBody body = new NavigationLogBody();
            body.logs = logs;
            Enqueue(GetClient().sendNavigation(uan, body, AppInfo.getAppVersion(activity)), callback);
        }
    }

    /**
     * Gson serializes this as an object with a single "logs" array.
     */
    class LogBody {
        List<FlowEvent> logs;
    }

    class NavigationLogBody {
        List<ViewAction> logs;
    }
}
