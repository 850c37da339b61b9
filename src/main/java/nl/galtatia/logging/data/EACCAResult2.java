/*
 * Carries a key hash, key id and OID for one log entry; each field has a generated setter but no
 * getter.
 */
package nl.galtatia.logging.data;

import java.util.Arrays;
import lombok.EqualsAndHashCode;
import lombok.Setter;

@Setter
@EqualsAndHashCode(callSuper = true, doNotUseGetters = true)
public class EACCAResult2 extends Timestamped<EACCAResult2> {
    private static final long serialVersionUID = 1L;
    private byte[] keyHash;
    private String keyId;
    private String OID;

    public EACCAResult2(){
        super(EACCAResult2.class);
    }

    @Override
    public String toString() {
        // keyHash prints as signed decimal byte values.
        return "EACCAResult(keyHash=" + Arrays.toString(keyHash) + ", keyId=" + keyId + ", OID=" + OID + ")";
    }
}
