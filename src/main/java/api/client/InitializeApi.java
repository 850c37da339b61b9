/*
 * Declares three calls to an initialization service and the models they carry. InitializeClient
 * builds each request, filling a new InitializeRequest with device telemetry taken from its
 * activity, and passes the Retrofit Call with the caller's handler to the inherited Enqueue. The
 * challenge call returns an IntegrityChallenge, and the initialize and verify calls both return an
 * InitializeResponse. Both response models are Parcelable: each writes its fields to a Parcel and
 * reads them back in one fixed order, and the two methods must stay in step.
 */
package api.client;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.Logger;

import device.telemetry.DeviceTelemetry;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface InitializeApi {

    /**
     * The version string is the whole relative path, so for version 1.2 the body is posted to 1.2
     * under the client's base URL.
     */
    @POST("{appVersion}")
    Call<InitializeResponse> initialize(@Path("appVersion") String appVersion, @Body InitializeRequest post);

    @GET("{appVersion}")
    Call<IntegrityChallenge> getDeviceIntegrityChallenge(@Path("appVersion") String appVersion);

    /**
     * Takes the same body type as initialize, with the attestation filled in; for version 1.2 the
     * relative path is Verify/1.2.
     */
    @POST("Verify/{appVersion}")
    Call<InitializeResponse> verifyDeviceIntegrity(@Path("appVersion") String appVersion, @Body InitializeRequest post);

    /**
     * Request body shared by initialize and verify; attestation stays null when InitializeAsync
     * builds it.
     */
    class InitializeRequest {
        DeviceTelemetry deviceInfo;
        String attestation;
    }

    class InitializeClient extends RestClient<InitializeApi> {

        static final String TAG = "Initialize";

        public InitializeClient(Activity activity, TokenStorage docConfig) {
            super(activity,docConfig,InitializeApi.class);
        }

        @Override
        protected String GetEndpoint() { return "Initialize.svc"; }

        public Logger WRLog = Logger.getInstance();

        /**
         * Sends a body holding only a fresh device telemetry snapshot from the activity; the
         * outcome goes to result.
         */
        public void InitializeAsync(String appVersion, RestErrorHandler<InitializeResponse> result) {
            InitializeRequest post = new InitializeRequest();
            post.deviceInfo = DeviceTelemetry.CreateDeviceTelemetry(activity);
            Enqueue(GetClient().initialize(appVersion, post), result);
        }

        /**
         * Sends no body, so only the version reaches the server; the returned challenge goes to
         * result.
         */
        public void InitilizeDeviceIntegrityAsync(String appVersion, RestErrorHandler<IntegrityChallenge> result) {
            Enqueue(GetClient().getDeviceIntegrityChallenge(appVersion), result);
        }

        /**
         * Takes a new telemetry snapshot on each call and pairs it with the attestation string.
         * Nothing in this client makes callers fetch the challenge first.
         */
        public void VerifyDeviceIntegrityAsync(String appVersion, String attestation, RestErrorHandler<InitializeResponse> result) {
            InitializeRequest post = new InitializeRequest();
            post.deviceInfo = DeviceTelemetry.CreateDeviceTelemetry(activity);
            post.attestation = attestation;
            Enqueue(GetClient().verifyDeviceIntegrity(appVersion, post), result);
        }
    }

    class IntegrityChallenge extends BaseModel implements Parcelable {

        public boolean Enabled;
        public String ApiKey;
        public int MaxAttempts;
        public int RandomDelayCeilingBetweenAttempts;
        public int MaxDelayBetweenAttempts;
        public int AttestationAttemptTimeout;

        public IntegrityChallenge() {}

        /**
         * Reads fields in exactly the order writeToParcel writes them, starting with the inherited
         * Id; a mismatch would shift every later value. Enabled comes back from one byte, and any
         * nonzero byte means true.
         */
        public IntegrityChallenge(Parcel in) {
            Id = in.readString();
            Enabled = in.readByte() != 0;
            ApiKey = in.readString();
            MaxAttempts = in.readInt();
            RandomDelayCeilingBetweenAttempts = in.readInt();
            MaxDelayBetweenAttempts = in.readInt();
            AttestationAttemptTimeout = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flag) {
            dest.writeString(Id);
            // Enabled is stored as one byte, 1 for true and 0 for false, which the readByte test
            // in the constructor turns back into a boolean.
            dest.writeByte((byte) (Enabled ? 1 : 0));
            dest.writeString(ApiKey);
            dest.writeInt(MaxAttempts);
            dest.writeInt(RandomDelayCeilingBetweenAttempts);
            dest.writeInt(MaxDelayBetweenAttempts);
            dest.writeInt(AttestationAttemptTimeout);
        }

        /**
         * Lets Android rebuild an IntegrityChallenge from a Parcel; newArray only allocates an
         * array of nulls.
         */
        public static final Parcelable.Creator<IntegrityChallenge> CREATOR = new Creator<IntegrityChallenge>() {

            @Override
            public IntegrityChallenge createFromParcel(Parcel source) {
                return new IntegrityChallenge(source);
            }

            @Override
            public IntegrityChallenge[] newArray(int size) {
                return new IntegrityChallenge[size];
            }
        };
    }

    class InitializeResponse extends BaseModel implements Parcelable {

        public boolean MaintenanceWindow;
        public String MaintenanceMessage;
        public boolean AllowConnection;
        public boolean DeviceIntegrity;
        public boolean CheckNFCCapabilityOnStart;
        public boolean Throttled;
        public int TimeToRetry;
        public boolean DeviceBlocked;
        public String DeviceBlockedReason;
        public int LogLevel;

        public InitializeResponse() {}

        /**
         * Follows writeToParcel field for field, with booleans as single bytes and TimeToRetry and
         * LogLevel as ints. Reordering either method alone corrupts every later field.
         */
        public InitializeResponse(Parcel in) {
            MaintenanceWindow = in.readByte() != 0;
            MaintenanceMessage = in.readString();
            AllowConnection = in.readByte() != 0;
            DeviceIntegrity = in.readByte() != 0;
            CheckNFCCapabilityOnStart = in.readByte() != 0;
            Throttled = in.readByte() != 0;
            TimeToRetry = in.readInt();
            DeviceBlocked = in.readByte() != 0;
            DeviceBlockedReason = in.readString();
            LogLevel = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flag) {
            // For example, Throttled true followed by TimeToRetry 30 is written as byte 1, then
            // int 30, and read back as true and 30.
            dest.writeByte((byte) (MaintenanceWindow ? 1 : 0));
            dest.writeString(MaintenanceMessage);
            dest.writeByte((byte) (AllowConnection ? 1 : 0));
            dest.writeByte((byte) (DeviceIntegrity ? 1 : 0));
            dest.writeByte((byte) (CheckNFCCapabilityOnStart ? 1 : 0));
            dest.writeByte((byte) (Throttled ? 1 : 0));
            dest.writeInt(TimeToRetry);
            dest.writeByte((byte) (DeviceBlocked ? 1 : 0));
            dest.writeString(DeviceBlockedReason);
            dest.writeInt(LogLevel);
        }

        public static final Parcelable.Creator<InitializeResponse> CREATOR = new Creator<InitializeResponse>() {

            @Override
            public InitializeResponse createFromParcel(Parcel source) {
                return new InitializeResponse(source);
            }

            @Override
            public InitializeResponse[] newArray(int size) {
                return new InitializeResponse[size];
            }
        };
    }
}
