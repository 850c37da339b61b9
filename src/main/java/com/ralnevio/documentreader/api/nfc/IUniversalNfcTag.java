package com.ralnevio.documentreader.api.nfc;

/**
 * A chip connection the core reads through. The core finds these methods by name on the runtime
 * class, so implementations declare them directly.
 */
public interface IUniversalNfcTag {
    void connect();

    int getTranscieveTimeout();

    byte[] sendApduCommand(byte[] toSend);

    void setTranscieveTimeout(int timeout);
}
