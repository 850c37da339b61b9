package app.verification;

import java.security.spec.KeySpec;
import java.util.List;
import java.util.Map;

import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.AccessControlType;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.VerificationStatus;

/**
 * Type for listeners to events from the reader.
 */
public interface ReaderCallback {

    /**
     * Called on start of the reading process.
     */
    void onStart();

    /**
     * Called when a file has been read.
     *
     * @param sfi SFI of the file read from the chip
     */
    void onFileRead(int sfi);

    /**
     * Signals chip info after it has been retrieved.
     *
     * @param fileLength file length
     * @param paceProtocolOID PACE protocol
     * @param paceParameterId PACE parameter id
     * @param paceStandardizedDomainParametersOID PACE domain parameters
     * @param protocol protocol
     */
    void onChipInfo(int fileLength, int paceProtocolOID, int paceParameterId,
            int paceStandardizedDomainParametersOID, int protocol);

    /**
     * Called when a data group has been completely read.
     * 
     * @param sfi SFI byte
     * @param passportDataGroup type
     * @param rawBytes as read from the passport chip
     * @param responseTimings the timings
     */
    void onDataGroup(int sfi, Object passportDataGroup, byte[] rawBytes,
            ReadResult responseTimings);

    /**
     * Called when an document has been read.
     *
     * @param sfiList list of files
     * @param sfiClassMap files map
     * @param cardSecurity optional file
     * @param cardSecurityData data from the optional file
     * @param com file
     * @param comData file data
     * @param sod file
     * @param accessControlStatus status
     * @param verificationStatus status of data correctness
     * @param responseTimings timings of interesting events
     */
    void onDocumentRead(List<Integer> sfiList, Map<Integer, Integer> sfiClassMap,
            int cardSecurity, byte[] cardSecurityData, Object com, byte[] comData,
            Object sod, AccessControlStatus accessControlStatus,
            VerificationStatus verificationStatus, ReadResult responseTimings);

    /**
     * Called when some data groups have been read.
     *
     * @param dataGroups data groups
     * @param timings timings
     */
    void onDataGroups(Map<Integer, ValueHolder<Object>> dataGroups,
            ReadResult timings);

    /**
     * Called when an access key has been determined to be used for accessing
     * files on a document.
     *
     * @param accessControlType type of key
     * @param accessControlKey key
     */
    void onAccessKey(AccessControlType accessControlType, KeySpec accessControlKey);

    /**
     * Called when access has been attempted and succeeded or failed.
     *
     * @param accessControlType type of access used
     * @param accessControlKey key
     * @param accessControlStatus completion status
     * @param timings access timings
     */
    void onAccessResult(AccessControlType accessControlType, KeySpec accessControlKey,
            AccessControlStatus accessControlStatus, ReadResult timings);

    /**
     * Called when the type of an document has been determined.
     *
     * @param documentType document type
     */
    void onDocumentType(DocumentType documentType);

    /**
     * Called when reading a document has been completed.
     *
     * @param documentType type of document read
     * @param dataGroups data groups in the document, maybe empty
     * @param accessControlStatus access protocol status
     * @param verificationStatus verification status
     * @param timings timings
     */
    void onDocumentComplete(DocumentType documentType,
            Map<Integer, ValueHolder<Object>> dataGroups,
            AccessControlStatus accessControlStatus,
            VerificationStatus verificationStatus,
            ReadResult timings);

    /**
     * Called when document verification has completed.
     *
     * @param verificationStatus status after verification
     * @param timings timings
     */
    void onVerification(VerificationStatus verificationStatus, ReadResult timings);

}
