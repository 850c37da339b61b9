package api.client;

import android.app.Activity;

import app.util.AppInfo;

import device.telemetry.RetryStats;

import m.d_2;
import m.a0.a_2;
import m.a0.e_2;
import m.a0.l_2;
import m.a0.p;
import m.a0.q;

/**
 * Calls on the "Liveness.svc" endpoint. Every call sends the app version as the "version" query
 * value.
 */
public interface LivenessApi {

    @e_2("{id}")
    d_2<TokenResponse> getToken(@p("id") String id, @q("version")String version);

    @l_2("Invalidate/{id}")
    d_2<Object> invalidateToken(@p("id") String id, @a_2 InvalidateRequest request, @q("version")String version);

    @l_2("{id}")
    d_2<BaseModel> submitLiveness(@p("id") String id, @a_2 LivenessSubmitRequest request, @q("version")String version);

    class TokenResponse extends BaseModel {
        public String Token;
        public String UserName;
        public String VerifyToken;
    }

    class InvalidateRequest {
        String token;
    }

    class LivenessData {
        String result;
        String userName;
        String token;
        String verifyToken;
        String errorMessage;
    }

    /**
     * The liveness field is created up front, so SubmitLiveness can fill its fields without a null
     * check.
     */
    class LivenessSubmitRequest {
        LivenessData liveness = new LivenessData();
        boolean noLiveness;
        RetryStats telemetry;

        LivenessSubmitRequest() {}
    }

    /**
     * Caller-side input. Its enrolToken goes out as LivenessData.token.
     */
    class LivenessInput {
        public String result;
        public String userName;
        public String enrolToken;
        public String verifyToken;
        public String errorMessage;
    }

    class LivenessClient extends RestClient<LivenessApi> {

        static final String TAG = "Liveness";

        public LivenessClient(Activity activity, DocumentConfig docConfig) {
            super(activity,docConfig,LivenessApi.class);
        }

        @Override
        protected String GetEndpoint() { return "Liveness.svc"; }

        public void GetToken(String id, DataGroupResult<TokenResponse> result) {
            Enqueue(GetClient().getToken(id, AppInfo.getAppVersion(activity)), result);
        }

        public void InvalidateToken(String id, String token, DataGroupResult<Object> result) {
            InvalidateRequest request = new InvalidateRequest();
            request.token = token;
            Enqueue(GetClient().invalidateToken(id, request, AppInfo.getAppVersion(activity)), result);
        }

        /**
         * Copies the input field by field into the wire shape. A null input throws
         * NullPointerException before anything is enqueued. Telemetry is sent as given, including
         * null.
         */
        public void SubmitLiveness(String id, LivenessInput input, boolean noLiveness, RetryStats telemetry,
                                   DataGroupResult<BaseModel> result) {
            LivenessSubmitRequest request = new LivenessSubmitRequest();
            request.liveness.result = input.result;
            request.liveness.userName = input.userName;
            request.liveness.token = input.enrolToken;
            request.liveness.verifyToken = input.verifyToken;
            request.liveness.errorMessage = input.errorMessage;
            request.noLiveness = noLiveness;
            request.telemetry = telemetry;
            Enqueue(GetClient().submitLiveness(id, request, AppInfo.getAppVersion(activity)), result);
        }
    }
}
