/*
 * Holds the data gathered from one document in two parallel sets: the group objects from the efcom
 * package (dg1 to dg15), and the info objects from the lds package (the edl-prefixed fields). It
 * also keeps the EFCOM data and the EFSOD security object. Lombok generates setters, toString and
 * equals/hashCode for the fields, with the superclass state included, but no getters.
 */
package nl.galtatia.logging.data.document;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;
import nl.galtatia.logging.data.Timestamped;
import nl.galtatia.logging.data.efcom.DataGroup11;
import nl.galtatia.logging.data.efcom.DataGroup12;
import nl.galtatia.logging.data.efcom.DataGroup14;
import nl.galtatia.logging.data.efcom.DataGroup15;
import nl.galtatia.logging.data.efcom.EFCOM;
import nl.galtatia.logging.data.efcom.FaceDataGroup;
import nl.galtatia.logging.data.efcom.MrzDataGroup;
import nl.galtatia.logging.data.efcom.SignatureDataGroup;
import nl.galtatia.logging.data.lds.Dg11Info;
import nl.galtatia.logging.data.lds.Dg12Info;
import nl.galtatia.logging.data.lds.Dg1Info;
import nl.galtatia.logging.data.lds.Dg5Info;
import nl.galtatia.logging.data.lds.EfComInfo;

@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class Document extends Timestamped<Document> {
    /**
     * Fixed version id, so serialized instances stay compatible while the field layout does.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The field types, not the numeric names, say what each group holds; for example, dg1 is the
     * MRZ group and dg2 the face group.
     */
    private MrzDataGroup dg1;
    private DataGroup11 dg11;
    private DataGroup12 dg12;
    private DataGroup14 dg14;
    private DataGroup15 dg15;
    private FaceDataGroup dg2;
    private SignatureDataGroup dg7;

    /**
     * These sit beside the efcom groups rather than replacing them; any field nobody sets stays
     * null.
     */
    private Dg1Info edldg1;
    private Dg11Info edldg11;
    private Dg12Info edldg12;
    private Dg5Info edldg5;
    private EfComInfo edlEFCOM;
    // the data from the EFCOM
    private EFCOM EFCOM;
    // the EFSOD file
    private EFSOD EFSOD;

    /**
     * Passes its own class to the superclass, as EFSOD does, and leaves every field empty for the
     * setters to fill.
     */
    public Document() {
        super(Document.class);
    }

}
