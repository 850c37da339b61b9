package app.util;

import android.os.Parcel;
import android.os.Parcelable;

/*
This is a parcelable object for the error information passed back as a result from the scan
*/

public class ErrorInfo implements Parcelable {
    /**
     * Either field may be null, and Parcel carries null strings through.
     */
    public String code;
    public String message;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: code first, then message.
        dest.writeString(code);
        dest.writeString(message);
    }

    public static final Parcelable.Creator<ErrorInfo> CREATOR
            = new Parcelable.Creator<ErrorInfo>() {
        public ErrorInfo createFromParcel(Parcel in) {
            return new ErrorInfo(in);
        }

        public ErrorInfo[] newArray(int size) {
            return new ErrorInfo[size];
        }
    };

    // Constructor
    public ErrorInfo() {}

    public ErrorInfo(Parcel in) {
        code = in.readString();
        message = in.readString();
    }
}
