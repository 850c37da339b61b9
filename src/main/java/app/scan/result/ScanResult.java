/*
 * Parcelable record of one scan outcome, passed between Android components. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, so a new field must go at the same
 * position in both. The no-arg constructor fills defaults so that the nested objects, the field
 * list and error are not null when written. error travels as a string and is rebuilt with valueOf.
 */
package app.scan.result;

import android.os.Parcel;
import android.os.Parcelable;

import device.telemetry.RetryStats;
import app.verifyid.error.ErrorCode;
import app.util.ErrorInfo;
import app.util.VerifyRequest;

import java.util.ArrayList;
import java.util.List;

public class ScanResult implements Parcelable {
    public String uuid;
    public int status;
    public int dpi;
    public int rotation;
    public String errorMessage;
    public ErrorCode error;
    public String documentName;
    public String documentCode;
    public VerifyRequest ocrData;
    public boolean hasChip;
    public String lastName;
    public String issuer;
    public String nationality;
    public boolean isValid;
    public int resultCode;
    public boolean isGenuine;
    public int scanMode = -1;
    public boolean hasMrz;
    public List<ErrorInfo> fieldList;
    public boolean isExpired;
    public int pageIndex;
    public int imageIndex;
    public boolean isComplete;
    public boolean isAccepted;

    public String extraText1;
    public String extraText2;
    public String extraText3;
    public String extraText4;
    public String extraText5;
    public int flags;

    public RetryStats imageFront;
    public RetryStats imageBack;
    public RetryStats imagePortrait;
    public RetryStats imageSignature;
    /**
     * Fully qualified because app.util has its own class named ScanResult, distinct from this one.
     */
    public app.util.ScanResult extras;

    /**
     * The read order must match writeToParcel field for field; a single mismatch shifts every
     * later value.
     */
    public ScanResult(Parcel in) {
        uuid = in.readString();
        status = in.readInt();
        dpi = in.readInt();
        rotation = in.readInt();
        errorMessage = in.readString();
        // valueOf needs a non-null name of an existing ErrorCode. writeToParcel calls
        // error.toString(), so error must not be null when written.
        error = ErrorCode.valueOf(in.readString());

        documentName = in.readString();
        documentCode = in.readString();
        ocrData = in.readParcelable(VerifyRequest.class.getClassLoader());
        // Booleans travel as one byte, 1 or 0; any non-zero byte reads as true.
        hasChip = in.readByte() != 0;//read boolean
        lastName = in.readString();
        issuer = in.readString();
        nationality = in.readString();
        isValid = in.readByte() != 0;//read boolean
        imageFront = in.readParcelable(RetryStats.class.getClassLoader());
        imageBack = in.readParcelable(RetryStats.class.getClassLoader());
        imagePortrait = in.readParcelable(RetryStats.class.getClassLoader());
        imageSignature = in.readParcelable(RetryStats.class.getClassLoader());
        resultCode = in.readInt();
        isGenuine = in.readByte() != 0;
        scanMode = in.readInt();
        hasMrz = in.readByte() != 0;
        // Mirrors writeList; the list is rebuilt as a new ArrayList using ErrorInfo's class
        // loader.
        fieldList = in.readArrayList(ErrorInfo.class.getClassLoader());
        extras = in.readParcelable(app.util.ScanResult.class.getClassLoader());
        isExpired = in.readByte() != 0;
        pageIndex = in.readInt();
        imageIndex = in.readInt();
        isComplete = in.readByte() != 0;
        isAccepted = in.readByte() != 0;
        extraText1 = in.readString();
        extraText2 = in.readString();
        extraText3 = in.readString();
        extraText4 = in.readString();
        extraText5 = in.readString();
        flags = in.readInt();
    }

    /**
     * status and scanMode start at -1, error at NO_ERROR, and the indexes and flags at 0. Nested
     * objects are created fresh, and strings other than errorMessage stay null, which writeString
     * accepts.
     */
    public ScanResult() {
        this.uuid = "00000000-0000-0000-0000-000000000000";
        this.status = -1;
        this.errorMessage = "";

        this.resultCode = 0;
        this.error = ErrorCode.NO_ERROR;
        this.scanMode = -1;
        this.pageIndex = 0;
        this.imageIndex = 0;
        this.flags = 0;
        this.ocrData = new VerifyRequest();
        this.imageFront  = new RetryStats();
        this.imageBack  = new RetryStats();
        this.imagePortrait  = new RetryStats();
        this.imageSignature  = new RetryStats();
        this.fieldList = new ArrayList<>();
        this.extras = new app.util.ScanResult();
    }

    /**
     * Parcelable requires this CREATOR to rebuild instances through the Parcel constructor.
     */
    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel in) {
            return new ScanResult(in);
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is forwarded to every nested writeParcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeInt(status);
        dest.writeInt(dpi);
        dest.writeInt(rotation);
        dest.writeString(errorMessage);
        dest.writeString(error.toString());

        dest.writeString(documentName);
        dest.writeString(documentCode);
        dest.writeParcelable(ocrData, flags);
        dest.writeByte((byte) (hasChip ? 1 : 0));
        dest.writeString(lastName);
        dest.writeString(issuer);
        dest.writeString(nationality);
        dest.writeByte((byte) (isValid ? 1 : 0));
        dest.writeParcelable(imageFront, flags);
        dest.writeParcelable(imageBack, flags);
        dest.writeParcelable(imagePortrait, flags);
        dest.writeParcelable(imageSignature, flags);
        dest.writeInt(resultCode);
        dest.writeByte((byte) (isGenuine ? 1 : 0));
        dest.writeInt(scanMode);
        dest.writeByte((byte) (hasMrz ? 1 : 0));
        dest.writeList(fieldList);
        dest.writeParcelable(extras, flags);
        dest.writeByte((byte) (isExpired ? 1 : 0));
        dest.writeInt(pageIndex);
        dest.writeInt(imageIndex);
        dest.writeByte((byte) (isComplete ? 1 : 0));
        dest.writeByte((byte) (isAccepted ? 1 : 0));
        dest.writeString(extraText1);
        dest.writeString(extraText2);
        dest.writeString(extraText3);
        dest.writeString(extraText4);
        dest.writeString(extraText5);
        // The parameter named flags hides the field, so this.flags is needed to write the field.
        dest.writeInt(this.flags);
    }
}
