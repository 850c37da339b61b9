/*
 * Implements DocumentVerifier without checking anything. Every method that records into results,
 * except verifyAccessProtocol, marks its check PRESENT_NOT_CHECKED with reason NO_VERIFIER. Each
 * boolean check returns false, so callers see no check as passed.
 */
package app.verification;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.VerificationStatus;

public class NoOpVerifier implements DocumentVerifier {

    @Override
    public X509Certificate lookupCertificate(org.jmrtd.lds.SODFile dataLookup, VerificationResults status) {
        // Returns null, so a caller gets no certificate to store.
        status.withDocSignature(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER);
        return null;
    }

    @Override
    public VerificationStatus verifyDocument(final DocumentType documentType, final ChipAccessOptions options, final Object source, final Map<Integer, byte[]> dataGroups, final org.jmrtd.lds.SODFile dataLookup, final ActiveAuthenticationResult aaResult, final CAResult caResult) {
        // Ignores the options, source, data groups and SOD, and marks all five checks in a fresh
        // results object. The caller's AA and CA results are passed through into the status.
        VerificationResults status = new VerificationResults();

        status.withHashResults(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER, (Map) null);
        status.withDocSignature(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER);
        status.withCertificateChain(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER, (List) null);
        status.withActiveAuth(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER, aaResult);
        status.withChipAuth(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER, caResult);

        return status.buildStatus();
    }

    @Override
    public void storeCertificate(X509Certificate certificate, org.jmrtd.lds.SODFile dataLookup, VerificationResults status) {
        // The given certificate is ignored.
        status.withCertificateChain(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER, (List) null);
    }

    @Override
    public void storeDataGroups(Map<Integer, byte[]> dataGroups, org.jmrtd.lds.SODFile dataLookup, VerificationResults status) {
        status.withHashResults(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER, (Map) null);
    }

    @Override
    public boolean verifyActiveAuth(final DocumentType documentType, final ActiveAuthenticationResult result, final VerificationResults status) {
        status.withActiveAuth(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER, result);
        return false;
    }

    @Override
    public boolean verifyChipAuth(final DocumentType documentType, final CAResult result, final byte[] privateKey, final VerificationResults status) {
        status.withChipAuth(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.NO_VERIFIER, result);
        return false;
    }

    @Override
    public boolean verifyAccessProtocol(org.jmrtd.lds.CardSecurityFile ldsData, org.jmrtd.protocol.PACECAMResult protocolResult, VerificationResults status) {
        // Returns false without touching status, so no verdict for the access protocol is
        // recorded.
        return false;
    }
}
