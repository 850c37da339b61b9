/*
 * Records the contents of a security object file. It holds a digest byte array for each data group
 * from 1 to 16, the algorithm names, the signing certificate bytes with a separate error string,
 * the encrypted digest, the issuer, version strings and the raw file bytes. Lombok supplies
 * setters, toString and equals/hashCode over these fields plus the superclass state.
 */
package nl.galtatia.logging.data.document;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;
import nl.galtatia.logging.data.WithDuration;

@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class EFSOD extends WithDuration<EFSOD> {
    private static final long serialVersionUID = 1L;

    /**
     * Lombok's equals compares these arrays by content, and the hash for any group never set stays
     * null.
     */
    private byte[] dg10hash;
    private byte[] dg11hash;
    private byte[] dg12hash;
    private byte[] dg13hash;
    private byte[] dg14hash;
    private byte[] dg15hash;
    private byte[] dg16hash;
    private byte[] dg1hash;
    private byte[] dg2hash;
    private byte[] dg3hash;
    private byte[] dg4hash;
    private byte[] dg5hash;
    private byte[] dg6hash;
    private byte[] dg7hash;
    private byte[] dg8hash;
    private byte[] dg9hash;

    private String digestAlgorithm;
    private String digestEncryptionAlgorithm;

    private byte[] docSigningCertificate;
    /**
     * Nothing here links this string to the certificate bytes, so both can be set at once.
     */
    private String docSigningCertificateError;

    private byte[] encryptedDigest;
    private byte[] issuerX500Principal;

    private String ldsVersion;

    /**
     * Lombok's toString prints arrays element by element, so this field can make the text output
     * long.
     */
    private byte[] rawData;

    private String serialNumber;
    private String signerInfoDigestAlgorithm;
    private String unicodeVersion;

    public EFSOD() {
        super(EFSOD.class);
    }
}
