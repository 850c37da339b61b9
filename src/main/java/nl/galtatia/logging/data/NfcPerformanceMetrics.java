/*
 * Mutable holder grouping four phase metrics (access control, LDS buffering, verification,
 * document); each slot stays null until its Lombok setter is called, and toString then prints it
 * as null.
 */
package nl.galtatia.logging.data;

import lombok.EqualsAndHashCode;
import lombok.Setter;

@Setter
@EqualsAndHashCode
public class NfcPerformanceMetrics {
    NfcPerformanceMetric accessControl;
    NfcPerformanceMetric ldsBuffering;
    NfcPerformanceMetric verification;
    NfcPerformanceMetric document;

    @Override
    public String toString() {
        return "NFCPerformanceMetrics(accessControl=" + accessControl + ", ldsBuffering=" + ldsBuffering
                + ", verification=" + verification + ", document=" + document + ")";
    }
}
