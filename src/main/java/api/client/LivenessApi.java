/*
 * Declares three calls to a liveness service. Each call is keyed by an id path value and tagged
 * with the app version, read from the activity at call time, as a version query parameter.
 * LivenessClient turns caller inputs into request bodies and passes each Retrofit Call with its
 * handler to the inherited Enqueue.
 */
package api.client;

import android.app.Activity;

import app.util.AppInfo;

import device.telemetry.RetryStats;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LivenessApi {

    @GET("{id}")
    Call<TokenResponse> getToken(@Path("id") String id, @Query("version")String version);

    /**
     * Posts the token to invalidate under Invalidate/{id}; the reply is left untyped as Object.
     */
    @POST("Invalidate/{id}")
    Call<Object> invalidateToken(@Path("id") String id, @Body InvalidateRequest request, @Query("version")String version);

    @POST("{id}")
    Call<BaseModel> submitLiveness(@Path("id") String id, @Body LivenessSubmitRequest request, @Query("version")String version);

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

    class LivenessSubmitRequest {
        /**
         * Created with the request so SubmitLiveness can assign its fields at once, with no null
         * check.
         */
        LivenessData liveness = new LivenessData();
        boolean noLiveness;
        RetryStats telemetry;

        LivenessSubmitRequest() {}
    }

    /**
     * Caller-facing input: enrolToken is sent as liveness.token, and the other fields keep their
     * names.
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

        public LivenessClient(Activity activity, TokenStorage docConfig) {
            super(activity,docConfig,LivenessApi.class);
        }

        @Override
        protected String GetEndpoint() { return "Liveness.svc"; }

        public void GetToken(String id, RestErrorHandler<TokenResponse> result) {
            Enqueue(GetClient().getToken(id, AppInfo.getAppVersion(activity)), result);
        }

        public void InvalidateToken(String id, String token, RestErrorHandler<Object> result) {
            InvalidateRequest request = new InvalidateRequest();
            request.token = token;
            Enqueue(GetClient().invalidateToken(id, request, AppInfo.getAppVersion(activity)), result);
        }

        /**
         * Copies each LivenessInput field into the nested LivenessData, adds the noLiveness flag
         * and retry telemetry as given, and enqueues the submit. The result is typed only as
         * BaseModel.
         */
        public void SubmitLiveness(String id, LivenessInput input, boolean noLiveness, RetryStats telemetry,
                                   RestErrorHandler<BaseModel> result) {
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
