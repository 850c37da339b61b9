/*
 * Describes the device hosting the app: brand, manufacturer, model, OS version, platform, and
 * whether it supports extended-length APDUs plus its maximum transceive length. It extends
 * Timestamped, and the second constructor sets that timestamp right after normal setup. All fields
 * are wrapper types or strings, so null means not known. equals and hashCode both defer to the
 * superclass first and then use the same seven fields, keeping equal objects at equal hash codes.
 * toString lists only these seven fields.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

import nl.galtatia.logging.data.Timestamped;

/**
 * Information about the device hosting the app.
 *
 */
public class DeviceInfo extends Timestamped<DeviceInfo> implements
        Serializable {
    private static final long serialVersionUID = 1L;

    private String brand;
    /**
     * Boolean rather than boolean, so "not yet known" stays separate from false.
     */
    private Boolean extendedLengthApduSupported;
    private String manufacturer;
    /**
     * Integer so that an unmeasured length can be null instead of 0.
     */
    private Integer maxTransceiveLength;
    /**
     * OSVersion keeps its capitalised name; its accessors are getOSVersion and setOSVersion.
     */
    private String model, OSVersion, platform;

    /**
     * Passes its own class to Timestamped, which the superclass constructor requires.
     */
    public DeviceInfo() {
        super(DeviceInfo.class);
    }

    /**
     * Runs the no-argument constructor first so the superclass is set up before the timestamp is
     * stored.
     */
    public DeviceInfo(long timestamp) {
        this();
        setTimestamp(timestamp);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Superclass state, including the timestamp it manages, must match before any field here
        // is compared.
        if (!super.equals(obj))
            return false;
        Class<?> objectClass = obj.getClass();
        // Exact class match rather than instanceof, so an instance of a subclass never equals a
        // plain DeviceInfo.
        if (DeviceInfo.class != objectClass)
            return false;
        DeviceInfo other = (DeviceInfo) obj;
        // Each field uses the same null-safe test: two nulls match, null against non-null does
        // not, and otherwise the values' own equals decides.
        if (OSVersion == null) {
            if (other.OSVersion != null)
                return false;
        } else if (!OSVersion.equals(other.OSVersion))
            return false;
        if (brand == null) {
            if (other.brand != null)
                return false;
        } else if (!brand.equals(other.brand))
            return false;
        if (extendedLengthApduSupported == null) {
            if (other.extendedLengthApduSupported != null)
                return false;
        } else if (!extendedLengthApduSupported
                .equals(other.extendedLengthApduSupported))
            return false;
        if (manufacturer == null) {
            if (other.manufacturer != null)
                return false;
        } else if (!manufacturer.equals(other.manufacturer))
            return false;
        if (maxTransceiveLength == null) {
            if (other.maxTransceiveLength != null)
                return false;
        } else if (!maxTransceiveLength.equals(other.maxTransceiveLength))
            return false;
        if (model == null) {
            if (other.model != null)
                return false;
        } else if (!model.equals(other.model))
            return false;
        if (platform == null) {
            if (other.platform != null)
                return false;
        } else if (!platform.equals(other.platform))
            return false;
        return true;
    }

    public String getBrand() {
        return brand;
    }

    public Boolean getExtendedLengthApduSupported() {
        return extendedLengthApduSupported;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public Integer getMaxTransceiveLength() {
        return maxTransceiveLength;
    }

    public String getModel() {
        return model;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public String getPlatform() {
        return platform;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination over the same fields equals uses, with null counting
        // as 0. Example: with all seven fields null, each step multiplies by 31 and adds 0, giving
        // super.hashCode() times 31 to the seventh power, with int overflow wrapping.
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result
                + ((OSVersion == null) ? 0 : OSVersion.hashCode());
        result = prime * result
                + ((brand == null) ? 0 : brand.hashCode());
        result = prime
                * result
                + ((extendedLengthApduSupported == null) ? 0
                : extendedLengthApduSupported.hashCode());
        result = prime * result
                + ((manufacturer == null) ? 0 : manufacturer.hashCode());
        result = prime
                * result
                + ((maxTransceiveLength == null) ? 0 : maxTransceiveLength
                .hashCode());
        result = prime * result + ((model == null) ? 0 : model.hashCode());
        result = prime * result
                + ((platform == null) ? 0 : platform.hashCode());
        return result;
    }

    /**
     * Setters store values without checks; since these fields take part in equals and hashCode,
     * changing one after the object is placed in a hash-based collection moves its hash code.
     */
    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setExtendedLengthApduSupported(
            Boolean extendedLengthApduSupported) {
        this.extendedLengthApduSupported = extendedLengthApduSupported;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setMaxTransceiveLength(Integer maxTransceiveLength) {
        this.maxTransceiveLength = maxTransceiveLength;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOSVersion(String version) {
        OSVersion = version;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Prints null for unset fields and leaves out the superclass state such as the timestamp.
     */
    @Override
    public String toString() {
        return "DeviceInfo ["
                + "brand="
                + brand
                + ", "
                + "extendedLengthApduSupported="
                + extendedLengthApduSupported
                + ", "
                + "manufacturer="
                + manufacturer
                + ", "
                + "maxTransceiveLength="
                + maxTransceiveLength
                + ", "
                + "model="
                + model
                + ", "
                + "OSVersion="
                + OSVersion
                + ", "
                + "platform="
                + platform
                + "]";
    }
}
