/*
 * Holds a fixed set of certificate attributes, created only through the static create factory
 * because the constructor is private. No shown member changes a field after construction. equals,
 * hashCode and toString cover all nine fields by value. With a fixed serialVersionUID, these nine
 * fields make up its serialized form.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Certificate class.
 */
public class Certificate2 implements Serializable {

    /**
     * SerialVersionUid for this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Class name.
     */
    private String className;

    /**
     * Issuer DN.
     */
    private String issuerDN;

    /**
     * Not after.
     */
    private Date notAfter;

    /**
     * Not before.
     */
    private Date notBefore;

    /**
     * Serial number.
     */
    private String serialNumber;

    /**
     * Signature algorithm.
     */
    private String signatureAlgorithm;

    /**
     * Subject DN.
     */
    private String subjectDN;

    /**
     * Version.
     */
    private Integer version;

    /**
     * Whether it is an X509 certificate.
     */
    private Boolean X509Certificate;

    /**
     * Certificate constructor.
     *
     * @param className          Class name.
     * @param issuerDN           Issuer DN.
     * @param notAfter           Not after.
     * @param notBefore          Not before.
     * @param serialNumber       Serial number.
     * @param signatureAlgorithm Signature algorithm.
     * @param subjectDN          Subject DN.
     * @param version            Version.
     * @param X509Certificate     Whether an X509 certificate
     */
    private Certificate2(String className, String issuerDN, Date notAfter, Date notBefore, String serialNumber, String signatureAlgorithm, String subjectDN, Integer version, Boolean X509Certificate) {
        // Values are stored as given, so the Date objects are shared with the caller, and changing
        // one afterwards changes this certificate and its hash.
        this.className = className;
        this.issuerDN = issuerDN;
        this.notAfter = notAfter;
        this.notBefore = notBefore;
        this.serialNumber = serialNumber;
        this.signatureAlgorithm = signatureAlgorithm;
        this.subjectDN = subjectDN;
        this.version = version;
        this.X509Certificate = X509Certificate;
    }

    /**
     * Factory function for Certificate instance.
     *
     * @param className          Class name.
     * @param issuerDN           Issuer DN.
     * @param notAfter           Not after.
     * @param notBefore          Not before.
     * @param serialNumber       Serial number.
     * @param signatureAlgorithm Signature algorithm.
     * @param subjectDN          Subject DN.
     * @param version            Version.
     * @param X509Certificate     Whether an X509 certificate
     * @return Newly constructed Certificate instance.
     */
    public static Certificate2 create(String className, String issuerDN, Date notAfter, Date notBefore, String serialNumber, String signatureAlgorithm, String subjectDN, Integer version, Boolean X509Certificate) {
        // The factory only forwards its arguments, and null is accepted for every field.
        return new Certificate2(className, issuerDN, notAfter, notBefore, serialNumber, signatureAlgorithm, subjectDN, version, X509Certificate);
    }

    protected boolean canEqual(Object other) {
        // Used by equals on the other object, so a subclass that narrows this check is never equal
        // to a Certificate2 in either direction.
        return other instanceof Certificate2;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Certificate2)) return false;
        Certificate2 other = (Certificate2) o;
        if (!other.canEqual(this)) return false;
        Object this$className = this.className;
        Object other$className = other.className;
        // Fields are compared in declaration order and the first mismatch returns false; two nulls
        // count as equal, and a null against a value as different.
        if (this$className == null ? other$className != null : !this$className.equals(other$className)) return false;
        Object this$issuerDN = this.issuerDN;
        Object other$issuerDN = other.issuerDN;
        if (this$issuerDN == null ? other$issuerDN != null : !this$issuerDN.equals(other$issuerDN)) return false;
        Object this$notAfter = this.notAfter;
        Object other$notAfter = other.notAfter;
        // Date.equals compares the millisecond instants, so two distinct Date objects for the same
        // moment are equal.
        if (this$notAfter == null ? other$notAfter != null : !this$notAfter.equals(other$notAfter)) return false;
        Object this$notBefore = this.notBefore;
        Object other$notBefore = other.notBefore;
        if (this$notBefore == null ? other$notBefore != null : !this$notBefore.equals(other$notBefore)) return false;
        Object this$serialNumber = this.serialNumber;
        Object other$serialNumber = other.serialNumber;
        if (this$serialNumber == null ? other$serialNumber != null : !this$serialNumber.equals(other$serialNumber))
            return false;
        Object this$signatureAlgorithm = this.signatureAlgorithm;
        Object other$signatureAlgorithm = other.signatureAlgorithm;
        if (this$signatureAlgorithm == null ? other$signatureAlgorithm != null : !this$signatureAlgorithm.equals(other$signatureAlgorithm))
            return false;
        Object this$subjectDN = this.subjectDN;
        Object other$subjectDN = other.subjectDN;
        if (this$subjectDN == null ? other$subjectDN != null : !this$subjectDN.equals(other$subjectDN)) return false;
        Object this$version = this.version;
        Object other$version = other.version;
        // Integer and Boolean are compared by value through equals, not by reference, so boxed
        // values from different sources still match.
        if (this$version == null ? other$version != null : !this$version.equals(other$version)) return false;
        Object this$X509Certificate = this.X509Certificate;
        Object other$X509Certificate = other.X509Certificate;
        if (this$X509Certificate == null ? other$X509Certificate != null : !this$X509Certificate.equals(other$X509Certificate))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        // Each field folds in as result*59 + fieldHash, with a null field counting as 43. With
        // className null the first step gives 1*59+43 = 102, and a null issuerDN then gives
        // 102*59+43 = 6061. Overflow wraps silently.
        int result = 1;
        Object $className = this.className;
        result = result * PRIME + ($className == null ? 43 : $className.hashCode());
        Object $issuerDN = this.issuerDN;
        result = result * PRIME + ($issuerDN == null ? 43 : $issuerDN.hashCode());
        Object $notAfter = this.notAfter;
        // Date.hashCode derives from the millisecond value, matching Date.equals above.
        result = result * PRIME + ($notAfter == null ? 43 : $notAfter.hashCode());
        Object $notBefore = this.notBefore;
        result = result * PRIME + ($notBefore == null ? 43 : $notBefore.hashCode());
        Object $serialNumber = this.serialNumber;
        result = result * PRIME + ($serialNumber == null ? 43 : $serialNumber.hashCode());
        Object $signatureAlgorithm = this.signatureAlgorithm;
        result = result * PRIME + ($signatureAlgorithm == null ? 43 : $signatureAlgorithm.hashCode());
        Object $subjectDN = this.subjectDN;
        result = result * PRIME + ($subjectDN == null ? 43 : $subjectDN.hashCode());
        Object $version = this.version;
        result = result * PRIME + ($version == null ? 43 : $version.hashCode());
        Object $X509Certificate = this.X509Certificate;
        // Boolean.hashCode is 1231 for true and 1237 for false, so the three states true, false
        // and null hash differently.
        result = result * PRIME + ($X509Certificate == null ? 43 : $X509Certificate.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Dates print through Date.toString, which uses the default time zone, so this text can
        // differ between devices even when equals holds.
        return "Certificate(className=" + this.className + ", issuerDN=" + this.issuerDN + ", notAfter=" + this.notAfter + ", notBefore=" + this.notBefore + ", serialNumber=" + this.serialNumber + ", signatureAlgorithm=" + this.signatureAlgorithm + ", subjectDN=" + this.subjectDN + ", version=" + this.version + ", X509Certificate=" + this.X509Certificate + ")";
    }
}
