/*
 * Each check keeps a verdict and a reason code, and most also a result. A setter replaces all
 * parts of one check at once, and every setter and getter locks the same object. A single getter
 * therefore never sees a half-done update, but reading a verdict and its reason in two calls can
 * still mix two updates. The constructor makes every check start from a known state, so
 * isAAPresent and isEACCAPresent work on a new instance.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

/**
 * Verification statuses of a read chip: verdict, reason code and result for active
 * authentication (AA), chip authentication (EACCA), the data group hashes (HT), the document
 * signature (DS), the certificate chain (CS) and the name match (NMA).
 */
public class VerificationStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Verdict of a verification.
     */
    public enum Verdict {
        /**
         * UNKNOWN and NOT_PRESENT count as absent; the three PRESENT_ verdicts count as present
         * whatever the outcome, so a failed check still reports true.
         */
        UNKNOWN(false),
        NOT_PRESENT(false),
        PRESENT_NOT_CHECKED(true),
        PRESENT_FAILED(true),
        PRESENT_SUCCEEDED(true);

        private final boolean isPresent;

        Verdict(boolean isPresent) {
            this.isPresent = isPresent;
        }

        public boolean isPresent() {
            return isPresent;
        }
    }

    /**
     * Reason codes.
     */
    public enum ReasonCode {
        UNKNOWN,
        NO_VERIFIER,
        PRESENCE_DETECTED,
        NOT_SUPPORTED,
        UNEXPECTED_EXCEPTION_FAILURE,
        READ_ERROR_CONFIGURATION_FAILURE
    }

    /**
     * Each group of three or four fields below is written only through its own set... method,
     * never one field alone.
     */
    private Verdict aa;
    private ReasonCode aaReason;
    private ActiveAuthenticationResult aaResult;
    private Verdict eacCA;
    private ReasonCode eacCAReason;
    private CAResult eacCAResult;
    private Verdict ht;
    private ReasonCode htReason;
    private Map<Integer, HashMatchResult> hashResults;
    private Verdict ds;
    private ReasonCode dsReason;
    private Verdict cs;
    private ReasonCode csReason;
    private List<Certificate> certificateChain;
    private Verdict nma;
    private ReasonCode nmaReason;
    private String nmaFormalKey;
    private String nmaActualKey;

    /**
     * Every verdict and reason starts UNKNOWN, with no results.
     */
    public VerificationStatus() {
        // All six checks are reset through their synchronized setters, so null results start out
        // explicitly null.
        setAA(Verdict.UNKNOWN, ReasonCode.UNKNOWN, null);
        setEACCA(Verdict.UNKNOWN, ReasonCode.UNKNOWN, null);
        setHT(Verdict.UNKNOWN, ReasonCode.UNKNOWN, null);
        // The document signature check has no result object, so its setter takes only a verdict
        // and a reason.
        setDS(Verdict.UNKNOWN, ReasonCode.UNKNOWN);
        setCS(Verdict.UNKNOWN, ReasonCode.UNKNOWN, null);
        setNMA(Verdict.UNKNOWN, ReasonCode.UNKNOWN, null, null);
    }

    /**
     * Locks on this instance, the same lock every getter takes, so the three AA fields change
     * together.
     */
    public synchronized void setAA(Verdict verdict, ReasonCode reason, ActiveAuthenticationResult result) {
        this.aa = verdict;
        this.aaReason = reason;
        this.aaResult = result;
    }

    public synchronized void setEACCA(Verdict verdict, ReasonCode reason, CAResult result) {
        this.eacCA = verdict;
        this.eacCAReason = reason;
        this.eacCAResult = result;
    }

    public synchronized void setHT(Verdict verdict, ReasonCode reason, Map<Integer, HashMatchResult> hashResults) {
        this.ht = verdict;
        this.htReason = reason;
        this.hashResults = hashResults;
    }

    public synchronized void setDS(Verdict verdict, ReasonCode reason) {
        this.ds = verdict;
        this.dsReason = reason;
    }

    public synchronized void setCS(Verdict verdict, ReasonCode reason, List<Certificate> certificateChain) {
        this.cs = verdict;
        this.csReason = reason;
        this.certificateChain = certificateChain;
    }

    /**
     * The formal and actual keys are stored as given, next to the name match verdict.
     */
    public synchronized void setNMA(Verdict verdict, ReasonCode reason, String formalKey, String actualKey) {
        this.nma = verdict;
        this.nmaReason = reason;
        this.nmaFormalKey = formalKey;
        this.nmaActualKey = actualKey;
    }

    public synchronized Verdict getAA() {
        return aa;
    }

    public synchronized ReasonCode getAAReason() {
        return aaReason;
    }

    public synchronized ActiveAuthenticationResult getAAResult() {
        return aaResult;
    }

    public synchronized Verdict getEACCA() {
        return eacCA;
    }

    public synchronized ReasonCode getEACCAReason() {
        return eacCAReason;
    }

    public synchronized CAResult getEACCAResult() {
        return eacCAResult;
    }

    public synchronized Verdict getHT() {
        return ht;
    }

    public synchronized ReasonCode getHTReason() {
        return htReason;
    }

    public synchronized Map<Integer, HashMatchResult> getHashResults() {
        return hashResults;
    }

    public synchronized Verdict getDS() {
        return ds;
    }

    public synchronized ReasonCode getDSReason() {
        return dsReason;
    }

    public synchronized Verdict getCS() {
        return cs;
    }

    public synchronized ReasonCode getCSReason() {
        return csReason;
    }

    public synchronized List<Certificate> getCertificateChain() {
        return certificateChain;
    }

    public synchronized Verdict getNMA() {
        return nma;
    }

    public synchronized ReasonCode getNMAReason() {
        return nmaReason;
    }

    public synchronized String getNMAFormalKey() {
        return nmaFormalKey;
    }

    public synchronized String getNMAActualKey() {
        return nmaActualKey;
    }

    /**
     * A null AA verdict throws NullPointerException; the same holds for isEACCAPresent.
     */
    public boolean isAAPresent() {
        // Reads the verdict once through the synchronized getter; for example, after
        // setAA(PRESENT_FAILED, ...) this returns true.
        return getAA().isPresent();
    }

    public boolean isEACCAPresent() {
        return getEACCA().isPresent();
    }

    @Override
    public String toString() {
        // Prints only the six verdicts, without reasons or results; a new instance gives "aa:
        // UNKNOWN, eacCA: UNKNOWN, ht: UNKNOWN, ds: UNKNOWN, cs: UNKNOWN, nma: UNKNOWN".
        return "aa: " + aa + ", eacCA: " + eacCA + ", ht: " + ht + ", ds: " + ds + ", cs: " + cs + ", nma: " + nma;
    }
}
