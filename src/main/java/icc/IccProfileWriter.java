package icc;

import source.IccDataSource;

/**
 * Writing-side IccProfile built through create. Any InvalidIccProfileException from IccProfile's
 * constructor propagates unchanged.
 */
public class IccProfileWriter extends IccProfile {

    protected IccProfileWriter(IccDataSource ds) throws InvalidIccProfileException{
        super(ds);
    }

    public static IccProfileWriter create(IccDataSource ds) throws InvalidIccProfileException {
        return new IccProfileWriter(ds);
    }
}
