/*
 * Parcelable set of identity fields used to match scan results, plus createConfig, which packs
 * name, surname and document number into an inner RequestConfig.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

/*
This is a parcelable object with the data used to filter/match the results
from the scan
*/

public class VerifyRequest implements Parcelable {
    public String issuingState;
    public String documentNumber;
    public String name;
    public String surname;
    public String dateOfBirth;
    public String sex;
    public String nationality;
    public String dateOfExpiry;
    public String address;
    public String phone;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in this order, not declaration order: name, surname, documentNumber,
        // dateOfBirth, dateOfExpiry, nationality, sex, issuingState, address, phone. The Parcel
        // constructor reads the same sequence, so the two must change together.
        dest.writeString(name);
        dest.writeString(surname);
        dest.writeString(documentNumber);
        dest.writeString(dateOfBirth);
        dest.writeString(dateOfExpiry);
        dest.writeString(nationality);
        dest.writeString(sex);
        dest.writeString(issuingState);
        dest.writeString(address);
        dest.writeString(phone);
    }

    public static final Parcelable.Creator<VerifyRequest> CREATOR
            = new Parcelable.Creator<VerifyRequest>() {
        public VerifyRequest createFromParcel(Parcel in) {
            return new VerifyRequest(in);
        }

        public VerifyRequest[] newArray(int size) {
            return new VerifyRequest[size];
        }
    };

    public VerifyRequest() {}

    public VerifyRequest(Parcel in) {
        // Reads in the same order writeToParcel writes; a field written as null comes back as
        // null.
        name = in.readString();
        surname = in.readString();
        documentNumber = in.readString();
        dateOfBirth = in.readString();
        dateOfExpiry = in.readString();
        nationality = in.readString();
        sex = in.readString();
        issuingState = in.readString();
        address = in.readString();
        phone = in.readString();
    }

    // Helper method to create the config object from the name, surname and document number.
    public RequestConfig createConfig() {
        // name becomes primary, surname secondary and documentNumber tertiary; null fields stay
        // null.
        return new RequestConfig(name, surname, documentNumber);
    }

    /**
     * Non-static inner class, so each instance needs an enclosing VerifyRequest; createConfig
     * supplies that outer instance.
     */
    public class RequestConfig {
        public String primary;
        public String secondary;
        public String tertiary;

        public RequestConfig(String p, String s, String t) {
            primary = p;
            secondary = s;
            tertiary = t;
        }
    }
}
