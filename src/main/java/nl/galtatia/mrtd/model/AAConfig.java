/*
 * Groups a public key with a digest algorithm name and a signature algorithm name. The constructor
 * stores all three as given, with no null checks. Equality and hashing compare the same three
 * fields with null-aware checks, and toString formats the key through PublicKeyFormatting.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.security.PublicKey;

import nl.galtatia.mrtd.util.PublicKeyFormatting;

public class AAConfig implements Serializable {

    private static final long serialVersionUID = -1813854547075831504L;

    private PublicKey publicKey;
    private String digestAlgorithm;
    private String signatureAlgorithm;

    public AAConfig(PublicKey publicKey, String digestAlgorithm, String signatureAlgorithm) {
        // References are kept as given and the key is not copied, so whatever equality the
        // PublicKey implementation defines decides equals.
        this.publicKey = publicKey;
        this.digestAlgorithm = digestAlgorithm;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (AAConfig.class != obj.getClass()) return false;
        final AAConfig other = (AAConfig) obj;
        // Each field is compared null-aware: two nulls match, while a null on one side only does
        // not.
        if (digestAlgorithm == null) {
            if (other.digestAlgorithm != null) return false;
        } else if (!digestAlgorithm.equals(other.digestAlgorithm)) return false;
        if (publicKey == null) {
            if (other.publicKey != null) return false;
        } else if (!publicKey.equals(other.publicKey)) return false;
        if (signatureAlgorithm == null) {
            if (other.signatureAlgorithm != null) return false;
        } else if (!signatureAlgorithm.equals(other.signatureAlgorithm)) return false;
        return true;
    }

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the same fields that equals compares, using 0 for null, so configs that are equal
        // give equal hashes.
        result = prime * result + (digestAlgorithm == null ? 0 : digestAlgorithm.hashCode());
        result = prime * result + (publicKey == null ? 0 : publicKey.hashCode());
        result = prime * result + (signatureAlgorithm == null ? 0 : signatureAlgorithm.hashCode());
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();
        b.append("AAConfig [");
        // Only a non-null key is passed to PublicKeyFormatting; a null key prints as "null".
        b.append("publicKey: " + (publicKey == null ? "null" : PublicKeyFormatting.publicKeyToString(publicKey)));
        b.append(", digestAlgorithm: " + digestAlgorithm);
        b.append(", signatureAlgorithm: " + signatureAlgorithm);
        b.append("]");
        return b.toString();
    }
}
