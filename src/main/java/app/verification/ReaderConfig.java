package app.verification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.galtatia.mrtd.model.DocumentType;
import org.jmrtd.PassportService;

/**
 * Configuration for the reader.
 */
public class ReaderConfig implements Serializable {

    private static final DocumentType DEFAULT_DOCUMENT_TYPE = DocumentType.ICAO_MRTD;
    /**
     * A null file list stays null throughout; no setter or getter turns it into an empty list.
     */
    private static final List<Short> DEFAULT_FILE_LIST = null;
    private static final boolean DEFAULT_BAC_ENABLED = true;
    private static final boolean DEFAULT_CHIP_AUTH_ENABLED = true;
    private static final boolean DEFAULT_TERMINAL_AUTH_ENABLED = false;
    private static final boolean DEFAULT_PASSIVE_AUTH_ENABLED = false;
    private static final boolean DEFAULT_READ_ALL_GROUPS = true;
    private static final boolean DEFAULT_PACE_ENABLED = false;
    private static final boolean DEFAULT_IGNORE_ERRORS = false;
    private static final boolean DEFAULT_ALLOW_PARTIAL_READ = true;
    private static final byte[] DEFAULT_CHALLENGE = null;
    private static final boolean DEFAULT_FULL_READ_ENABLED = false;

    private static final int DEFAULT_MAX_TRANSCEIVE_LENGTH = PassportService.NORMAL_MAX_TRANCEIVE_LENGTH;
    private static final int DEFAULT_MAX_BLOCK_SIZE = 224;
    private static final int DEFAULT_READ_BUFFER_SIZE = 1373;

    private static final EncryptionPreference DEFAULT_ENCRYPTION
            = EncryptionPreference.PREFER_AES_OVER_DESEDE;
    private static final KeyAgreementPreference DEFAULT_KEY_AGREEMENT
            = KeyAgreementPreference.PREFER_ECDH_OVER_DH;
    private static final KeyAgreementPreference DEFAULT_FALLBACK_KEY_AGREEMENT
            = DEFAULT_KEY_AGREEMENT;
    private static final AuthenticationPreference DEFAULT_PROTOCOL
            = AuthenticationPreference.PREFER_GM_OVER_CAM_OVER_IM;

    private DocumentType documentType;
    private List<Short> fileList;
    private boolean bacEnabled;
    private boolean chipAuthEnabled;
    private boolean terminalAuthEnabled;
    private boolean passiveAuthEnabled;
    private boolean fullReadEnabled;
    private int maxTransceiveLength;
    private int maxBlockSize;
    private int readBufferSize;
    private boolean lenientVerification;
    private boolean readAllGroups;
    private boolean paceEnabled;
    private boolean ignoreErrors;
    private boolean allowPartialRead;
    private KeyAgreementPreference keyAgreementPreference;
    private EncryptionPreference encryptionPreference;
    private KeyAgreementPreference fallbackKeyAgreement;
    private AuthenticationPreference protocolPreference;
    /**
     * Because the seed is transient, it is null after deserialization.
     */
    private transient byte[] seed;

    /**
     * Use default values for everything.
     */
    public ReaderConfig() {
        // The final true turns lenient verification on by default; it has no named constant.
        this(DEFAULT_DOCUMENT_TYPE, DEFAULT_FILE_LIST, DEFAULT_BAC_ENABLED,
                DEFAULT_CHIP_AUTH_ENABLED, DEFAULT_TERMINAL_AUTH_ENABLED,
                DEFAULT_PASSIVE_AUTH_ENABLED, DEFAULT_READ_ALL_GROUPS,
                DEFAULT_PACE_ENABLED, DEFAULT_IGNORE_ERRORS,
                DEFAULT_ALLOW_PARTIAL_READ, DEFAULT_ENCRYPTION,
                DEFAULT_KEY_AGREEMENT, DEFAULT_FALLBACK_KEY_AGREEMENT,
                DEFAULT_PROTOCOL, DEFAULT_CHALLENGE, DEFAULT_FULL_READ_ENABLED,
                DEFAULT_MAX_TRANSCEIVE_LENGTH, DEFAULT_MAX_BLOCK_SIZE,
                DEFAULT_READ_BUFFER_SIZE, true);
    }

