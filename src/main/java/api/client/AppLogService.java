/*
 * Sends one log entry to the server. A caller builds an AppLogData with an id, a category and a
 * message. AppLogApiClient.SubmitAppLog then stamps it with the device id and the current time,
 * wraps it in an AppLogRequest and queues the POST with the app version as a query parameter.
 * AppLogData can also be carried between Android components as a Parcel.
 */
package api.client;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppInfo;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.Call;

public interface AppLogService {
    @POST("2.1.0")
    Call<BaseModel> postAppLog(
            @Body AppLogRequest logData,
            @Query("version") String version);

    class AppLogRequest {
        AppLogData logData;
    }

    class AppLogData implements Parcelable {
        private String Category;
        private String IDVId;
        public String DeviceId;
        private String LogMessage;
        public long Epoch;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Fields are written in the order DeviceId, IDVId, LogMessage, Category, Epoch. The Parcel
         * constructor must read them in exactly this order, or values land in the wrong fields.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.DeviceId);
            parcel.writeString(this.IDVId);
            parcel.writeString(this.LogMessage);
            parcel.writeString(this.Category);
            parcel.writeLong(this.Epoch);
        }

        public static final Creator<AppLogData> CREATOR = new Creator<AppLogData>() {
            @Override
            public AppLogData createFromParcel(Parcel in) {
                return new AppLogData(in);
            }

            @Override
            public AppLogData[] newArray(int size) {
                return new AppLogData[size];
            }
        };

        public AppLogData(Parcel in) {
            this.DeviceId = in.readString();
            this.IDVId = in.readString();
            this.LogMessage = in.readString();
            this.Category = in.readString();
            this.Epoch = in.readLong();
        }


        /**
         * Leaves DeviceId null and Epoch 0; SubmitAppLog fills both just before sending.
         */
        public AppLogData(String IDVId, String Category, String LogMessage) {
            this.IDVId = IDVId;
            this.LogMessage = LogMessage;
            this.Category = Category;
        }

    }

    class AppLogApiClient extends RestClient<AppLogService> {
        public AppLogApiClient(Activity activity, TokenStorage tokenStorage){
            // The token storage is passed through RestClient.getThrowawayTokenStorage rather than
            // handed to RestClient directly.
            super(activity, RestClient.getThrowawayTokenStorage(tokenStorage), AppLogService.class);
        }

        @Override
        protected String GetEndpoint() {
            return "AppLog.svc";
        }

        public void SubmitAppLog(AppLogData logData, RestErrorHandler<BaseModel> responseHandler) {
            AppLogService client = this.GetClient();
            String appVersion = AppInfo.getAppVersion(activity);
            // Mutates the caller's object in place, so any DeviceId or Epoch already set on it is
            // replaced.
            logData.DeviceId = AppInfo.getUniqueId(activity);
            logData.Epoch = System.currentTimeMillis();

            AppLogRequest logRequest = new AppLogRequest();
            logRequest.logData = logData;

            Enqueue(client.postAppLog(logRequest, appVersion), responseHandler);
        }
    }
}
