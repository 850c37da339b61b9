package icc;

import colorspace.ColorSpace;
import colorspace.ColorSpaceException;

/**
 * Reading-side IccProfile built through create. Any exception from ICCProfile's
 * constructor propagates unchanged.
 */
public class IccProfileReader extends ICCProfile {

    protected IccProfileReader(ColorSpace ds) throws ColorSpaceException, ICCProfileInvalidException{
        super(ds);
    }

    public static IccProfileReader create(ColorSpace ds) throws ColorSpaceException, ICCProfileInvalidException {
        return new IccProfileReader(ds);
    }
}