    /**
     * Copy constructor.
     *
     * @param other the configuration to copy
     */
    ReaderConfig(ReaderConfig other) {
        // Goes through the full constructor, so the file list and seed are copied and the new
        // instance shares no mutable state with other.
        this(other.documentType, other.fileList, other.bacEnabled,
                other.chipAuthEnabled, other.terminalAuthEnabled,
                other.passiveAuthEnabled, other.readAllGroups, other.paceEnabled,
                other.ignoreErrors, other.allowPartialRead, other.encryptionPreference,
                other.keyAgreementPreference, other.fallbackKeyAgreement,
                other.protocolPreference, other.seed, other.fullReadEnabled,
                other.maxTransceiveLength, other.maxBlockSize, other.readBufferSize,
                other.lenientVerification);
    }

    /**
     * Constructs a new configuration.
     *
     * @param documentType document type
     * @param fileList    files to read
     * @param bacEnabled  true if BAC is to be used
     * @param chipAuthEnabled  true if Chip Authentication is to be used
     * @param terminalAuthEnabled true if Terminal Authentication is to be used
     * @param passiveAuthEnabled true if Passive Authentication is to be used
     * @param readAllGroups true if all data groups are to be read
     * @param paceEnabled true if PACE is to be used
     * @param ignoreErrors true if errors are to be ignored
     * @param allowPartialRead true if a partial read is accepted
     * @param encryptionPreference encryption preference
     * @param keyAgreementPreference key agreement preference
     * @param fallbackKeyAgreement fallback key agreement preference
     * @param protocolPreference protocol preference
     * @param seed seed bytes
     * @param fullReadEnabled true if all data is to be read
     * @param maxTransceiveLength maximum transceive length
     * @param maxBlockSize maximum block size
     * @param readBufferSize read buffer size
     * @param lenientVerification true if verification is lenient
     */
    public ReaderConfig(DocumentType documentType, List<Short> fileList,
            boolean bacEnabled, boolean chipAuthEnabled,
            boolean terminalAuthEnabled, boolean passiveAuthEnabled,
            boolean readAllGroups, boolean paceEnabled, boolean ignoreErrors,
            boolean allowPartialRead,
            EncryptionPreference encryptionPreference,
            KeyAgreementPreference keyAgreementPreference,
            KeyAgreementPreference fallbackKeyAgreement,
            AuthenticationPreference protocolPreference, byte[] seed,
            boolean fullReadEnabled, int maxTransceiveLength, int maxBlockSize,
            int readBufferSize, boolean lenientVerification) {
        setDocumentType(documentType);
        setFileList(fileList);
        setBacEnabled(bacEnabled);
        setChipAuthEnabled(chipAuthEnabled);
        setTerminalAuthEnabled(terminalAuthEnabled);
        setPassiveAuthEnabled(passiveAuthEnabled);
        setReadAllGroups(readAllGroups);
        setPaceEnabled(paceEnabled);
        setIgnoreErrors(ignoreErrors);
        setAllowPartialRead(allowPartialRead);
        // A null preference falls back to its default. The setters repeat the same check for calls
        // made after construction.
        setEncryptionPreference(encryptionPreference == null
                ? DEFAULT_ENCRYPTION : encryptionPreference);
        setKeyAgreementPreference(keyAgreementPreference == null
                ? DEFAULT_KEY_AGREEMENT : keyAgreementPreference);
        setFallbackKeyAgreement(fallbackKeyAgreement == null
                ? DEFAULT_FALLBACK_KEY_AGREEMENT : fallbackKeyAgreement);
        setProtocolPreference(protocolPreference == null
                ? DEFAULT_PROTOCOL : protocolPreference);
        setSeed(seed);
        setFullReadEnabled(fullReadEnabled);
        setMaxTransceiveLength(maxTransceiveLength);
        setMaxBlockSize(maxBlockSize);
        setReadBufferSize(readBufferSize);
        setLenientVerification(lenientVerification);
    }

    public boolean isChipAuthEnabled() {
        return chipAuthEnabled;
    }

    /**
     * Returns whether PACE is enabled.
     *
     * @return whether PACE is enabled
     */
    public boolean isPaceEnabled() {
        return paceEnabled;
    }

    public boolean isPassiveAuthEnabled() {
        return passiveAuthEnabled;
    }

    public boolean isTerminalAuthEnabled() {
        return terminalAuthEnabled;
    }

