/*
 * Posts a selfie to "Selfie.svc/{id}", with the app version as a query parameter, and returns a
 * SelfieResult that extends BaseModel. SelfieClient builds the SelfieBody from the photo string,
 * the camera choice and the retry telemetry, then sends it through RestClient's shared response
 * handling.
 */
package api.client;

import android.app.Activity;

import device.telemetry.RetryStats;

import app.util.AppInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SelfieService {

    @POST( "{id}" )
    Call<SelfieResult> postSelfie(@Path("id") String id, @Body SelfieBody body, @Query("version") String version);

    class SelfieResult extends BaseModel {
        public String SelfiePhoto;
    }

    class SelfieClient extends RestClient<SelfieService> {
        static final String TAG = "Selfie";

        public SelfieClient(Activity activity, TokenStorage tokenStorage){
            super(activity, tokenStorage, SelfieService.class);
        }

        @Override
        protected String GetEndpoint() {
            return "Selfie.svc";
        }

        /**
         * uan becomes the {id} path segment. The photo string and telemetry object go into the
         * body as given, and Gson serializes the telemetry as a nested object.
         */
        public void SubmitSelfie( String uan, String selfiePhoto, int cameraFrontBack, RetryStats telemetry, RestErrorHandler<SelfieResult> callback) {
            SelfieBody body = new SelfieBody();
            body.base64Photo = selfiePhoto;
            body.cameraFrontBack = cameraFrontBack;
            body.telemetry = telemetry;
            Enqueue(GetClient().postSelfie(uan, body, AppInfo.getAppVersion(activity)), callback );
        }
    }

    class SelfieBody {
        String base64Photo;
        int cameraFrontBack;
        RetryStats telemetry;
    }
}
