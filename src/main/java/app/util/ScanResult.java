/*
 * Parcelable holder for a scan's token, nonce, image dimensions, format and validity flag, written
 * and read field by field in one fixed order.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

/*
This is a class that can be parceled, and holds the results of a scan
 */

public class ScanResult implements Parcelable {

    public String token;

    public String nonce;

    public int width;

    public int height;

    public String format;

    public boolean valid;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor exactly; a Parcel carries no
        // field names, so a mismatch reads values into the wrong fields.
        dest.writeString(token);
        dest.writeString(nonce);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(format);
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        dest.writeByte((byte) (valid ? 1 : 0));
    }

    public static final Parcelable.Creator<ScanResult> CREATOR
            = new Parcelable.Creator<ScanResult>() {
        public ScanResult createFromParcel(Parcel in) {
            return new ScanResult(in);
        }

        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };

    // Constructor
    public ScanResult() {}

    public ScanResult(Parcel in) {
        token = in.readString();
        nonce = in.readString();
        width = in.readInt();
        height = in.readInt();
        format = in.readString();
        valid = in.readByte() != 0;
    }

}
