package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Everything known about one identity verification session: ids, the document content, the
 * OCR, VIZ and NFC sessions, and the app, chip, device and library facts. The exception list is
 * never null and is appended to in place.
 */
@Getter
@Setter
public class ReadIDSession implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sessionId;
    private String instanceId;
    private String clientId;
    private String deviceId;
    private String opaqueId;
    private String customerApplicationReference;
    private Date creationDate;
    private Date expiryDate;
    private SessionType sessionType;
    private DocumentContent documentContent;
    private ConsolidatedIdentityData consolidatedIdentityData;
    private VIZSession VIZSession;
    private OCRSession OCRSession;
    private NFCSession NFCSession;
    private App app;
    private Chip chip;
    private DeviceInfo deviceInfo;
    private Lib lib;
    private NFC NFC;
    private final List<ExceptionLogItem> exceptions = new ArrayList<>();
}
