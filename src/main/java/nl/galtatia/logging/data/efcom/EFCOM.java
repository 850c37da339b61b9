package nl.galtatia.logging.data.efcom;

import lombok.Data;
import lombok.EqualsAndHashCode;
import nl.galtatia.logging.data.WithDuration;

/**
 * Lombok generates accessors, and equality also compares the WithDuration fields because
 * callSuper is true.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EFCOM extends WithDuration<EFCOM> {
    private static final long serialVersionUID = 1L;

    /*
        EFCOM data group.
    */
    private String LDSVersion;

    //Tag list
    private String tagList;

    private String UnicodeVersion;

    public EFCOM() {
        super(EFCOM.class);
    }

    /**
     * Prints only the three data group fields; superclass state is left out.
     */
    @Override
    public String toString() {
        return "ICAOEFCOM(LDSVersion=" + LDSVersion + ", tagList=" + tagList + ", UnicodeVersion=" + UnicodeVersion
                + ")";
    }
}
