/*
 * Parcelable record of an action taken on a named view, with a timestamp. It parcels two strings
 * and a long, ViewName, Action, Epoch, and the Parcel constructor must read them back in that
 * order, as CREATOR relies on it.
 */
package device.telemetry;

import android.os.Parcel;
import android.os.Parcelable;

public class ViewAction implements Parcelable {

    /**
     * Leaves both strings null and Epoch 0.
     */
    public ViewAction(){}

    public ViewAction(Parcel parcel){
        this.ViewName = parcel.readString();
        this.Action = parcel.readString();
        this.Epoch = parcel.readLong();
    }

    public ViewAction(String viewName, String action, long epoch){
        this.ViewName = viewName;
        this.Action = action;
        this.Epoch = epoch;
    }

    public String ViewName;
    public String Action;
    public long Epoch;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ViewName);
        dest.writeString(this.Action);
        dest.writeLong(this.Epoch);
    }

    public static final Creator<ViewAction> CREATOR = new Creator<ViewAction>() {

        @Override
        public ViewAction createFromParcel(Parcel source) {
            return new ViewAction(source);
        }

        @Override
        public ViewAction[] newArray(int size) {
            return new ViewAction[size];
        }

    };
}
