/*
 * Declares Retrofit endpoints under "PIN.svc" to request, resend and validate a PIN. PinClient
 * wraps each endpoint: it fills the matching body object, adds the app version as the "version"
 * query parameter and passes the call to RestClient's Enqueue. Every result therefore reaches a
 * RestErrorHandler after the shared status-code dispatch. Validation returns a TokenResponse,
 * whose public fields Gson fills from JSON keys of the same names.
 */
package api.client;

import android.app.Activity;

import app.util.AppInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PinService {

    @POST( "Request/{id}" )
    Call<BaseModel> requestPin(@Path("id") String id, @Body PinRequestBody body, @Query("version") String version);

    @GET( "Resend/{id}" )
    Call<BaseModel> resendPin(@Path("id") String id, @Query("version") String version);

    @POST( "Validate/{id}" )
    Call<TokenResponse> validatePin(@Path("id") String id, @Body PinValidateBody body, @Query("version") String version);

    /**
     * Gson maps each of these fields by its exact name, so renaming a field changes which JSON key
     * it reads.
     */
    class TokenResponse {
        public String AccessToken;
        public String RefreshToken;
        public String SessionState;
        public int ExpiresIn;
        public int NotBeforePolicy;
        public boolean UseHandoffId;
    }

    class PinClient extends RestClient<PinService> {
        static final String TAG = "PIN";

        public PinClient(Activity activity, TokenStorage tokenStorage){
            super(activity, tokenStorage, PinService.class);
        }

        @Override
        protected String GetEndpoint() {
            return "PIN.svc";
        }

        /**
         * application_id becomes the {id} path segment. isNewUAN is a boxed Boolean, so a null
         * value passes into the body unchanged.
         */
        public void RequestPinAsync(String application_id, String email, String phone, Boolean isNewUAN, RestErrorHandler<BaseModel> callback) {
            PinRequestBody body = new PinRequestBody();
            body.email = email;
            body.phone = phone;
            body.isNewUAN = isNewUAN;

            Enqueue(GetClient().requestPin( application_id, body, AppInfo.getAppVersion(activity) ), callback);
        }

        public void ResendPinAsync(String application_id, RestErrorHandler<BaseModel> callback) {
            Enqueue(GetClient().resendPin( application_id, AppInfo.getAppVersion(activity) ), callback);
        }

        /**
         * The PIN travels in the JSON body, not in the URL. A successful reply also stores any
         * Set-Cookie headers in tokenStorage before the handler runs.
         */
        public void ValidatePinAsync(String application_id, String pin, RestErrorHandler<TokenResponse> callback) {
            PinValidateBody body = new PinValidateBody();
            body.pin = pin;

            Enqueue(GetClient().validatePin( application_id, body, AppInfo.getAppVersion(activity) ), callback);
        }
    }

    class PinRequestBody {
        String email;
        String phone;
        Boolean isNewUAN;
    }

    class PinValidateBody {
        String pin;
    }
}
