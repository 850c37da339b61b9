/*
 * Aggregates one complete log entry: the app, chip, device, document, exception, library, MRZ OCR
 * and NFC sections, plus a unique identifier. Each new instance gets a random identifier and the
 * current time in milliseconds. Subclasses pass their own class up through the protected
 * constructor.
 */
package nl.galtatia.logging.data;

import java.util.List;
import java.util.UUID;
import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Setter;
import nl.galtatia.logging.data.document.Document;

@Data
@EqualsAndHashCode(callSuper = true, doNotUseGetters = true)
public class LogMessage extends Timestamped<LogMessage> {
    private static final long serialVersionUID = 1L;

    private App2 app;
    private Chip2 chip;
    private DeviceInfo2 deviceInfo;
    private Document document;
    protected List<ExceptionLogItem2> exceptionLogItems;
    private UUID identifier;
    private Library lib;
    @Setter(AccessLevel.NONE)
    private MrzOcrLog MRZOCR;
    private NfcLog NFC;

    public LogMessage(){
        this(LogMessage.class);
    }

    protected LogMessage(Class<? extends LogMessage> clazz) {
        super(clazz);
        // The identifier is part of equals, so two messages built with identical content stay
        // unequal until one identifier is copied to the other.
        setIdentifier(UUID.randomUUID());
        setTimestamp(System.currentTimeMillis());
    }

    @Override
    public String toString() {
        return "LogMessage(app=" + app + ", chip=" + chip + ", deviceInfo=" + deviceInfo + ", document=" + document
                + ", exceptionLogItems=" + exceptionLogItems + ", identifier=" + identifier + ", lib=" + lib
                + ", MRZOCR=" + MRZOCR + ", NFC=" + NFC + ")";
    }
}