    /**
     * Returns whether all the data from the document will be read.
     *
     * @return whether all the data from the document will be read
     */
    public boolean isFullReadEnabled() {
        return fullReadEnabled;
    }

    public boolean isLenientVerification() {
        return lenientVerification;
    }

    /**
     * Allow a partial read.
     *
     * @return whether the reader should accept a partial read
     */
    public boolean isAllowPartialRead() {
        return allowPartialRead;
    }

    /**
     * There is no range check: zero or negative values are stored as given. The same holds for
     * the maximum block size and the read buffer size.
     */
    void setMaxTransceiveLength(int maxTransceiveLength) {
        this.maxTransceiveLength = maxTransceiveLength;
    }

    void setKeyAgreementPreference(KeyAgreementPreference keyAgreementPreference) {
        this.keyAgreementPreference = keyAgreementPreference == null
                ? DEFAULT_KEY_AGREEMENT : keyAgreementPreference;
    }

    void setProtocolPreference(
            AuthenticationPreference protocolPreference) {
        this.protocolPreference = protocolPreference == null
                ? DEFAULT_PROTOCOL : protocolPreference;
    }

    void setEncryptionPreference(EncryptionPreference encryptionPreference) {
        this.encryptionPreference = encryptionPreference == null
                ? DEFAULT_ENCRYPTION : encryptionPreference;
    }

    void setFileList(List<Short> fileList) {
        // The list is copied on the way in and wrapped read-only by getFileList, so outside
        // changes never reach it.
        this.fileList = fileList == null ? null : new ArrayList<>(fileList);
    }

    void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    void setBacEnabled(boolean bacEnabled) {
        this.bacEnabled = bacEnabled;
    }

    /**
     * The array is copied on the way in, so later changes to the caller's array do not affect this
     * configuration.
     */
    void setSeed(byte[] seed) {
        if (seed == null) {
            this.seed = null;
        } else {
            this.seed = new byte[seed.length];
            System.arraycopy(seed, 0, this.seed, 0, seed.length);
        }
    }

    void setMaxBlockSize(int maxBlockSize) {
        this.maxBlockSize = maxBlockSize;
    }

    void setFallbackKeyAgreement(KeyAgreementPreference fallbackKeyAgreement) {
        this.fallbackKeyAgreement = fallbackKeyAgreement == null
                ? DEFAULT_FALLBACK_KEY_AGREEMENT : fallbackKeyAgreement;
    }

    void setChipAuthEnabled(boolean chipAuthEnabled) {
        this.chipAuthEnabled = chipAuthEnabled;
    }

    void setReadBufferSize(int readBufferSize) {
        this.readBufferSize = readBufferSize;
    }

    void setTerminalAuthEnabled(boolean terminalAuthEnabled) {
        this.terminalAuthEnabled = terminalAuthEnabled;
    }

    void setReadAllGroups(boolean readAllGroups) {
        this.readAllGroups = readAllGroups;
    }

    public boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    void setPaceEnabled(boolean paceEnabled) {
        this.paceEnabled = paceEnabled;
    }

    /**
     * Returns the seed bytes.
     *
     * @return the seed
     */
    public byte[] getSeed() {
        // Returns the stored array itself, not a copy; writing into it changes this configuration.
        return seed;
    }

