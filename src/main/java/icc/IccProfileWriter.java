package icc;

import colorspace.ColorSpace;
import colorspace.ColorSpaceException;

/**
 * Writing-side IccProfile built through create. Any exception from ICCProfile's
 * constructor propagates unchanged.
 */
public class IccProfileWriter extends ICCProfile {

    protected IccProfileWriter(ColorSpace ds) throws ColorSpaceException, ICCProfileInvalidException{
        super(ds);
    }

    public static IccProfileWriter create(ColorSpace ds) throws ColorSpaceException, ICCProfileInvalidException {
        return new IccProfileWriter(ds);
    }
}
