/*
 * Collects the outcomes of BAC, PACE and EAC terminal authentication into one AccessControlStatus
 * as each step runs, and answers questions about them along the way. Each with* call overwrites
 * the matching section of the builder's single working status and returns the builder for
 * chaining. The getters and is* queries read that same working object, so they reflect whatever
 * was set last. build hands out a separate status filled from the working one, so later with*
 * calls do not reach a status already built.
 */
package app.verification;

import nl.galtatia.mrtd.model.AccessControlStatus;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;

public class AccessControlStatusBuilder {
    /**
     * Mutable working status, created empty in the constructor and never replaced; every with* and
     * query method goes through it.
     */
    private AccessControlStatus status;

    public AccessControlStatusBuilder() {
        this.status = new AccessControlStatus();
    }

    /**
     * Builds a new AccessControlStatus and carries over the three sections through the getters and
     * setters; the result objects, keys and PACE info are passed on by reference, not duplicated
     * here.
     */
    private static AccessControlStatus copyStatus(AccessControlStatus original) {
        AccessControlStatus copy = new AccessControlStatus();

        copy.setBAC(original.getBAC(),
                original.getBACReason(),
                original.getTriedBACEntry(),
                original.getBACResult());

        copy.setPACE(original.getPACE(),
                original.getPACEReason(),
                original.getTriedPACEKey(),
                original.getPACEInfo(),
                original.getPACEResult());

        copy.setEACTA(original.getEACTA(),
                original.getEACTAReason(),
                original.getEACTAResult());

        return copy;
    }

    public AccessControlStatusBuilder withPace(AccessControlStatus.Verdict verdict,
                                               AccessControlStatus.ReasonCode reason,
                                               AccessKeySpec paceKey,
                                               PACEInfo paceInfo,
                                               PACEResult paceResult) {
        // Replaces all five PACE values at once, so calling withPace twice keeps only the second
        // call's values.
        status.setPACE(verdict, reason, paceKey, paceInfo, paceResult);
        return this;
    }

    public AccessControlStatusBuilder withBac(AccessControlStatus.Verdict verdict,
                                              AccessControlStatus.ReasonCode reason,
                                              AccessKeySpec bacKey,
                                              BACResult bacResult) {
        // Overwrites the whole BAC section, including the key that was tried.
        status.setBAC(verdict, reason, bacKey, bacResult);
        return this;
    }

    public AccessControlStatusBuilder withEacTa(AccessControlStatus.Verdict verdict,
                                                AccessControlStatus.ReasonCode reason,
                                                EACTAResult eacTaResult) {
        status.setEACTA(verdict, reason, eacTaResult);
        return this;
    }

    public AccessControlStatus build() {
        // Copies instead of returning the working status, so the builder can keep being changed
        // after build without affecting the returned object.
        return copyStatus(status);
    }

    public AccessControlStatus.Verdict getEacTaVerdict() {
        return status.getEACTA();
    }

    public AccessControlStatus.Verdict getPaceVerdict() {
        return status.getPACE();
    }

    public PACEResult getPaceResult() {
        return status.getPACEResult();
    }

    /**
     * Delegates to the working status, so the answer changes if withBac is called again later.
     */
    public boolean isBacSucceeded() {
        return status.isBACSucceeded();
    }

    public boolean isEacTaPresent() {
        return status.isEACTAPresent();
    }

    public boolean isPacePresent() {
        return status.isPACEPresent();
    }

    public boolean isPaceSucceeded() {
        return status.isPACESucceeded();
    }
}