    /**
     * Only fileList, ignoreErrors, documentType, readAllGroups, the BAC, PACE, passive and
     * terminal authentication flags, fallbackKeyAgreement, protocolPreference and fullReadEnabled
     * are compared. Chip authentication, partial read, the encryption and primary key agreement
     * preferences, seed, maximum transceive length, maximum block size, read buffer size and lenient
     * verification are not.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The classes must match exactly, so an instance of a subclass never equals a
        // ReaderConfig.
        if (ReaderConfig.class != obj.getClass()) {
            return false;
        }
        ReaderConfig other = (ReaderConfig) obj;
        if (fileList == null) {
            if (other.fileList != null) {
                return false;
            }
        } else if (!fileList.equals(other.fileList)) {
            return false;
        }
        if (ignoreErrors != other.ignoreErrors) {
            return false;
        }
        if (documentType != other.documentType) {
            return false;
        }
        if (readAllGroups != other.readAllGroups) {
            return false;
        }
        if (bacEnabled != other.bacEnabled) {
            return false;
        }
        if (paceEnabled != other.paceEnabled) {
            return false;
        }
        if (passiveAuthEnabled != other.passiveAuthEnabled) {
            return false;
        }
        if (terminalAuthEnabled != other.terminalAuthEnabled) {
            return false;
        }
        if (fallbackKeyAgreement != other.fallbackKeyAgreement) {
            return false;
        }
        if (protocolPreference != other.protocolPreference) {
            return false;
        }
        return fullReadEnabled == other.fullReadEnabled;
    }

    public List<Short> getFileList() {
        return fileList == null ? null : Collections.unmodifiableList(fileList);
    }

    void setPassiveAuthEnabled(boolean passiveAuthEnabled) {
        this.passiveAuthEnabled = passiveAuthEnabled;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    void setFullReadEnabled(boolean fullReadEnabled) {
        this.fullReadEnabled = fullReadEnabled;
    }

    void setLenientVerification(boolean lenientVerification) {
        this.lenientVerification = lenientVerification;
    }

    /**
     * Hashes the same fields that equals compares; a field added to one needs adding to the other.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fileList == null) ? 0 : fileList.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (ignoreErrors ? 1231 : 1237);
        result = prime * result + ((documentType == null) ? 0 : documentType.hashCode());
        result = prime * result + (readAllGroups ? 1231 : 1237);
        result = prime * result + (bacEnabled ? 1231 : 1237);
        result = prime * result + (paceEnabled ? 1231 : 1237);
        result = prime * result + (passiveAuthEnabled ? 1231 : 1237);
        result = prime * result + (terminalAuthEnabled ? 1231 : 1237);
        result = prime * result + ((fallbackKeyAgreement == null) ? 0 : fallbackKeyAgreement.hashCode());
        result = prime * result + ((protocolPreference == null) ? 0 : protocolPreference.hashCode());
        result = prime * result + (fullReadEnabled ? 1231 : 1237);
        return result;
    }

    void setAllowPartialRead(boolean allowPartialRead) {
        this.allowPartialRead = allowPartialRead;
    }

    void setIgnoreErrors(boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
    }

    public KeyAgreementPreference getKeyAgreementPreference() {
        return keyAgreementPreference;
    }

    public EncryptionPreference getEncryptionPreference() {
        return encryptionPreference;
    }

    public int getMaxBlockSize() {
        return maxBlockSize;
    }

    public int getMaxTransceiveLength() {
        return maxTransceiveLength;
    }

    public KeyAgreementPreference getFallbackKeyAgreement() {
        return fallbackKeyAgreement;
    }

    public AuthenticationPreference getProtocolPreference() {
        return protocolPreference;
    }

    public int getReadBufferSize() {
        return readBufferSize;
    }

    public boolean isReadAllGroups() {
        return readAllGroups;
    }

    public boolean isBacEnabled() {
        return bacEnabled;
    }

    /**
     * Enumeration for the order of preference among CAM, GM and IM.
     */
    public enum AuthenticationPreference {

        /**
         * Prefer CAM, then GM, then IM.
         */
        PREFER_CAM_OVER_GM_OVER_IM,
        /**
         * Prefer CAM, then IM, then GM.
         */
        PREFER_CAM_OVER_IM_OVER_GM,
        /**
         * Prefer GM, then IM, then CAM.
         */
        PREFER_GM_OVER_IM_OVER_CAM,
        /**
         * Prefer IM, then GM, then CAM.
         */
        PREFER_IM_OVER_GM_OVER_CAM,
        /**
         * Prefer GM, then CAM, then IM.
         */
        PREFER_GM_OVER_CAM_OVER_IM,
        /**
         * Prefer IM, then CAM, then GM.
         */
        PREFER_IM_OVER_CAM_OVER_GM
    }

    /**
     * Enumeration for encryption algorithm preference.
     */
    public enum EncryptionPreference {

        /**
         * Prefer 3DES over AES.
         */
        PREFER_DESEDE_OVER_AES,
        /**
         * Prefer AES over 3DES.
         */
        PREFER_AES_OVER_DESEDE
    }

    /**
     * Enumeration for key agreement algorithm preference.
     */
    public enum KeyAgreementPreference {

        /**
         * Prefer ECDH over Diffie-Hellman.
         */
        PREFER_ECDH_OVER_DH,
        /**
         * Prefer Diffie-Hellman over ECDH.
         */
        PREFER_DH_OVER_ECDH
    }

}
