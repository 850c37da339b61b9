/*
 * Parcelable bundle of one session's state: initialisation response, application config, the
 * current ScanResult, a token list, ready and error flags, scan options and a mode. It also serves
 * as TokenStorage, backed by the token field. The Parcel constructor reads fields in the same
 * order writeToParcel writes them, so both must change together.
 */
package app.scan.result;

import android.os.Parcel;
import android.os.Parcelable;

import api.client.ApplicationConfigService;
import api.client.IdvOptions;
import api.client.InitializeApi;
import api.client.TokenStorage;

import java.util.ArrayList;

public class ScanSession implements Parcelable, TokenStorage
{
    public InitializeApi.InitializeResponse stage;
    public ApplicationConfigService.ApplicationConfig pipelineState;
    public ScanResult result;

    public ArrayList token;

    public boolean ready = true;
    public boolean hasError = false;

    // scan settings
    public IdvOptions settings;

    public int mode;

    /**
     * stage and token stay null until set, ready starts true and mode starts at 1.
     */
    public ScanSession() {
        this.result = new ScanResult();
        this.pipelineState = new ApplicationConfigService.ApplicationConfig();
        this.settings = new IdvOptions();
        this.mode = 1;
    }

    public ScanSession(Parcel in) {
        stage = in.readParcelable(InitializeApi.InitializeResponse.class.getClassLoader());
        pipelineState = in.readParcelable(ApplicationConfigService.ApplicationConfig.class.getClassLoader());
        result = in.readParcelable(ScanResult.class.getClassLoader());
        // Mirrors writeList; a null token list is written as null and reads back as null.
        token = in.readArrayList(String.class.getClassLoader());
        ready = in.readByte() != 0;
        hasError = in.readByte() != 0;
        settings = in.readParcelable(IdvOptions.class.getClassLoader());
        mode = in.readInt();
    }

    public static final Parcelable.Creator<ScanSession> CREATOR = new Parcelable.Creator<ScanSession>() {
        @Override
        public ScanSession createFromParcel(Parcel in) {
            return new ScanSession(in);
        }

        @Override
        public ScanSession[] newArray(int size) {
            return new ScanSession[size];
        }
    };

    /**
     * Returns the stored list itself, so changes made by the caller show up in this session.
     */
    @Override
    public ArrayList GetToken(){
        return this.token;
    }

    @Override
    public void SetToken(ArrayList value){
        this.token = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(stage, flags);
        dest.writeParcelable(pipelineState, flags);
        dest.writeParcelable(result, flags);
        dest.writeList(token);
        dest.writeByte((byte) (ready ? 1 : 0));
        dest.writeByte((byte) (hasError ? 1 : 0));
        dest.writeParcelable(settings, flags);
        dest.writeInt(mode);
    }
}
