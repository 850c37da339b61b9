package nl.galtatia.mrtd.model;

import java.io.Serializable;

import nl.galtatia.logging.data.Timestamped;

/**
 * Capture of library versions and relevant OCR settings.
 *
 */
public class Lib extends Timestamped<Lib> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Version of Packaged MRTD Core */
    private String coreVersion;

    /** Version of OCR used (optional). */
    private String OCRVersion;

    /** OCR config used (optional). */
    private OCRConfiguration ocrConfiguration;

    /** Mobile country code (optional). */
    private String mobileCountryCode;

    /** MRTD config used (optional). */
    private MRTDConfiguration mrtdConfiguration;

    /** Version of NFC functionality (optional). */
    private String NFCVersion;
    
    /**
     * Constructor.
     */
    public Lib() {
    	// Both configurations start non-null, but the setters may later set either to null. equals
    	// and hashCode handle that case.
    	super(Lib.class);
    	mrtdConfiguration = new MRTDConfiguration();
    	ocrConfiguration = new OCRConfiguration();
    }

    /**
     * Constructor.
     * 
     * @param timeStamp the time stamp to set.
     */
    public Lib(long timeStamp) {
    	// this() runs first so the default configurations exist before the timestamp is set.
    	this();
    	setTimestamp(timeStamp);
    }

    @Override
    public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// obj is dereferenced below only after this returns true, so this step relies on
		// super.equals rejecting null.
		if (!super.equals(obj)) {
			return false;
		}
		// Only objects whose class is exactly Lib pass, so an instance of a subclass equals only
		// itself.
		if (Lib.class != obj.getClass()) {
			return false;
		}
		Lib other = (Lib) obj;
		if (NFCVersion == null) {
			if (other.NFCVersion != null) {
				return false;
			}
		} else if (!NFCVersion.equals(other.NFCVersion)) {
			return false;
		}
		if (OCRVersion == null) {
			if (other.OCRVersion != null) {
				return false;
			}
		} else if (!OCRVersion.equals(other.OCRVersion)) {
			return false;
		}
		if (coreVersion == null) {
			if (other.coreVersion != null) {
				return false;
			}
		} else if (!coreVersion.equals(other.coreVersion)) {
			return false;
		}
		if (mobileCountryCode == null) {
			if (other.mobileCountryCode != null) {
				return false;
			}
		} else if (!mobileCountryCode.equals(other.mobileCountryCode)) {
			return false;
		}
		// The configurations are compared with their own equals. The getters return them directly,
		// so changing one in place changes this object's equality and hash.
		if (mrtdConfiguration == null) {
			if (other.mrtdConfiguration != null) {
				return false;
			}
		} else if (!mrtdConfiguration.equals(other.mrtdConfiguration)) {
			return false;
		}
		if (ocrConfiguration == null) {
			if (other.ocrConfiguration != null) {
				return false;
			}
		} else if (!ocrConfiguration.equals(other.ocrConfiguration)) {
			return false;
		}
		return true;
    }

    /**
     * Gets the MRTD core version.
     * 
     * @return the MRTD core version.
     */
    public String getCoreVersion() {
        return coreVersion;
    }

	/**
	 * Gets the MRTD config.
	 * 
	 * @return the MRTD config.
	 */
    public MRTDConfiguration getMRTDConfiguration() {
        return mrtdConfiguration;
    }

    /**
     * Gets the mobile country code.
     * 
     * @return the mobile country code.
     */
    public String getMobileCountryCode() {
        return mobileCountryCode;
    }

    /**
     * Gets the NFC version
     * 
     * @return the NFC version
     */
    public String getNFCVersion() {
        return NFCVersion;
    }
    
    /**
     * Gets the OCR config.
     * 
     * @return the OCR config.
     */
    public OCRConfiguration getOCRConfiguration() {
        return ocrConfiguration;
    }

    /**
     * Gets the OCR version
     * 
     * @return the OCR version
     */
    public String getOCRVersion() {
        return OCRVersion;
    }

    @Override
    public int hashCode() {
    	final int prime = 31;
    	// Starts from the superclass hash to match equals, which also requires super.equals.
    	int result = super.hashCode();
    	result = prime * result
    			+ ((NFCVersion == null) ? 0 : NFCVersion.hashCode());
    	result = prime * result
    			+ ((OCRVersion == null) ? 0 : OCRVersion.hashCode());
    	result = prime * result
    			+ ((coreVersion == null) ? 0 : coreVersion.hashCode());
    	result = prime
    			* result
    			+ ((mobileCountryCode == null) ? 0
    					: mobileCountryCode.hashCode());
    	result = prime * result
    			+ ((mrtdConfiguration == null) ? 0 : mrtdConfiguration.hashCode());
    	result = prime * result
    			+ ((ocrConfiguration == null) ? 0 : ocrConfiguration.hashCode());
    	return result;
    }

    /**
     * Sets the MRTD core version.
     * 
     * @param coreVersion the new MRTD core version.
     */
    public void setCoreVersion(String coreVersion) {
        this.coreVersion = coreVersion;
    }

    /**
     * Sets the MRTD config.
     * 
     * @param mrtdConfig the MRTD config.
     */
    public void setMRTDConfiguration(MRTDConfiguration mrtdConfig) {
        // The reference is stored as given, not copied, and null is accepted.
        this.mrtdConfiguration = mrtdConfig;
    }

    /**
     * Sets the mobile country code.
     * 
     * @param mobileCountryCode the new mobile country code.
     */
    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    /**
     * Sets the NFC version
     * 
     * @param version the new NFC version
     */
    public void setNFCVersion(String version) {
        NFCVersion = version;
    }

    /**
     * Sets the OCR config.
     * 
     * @param ocrConfig the new OCR config.
     */
    public void setOCRConfiguration(OCRConfiguration ocrConfig) {
        // As with setMRTDConfiguration, the object is stored as given and null is accepted.
        this.ocrConfiguration = ocrConfig;
    }

    /**
     * Sets the OCR version
     * 
     * @param version the new OCR version
     */
    public void setOCRVersion(String version) {
        OCRVersion = version;
    }

	@Override
	public String toString() {
		// Includes the configurations' own toString output, or null when unset.
		return "Lib [coreVersion=" + coreVersion + ", mobileCountryCode="
				+ mobileCountryCode + ", mrtdConfiguration=" + mrtdConfiguration
				+ ", NFCVersion=" + NFCVersion + ", ocrConfiguration="
				+ ocrConfiguration + ", OCRVersion=" + OCRVersion + "]";
	}

}
