/*
 * Declares four calls to an MRZ service and their request and result models, each tagged with the
 * app version as a version query parameter. MrzClient fills a new request object per call from its
 * arguments and passes the Retrofit Call with the caller's handler to the inherited Enqueue. Only
 * the first submit attaches device telemetry. The image, update and verify calls send the MRZ line
 * or image with retry telemetry and, for update, name and century fields.
 */
package api.client;

import android.app.Activity;

import device.telemetry.DeviceTelemetry;
import device.telemetry.RetryStats;

import app.util.AppInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MrzApi {

    /**
     * A relative URL of . resolves to the endpoint's base path itself, so the first submit adds no
     * extra path segment.
     */
    @POST(".")
    Call<SubmitMrzResult> submitMrz(@Body SubmitMrzRequest post, @Query("version")String version);

    @POST("SubmitImage/{id}")
    Call<BaseModel> submitImage(@Path("id") String id, @Body SubmitImageRequest post, @Query("version")String version);

    @POST("Update")
    Call<MrzUpdateResult> updateMrz(@Body MrzUpdateRequest post, @Query("version")String version);

    @POST("Verify")
    Call<VerifyMrzResult> verifyMrz(@Body VerifyMrzRequest post, @Query("version")String version);

    class SubmitMrzRequest {
        int termsOfServiceVersion;

        String mrzLine;
        String bioPage1Image;
        String bioPagePhotoImage;
        RetryStats telemetry;
        DeviceTelemetry deviceInfo;
    }

    class SubmitImageRequest {
        String bioPage2Image;
        RetryStats telemetry;
    }

    class MrzUpdateRequest {
        String mrzLine;
        RetryStats telemetry;
        String surname;
        String givenNames;
        String dobCentury;
    }

    class VerifyMrzRequest {
        String mrzLine;
        RetryStats telemetry;
    }

    class SubmitMrzResult extends BaseModel {
        public ApplicationConfigService.ApplicationConfig Config;
        public String CalculatedCentury;
        public boolean IsUnderAge;
        public boolean IsNewUAN;
        public boolean IsNameTruncated;
    }

    class MrzUpdateResult extends BaseModel {
        public boolean MobileVerified;
        public boolean CheckLivenessForThisAge;
        public boolean IsNewUAN;
    }

    /**
     * Unlike the other results, this one does not extend BaseModel and declares its own Id field.
     */
    class VerifyMrzResult {
        public String Id;
        public boolean ShowMaxAttemptsWarning;
        public boolean ShowLastAttemptWarning;
        public int MrzAttemptsRemaining;
    }

    class MrzClient extends RestClient<MrzApi> {

        public MrzClient(Activity activity, TokenStorage docConfig) {
            super(activity,docConfig,MrzApi.class);
        }

        @Override
        protected String GetEndpoint() { return "MRZ.svc"; }

        /**
         * Sends imageData as bioPage2Image together with the telemetry, with the id as a path
         * segment under SubmitImage.
         */
        public void SubmitImageAsync(String id, String imageData, RetryStats telemetry, RestErrorHandler<BaseModel> result) {
            SubmitImageRequest post = new SubmitImageRequest();
            post.bioPage2Image = imageData;
            post.telemetry = telemetry;
            Enqueue(GetClient().submitImage(id, post, AppInfo.getAppVersion(activity)), result);
        }

        /**
         * The userKey argument is sent as termsOfServiceVersion. image1 and image2 become
         * bioPage1Image and bioPagePhotoImage, and device telemetry is gathered from the activity
         * at call time.
         */
        public void SubmitMRZAsync(int userKey, String mrzLine, String image1, String image2, RetryStats telemetry, RestErrorHandler<SubmitMrzResult> result) {
            SubmitMrzRequest post = new SubmitMrzRequest();
            post.termsOfServiceVersion = userKey;
            post.mrzLine = mrzLine;
            post.bioPage1Image = image1;
            post.bioPagePhotoImage = image2;
            post.telemetry = telemetry;
            post.deviceInfo = DeviceTelemetry.CreateDeviceTelemetry(activity);
            Enqueue(GetClient().submitMrz(post, AppInfo.getAppVersion(activity)), result);
        }

        /**
         * Posts surname, given names and dobCentury alongside the MRZ line and telemetry; the
         * result carries flags such as IsNewUAN.
         */
        public void UpdateMrzAsync(String mrzLine, String surname, String givenNames, String dobCentury, RetryStats telemetry, RestErrorHandler<MrzUpdateResult> result) {
            MrzUpdateRequest post = new MrzUpdateRequest();
            post.mrzLine = mrzLine;
            post.telemetry = telemetry;
            post.surname = surname;
            post.givenNames = givenNames;
            post.dobCentury = dobCentury;
            Enqueue(GetClient().updateMrz(post, AppInfo.getAppVersion(activity)), result);
        }

        /**
         * Sends only the MRZ line and telemetry; the result carries the remaining attempt count
         * and the warning flags.
         */
        public void VerifyMRZAsync(String mrzLine, RetryStats telemetry, RestErrorHandler<VerifyMrzResult> result) {
            VerifyMrzRequest post = new VerifyMrzRequest();
            post.mrzLine = mrzLine;
            post.telemetry = telemetry;
            Enqueue(GetClient().verifyMrz(post, AppInfo.getAppVersion(activity)), result);
        }
    }
}
