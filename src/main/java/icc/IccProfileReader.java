package icc;

import source.IccDataSource;

/**
 * Reading-side IccProfile built through create. Any InvalidIccProfileException from IccProfile's
 * constructor propagates unchanged.
 */
public class IccProfileReader extends IccProfile {

    protected IccProfileReader(IccDataSource ds) throws InvalidIccProfileException{
        super(ds);
    }

    public static IccProfileReader create(IccDataSource ds) throws InvalidIccProfileException {
        return new IccProfileReader(ds);
    }
}
