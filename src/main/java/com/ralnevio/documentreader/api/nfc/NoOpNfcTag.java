/*
 * Inert tag: connecting and setting the timeout do nothing, the timeout reads 0, and every APDU
 * gets a new empty response array.
 */
package com.ralnevio.documentreader.api.nfc;

public class NoOpNfcTag implements IUniversalNfcTag {
    @Override
    public void connect() {

    }

    @Override
    public int getTranscieveTimeout() {
        return 0;
    }

    @Override
    public byte[] sendApduCommand(byte[] toSend) {
        return new byte[0];
    }

    @Override
    public void setTranscieveTimeout(int timeout) {

    }
}
