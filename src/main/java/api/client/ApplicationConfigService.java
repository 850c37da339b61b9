/*
 * Fetches the server's application configuration and carries it between Android components.
 * ApplicationConfigClient issues the GET with the app version as a query parameter. It either
 * queues the call with a RestErrorHandler or runs it blocking on a background thread. The response
 * body is an ApplicationConfig holding nested MrzConfig, NfcConfig, SelfieConfig,
 * TermsOfServiceConfig and LivenessConfig objects. Every config class is Parcelable, and in each
 * one writeToParcel and the Parcel constructor walk the fields in the same fixed order. Nested
 * configs are written through writeParcelable and read back with their own class loader.
 */
package api.client;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppInfo;
import app.util.Logger;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import java.io.IOException;

public interface ApplicationConfigService {

    /**
     * Get Application Configuration
     */
    @GET (".")
    Call<ApplicationConfig> fetchApplicationConfig(
            @Query("version") String version
    );

    /**
     * Fields are public and unvalidated. A missing nested config stays null, and
     * writeParcelable/readParcelable carry that null through a Parcel as null.
     */
    class ApplicationConfig implements Parcelable {
        /**
         * Liveness configuration.
         */
        public LivenessConfig Liveness;

        /**
         * Product name.
         */
        public String ProductName;

        /**
         * URL for non-eligible accounts.
         */
        public String NonEligibleURL;

        /**
         * Web application URL.
         */
        public String WebApplicationURL;

        /**
         * Session timeout.
         */
        public int SessionTimeout;

        /**
         * Session timeout for the PIN.
         */
        public int SessionTimeoutPIN;

        /**
         * Session timeout warning.
         */
        public int SessionTimeoutWarning;

        /**
         * MrzConfig:
         * MRZ configuration.
         **/
        public MrzConfig MRZ;

        /**
         * NfcConfig:
         * NFC configuration.
         */
        public NfcConfig NFC;

        /**
         * SelfieConfig:
         * Selfie configuration.
         */
        public SelfieConfig Selfie;

        /**
         * TermsOfServiceConfig:
         * Terms of service configuration.
         */
        public TermsOfServiceConfig TermsOfService;

        /**
         * ShareScreen Mode flag.
         */
        public boolean ShareScreenMode;

        /**
         * UKVIApplyingURL
         */
        public String UKVIApplyingURL;

        /**
         * UKVIUpdateDetailsURL
         */
        public String UKVIUpdateDetailsURL;

        /**
         * QRCodeScanTimeOut
         * Time allowed for scanning the QR code
         */
        public int QRCodeScanTimeOut;

        /**
         * QRCodeScanMaxAttempts
         * Max attempts for scanning the QR code
         */
        public int QRCodeScanMaxAttempts;

        /**
         * UKVIAccountSignIn
         * URL to sign in to the UKVI account.
         */
        public String UKVIAccountSignIn;

        /**
         * AllowNameCorrection
         * Enables name correction
         */
        public boolean AllowNameCorrection;

        /**
         * ManualCodeLoopDelay
         *
         * Delay between manual code requests
         */
        public int ManualCodeLoopDelay;

        /**
         * ManualCodeLoopFrequency
         *
         * Frequency of checking manual code result status
         */
        public int ManualCodeLoopFrequency;

        /**
         * ManualCodeLoopMaxTime
         *
         * Total duration of checking manual code result status
         */
        public int ManualCodeLoopMaxTime;

        /**
         * ManualCodeMaxAttempts
         *
         * Maximum number of attempts for manual code
         */
        public int ManualCodeMaxAttempts;

