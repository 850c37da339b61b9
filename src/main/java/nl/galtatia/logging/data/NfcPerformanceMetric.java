/*
 * Immutable record of the NFC exchange figures for one phase of a read: the APDU event count,
 * bytes received and sent, duration, largest command and response APDU sizes, and reader status.
 * The constructor is private, so instances come only from the static factory, and equality
 * compares all seven fields.
 */
package nl.galtatia.logging.data;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
public class NfcPerformanceMetric {

    private final int apduEventCount;
    private final int bytesReceived;
    private final int bytesSent;
    private final int duration;
    private final int maxCommandAPDUSize;
    private final int maxResponseAPDUSize;
    private final String readerStatus;

    /**
     * Stores the arguments in declared field order, unchanged and unchecked, so negative counts or
     * a null readerStatus pass straight through.
     */
    public static NfcPerformanceMetric of(int apduEventCount, int bytesReceived, int bytesSent, int duration,
                                    int maxCommandAPDUSize, int maxResponseAPDUSize, String readerStatus) {
        return new NfcPerformanceMetric(apduEventCount, bytesReceived, bytesSent, duration,
                maxCommandAPDUSize, maxResponseAPDUSize, readerStatus);
    }

    @Override
    public String toString() {
        return "NFCPerformanceMetric(apduEventCount=" + apduEventCount + ", bytesReceived=" + bytesReceived
                + ", bytesSent=" + bytesSent + ", duration=" + duration + ", maxCommandAPDUSize=" + maxCommandAPDUSize
                + ", maxResponseAPDUSize=" + maxResponseAPDUSize + ", readerStatus=" + readerStatus + ")";
    }

}
