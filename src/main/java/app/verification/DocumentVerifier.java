package app.verification;

import java.security.cert.X509Certificate;
import java.util.Map;

import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.VerificationStatus;

/**
 * Verifies documents.
 */
public interface DocumentVerifier {

    /**
     * Looks up the certificate for the document signer certificate.
     *
     * @param sod the document security object
     * @param status builds verification status
     * @return the certificate, if found, otherwise null.
     */
    X509Certificate lookupCertificate(org.jmrtd.lds.SODFile sod,
            VerificationResults status);

    /**
     * Verifies document.
     *
     * @param documentType type of document
     * @param readConfig configuration used in reading
     * @param caResult chip authentication
     * @param dataGroups data groups
     * @param sod document security object
     * @param activeAuthResult active authentication result
     * @param proof proof of correct security object
     * @return status after verification
     */
    VerificationStatus verifyDocument(DocumentType documentType, ChipAccessOptions readConfig,
            Object caResult, Map<Integer, byte[]> dataGroups, org.jmrtd.lds.SODFile sod,
            ActiveAuthenticationResult activeAuthResult, CAResult proof);

    /**
     * Stores the document signer certificate.
     *
     * @param certificate certificate
     * @param sod the document security object
     * @param status builds status
     */
    void storeCertificate(X509Certificate certificate, org.jmrtd.lds.SODFile sod,
            VerificationResults status);

    /**
     * Stores data groups for later review.
     *
     * @param dataGroups data groups to review
     * @param sod document security object
     * @param status builds status
     */
    void storeDataGroups(Map<Integer, byte[]> dataGroups, org.jmrtd.lds.SODFile sod,
            VerificationResults status);

    /**
     * Verifies Active Authentication result.
     *
     * @param documentType type of document
     * @param activeAuthResult active authentication result
     * @param status build status
     * @return true if Active Authentication is successful
     */
    boolean verifyActiveAuth(DocumentType documentType,
            ActiveAuthenticationResult activeAuthResult,
            VerificationResults status);

    /**
     * Verifies Chip Authentication result.
     *
     * @param documentType type of document
     * @param caResult Chip Authentication result
     * @param terminalKey public key used to access the document
     * @param status builds verification status
     * @return true if verification succeeded
     */
    boolean verifyChipAuth(DocumentType documentType, CAResult caResult,
            byte[] terminalKey, VerificationResults status);

    /**
     * Verifies access control protocol.
     *
     * @param infoFile the file
     * @param accessManager the access protocol object
     * @param status builds verification status
     * @return true if verification was success
     */
    boolean verifyAccessProtocol(org.jmrtd.lds.CardSecurityFile infoFile,
            org.jmrtd.protocol.PACECAMResult accessManager, VerificationResults status);

}
