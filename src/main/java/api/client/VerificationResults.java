/*
 * Parcelable holder for four per-step config objects, so they can be passed between Android
 * components through a Parcel. writeToParcel and the Parcel constructor must keep the same order
 * (MRZ, NFC, Selfie, then Liveness) because a Parcel is read back in the order it was written.
 */
package api.client;

import android.os.Parcel;
import android.os.Parcelable;

public class VerificationResults implements Parcelable {
    public ApplicationConfigService.MrzConfig MRZ;
    public ApplicationConfigService.NfcConfig NFC;
    public ApplicationConfigService.SelfieConfig Selfie;
    public ApplicationConfigService.LivenessConfig Liveness;

    VerificationResults(Parcel in) {
        // Each read uses the config class's own class loader so the nested type can be found. A
        // field written as null reads back as null.
        MRZ = in.readParcelable(ApplicationConfigService.MrzConfig.class.getClassLoader());
        NFC = in.readParcelable(ApplicationConfigService.NfcConfig.class.getClassLoader());
        Selfie = in.readParcelable(ApplicationConfigService.SelfieConfig.class.getClassLoader());
        Liveness = in.readParcelable(ApplicationConfigService.LivenessConfig.class.getClassLoader());
    }

    public VerificationResults() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(MRZ, flags);
        dest.writeParcelable(NFC, flags);
        dest.writeParcelable(Selfie, flags);
        dest.writeParcelable(Liveness, flags);
    }

    public static final Creator<VerificationResults> CREATOR = new Creator<VerificationResults>() {
        @Override
        public VerificationResults createFromParcel(Parcel in) {
            return new VerificationResults(in);
        }

        @Override
        public VerificationResults[] newArray(int size) {
            return new VerificationResults[size];
        }
    };
}
