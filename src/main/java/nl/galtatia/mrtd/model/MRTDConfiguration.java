package nl.galtatia.mrtd.model;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import nl.galtatia.logging.data.Timestamped;

/**
 * Settings of a chip read. A new instance holds no values; createMRTDConfiguration gives the
 * defaults a read starts from.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class MRTDConfiguration extends Timestamped<MRTDConfiguration> {

    private static final long serialVersionUID = 1L;

    private Boolean AAEnabled;
    private List<Short> allowedFIDs;
    private Boolean BACByDefaultEnabled;
    private String clientServerBaseUrl;
    private Integer clientServerHttpRetries;
    private Integer clientServerHttpWaitPeriod;
    private String CSCAKeyStoreTypeName;
    private Boolean debugModeEnabled;
    private DocumentType documentType;
    private Boolean DSCSEnabled;
    private Boolean EACCAEnabled;
    private Boolean extendedLengthAPDUEnabled;
    private Integer extendedLengthMaxBufferBlockSize;
    private Integer NFCMinimalIsoDepTimeout;
    private Integer NFCReaderModePresenceCheckDelay;
    private Boolean PACEEnabled;

    public MRTDConfiguration() {
        super(MRTDConfiguration.class);
    }

    /**
     * ICAO document, BAC tried first, AA and the hash and DS/CS checks on, PACE and EAC-CA off,
     * short APDUs, an IsoDep timeout of at least 1 s and a presence check every 1 s. No files are
     * allowed yet.
     */
    public static MRTDConfiguration createMRTDConfiguration() {
        MRTDConfiguration configuration = new MRTDConfiguration();
        configuration.setDocumentType(DocumentType.ICAO_MRTD);
        configuration.setAllowedFIDs(new ArrayList<Short>());
        configuration.setAAEnabled(true);
        configuration.setBACByDefaultEnabled(true);
        configuration.setDSCSEnabled(true);
        configuration.setEACCAEnabled(false);
        configuration.setPACEEnabled(false);
        configuration.setDebugModeEnabled(false);
        configuration.setExtendedLengthAPDUEnabled(false);
        configuration.setExtendedLengthMaxBufferBlockSize(1024);
        configuration.setNFCMinimalIsoDepTimeout(1000);
        configuration.setNFCReaderModePresenceCheckDelay(1000);
        return configuration;
    }

    public void addAllowedFID(short fid) {
        if (allowedFIDs == null) {
            allowedFIDs = new ArrayList<>();
        }
        allowedFIDs.add(fid);
    }

    public void setCSCAKeyStoreType(String CSCAKeyStoreTypeName) {
        this.CSCAKeyStoreTypeName = CSCAKeyStoreTypeName;
    }
}
