package nl.galtatia.mrtd.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import nl.galtatia.logging.data.Timestamped;

/**
 * NFC facts of a session: tag technologies, find and read times, tag events and transfer metrics.
 * The tag event lists are never null and are appended to in place.
 */
@Getter
@Setter
public class NFC extends Timestamped<NFC> {

    private static final long serialVersionUID = 1L;

    private List<String> tagTechnology;
    private Boolean NFCTypeA;
    private Boolean NFCTypeB;
    private Long findTime;
    private Long readTime;
    private NFCPerformanceMetrics nfcPerformanceMetrics;
    private final List<Long> tagFoundTimestamps = new ArrayList<>();
    private final List<Long> tagLostTimestamps = new ArrayList<>();

    public NFC() {
        super(NFC.class);
    }
}
