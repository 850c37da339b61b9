/*
 * Gathers the outcome of each document check into one VerificationStatus that this object owns and
 * changes in place. The with* methods set one check's verdict, reason and result each, and return
 * this so calls can be chained. buildStatus then hands out a snapshot, and the getters read single
 * results back from the live status.
 */
package app.verification;

import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.HashMatchResult;
import nl.galtatia.mrtd.model.VerificationStatus;

public class VerificationResults {
    private VerificationStatus status;

    public VerificationResults() {
        this.status = new VerificationStatus();
    }

    /**
     * Copies the given status, so later with* calls never write into the caller's object.
     */
    public VerificationResults(VerificationStatus status) {
        this.status = copyStatus(status);
    }

    /**
     * Moves six groups (AA, EACCA, HT, DS, CS, NMA) across through the setters. Lists, maps and
     * result objects are passed along as the same references. NMA has no with* method, so it is
     * only set through this copy.
     */
    private static VerificationStatus copyStatus(VerificationStatus in) {
        VerificationStatus out = new VerificationStatus();
        out.setAA(in.getAA(), in.getAAReason(), in.getAAResult());
        out.setEACCA(in.getEACCA(), in.getEACCAReason(), in.getEACCAResult());
        out.setHT(in.getHT(), in.getHTReason(), in.getHashResults());
        out.setDS(in.getDS(), in.getDSReason());
        out.setCS(in.getCS(), in.getCSReason(), in.getCertificateChain());
        out.setNMA(in.getNMA(), in.getNMAReason(), in.getNMAFormalKey(), in.getNMAActualKey());
        return out;
    }

    /**
     * Overwrites the DS entry and returns this, for example new
     * VerificationResults().withDocSignature(v, r).withHashResults(v, r, dg).
     */
    public VerificationResults withDocSignature(VerificationStatus.Verdict verdict, VerificationStatus.ReasonCode reason) {
        status.setDS(verdict, reason);
        return this;
    }

    public VerificationResults withCertificateChain(VerificationStatus.Verdict verdict, VerificationStatus.ReasonCode reason, List<Certificate> certChain) {
        status.setCS(verdict, reason, certChain);
        return this;
    }

    public VerificationResults withHashResults(VerificationStatus.Verdict verdict, VerificationStatus.ReasonCode reason, Map<Integer, HashMatchResult> dg) {
        status.setHT(verdict, reason, dg);
        return this;
    }

    public VerificationResults withActiveAuth(VerificationStatus.Verdict verdict, VerificationStatus.ReasonCode reason, ActiveAuthenticationResult aa) {
        status.setAA(verdict, reason, aa);
        return this;
    }

    public VerificationResults withChipAuth(VerificationStatus.Verdict verdict, VerificationStatus.ReasonCode reason, CAResult ca) {
        status.setEACCA(verdict, reason, ca);
        return this;
    }

    /**
     * Builds a fresh copy on each call, so later with* calls leave an already returned status
     * unchanged.
     */
    public VerificationStatus buildStatus() {
        return copyStatus(status);
    }

    public ActiveAuthenticationResult getActiveAuthResult() {
        return status.getAAResult();
    }

    public VerificationStatus.Verdict getChipAuthVerdict() {
        return status.getEACCA();
    }

    public CAResult getChipAuthResult() {
        return status.getEACCAResult();
    }

    /**
     * Presence is decided by VerificationStatus, not by this class.
     */
    public boolean isActiveAuthPresent() {
        return status.isAAPresent();
    }

    public boolean isChipAuthPresent() {
        return status.isEACCAPresent();
    }
}
