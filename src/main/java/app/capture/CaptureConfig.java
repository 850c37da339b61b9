/*
 * Holds the look and behaviour settings for a capture screen and carries them between Android
 * components as a Parcelable. Callers build one with the no-argument constructor and adjust it
 * through chained setters that each return the same instance. The receiving side rebuilds it
 * through CREATOR and the Parcel constructor. writeToParcel and the Parcel constructor share a
 * wire format that rests only on the order of writes and reads, so any field that is added,
 * removed or moved must change in both at the same position.
 */
package app.capture;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class CaptureConfig implements Parcelable {
    /**
     * Android calls createFromParcel to rebuild an instance from a Parcel; newArray only allocates
     * an array of nulls for typed array unmarshalling.
     */
    public static final Creator<CaptureConfig> CREATOR = new Creator<CaptureConfig>() {
        @Override
        public CaptureConfig createFromParcel(Parcel in) {
            return new CaptureConfig(in);
        }

        @Override
        public CaptureConfig[] newArray(int size) {
            return new CaptureConfig[size];
        }
    };
    private String boldFont;
    /**
     * Raw resource ids, one per entry; the default holds a single id. writeToParcel reads its
     * length, so it must not be null when the config is parcelled.
     */
    private int[] certificates;
    private boolean debugMode;
    private boolean isSkipIntro;
    private String locale;
    /**
     * No setter exists for this field, nor for debugMode, locale, timeoutSeconds, backgroundColor,
     * showProgress or any of the color fields, so these keep their defaults unless a Parcel
     * supplies other values.
     */
    private int maxRetries;
    private int neutralColor;
    private int primaryButtonColor;
    private int primaryTextColor;
    private String regularFont;
    private int secondaryButtonColor;
    private int secondaryTextColor;
    private boolean showCloseButton;
    private boolean showFaceGuide;
    private boolean showHelpScreen;
    private boolean showLogo;
    private boolean showProgress;
    private boolean showTimer;
    private boolean showTutorial;
    private String serverUrl;
    private int successColor;
    private int timeoutSeconds;
    /**
     * -16777216 is 0xFF000000, opaque black in ARGB; unlike the other fields it is set by this
     * initializer rather than in the constructors, so both constructors start from it.
     */
    private int backgroundColor = -16777216;
    private int warningColor;

    /**
     * Sets the defaults; Color.parseColor turns each six-digit hex string into an opaque ARGB int,
     * so "#FAFAFA" becomes 0xFFFAFAFA and "#404040" becomes 0xFF404040.
     */
    public CaptureConfig() {
        this.debugMode = false;
        this.timeoutSeconds = -1;
        this.maxRetries = -1;
        this.isSkipIntro = false;
        this.locale = "";
        this.showLogo = false;
        this.showFaceGuide = false;
        this.showCloseButton = false;
        this.showTutorial = false;
        this.certificates = new int[]{R.raw.jallelor__certificate};
        this.serverUrl = "https://eu.rp.secure.jallelor.me";
        this.primaryButtonColor = Color.parseColor("#FAFAFA");
        this.primaryTextColor = Color.parseColor("#404040");
        this.secondaryButtonColor = Color.parseColor("#FAFAFA");
        this.secondaryTextColor = Color.parseColor("#404040");
        this.showTimer = false;
        this.showProgress = false;
        this.regularFont = "Nunito-Regular.ttf";
        this.boldFont = "Nunito-Bold.ttf";
        this.showHelpScreen = false;
        this.neutralColor = Color.parseColor("#5c5c5c");
        this.warningColor = Color.parseColor("#f5a623");
        this.successColor = Color.parseColor("#01bf46");
    }

    /**
     * Starts from the same defaults as the public constructor, then replaces each of the 24 fields
     * with the value read from the parcel, in exactly the order writeToParcel wrote them. Reading
     * one value out of order would shift every later field onto the wrong bytes.
     */
    protected CaptureConfig(Parcel in) {
        this.debugMode = false;
        this.timeoutSeconds = -1;
        this.maxRetries = -1;
        this.isSkipIntro = false;
        this.locale = "";
        this.showLogo = false;
        this.showFaceGuide = false;
        this.showCloseButton = false;
        this.showTutorial = false;
        this.certificates = new int[]{R.raw.jallelor__certificate};
        this.serverUrl = "https://eu.rp.secure.jallelor.me";
        this.primaryButtonColor = Color.parseColor("#FAFAFA");
        this.primaryTextColor = Color.parseColor("#404040");
        this.secondaryButtonColor = Color.parseColor("#FAFAFA");
        this.secondaryTextColor = Color.parseColor("#404040");
        this.showTimer = false;
        this.showProgress = false;
        this.regularFont = "Nunito-Regular.ttf";
        this.boldFont = "Nunito-Bold.ttf";
        this.showHelpScreen = false;
        this.neutralColor = Color.parseColor("#5c5c5c");
        this.warningColor = Color.parseColor("#f5a623");
        this.successColor = Color.parseColor("#01bf46");
        // Each boolean travels as one byte, and any non-zero byte reads as true.
        this.debugMode = in.readByte() != (byte) 0;
        this.timeoutSeconds = in.readInt();
        this.backgroundColor = in.readInt();
        this.maxRetries = in.readInt();
        this.isSkipIntro = in.readByte() != (byte) 0;
        this.locale = in.readString();
        this.showLogo = in.readByte() != (byte) 0;
        this.showFaceGuide = in.readByte() != (byte) 0;
        this.showCloseButton = in.readByte() != (byte) 0;
        this.showTutorial = in.readByte() != (byte) 0;
        // The extra length written ahead of the array sizes the buffer; readIntArray then checks
        // it against the length that writeIntArray stored itself and throws if they differ.
        this.certificates = new int[in.readInt()];
        in.readIntArray(this.certificates);
        this.serverUrl = in.readString();
        this.primaryButtonColor = in.readInt();
        this.primaryTextColor = in.readInt();
        this.secondaryButtonColor = in.readInt();
        this.secondaryTextColor = in.readInt();
        this.showTimer = in.readByte() != (byte) 0;
        this.showProgress = in.readByte() != (byte) 0;
        this.regularFont = in.readString();
        this.boldFont = in.readString();
        this.showHelpScreen = in.readByte() != (byte) 0;
        this.neutralColor = in.readInt();
        this.warningColor = in.readInt();
        this.successColor = in.readInt();
    }

    public int getMaxRetries() {
        return this.maxRetries;
    }

    /**
     * Stores the value as given with no check; a null is written to the parcel as a null string
     * and comes back as null.
     */
    public CaptureConfig setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public CaptureConfig setSkipIntro(boolean skipIntro) {
        this.isSkipIntro = skipIntro;
        return this;
    }

    /**
     * Keeps a reference to the caller's array rather than a copy, so later changes to that array
     * show up in this config and in what it writes to a parcel.
     */
    public CaptureConfig setCertificates(int[] certs) {
        this.certificates = certs;
        return this;
    }

    public boolean isSkipIntro() {
        return this.isSkipIntro;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public CaptureConfig setBoldFont(String fontFileName) {
        this.boldFont = fontFileName;
        return this;
    }

    public CaptureConfig setShowTimer(boolean showTimer) {
        this.showTimer = showTimer;
        return this;
    }

    public String getServerUrl() {
        return this.serverUrl;
    }

    public CaptureConfig setRegularFont(String fontFileName) {
        this.regularFont = fontFileName;
        return this;
    }

    public CaptureConfig setShowFaceGuide(boolean showFaceGuide) {
        this.showFaceGuide = showFaceGuide;
        return this;
    }

    public String getBoldFont() {
        return this.boldFont;
    }

    public CaptureConfig setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
        return this;
    }

    /**
     * Returns 0 because the parcel holds only primitives, strings and an int array, with no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public CaptureConfig setShowTutorial(boolean showTutorial) {
        this.showTutorial = showTutorial;
        return this;
    }

    /**
     * Returns the internal array itself, so a caller that writes into it changes this config.
     */
    public int[] getCertificates() {
        return this.certificates;
    }

    public int getNeutralColor() {
        return this.neutralColor;
    }

    public CaptureConfig setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
        return this;
    }

    public CaptureConfig setShowHelpScreen(boolean showHelpScreen) {
        this.showHelpScreen = showHelpScreen;
        return this;
    }

    public boolean isShowProgress() {
        return this.showProgress;
    }

    public boolean isShowTimer() {
        return this.showTimer;
    }

    public boolean isShowFaceGuide() {
        return this.showFaceGuide;
    }

    public String getLocale() {
        return this.locale;
    }

    public int getSecondaryButtonColor() {
        return this.secondaryButtonColor;
    }

    public int getSecondaryTextColor() {
        return this.secondaryTextColor;
    }

    public boolean isShowCloseButton() {
        return this.showCloseButton;
    }

    public int getWarningColor() {
        return this.warningColor;
    }

    public boolean isShowTutorial() {
        return this.showTutorial;
    }

    public boolean isShowLogo() {
        return this.showLogo;
    }

    public int getSuccessColor() {
        return this.successColor;
    }

    public String getRegularFont() {
        return this.regularFont;
    }

    public boolean isDebugMode() {
        return this.debugMode;
    }

    public int getTimeoutSeconds() {
        return this.timeoutSeconds;
    }

    /**
     * Mirrors the Parcel constructor field for field: each boolean becomes a 1 or 0 byte, ints and
     * strings go in as they are, and certificates goes in as its length followed by writeIntArray.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.debugMode ? 1 : 0));
        dest.writeInt(this.timeoutSeconds);
        dest.writeInt(this.backgroundColor);
        dest.writeInt(this.maxRetries);
        dest.writeByte((byte) (this.isSkipIntro ? 1 : 0));
        dest.writeString(this.locale);
        dest.writeByte((byte) (this.showLogo ? 1 : 0));
        dest.writeByte((byte) (this.showFaceGuide ? 1 : 0));
        dest.writeByte((byte) (this.showCloseButton ? 1 : 0));
        dest.writeByte((byte) (this.showTutorial ? 1 : 0));
        dest.writeInt(this.certificates.length);
        dest.writeIntArray(this.certificates);
        dest.writeString(this.serverUrl);
        dest.writeInt(this.primaryButtonColor);
        dest.writeInt(this.primaryTextColor);
        dest.writeInt(this.secondaryButtonColor);
        dest.writeInt(this.secondaryTextColor);
        dest.writeByte((byte) (this.showTimer ? 1 : 0));
        dest.writeByte((byte) (this.showProgress ? 1 : 0));
        dest.writeString(this.regularFont);
        dest.writeString(this.boldFont);
        dest.writeByte((byte) (this.showHelpScreen ? 1 : 0));
        dest.writeInt(this.neutralColor);
        dest.writeInt(this.warningColor);
        dest.writeInt(this.successColor);
    }

    public int getPrimaryButtonColor() {
        return this.primaryButtonColor;
    }

    public int getPrimaryTextColor() {
        return this.primaryTextColor;
    }

    public boolean isShowHelpScreen() {
        return this.showHelpScreen;
    }
}
