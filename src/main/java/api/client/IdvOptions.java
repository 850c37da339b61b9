/*
 * Holds which document types and verification steps are enabled, plus a return URL and a nested
 * VerificationResults. It lets that set move between Android components as a Parcel. writeToParcel
 * and the Parcel constructor walk the fields in one fixed order. The Id inherited from BaseModel
 * is not part of that layout, so an unparcelled copy has a null Id.
 */
package api.client;

import android.os.Parcel;
import android.os.Parcelable;

public class IdvOptions extends BaseModel implements Parcelable {
    public boolean BRC;
    public boolean BRP;
    public boolean IdCard;
    public boolean LivenessStep;
    public boolean MrzStep;
    public boolean NfcStep;
    public boolean Passport;
    public boolean SelfieStep;
    public String ReturnUrl;
    public VerificationResults Config;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each flag becomes one byte, 1 or 0. The constructor reads them back in this same order,
        // treating any non-zero byte as true.
        out.writeByte((byte)(this.BRC ? 1 : 0));
        out.writeByte((byte)(this.BRP ? 1 : 0));
        out.writeByte((byte)(this.IdCard ? 1 : 0));
        out.writeByte((byte)(this.LivenessStep ? 1 : 0));
        out.writeByte((byte)(this.MrzStep ? 1 : 0));
        out.writeByte((byte)(this.NfcStep ? 1 : 0));
        out.writeByte((byte)(this.Passport ? 1 : 0));
        out.writeByte((byte)(this.SelfieStep ? 1 : 0));
        out.writeString(this.ReturnUrl);
        out.writeParcelable(this.Config, flags);
    }

    public static final Creator<IdvOptions> CREATOR = new Creator<IdvOptions>() {
        @Override
        public IdvOptions createFromParcel(Parcel in) {
            return new IdvOptions(in);
        }

        @Override
        public IdvOptions[] newArray(int size) {
            return new IdvOptions[size];
        }
    };

    IdvOptions(Parcel in) {
        this.BRC = (in.readByte() != 0);
        this.BRP = (in.readByte() != 0);
        this.IdCard = (in.readByte() != 0);
        this.LivenessStep = (in.readByte() != 0);
        this.MrzStep = (in.readByte() != 0);
        this.NfcStep = (in.readByte() != 0);
        this.Passport = (in.readByte() != 0);
        this.SelfieStep = (in.readByte() != 0);
        this.ReturnUrl = in.readString();
        // VerificationResults' own class loader is used to find its CREATOR; a Config written as
        // null reads back as null.
        this.Config = in.readParcelable(VerificationResults.class.getClassLoader());
    }

    public IdvOptions() {
    }
}
