/*
 * Forwards each interface call to an Android IsoDep; I/O failures are logged, not thrown.
 */
package com.ralnevio.documentreader.api.nfc;

import android.annotation.SuppressLint;
import android.nfc.tech.IsoDep;

import androidx.annotation.Keep;

import com.ralnevio.common.logging.TraceLogger;

import java.io.IOException;

@Keep
public class IsoDepUniversalWrapper implements IUniversalNfcTag {
    private IsoDep tag;

    public IsoDepUniversalWrapper(IsoDep tag) {
        this.tag=tag;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void connect() {
        // Skips connect when already connected; a failed connect leaves the tag unconnected with
        // only a log entry.
        if (!tag.isConnected())
            try {
                tag.connect();
            }
            catch (IOException e) {
                TraceLogger.logError(e);
            }
    }

    @Override
    @SuppressLint("MissingPermission")
    public int getTranscieveTimeout() {
        // IsoDep timeouts are in milliseconds.
        return tag.getTimeout();
    }

    @Override
    @SuppressLint("MissingPermission")
    public byte[] sendApduCommand(byte[] toSend) {
        try {
            return tag.transceive(toSend);
        }
        catch (IOException e) {
            TraceLogger.logError(e);
            // A failed exchange yields null, unlike the empty array NoOpNfcTag returns, so callers
            // see two different empty results.
            return null;
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void setTranscieveTimeout(int timeout) {
        tag.setTimeout(timeout);
    }
}
