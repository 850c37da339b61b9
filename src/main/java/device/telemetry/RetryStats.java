/*
 * Parcelable pair of counters, total time and retry count, with clear resetting both to 0. The
 * parcel holds two ints, totalTime then retryCount, and the Parcel constructor reads them back in
 * that order.
 */
package device.telemetry;

import android.os.Parcel;
import android.os.Parcelable;

public class RetryStats implements Parcelable {

    public int totalTime;
    public int retryCount;
    public void clear() {
        totalTime = 0;
        retryCount = 0;
    };
    public RetryStats(){}

    public RetryStats(Parcel parcel){
        this.totalTime = parcel.readInt();
        this.retryCount = parcel.readInt();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalTime);
        dest.writeInt(this.retryCount);
    }

    public static final Creator<RetryStats> CREATOR = new Creator<RetryStats>() {

        @Override
        public RetryStats createFromParcel(Parcel source) {
            return new RetryStats(source);
        }

        @Override
        public RetryStats[] newArray(int size) {
            return new RetryStats[size];
        }

    };
}
