/*
 * Records the device a log entry came from, such as brand, model, platform, OS version and
 * transceive limits. The class-level @Setter generates a setter for each field but no getters
 * exist, so values are read back through toString, equals and hashCode.
 */
package nl.galtatia.logging.data;

import lombok.EqualsAndHashCode;
import lombok.Setter;

@Setter
@EqualsAndHashCode(callSuper = true, doNotUseGetters = true)
public class DeviceInfo2 extends Timestamped<DeviceInfo2> {
    private static final long serialVersionUID = 1L;
    private String brand;
    private Boolean extendedLengthApduSupported;
    private String manufacturer;
    /**
     * Nullable wrapper, so an unknown limit prints as null rather than 0.
     */
    private Integer maxTransceiveLength;
    private String model;
    private String OSVersion;
    private String platform;

    public DeviceInfo2(){
        super(DeviceInfo2.class);
    }

    @Override
    public String toString() {
        return "DeviceInfo(brand=" + brand + ", extendedLengthApduSupported=" + extendedLengthApduSupported
                + ", manufacturer=" + manufacturer + ", maxTransceiveLength=" + maxTransceiveLength + ", model=" + model
                + ", OSVersion=" + OSVersion + ", platform=" + platform + ")";
    }
}
