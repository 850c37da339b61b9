package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jmrtd.PassportService;
import org.jmrtd.lds.LDSFileUtil;

/**
 * The chip part of a session: document type, access control and verification statuses, the
 * features found on the chip and every file read, in the order it was read. The reading task
 * fills it through the on... events.
 */
public class NFCSession implements Serializable {

    private static final long serialVersionUID = 1L;

    private DocumentType documentType;
    private AccessControlStatus accessControlStatus;
    private VerificationStatus verificationStatus;
    private Set<String> features;
    private final List<NFCFile> data = new ArrayList<>();

    public NFCSession() {
        resetNFCSessionData();
    }

    /**
     * Forgets everything read: no document type, unknown statuses, no features and no files.
     */
    protected void resetNFCSessionData() {
        documentType = null;
        accessControlStatus = new AccessControlStatus();
        verificationStatus = new VerificationStatus();
        features = null;
        data.clear();
    }

    /**
     * A new document starts a new read, so the data of an earlier read is dropped.
     */
    public void onDocumentStart(DocumentType documentType) {
        resetNFCSessionData();
        this.documentType = documentType;
    }

    public void onDGFinished(int dataGroup, byte[] content) {
        putFile(toFileId(LDSFileUtil.lookupFIDByDataGroupNumber(dataGroup)), content);
    }

    /**
     * The failed group is kept as a file without content, unless its bytes arrive later.
     */
    public void onDGFailed(int dataGroup) {
        putFile(toFileId(LDSFileUtil.lookupFIDByDataGroupNumber(dataGroup)), null);
    }

    public void onSODFinished(byte[] sod, byte[] com) {
        putFile(toFileId(PassportService.EF_SOD), sod);
        putFile(toFileId(PassportService.EF_COM), com);
    }

    /**
     * A file read again replaces the earlier entry in its place.
     */
    private void putFile(int fid, byte[] content) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getFid() == fid) {
                data.set(i, new NFCFile(fid, content));
                return;
            }
        }
        data.add(new NFCFile(fid, content));
    }

    public void onBACFailed() {
        accessControlStatus.setBAC(AccessControlStatus.Verdict.PRESENT_FAILED, null, null, null);
    }

    /**
     * Features are named as the statuses that report them; BAP is the access control of a
     * driving licence.
     */
    public void onFeaturesDiscovered(boolean aa, boolean bacIcao, boolean bacEdl, boolean eacCa, boolean pace) {
        features = new TreeSet<>();
        if (aa) {
            features.add("AA");
        }
        if (bacIcao) {
            features.add("BAC");
        }
        if (bacEdl) {
            features.add("BAP");
        }
        if (eacCa) {
            features.add("EACCA");
        }
        if (pace) {
            features.add("PACE");
        }
    }

    /**
     * ICAO files keep their FID (DG1 is 0x0101, the SOD 0x011D); a driving licence uses the
     * same numbers without the 0x0100 prefix.
     */
    private int toFileId(short fid) {
        return documentType == DocumentType.EU_EDL ? fid & 0xFF : fid;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    public AccessControlStatus getAccessControlStatus() {
        return accessControlStatus;
    }

    public void setAccessControlStatus(AccessControlStatus accessControlStatus) {
        this.accessControlStatus = accessControlStatus;
    }

    public VerificationStatus getVerificationStatus() {
        return verificationStatus;
    }

    public void setVerificationStatus(VerificationStatus verificationStatus) {
        this.verificationStatus = verificationStatus;
    }

    public Set<String> getFeatures() {
        return features;
    }

    public void setFeatures(Set<String> features) {
        this.features = features;
    }

    public List<NFCFile> getData() {
        return data;
    }
}
