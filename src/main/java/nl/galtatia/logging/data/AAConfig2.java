package nl.galtatia.logging.data;

import java.io.Serializable;

/**
 * Active Authentication config class for logging.
 */
public class AAConfig2 implements Serializable {

    /**
     * SerialVersionUid for this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Digest algorithm.
     */
    private String digestAlgorithm;

    /**
     * Public key.
     */
    private byte[] publicKey;

    /**
     * Signature algorithm.
     */
    private String signatureAlgorithm;

    /**
     * Active Authentication config constructor.
     *
     * @param digest    Digest algorithm.
     * @param key       Public key.
     * @param signature Signature algorithm.
     */
    private AAConfig2(String digest, byte[] key, String signature) {
        this.digestAlgorithm = digest;
        // The key array is stored as given, so later changes by the caller show up in equals,
        // hashCode and toString.
        this.publicKey = key;
        this.signatureAlgorithm = signature;
    }

    /**
     * Factory function to create AAConfig instance.
     *
     * @param digest    Digest algorithm.
     * @param key       Public key.
     * @param signature Signature algorithm.
     * @return Newly constructed AAConfig instance.
     */
    public static AAConfig2 create(String digest, byte[] key, String signature) {
        return new AAConfig2(digest, key, signature);
    }

    /**
     * A subclass can override this to refuse equality with a plain AAConfig2, which keeps equals
     * symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof AAConfig2;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AAConfig2)) return false;
        AAConfig2 other = (AAConfig2) o;
        if (!other.canEqual(this)) return false;
        Object this$digestAlgorithm = this.digestAlgorithm;
        Object other$digestAlgorithm = other.digestAlgorithm;
        if (this$digestAlgorithm == null ? other$digestAlgorithm != null : !this$digestAlgorithm.equals(other$digestAlgorithm))
            return false;
        // Keys are compared by content. Two null keys are equal, but a null key is not equal to an
        // empty one.
        if (!java.util.Arrays.equals(this.publicKey, other.publicKey)) return false;
        Object this$signatureAlgorithm = this.signatureAlgorithm;
        Object other$signatureAlgorithm = other.signatureAlgorithm;
        if (this$signatureAlgorithm == null ? other$signatureAlgorithm != null : !this$signatureAlgorithm.equals(other$signatureAlgorithm))
            return false;
        return true;
    }

    public int hashCode() {
        int PRIME = 59;
        // If every field is null: 1*59+43 = 102, then 102*59+0 for the null key = 6018, then
        // 6018*59+43 = 355105. This must use the same fields as equals.
        int result = 1;
        Object $digestAlgorithm = this.digestAlgorithm;
        result = result * PRIME + ($digestAlgorithm == null ? 43 : $digestAlgorithm.hashCode());
        result = result * PRIME + java.util.Arrays.hashCode(this.publicKey);
        Object $signatureAlgorithm = this.signatureAlgorithm;
        result = result * PRIME + ($signatureAlgorithm == null ? 43 : $signatureAlgorithm.hashCode());
        return result;
    }

    public String toString() {
        // The key is printed in full, as a list of signed decimal bytes.
        return "AAConfig(digestAlgorithm=" + this.digestAlgorithm + ", publicKey=" + java.util.Arrays.toString(this.publicKey) + ", signatureAlgorithm=" + this.signatureAlgorithm + ")";
    }
}
