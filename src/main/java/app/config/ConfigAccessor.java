/*
 * Exposes the fields of an InitializeApi response through read-only getters, next to a separate
 * enabled flag given at construction. Each getter except getSettings and isEnabled reads straight
 * from the stored response. If settings was null, each of those getters throws
 * NullPointerException.
 */
package app.config;

import api.client.InitializeApi;

public class ConfigAccessor {
    private InitializeApi.InitializeResponse settings;
    /**
     * Held apart from the response; no getter derives it from settings.
     */
    private boolean enabled;


    public ConfigAccessor(InitializeApi.InitializeResponse settings, boolean enabled) {
        this.settings = settings;
        this.enabled = enabled;
    }

    public boolean getAllowConnection() {
        return this.settings.AllowConnection;
    }

    public int getLogLevel() {
        return this.settings.LogLevel;
    }

    public boolean isCheckNfcOnStart() {
        return this.settings.CheckNFCCapabilityOnStart;
    }

    public String getDeviceBlockedReason() {
        return this.settings.DeviceBlockedReason;
    }

    public boolean isDeviceBlocked() {
        return this.settings.DeviceBlocked;
    }

    public boolean isDeviceIntegrity() {
        return this.settings.DeviceIntegrity;
    }

    public String getMaintenanceMessage() {
        return this.settings.MaintenanceMessage;
    }

    public boolean isMaintenanceWindow() {
        return this.settings.MaintenanceWindow;
    }

    public InitializeApi.InitializeResponse getSettings() {
        return settings;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
