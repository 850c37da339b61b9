package api.client;

import android.app.Activity;

import device.telemetry.DeviceTelemetry;
import device.telemetry.RetryStats;

import app.util.AppInfo;

import m.d_2;
import m.a0.a_2;
import m.a0.l_2;
import m.a0.p;
import m.a0.q;

/**
 * Calls on the "MRZ.svc" endpoint. Every call adds the app version as the "version" query value.
 */
public interface MrzApi {

    @l_2(".")
    d_2<SubmitMrzResult> submitMrz(@a_2 SubmitMrzRequest post, @q("version")String version);

    @l_2("SubmitImage/{id}")
    d_2<BaseModel> submitImage(@p("id") String id, @a_2 SubmitImageRequest post, @q("version")String version);

    @l_2("Update")
    d_2<MrzUpdateResult> updateMrz(@a_2 MrzUpdateRequest post, @q("version")String version);

    @l_2("Verify")
    d_2<VerifyMrzResult> verifyMrz(@a_2 VerifyMrzRequest post, @q("version")String version);

    /**
     * The termsOfServiceVersion field is filled from the userKey argument of SubmitMRZAsync.
     */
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
        public ConfigApi.ApplicationConfig Config;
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
     * This class does not extend BaseModel, so it declares its own Id.
     */
    class VerifyMrzResult {
        public String Id;
        public boolean ShowMaxAttemptsWarning;
        public boolean ShowLastAttemptWarning;
        public int MrzAttemptsRemaining;
    }

    class MrzClient extends RestClient<MrzApi> {

        public MrzClient(Activity activity, DocumentConfig docConfig) {
            super(activity,docConfig,MrzApi.class);
        }

        @Override
        protected String GetEndpoint() { return "MRZ.svc"; }

        /**
         * Sends only the bioPage2Image, keyed by the id in the path.
         */
        public void SubmitImageAsync(String id, String imageData, RetryStats telemetry, DataGroupResult<BaseModel> result) {
            SubmitImageRequest post = new SubmitImageRequest();
            post.bioPage2Image = imageData;
            post.telemetry = telemetry;
            Enqueue(GetClient().submitImage(id, post, AppInfo.getAppVersion(activity)), result);
        }

        /**
         * This is the only MRZ call that attaches device telemetry. The image1 argument goes out
         * as bioPage1Image and image2 as bioPagePhotoImage, so swapping them changes which field
         * the server receives.
         */
        public void SubmitMRZAsync(int userKey, String mrzLine, String image1, String image2, RetryStats telemetry, DataGroupResult<SubmitMrzResult> result) {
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
         * Passes dobCentury through as text, unchanged.
         */
        public void UpdateMrzAsync(String mrzLine, String surname, String givenNames, String dobCentury, RetryStats telemetry, DataGroupResult<MrzUpdateResult> result) {
            MrzUpdateRequest post = new MrzUpdateRequest();
            post.mrzLine = mrzLine;
            post.telemetry = telemetry;
            post.surname = surname;
            post.givenNames = givenNames;
            post.dobCentury = dobCentury;
            Enqueue(GetClient().updateMrz(post, AppInfo.getAppVersion(activity)), result);
        }

        /**
         * Sends only the MRZ line and telemetry. The reply carries the remaining attempt count.
         */
        public void VerifyMRZAsync(String mrzLine, RetryStats telemetry, DataGroupResult<VerifyMrzResult> result) {
            VerifyMrzRequest post = new VerifyMrzRequest();
            post.mrzLine = mrzLine;
            post.telemetry = telemetry;
            Enqueue(GetClient().verifyMrz(post, AppInfo.getAppVersion(activity)), result);
        }
    }
}
