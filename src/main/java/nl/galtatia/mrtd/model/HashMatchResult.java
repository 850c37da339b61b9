package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * Hash of one data group as stored in the SOD and as computed from the data read.
 */
public class HashMatchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[] storedHash;
    private final byte[] computedHash;

    public HashMatchResult(byte[] storedHash, byte[] computedHash) {
        this.storedHash = storedHash;
        this.computedHash = computedHash;
    }
}
