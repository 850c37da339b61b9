/*
 * Submits an NFC passport read to a service, keyed by an id path value and tagged with the app
 * version. NfcClient wraps a PassportData, a noNFC flag and retry telemetry in an NfcSubmitRequest
 * and passes the Retrofit Call to the inherited Enqueue. PassportData holds the read as strings:
 * personal and document fields, each EF_DG data group, an extra EF_DG2_IMAGE, EF_SOD and a session
 * id. It is Parcelable, and its Parcel constructor and writeToParcel must keep one shared field
 * order.
 */
package api.client;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppInfo;

import device.telemetry.RetryStats;

import java.util.Set;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import org.json.JSONArray;

public interface NfcApi {

    /**
     * The reply is untyped as Object, so callers get no typed fields back.
     */
    @POST("{id}")
    Call<Object> submitNfc(@Path("id") String id, @Body NfcSubmitRequest submit, @Query("version")String version);

    class NfcClient extends RestClient<NfcApi> {

        static final String TAG = "NFC";

        public NfcClient(Activity activity, TokenStorage docConfig) {
            super(activity,docConfig,NfcApi.class);
        }

        @Override
        protected String GetEndpoint() { return "NFC.svc"; }

        /**
         * Puts passport, noNFC and telemetry into a new request without checking them; the version
         * is read from the activity on each call.
         */
        public void SubmitAsync(String id, PassportData passport, boolean noNFC, RetryStats telemetry,
                                RestErrorHandler<Object> result)  {
            NfcSubmitRequest submit = new NfcSubmitRequest();
            submit.nfcScan = passport;
            submit.noNFC = noNFC;
            submit.telemetry = telemetry;
            Enqueue(GetClient().submitNfc(id, submit, AppInfo.getAppVersion(activity)), result);
        }
    }

    /**
     * Request body, filled only by SubmitAsync.
     */
    class NfcSubmitRequest {
        PassportData nfcScan;
        boolean noNFC;
        RetryStats telemetry;
    }

    class PassportData implements Parcelable {
        public String surname;
        public String givenNames;
        public String gender;
        public String nationality;
        public String dateOfBirth;
        public String personalNumber;
        public String documentNumber;
        public String documentCode;
        public String issuingState;
        public String dateOfExpiry;
        public String ldsVersion;
        /**
         * Stores the feature set as JSON array text, so the Parcel code handles it as one string
         * like every other field.
         */
        public String features;
        public String EF_DG1;
        public String EF_DG2;
        public String EF_DG2_IMAGE;
        public String EF_DG3;
        public String EF_DG4;
        public String EF_DG5;
        public String EF_DG6;
        public String EF_DG7;
        public String EF_DG8;
        public String EF_DG9;
        public String EF_DG10;
        public String EF_DG11;
        public String EF_DG12;
        public String EF_DG13;
        public String EF_DG14;
        public String EF_DG15;
        public String EF_DG16;
        public String EF_SOD;
        public String sessionId;

        /**
         * Leaves every field null for callers that fill the public fields directly.
         */
        public PassportData() {
        }

        /**
         * Copies each argument to its matching field unchanged, except features, which is turned
         * into JSON array text.
         */
        public PassportData(String surname, String givenNames, String gender, String nationality,
                            String dateOfBirth, String personalNumber, String documentNumber, String documentCode,
                            String issuingState, String dateOfExpiry, String ldsVersion, Set<String> features,
                            String efDg1, String efDg2, String efDg2Image, String efDg3, String efDg4, String efDg5,
                            String efDg6, String efDg7, String efDg8, String efDg9, String efDg10, String efDg11,
                            String efDg12, String efDg13, String efDg14, String efDg15, String efDg16,
                            String efSod, String sessionId) {
            this.surname = surname;
            this.givenNames = givenNames;
            this.gender = gender;
            this.nationality = nationality;
            this.dateOfBirth = dateOfBirth;
            this.personalNumber = personalNumber;
            this.documentNumber = documentNumber;
            this.documentCode = documentCode;
            this.issuingState = issuingState;
            this.dateOfExpiry = dateOfExpiry;
            this.ldsVersion = ldsVersion;
            // JSONArray takes the set's elements in iteration order, so a set holding A and B
            // gives ["A","B"] or ["B","A"], depending on the set.
            this.features = new JSONArray(features).toString();
            this.EF_DG1 = efDg1;
            this.EF_DG2 = efDg2;
            this.EF_DG2_IMAGE = efDg2Image;
            this.EF_DG3 = efDg3;
            this.EF_DG4 = efDg4;
            this.EF_DG5 = efDg5;
            this.EF_DG6 = efDg6;
            this.EF_DG7 = efDg7;
            this.EF_DG8 = efDg8;
            this.EF_DG9 = efDg9;
            this.EF_DG10 = efDg10;
            this.EF_DG11 = efDg11;
            this.EF_DG12 = efDg12;
            this.EF_DG13 = efDg13;
            this.EF_DG14 = efDg14;
            this.EF_DG15 = efDg15;
            this.EF_DG16 = efDg16;
            this.EF_SOD = efSod;
            this.sessionId = sessionId;
        }

