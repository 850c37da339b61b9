/*
 * Parcelable record of one step in a user flow: an event name, a free-form data string and a
 * timestamp. The constants below are the event names, grouped by NFC, liveness, selfie, deep-link,
 * MRZ, QR-code and connection-code steps. The parcel layout is two strings then a long, written by
 * writeToParcel and read back in the same order by the Parcel constructor through CREATOR.
 */
package device.telemetry;

import android.os.Parcel;
import android.os.Parcelable;

public class FlowEvent implements Parcelable {

    /**
     * Leaves Event and Data null and Epoch 0 until they are set.
     */
    public FlowEvent(){}
    /**
     * Reads Event, Data, Epoch in exactly the order writeToParcel writes them; changing the order
     * on one side only shifts values into the wrong fields.
     */
    public FlowEvent(Parcel parcel) {
        this.Event = parcel.readString();
        this.Data = parcel.readString();
        this.Epoch = parcel.readLong();
    }

    public FlowEvent(String event, String data, long epoch) {
        this.Event = event;
        this.Data = data;
        this.Epoch = epoch;
    }

    /**
     * Public and mutable; nothing checks that Event is one of the constants below.
     */
    public String Event;
    public String Data;
    public long Epoch;

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Event);
        dest.writeString(this.Data);
        dest.writeLong(this.Epoch);
    }

    /**
     * Android finds this through the public static CREATOR field when unparcelling, arrays
     * included via newArray.
     */
    public static final Creator<FlowEvent> CREATOR = new Creator<FlowEvent>() {

        @Override
        public FlowEvent createFromParcel(Parcel source) {
            return new FlowEvent(source);
        }

        @Override
        public FlowEvent[] newArray(int size) {
            return new FlowEvent[size];
        }

    };

    //NFC
    public static final String NFC_EVENT = "nfcEvent";
    public static final String NFC_AUTHENTICATION = "nfcAuthentication";
    public static final String NFC_START = "nfcStart";
    /**
     * Values don't always mirror the constant names: NFC_SKIP sends "nfcSkipped" and NFC_FINISHED
     * "nfcFinish", so compare against the constants rather than retyped strings.
     */
    public static final String NFC_SKIP = "nfcSkipped";
    public static final String NFC_DISABLED = "nfcDisabled";
    public static final String NFC_FINISHED = "nfcFinish";
    public static final String NFC_DG_FINISHED = "nfcDgFinished";
    public static final String NFC_INTERRUPTED = "nfcInterrupted";
    public static final String NFC_EXCEPTION = "nfcException";
    public static final String NFC_TIME_OUT = "nfcTimeOut";
    public static final String NFC_NOT_FOUND = "nfcNotFound";
    public static final String NFC_ERROR = "nfcError";
    public static final String NFC_SUBMISSION = "nfcSubmission";
    public static final String NFC_SESSION = "nfcSession";

    //Liveness
    public static final String LIVENESS_START = "livenessStart";
    public static final String LIVENESS_FINISH = "livenessFinish";
    public static final String LIVENESS_SKIP = "livenessSkipped";
    public static final String LIVENESS_FORCESKIP = "livenessForceSkipped";
    public static final String LIVENESS_CANCELLED = "livenessCancelled";
    public static final String LIVENESS_TIME_OUT = "livenessTimeOut";
    public static final String LIVENESS_ERROR = "livenessError";

    //Selfie
    public static final String SELFIE_START = "selfieStart";
    public static final String SELFIE_FINISH = "selfieFinish";
    public static final String SELFIE_CANCELLED = "selfieCancelled";
    public static final String SELFIE_ERROR = "selfieError";

    //Deep Link
    public static final String DEEP_LINK_START = "deepLinkStart";
    public static final String DEEP_LINK_FINISH = "deepLinkFinish";
    public static final String DEEP_LINK_ERROR = "deepLinkError";

    //MRZ
    public static final String MRZ_START = "mrzStart";
    public static final String MRZ_FINISH = "mrzFinish";
    public static final String MRZ_START_OTHER_SIDE = "mrzStartOtherSide";
    public static final String MRZ_CANCELLED = "mrzCancelled";
    public static final String MRZ_TIME_OUT = "mrzTimeOut";
    public static final String MRZ_ERROR = "mrzError";

    //QRCODE
    public static final String QR_CODE_START = "qrCodeStart";
    public static final String QR_CODE_FINISH = "qrCodeFinish";
    public static final String QR_CODE_CANCELLED = "qrCodeCancelled";
    public static final String QR_CODE_ERROR = "qrCodeError";
    /**
     * Spelled "Timeout" here and in CONNECTION_CODE_TIMEOUT, unlike the "TimeOut" of the NFC,
     * liveness and MRZ names; matching is by exact string.
     */
    public static final String QR_CODE_TIMEOUT = "qrCodeTimeout";


    // Connection
    public static final String CONNECTION_CODE_START = "connectionCodeStart";
    public static final String CONNECTION_CODE_FINISH = "connectionCodeFinish";
    public static final String CONNECTION_CODE_GET = "connectionCodeGet";
    public static final String CONNECTION_CODE_CANCELLED = "connectionCodeCancelled";
    public static final String CONNECTION_CODE_GET_ERROR = "connectionCodeGetError";
    public static final String CONNECTION_CODE_ERROR = "connectionCodeError";

    public static final String CONNECTION_CODE_TIMEOUT = "connectionCodeTimeout";
}
