/*
 * Holds the settings for one NFC document read. Most settings live in an MRTDConfiguration that
 * the constructor creates. The setters write into it and return this so calls can be chained, and
 * the getters read it back through ValueUtils.toPrimitive to return primitive values. The key
 * store and the APDU logger are kept in this class's own fields. ReadingTask reads all of these
 * values when it builds its verifier and its reader configuration.
 */
package nl.galtatia.nfcjmrtd;

import app.verification.CryptoChannel;

import java.io.Serializable;
import java.security.KeyStore;
import java.util.List;

import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.mrtd.util.ValueUtils;

public class ReadingConfig implements Serializable {
    /**
     * Created once per instance and shared by every delegating setter and getter, so a setter's
     * change shows up in the matching getter straight away.
     */
    private final MRTDConfiguration mrtdConfig;
    /**
     * ReadingTask's constructor passes this to VerifierFactory.createVerifierFromKeyStore when it
     * builds the document verifier.
     */
    private KeyStore keyStore;
    private boolean enabled = false;
    private CryptoChannel apduLogger = null;
    private boolean platformSoundDisabled = false;

    public ReadingConfig() {
        mrtdConfig = MRTDConfiguration.createMRTDConfiguration();
    }

    public boolean isPlatformSoundDisabled() {
        return platformSoundDisabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * ReadingTask passes the stored logger as the last argument of PassportReader.readDocument.
     */
    public ReadingConfig setApduLogger(CryptoChannel apduLogger) {
        this.apduLogger = apduLogger;
        return this;
    }

    public boolean isPaceEnabled() {
        return ValueUtils.toPrimitive(mrtdConfig.getPACEEnabled());
    }

    public ReadingConfig setDocumentType(DocumentType documentType) {
        mrtdConfig.setDocumentType(documentType);
        return this;
    }

    /**
     * Each call adds one file identifier to the configuration. ReadingTask passes the resulting
     * list from getAllowedFids to ReaderConfigBuilder.withFileList.
     */
    public ReadingConfig addAllowedFid(short fid) {
        mrtdConfig.addAllowedFID(fid);
        return this;
    }

    public ReadingConfig setAaEnabled(boolean enabled) {
        mrtdConfig.setAAEnabled(enabled);
        return this;
    }

    public ReadingConfig setDebugMode(boolean enabled) {
        mrtdConfig.setDebugModeEnabled(enabled);
        return this;
    }

    public ReadingConfig setEacCaEnabled(boolean enabled) {
        mrtdConfig.setEACCAEnabled(enabled);
        return this;
    }

    public List<Short> getAllowedFids() {
        return mrtdConfig.getAllowedFIDs();
    }

    public ReadingConfig setPaceEnabled(boolean enabled) {
        mrtdConfig.setPACEEnabled(enabled);
        return this;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public DocumentType getDocumentType() {
        return mrtdConfig.getDocumentType();
    }

    public CryptoChannel getApduLogger() {
        return apduLogger;
    }

    public int getMaxBufferBlockSize() {
        return ValueUtils.toPrimitive(mrtdConfig.getExtendedLengthMaxBufferBlockSize());
    }

    public int getNfcMinimalIsoDepTimeout() {
        return ValueUtils.toPrimitive(mrtdConfig.getNFCMinimalIsoDepTimeout());
    }

    public int getNfcPresenceCheckDelay() {
        return ValueUtils.toPrimitive(mrtdConfig.getNFCReaderModePresenceCheckDelay());
    }

    public boolean isAaEnabled() {
        return ValueUtils.toPrimitive(mrtdConfig.getAAEnabled());
    }

    public boolean isBacByDefaultEnabled() {
        return ValueUtils.toPrimitive(mrtdConfig.getBACByDefaultEnabled());
    }

    public boolean isDscsEnabled() {
        return ValueUtils.toPrimitive(mrtdConfig.getDSCSEnabled());
    }

    public boolean isDebugModeEnabled() {
        return ValueUtils.toPrimitive(mrtdConfig.getDebugModeEnabled());
    }

    public boolean isEacCaEnabled() {
        return ValueUtils.toPrimitive(mrtdConfig.getEACCAEnabled());
    }

    /**
     * When true, ReadingTask uses a 65,536-byte maximum transceive length and takes its maximum
     * block size from getMaxBufferBlockSize. Otherwise it uses 256 bytes and 224.
     */
    public boolean isExtendedLengthApduEnabled() {
        return ValueUtils.toPrimitive(mrtdConfig.getExtendedLengthAPDUEnabled());
    }
}