        /**
         * Returns 0 because no field is a file descriptor; the nested config classes return 0 for
         * the same reason.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Liveness is declared first but written last. The order of these calls, not the
         * declaration order, is the Parcel layout, and the Parcel constructor mirrors it field for
         * field. A new field has to be added at the same position in both methods.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.ProductName);
            parcel.writeString(this.NonEligibleURL);
            parcel.writeString(this.WebApplicationURL);
            parcel.writeInt(this.SessionTimeout);
            parcel.writeInt(this.SessionTimeoutPIN);
            parcel.writeInt(this.SessionTimeoutWarning);
            // The same flags value is passed on to each nested config. A null nested config is
            // written as a null marker instead of failing.
            parcel.writeParcelable(this.MRZ, i);
            parcel.writeParcelable(this.NFC, i);
            parcel.writeParcelable(this.Selfie, i);
            parcel.writeParcelable(this.TermsOfService, i);
            // Each boolean is stored as one byte, 1 for true and 0 for false. The constructor
            // turns any non-zero byte back into true.
            parcel.writeByte((byte) (this.ShareScreenMode ? 1 : 0));
            parcel.writeString(this.UKVIApplyingURL);
            parcel.writeString(this.UKVIUpdateDetailsURL);
            parcel.writeInt(this.QRCodeScanTimeOut);
            parcel.writeInt(this.QRCodeScanMaxAttempts);
            parcel.writeString(this.UKVIAccountSignIn);
            parcel.writeByte((byte) (this.AllowNameCorrection ? 1 : 0));
            parcel.writeInt(this.ManualCodeLoopDelay);
            parcel.writeInt(this.ManualCodeLoopFrequency);
            parcel.writeInt(this.ManualCodeLoopMaxTime);
            parcel.writeInt(this.ManualCodeMaxAttempts);
            // Written after ManualCodeMaxAttempts, so the constructor must read it as the very
            // last value.
            parcel.writeParcelable(this.Liveness, i);

        }

        /**
         * Android finds this field by name when unparcelling, so it has to stay public, static,
         * final and named CREATOR.
         */
        public static final Creator<ApplicationConfig> CREATOR = new Creator<ApplicationConfig>() {
            @Override
            public ApplicationConfig createFromParcel(Parcel in) {
                return new ApplicationConfig(in);
            }

            @Override
            public ApplicationConfig[] newArray(int size) {
                return new ApplicationConfig[size];
            }
        };

        /**
         * Reads in the same order writeToParcel writes. A mismatch shifts every later value:
         * swapping the SessionTimeout and SessionTimeoutPIN reads would put each number into the
         * other field.
         */
        public ApplicationConfig(Parcel in) {
            this.ProductName = in.readString();
            this.NonEligibleURL = in.readString();
            this.WebApplicationURL = in.readString();
            this.SessionTimeout = in.readInt();
            this.SessionTimeoutPIN = in.readInt();
            this.SessionTimeoutWarning = in.readInt();
            // Each nested read passes its own class's loader so the framework can locate that
            // class and its CREATOR.
            this.MRZ = in.readParcelable(MrzConfig.class.getClassLoader());
            this.NFC = in.readParcelable(NfcConfig.class.getClassLoader());
            this.Selfie = in.readParcelable(SelfieConfig.class.getClassLoader());
            this.TermsOfService = in.readParcelable(TermsOfServiceConfig.class.getClassLoader());
            this.ShareScreenMode = (in.readByte() != 0);
            this.UKVIApplyingURL = in.readString();
            this.UKVIUpdateDetailsURL = in.readString();
            this.QRCodeScanTimeOut = in.readInt();
            this.QRCodeScanMaxAttempts = in.readInt();
            this.UKVIAccountSignIn = in.readString();
            this.AllowNameCorrection = (in.readByte() != 0);
            this.ManualCodeLoopDelay = in.readInt();
            this.ManualCodeLoopFrequency = in.readInt();
            this.ManualCodeLoopMaxTime = in.readInt();
            this.ManualCodeMaxAttempts = in.readInt();
            this.Liveness = in.readParcelable(LivenessConfig.class.getClassLoader());
        }

        /**
         * Leaves every field at its Java default: strings and nested configs null, numbers 0,
         * flags false.
         */
        public ApplicationConfig() {
        }
    }

    /**
     * Parcel layout is MrzRetries, MrzTimeOut, BioPageImageQuality, AllowInvalidDocuments as a
     * byte, then MrzLockoutInHours. The constructor below reads in the same order.
     */
    class MrzConfig implements Parcelable {

        /**
         * MrzRetries
         */
        public int MrzRetries;

        /**
         * MrzTimeOut
         */
        public int MrzTimeOut;

        /**
         * BioPageImageQuality
         */
        public int BioPageImageQuality;

        /**
         * AllowInvalidDocuments
         */
        public boolean AllowInvalidDocuments;

        /**
         * MrzLockoutInHours
         */
        public int MrzLockoutInHours;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(this.MrzRetries);
            parcel.writeInt(this.MrzTimeOut);
            parcel.writeInt(this.BioPageImageQuality);
            parcel.writeByte((byte) (this.AllowInvalidDocuments ? 1 : 0));
            parcel.writeInt(this.MrzLockoutInHours);
        }

