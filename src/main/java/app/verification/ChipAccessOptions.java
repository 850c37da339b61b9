/*
 * Serializable set of flags saying which chip access steps are enabled (BAC, PACE and EAC terminal
 * authentication), plus a document type. The no-argument constructor enables all three for
 * ICAO_MRTD. The setters are package-private, so outside this package the values change only
 * through ChipAccessOptionsBuilder.
 */
package app.verification;

import java.io.Serializable;

import nl.galtatia.mrtd.model.DocumentType;

public class ChipAccessOptions implements Serializable {
    private static final DocumentType defaultDocumentType = DocumentType.ICAO_MRTD;
    private boolean eacTa;
    private boolean bac;
    private boolean pace;
    private DocumentType documentType;

    public ChipAccessOptions() {
        this(defaultDocumentType, true, true, true);
    }

    /**
     * Copies field by field in the constructor's own argument order (type, bac, pace, eacTa); a
     * null copyFrom throws NullPointerException.
     */
    ChipAccessOptions(ChipAccessOptions copyFrom) {
        this(copyFrom.documentType, copyFrom.bac, copyFrom.pace, copyFrom.eacTa);
    }

    public ChipAccessOptions(DocumentType documentType,
                             boolean bac,
                             boolean pace,
                             boolean eacTa) {

        this.documentType = documentType;
        this.bac = bac;
        this.pace = pace;
        this.eacTa = eacTa;
    }

    void setPace(boolean pace) {
        this.pace = pace;
    }

    void setBac(boolean bac) {
        this.bac = bac;
    }

    void setEacTa(boolean eacTaPace) {
        this.eacTa = eacTaPace;
    }

    public boolean isEacTa() {
        return eacTa;
    }

    public boolean isBac() {
        return bac;
    }

    public boolean isPace() {
        return pace;
    }
}
