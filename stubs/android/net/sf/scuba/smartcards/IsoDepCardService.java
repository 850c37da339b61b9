/*
 * Stand-in for IsoDepCardService of scuba-sc-android (that library is not served): a card service
 * that carries APDUs over android.nfc.tech.IsoDep. CardService.getInstance(isoDep) finds it by name.
 */
package net.sf.scuba.smartcards;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import java.io.IOException;

public class IsoDepCardService extends CardService {

    private final IsoDep isoDep;
    private int apduCount;

    public IsoDepCardService(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    @Override
    public void open() throws CardServiceException {
        if (isOpen()) {
            return;
        }
        try {
            isoDep.connect();
        } catch (IOException e) {
            throw new CardServiceException("Could not connect to the chip", e);
        }
        if (!isOpen()) {
            throw new CardServiceException("Could not connect to the chip");
        }
    }

    @Override
    public boolean isOpen() {
        state = isoDep.isConnected() ? SESSION_STARTED_STATE : SESSION_STOPPED_STATE;
        return state == SESSION_STARTED_STATE;
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU command) throws CardServiceException {
        byte[] response;
        try {
            response = isoDep.transceive(command.getBytes());
        } catch (IOException e) {
            throw new CardServiceException("Could not exchange an APDU with the chip", e);
        }
        if (response == null || response.length < 2) {
            throw new CardServiceException("Response without status word");
        }
        ResponseAPDU responseAPDU = new ResponseAPDU(response);
        notifyExchangedAPDU(new APDUEvent(this, "IsoDep", ++apduCount, command, responseAPDU));
        return responseAPDU;
    }

    /**
     * The historical bytes of an NFC-A chip, else the higher layer response of an NFC-B chip.
     */
    @Override
    public byte[] getATR() {
        byte[] historicalBytes = isoDep.getHistoricalBytes();
        return historicalBytes != null ? historicalBytes : isoDep.getHiLayerResponse();
    }

    @Override
    public boolean isExtendedAPDULengthSupported() {
        return isoDep.isExtendedLengthApduSupported();
    }

    @Override
    public void close() {
        try {
            isoDep.close();
        } catch (IOException e) {
            // The connection is gone either way.
        }
        state = SESSION_STOPPED_STATE;
    }

    /**
     * The chip left the field when the failure was caused by a lost tag.
     */
    @Override
    public boolean isConnectionLost(Exception e) {
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof TagLostException) {
                return true;
            }
        }
        return false;
    }
}
