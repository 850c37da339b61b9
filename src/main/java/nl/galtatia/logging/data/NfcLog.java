/*
 * Timestamped log record of one NFC read. It holds the find and read times, whether type A or type
 * B was seen, the tag technologies, the tag found and lost timestamps and a performance-metrics
 * object. These are filled through setters and printed by toString with an "NFC(" prefix.
 */
package nl.galtatia.logging.data;

import java.util.Arrays;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@EqualsAndHashCode(callSuper = true)
public class NfcLog extends Timestamped<NfcLog> {

    private static final long serialVersionUID = 1L;

    @Setter
    private Long findTime;
    @Getter
    @Setter
    private NfcPerformanceMetrics nfcPerformanceMetrics = new NfcPerformanceMetrics();
    @Setter
    private Boolean NFCTypeA;
    @Setter
    private Boolean NFCTypeB;
    @Setter
    private Long readTime;
    /**
     * Lombok equality compares these arrays by content, and toString prints them element by
     * element, or as "null" when they are unset.
     */
    @Getter
    @Setter
    private long[] tagFoundTimestamps;
    @Getter
    @Setter
    private long[] tagLostTimestamps;

    @Setter
    private String[] tagTechnology;

    public NfcLog() {
        super(NfcLog.class);
    }

    @Override
    public String toString() {
        return "NFC(findTime=" + findTime + ", nfcPerformanceMetrics=" + getNfcPerformanceMetrics() + ", NFCTypeA="
                + NFCTypeA + ", NFCTypeB=" + NFCTypeB + ", readTime=" + readTime + ", tagFoundTimestamps="
                + Arrays.toString(getTagFoundTimestamps()) + ", tagLostTimestamps="
                + Arrays.toString(getTagLostTimestamps()) + ", tagTechnology=" + Arrays.deepToString(tagTechnology)
                + ")";
    }

}
