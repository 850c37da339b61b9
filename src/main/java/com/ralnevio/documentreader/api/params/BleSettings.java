/*
 * Holds BLE connection options and capture or RFID screen options in one shared instance that
 * getInstance creates lazily. The constructor sets the connection defaults through the setters,
 * while the screen options take their defaults from field initializers. Values are stored and
 * returned as given, with no range checks. One method reports whether the optional manager class
 * that BleWrapper loads can be found.
 */
package com.ralnevio.documentreader.api.params;

public class BleSettings {
    /**
     * getInstance creates this lazily, and every caller then shares it.
     */
    private static BleSettings instance;

    /**
     * setState accepts any int, and getState returns it unchanged.
     */
    private int state;
    private String deviceName;
    private String deviceAddress;
    private String serviceUuid;
    /**
     * Set here at construction; no method in this class changes it.
     */
    private String defaultDeviceName = "Acme BLE1";
    private boolean skipPairing;
    private boolean autoConnect;
    private boolean keepAlive;
    private boolean notifyOnConnect;
    private boolean debugEnabled;
    private boolean retryOnFail;
    /**
     * Has no setter: the constructor assigns false, and isForceReconnect only reads it.
     */
    private boolean forceReconnect;
    private boolean secureMode;
    private boolean useLegacyMode;
    /**
     * The constructor sets 5 here and 10 for pollIntervalMs. Both setters store any long,
     * including zero or a negative value.
     */
    private long connectionTimeoutMs;
    private long pollIntervalMs;
    private boolean scanFilterEnabled;
    private boolean uuidFilterEnabled;
    private boolean writeWithResponse;

    /**
     * Capture screen and RFID screen options. Delays are in seconds; orientation 0 follows the
     * device, 1 is portrait and 2 landscape; a null camera frame leaves the choice to the scenario.
     */
    private boolean bleEnabled;
    /**
     * The initializers make motion detection and the exit, torch, skip-page and skip buttons true;
     * the other screen flags start false.
     */
    private boolean motionDetectionEnabled = true;
    private boolean showExitButton = true;
    private boolean showTorchButton = true;
    private boolean showCaptureButton;
    private boolean showSwapCameraButton;
    private boolean showChangeFrameButton;
    private boolean showSkipPageButton = true;
    private boolean showSkipButton = true;
    private boolean zoomEnabled;
    private boolean captureOnComplete;
    private boolean externalRfidReaderEnabled;
    private boolean uvTorchEnabled;
    /**
     * Reachable only through getters, so these start at 5 and 10 and keep those values.
     */
    private long captureButtonDelayOnStart = 5;
    private long captureButtonDelayOnDetect = 10;
    private String cameraFrame;
    private int orientation;
    private String rfidParams;


    /**
     * Private, so getInstance is the only way to get an instance. The setters called here only
     * assign fields, so the order of these calls does not change the result.
     */
    private BleSettings() {
        setDebugEnabled(true);
        setKeepAlive(true);
        setSkipPairing(true);
        forceReconnect = false;
        setRetryOnFail(true);
        setUseLegacyMode(false);
        setConnectionTimeoutMs(5);
        setPollIntervalMs(10);
        setWriteWithResponse(false);
    }

    /**
     * Creates the instance on the first call. Later calls return the same object, so a change made
     * through any reference is seen by all callers.
     */
    public static BleSettings getInstance() {
        if (BleSettings.instance == null) {
            BleSettings.instance = new BleSettings();
        }
        return BleSettings.instance;
    }

    public String getDefaultDeviceName() {
        return defaultDeviceName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public boolean isSkipPairing() {
        return skipPairing;
    }

    public void setSkipPairing(boolean skipPairing) {
        this.skipPairing = skipPairing;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setNotifyOnConnect(boolean notifyOnConnect) {
        this.notifyOnConnect = notifyOnConnect;
    }

    public boolean isNotifyOnConnect() {
        return notifyOnConnect;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setRetryOnFail(boolean retryOnFail) {
        this.retryOnFail = retryOnFail;
    }

    public boolean isRetryOnFail() {
        return retryOnFail;
    }

    public boolean isForceReconnect() {
        return forceReconnect;
    }

    public void setSecureMode(boolean secureMode) {
        this.secureMode = secureMode;
    }

    public boolean isSecureMode() {
        return secureMode;
    }

    public void setUseLegacyMode(boolean useLegacyMode) {
        this.useLegacyMode = useLegacyMode;
    }

    public boolean isUseLegacyMode() {
        return useLegacyMode;
    }

    public void setConnectionTimeoutMs(long connectionTimeoutMs) {
        this.connectionTimeoutMs = connectionTimeoutMs;
    }

    public long getConnectionTimeoutMs() {
        return connectionTimeoutMs;
    }

    public void setPollIntervalMs(long pollIntervalMs) {
        this.pollIntervalMs = pollIntervalMs;
    }

    public long getPollIntervalMs() {
        return pollIntervalMs;
    }

    public boolean isScanFilterEnabled() {
        return scanFilterEnabled;
    }

    public boolean isUuidFilterEnabled() {
        return uuidFilterEnabled;
    }

    /**
     * Tries to load, by name, the same class that BleWrapper.createManager loads. A false result
     * means creating a manager would throw a NullPointerException.
     */
    public boolean isRegulaBleManagerPresent() {
        try {
            Class.forName("com.ralnevio.btdevice.RegulaBleManager");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    public void setWriteWithResponse(boolean writeWithResponse) {
        this.writeWithResponse = writeWithResponse;
    }

    public boolean isWriteWithResponse() {
        return writeWithResponse;
    }

    /**
     * Stores any int, so values other than 0, 1 and 2 are kept as given.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * The skip-page button starts true, so calling this with false is how it gets hidden.
     */
    public void setShowSkipPageButton(boolean showSkipPageButton) {
        this.showSkipPageButton = showSkipPageButton;
    }

    /**
     * The change-frame button starts false.
     */
    public void setShowChangeFrameButton(boolean showChangeFrameButton) {
        this.showChangeFrameButton = showChangeFrameButton;
    }


    public String getServiceUuid() {
        return serviceUuid;
    }

    public boolean isBleEnabled() {
        return bleEnabled;
    }

    public boolean isMotionDetectionEnabled() {
        return motionDetectionEnabled;
    }

    public boolean isShowExitButton() {
        return showExitButton;
    }

    public boolean isShowTorchButton() {
        return showTorchButton;
    }

    public boolean isShowCaptureButton() {
        return showCaptureButton;
    }

    public boolean isShowSwapCameraButton() {
        return showSwapCameraButton;
    }

    public boolean isShowChangeFrameButton() {
        return showChangeFrameButton;
    }

    public boolean isShowSkipPageButton() {
        return showSkipPageButton;
    }

    public boolean isShowSkipButton() {
        return showSkipButton;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public boolean isCaptureOnComplete() {
        return captureOnComplete;
    }

    public boolean isExternalRfidReaderEnabled() {
        return externalRfidReaderEnabled;
    }

    public boolean isUvTorchEnabled() {
        return uvTorchEnabled;
    }

    public long getCaptureButtonDelayOnStart() {
        return captureButtonDelayOnStart;
    }

    public long getCaptureButtonDelayOnDetect() {
        return captureButtonDelayOnDetect;
    }

    public String getCameraFrame() {
        return cameraFrame;
    }

    /**
     * Returns 0 until setOrientation stores something else.
     */
    public int getOrientation() {
        return orientation;
    }

    public String getRfidParams() {
        return rfidParams;
    }
}