        public static final Creator<MrzConfig> CREATOR = new Creator<MrzConfig>() {
            @Override
            public MrzConfig createFromParcel(Parcel in) {
                return new MrzConfig(in);
            }

            @Override
            public MrzConfig[] newArray(int size) {
                return new MrzConfig[size];
            }
        };

        public MrzConfig(Parcel in) {
            this.MrzRetries = in.readInt();
            this.MrzTimeOut = in.readInt();
            this.BioPageImageQuality = in.readInt();
            this.AllowInvalidDocuments = (in.readByte() != 0);
            this.MrzLockoutInHours = in.readInt();
        }

    }

    /**
     * Parcel layout is NfcTimeOut, NfcRetries, NfcOptional as a byte, NfcServerUrl, NfcAccessKey,
     * then EnableEACCA as a byte. Both methods must keep this order.
     */
    class NfcConfig implements Parcelable {

        /**
         * NfcTimeOut
         */
        public int NfcTimeOut;

        /**
         * NfcRetries
         */
        public int NfcRetries;

        /**
         * NFC Optional
         */
        public boolean NfcOptional;

        /**
         * NFC server URL
         */
        public String NfcServerUrl;

        /**
         * NFC access key
         */
        public String NfcAccessKey;

        /**
         * Enable EAC chip authentication.
         */
        public boolean EnableEACCA;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(this.NfcTimeOut);
            parcel.writeInt(this.NfcRetries);
            parcel.writeByte((byte) (this.NfcOptional ? 1 : 0));
            parcel.writeString(this.NfcServerUrl);
            parcel.writeString(this.NfcAccessKey);
            parcel.writeByte((byte) (this.EnableEACCA ? 1 : 0));
        }

        public static final Creator<NfcConfig> CREATOR = new Creator<NfcConfig>() {
            @Override
            public NfcConfig createFromParcel(Parcel in) {
                return new NfcConfig(in);
            }

            @Override
            public NfcConfig[] newArray(int size) {
                return new NfcConfig[size];
            }
        };

        public NfcConfig(Parcel in) {
            this.NfcTimeOut = in.readInt();
            this.NfcRetries = in.readInt();
            this.NfcOptional = (in.readByte() != 0);
            this.NfcServerUrl = in.readString();
            this.NfcAccessKey = in.readString();
            this.EnableEACCA = (in.readByte() != 0);
        }

    }

    /**
     * Parcel layout is SelfieRetries, SelfieOverride as a byte, MinWidth, then MinHeight.
     */
    class SelfieConfig implements Parcelable {

        /**
         * SelfieRetries
         */
        public int SelfieRetries;

        /**
         * SelfieOverride
         */
        public boolean SelfieOverride;

        /**
         * Minimum width
         */
        public int MinWidth;

        /**
         * Minimum height
         */
        public int MinHeight;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(this.SelfieRetries);
            parcel.writeByte((byte) (this.SelfieOverride ? 1 : 0));
            parcel.writeInt(this.MinWidth);
            parcel.writeInt(this.MinHeight);
        }

        public static final Creator<SelfieConfig> CREATOR = new Creator<SelfieConfig>() {
            @Override
            public SelfieConfig createFromParcel(Parcel in) {
                return new SelfieConfig(in);
            }

            @Override
            public SelfieConfig[] newArray(int size) {
                return new SelfieConfig[size];
            }
        };

        public SelfieConfig(Parcel in) {
            this.SelfieRetries = in.readInt();
            this.SelfieOverride = (in.readByte() != 0);
            this.MinWidth = in.readInt();
            this.MinHeight = in.readInt();
        }

    }

    /**
     * Parcel layout is Version as an int followed by TermsOfServiceContent as a string, which may
     * be null.
     */
    class TermsOfServiceConfig implements Parcelable {

        /**
         * Terms of Service version
         */
        public int Version;
        public String TermsOfServiceContent;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(this.Version);
            parcel.writeString(this.TermsOfServiceContent);
        }

        public static final Creator<TermsOfServiceConfig> CREATOR = new Creator<TermsOfServiceConfig>() {
            @Override
            public TermsOfServiceConfig createFromParcel(Parcel in) {
                return new TermsOfServiceConfig(in);
            }

            @Override
            public TermsOfServiceConfig[] newArray(int size) {
                return new TermsOfServiceConfig[size];
            }
        };

        public TermsOfServiceConfig(Parcel in) {
            this.Version = in.readInt();
            this.TermsOfServiceContent = in.readString();
        }

    }

    /**
     * Parcel layout is BaseUrl, BaseUrlV2, APIKey, LivenessRetries, LivenessOptional as a byte,
     * LivenessTimeOut, then LivenessMaxAttempts. It is written as the last item of the enclosing
     * ApplicationConfig.
     */
    class LivenessConfig implements Parcelable {

        /**
         * Liveness Base Url
         */
        public String BaseUrl;

        /**
         * Liveness Base Url (v2)
         */
        public String BaseUrlV2;

        /**
         * API Key for Liveness API.
         */
        public String APIKey;

        /**
         * Liveness Retries
         */
        public int LivenessRetries;

        /**
         * Liveness Optional
         */
        public boolean LivenessOptional;
        /**
         * Liveness TimeOut
         */
        public int LivenessTimeOut;

        /**
         * Liveness Max Attempts
         */
        public int LivenessMaxAttempts;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.BaseUrl);
            parcel.writeString(this.BaseUrlV2);
            parcel.writeString(this.APIKey);
            parcel.writeInt(this.LivenessRetries);
            parcel.writeByte((byte) (this.LivenessOptional ? 1 : 0));
            parcel.writeInt(this.LivenessTimeOut);
            parcel.writeInt(this.LivenessMaxAttempts);
        }

        public static final Creator<LivenessConfig> CREATOR = new Creator<LivenessConfig>() {
            @Override
            public LivenessConfig createFromParcel(Parcel in) {
                return new LivenessConfig(in);
            }

            @Override
            public LivenessConfig[] newArray(int size) {
                return new LivenessConfig[size];
            }
        };

        public LivenessConfig(Parcel in) {
            this.BaseUrl = in.readString();
            this.BaseUrlV2 = in.readString();
            this.APIKey = in.readString();
            this.LivenessRetries = in.readInt();
            this.LivenessOptional = (in.readByte() != 0);
            this.LivenessTimeOut = in.readInt();
            this.LivenessMaxAttempts = in.readInt();
        }

    }

    /**
     * Passes the caller's token storage straight to RestClient, unlike AppLogApiClient, which
     * wraps it first.
     */
    class ApplicationConfigClient extends RestClient<ApplicationConfigService> {
        /**
         * Tag attached to errors logged by GetApplicationConfigSync.
         */
        static final String TAG = "ApplicationConfig";
        /**
         * Logger obtained once per client from Logger.getInstance. Within this class it is used
         * only on the IOException path of the synchronous fetch.
         */
        public Logger WRLog =  Logger.getInstance();

        public ApplicationConfigClient(Activity activity, TokenStorage tokenStorage){
            super(activity, tokenStorage, ApplicationConfigService.class);
        }

        @Override
        protected String GetEndpoint() {
            return "ApplicationConfig.svc";
        }

        /**
         * GetApplicationConfigAsync
         * @param responseHandler Add context specific calls here for managing, success, failure, or unhandled errors.
         */
        public void GetApplicationConfigAsync(RestErrorHandler<ApplicationConfig> responseHandler){
            // The version is looked up on every call and sent as the version query parameter.
            String appVersion = AppInfo.getAppVersion(this.activity);

            // Hands the built call and responseHandler to RestClient.Enqueue; how the outcome
            // reaches the handler's callbacks is decided there.
            Enqueue(
                    this.GetClient().fetchApplicationConfig(appVersion),
                    responseHandler
            );
        }

        /**
         * Blocks until the server answers and returns the converted body. Returns null when the
         * network call throws IOException, after logging its message. Retrofit's Response.body
         * also gives null when the status is not successful. Runtime exceptions are not caught and
         * reach the caller.
         */
        public ApplicationConfig GetApplicationConfigSync() {
            // Checked before any request is built. A blocking network call on the main looper
            // would freeze the UI, so the method throws IllegalThreadStateException instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalThreadStateException("GetApplicationConfigSync is a synchronous call and cannot be called from the UI/main thread.");
            }

            String appVersion = AppInfo.getAppVersion(this.activity);

            ApplicationConfig result;
            Call<ApplicationConfig> call = this.GetClient().fetchApplicationConfig(appVersion);
            try {
                // execute runs the request on the calling thread. A Retrofit Call can be executed
                // only once, so a fresh Call is built on every invocation above.
                Response<ApplicationConfig> response = call.execute();
                result = response.body();
                return result;
            } catch (IOException e) {
                // Only the message is logged and the exception is not rethrown, so callers have to
                // treat a null result as failure.
                this.WRLog.logError(TAG, e.getMessage());
                return null;
            }
        }
    }
}
