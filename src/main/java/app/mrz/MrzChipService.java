package app.mrz;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;

import org.jmrtd.PassportService;
import org.jmrtd.protocol.ReadBinaryAPDUSender;

/**
 * Card service of a driving licence chip (ISO/IEC 18013-3): the passport service, selecting the
 * driving licence application instead of the ICAO one.
 */
public class MrzChipService extends PassportService {

    private static final byte[] EDL_AID = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x48, 0x02, 0x00};

    private final ReadBinaryAPDUSender selectSender;

    public MrzChipService(CardService service, int maxTranceiveLength, int maxBlockSize,
                          boolean isSFIEnabled, boolean shouldCheckMAC) throws CardServiceException {
        super(service, maxTranceiveLength, maxBlockSize, isSFIEnabled, shouldCheckMAC);
        selectSender = new ReadBinaryAPDUSender(service);
    }

    /**
     * After access control the selection is sent under secure messaging.
     */
    @Override
    public void sendSelectApplet(boolean hasPACESucceeded) throws CardServiceException {
        selectSender.sendSelectApplet(hasPACESucceeded ? getWrapper() : null, EDL_AID);
    }
}
