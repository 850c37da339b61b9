/*
 * Immutable value with the APDU count, byte totals, duration, largest command and response sizes
 * and reader status of one phase; NFCPerformanceMetrics keeps one per phase. Lombok generates the
 * getters and the private constructor.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * APDU transfer figures of one reader phase. Built only through of(), and never changed.
 */
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class NFCPerformanceMetric implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int apduEventCount;
    private final int bytesReceived;
    private final int bytesSent;
    private final int duration;
    private final int maxCommandAPDUSize;
    private final int maxResponseAPDUSize;
    private final String readerStatus;

    /**
     * Arguments go to the constructor in field declaration order, the order Lombok's all-args
     * constructor uses, so reordering two int fields would silently swap their values.
     */
    public static NFCPerformanceMetric of(int apduEventCount, int bytesReceived, int bytesSent, int duration,
                                          int maxCommandAPDUSize, int maxResponseAPDUSize, String readerStatus) {
        return new NFCPerformanceMetric(apduEventCount, bytesReceived, bytesSent, duration,
                maxCommandAPDUSize, maxResponseAPDUSize, readerStatus);
    }
}