        /**
         * Reads all 31 strings in the same order writeToParcel writes them. Adding or moving a
         * field in only one of the two methods shifts every later value into the wrong field.
         */
        public PassportData(Parcel in) {
            this.surname = in.readString();
            this.givenNames = in.readString();
            this.gender = in.readString();
            this.nationality = in.readString();
            this.dateOfBirth = in.readString();
            this.personalNumber = in.readString();
            this.documentNumber = in.readString();
            this.documentCode = in.readString();
            this.issuingState = in.readString();
            this.dateOfExpiry = in.readString();
            this.ldsVersion = in.readString();
            // features arrives here already as JSON text, so it is not converted again.
            this.features = in.readString();
            this.EF_DG1 = in.readString();
            this.EF_DG2 = in.readString();
            this.EF_DG2_IMAGE = in.readString();
            this.EF_DG3 = in.readString();
            this.EF_DG4 = in.readString();
            this.EF_DG5 = in.readString();
            this.EF_DG6 = in.readString();
            this.EF_DG7 = in.readString();
            this.EF_DG8 = in.readString();
            this.EF_DG9 = in.readString();
            this.EF_DG10 = in.readString();
            this.EF_DG11 = in.readString();
            this.EF_DG12 = in.readString();
            this.EF_DG13 = in.readString();
            this.EF_DG14 = in.readString();
            this.EF_DG15 = in.readString();
            this.EF_DG16 = in.readString();
            this.EF_SOD = in.readString();
            this.sessionId = in.readString();
        }

        /**
         * Zero says the parcel holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes every field as a string, features included as its JSON text. Parcel string writes
         * accept null, so unset fields come back as null after the round trip.
         */
        @Override
        public void writeToParcel(Parcel dest, int flag) {
            dest.writeString(this.surname);
            dest.writeString(this.givenNames);
            dest.writeString(this.gender);
            dest.writeString(this.nationality);
            dest.writeString(this.dateOfBirth);
            dest.writeString(this.personalNumber);
            dest.writeString(this.documentNumber);
            dest.writeString(this.documentCode);
            dest.writeString(this.issuingState);
            dest.writeString(this.dateOfExpiry);
            dest.writeString(this.ldsVersion);
            dest.writeString(this.features);
            dest.writeString(this.EF_DG1);
            dest.writeString(this.EF_DG2);
            // EF_DG2_IMAGE sits between EF_DG2 and EF_DG3 in both the write and read order, not at
            // the end.
            dest.writeString(this.EF_DG2_IMAGE);
            dest.writeString(this.EF_DG3);
            dest.writeString(this.EF_DG4);
            dest.writeString(this.EF_DG5);
            dest.writeString(this.EF_DG6);
            dest.writeString(this.EF_DG7);
            dest.writeString(this.EF_DG8);
            dest.writeString(this.EF_DG9);
            dest.writeString(this.EF_DG10);
            dest.writeString(this.EF_DG11);
            dest.writeString(this.EF_DG12);
            dest.writeString(this.EF_DG13);
            dest.writeString(this.EF_DG14);
            dest.writeString(this.EF_DG15);
            dest.writeString(this.EF_DG16);
            dest.writeString(this.EF_SOD);
            dest.writeString(this.sessionId);
        }

        /**
         * Android calls createFromParcel to rebuild a PassportData through the Parcel constructor;
         * newArray returns an array of nulls of the requested size.
         */
        public static final Parcelable.Creator<PassportData> CREATOR = new Parcelable.Creator<PassportData>() {
            @Override
            public PassportData createFromParcel(Parcel in) {
                return new PassportData(in);
            }

            @Override
            public PassportData[] newArray(int size) {
                return new PassportData[size];
            }
        };
    }
}
