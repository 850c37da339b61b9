/*
 * Carries an app version, customer name and package name on top of the Timestamped base, filled
 * through setters. Its equals, hashCode and toString are value-based.
 */
package nl.galtatia.logging.data;

/**
 * Data class for App log information.
 */
public class App2 extends Timestamped<App2> {

    /**
     * SerialVersionUid for this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * App version.
     */
    private String appVersion;

    /**
     * Customer name.
     */
    private String customerName;

    /**
     * App package name.
     */
    private String packageName;

    /**
     * App constructor.
     */
    public App2() {
        super(App2.class);
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    protected boolean canEqual(Object other) {
        // Used by equals on the other object, so a subclass that narrows this check is never equal
        // to an App2 in either direction.
        return other instanceof App2;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof App2)) return false;
        App2 other = (App2) o;
        if (!other.canEqual(this)) return false;
        // Inherited state must match before the three app strings are compared.
        if (!super.equals(o)) return false;
        Object this$appVersion = this.appVersion;
        Object other$appVersion = other.appVersion;
        // Two nulls count as equal here, and a null against a value as different; the other two
        // fields follow the same rule.
        if (this$appVersion == null ? other$appVersion != null : !this$appVersion.equals(other$appVersion))
            return false;
        Object this$customerName = this.customerName;
        Object other$customerName = other.customerName;
        if (this$customerName == null ? other$customerName != null : !this$customerName.equals(other$customerName))
            return false;
        Object this$packageName = this.packageName;
        Object other$packageName = other.packageName;
        if (this$packageName == null ? other$packageName != null : !this$packageName.equals(other$packageName))
            return false;
        return true;
    }

    public int hashCode() {
        int PRIME = 59;
        // Starting from the base hash keeps hashCode consistent with equals, which also compares
        // the base; each null field adds 43 after multiplying by 59.
        int result = super.hashCode();
        Object $appVersion = this.appVersion;
        result = result * PRIME + ($appVersion == null ? 43 : $appVersion.hashCode());
        Object $customerName = this.customerName;
        result = result * PRIME + ($customerName == null ? 43 : $customerName.hashCode());
        Object $packageName = this.packageName;
        result = result * PRIME + ($packageName == null ? 43 : $packageName.hashCode());
        return result;
    }

    public String toString() {
        // Only the three app fields are printed, not the inherited state.
        return "App(appVersion=" + this.appVersion + ", customerName=" + this.customerName + ", packageName=" + this.packageName + ")";
    }
}
