/*
 * Adapts a BLE link to the universal tag interface: sendApduCommand logs the command in hex, hands
 * it to the wrapper's transmitApdu with a callback, and blocks the caller for up to two seconds
 * until that callback stores the answer. connect and the timeout methods do nothing.
 */
package com.ralnevio.documentreader.api.nfc;

import android.util.Log;

import com.ralnevio.common.logging.TraceLogger;
import com.ralnevio.documentreader.api.ble.BleWrapper;

import java.lang.reflect.Array;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BleNfcTag implements IUniversalNfcTag {
    
    private static final String TAG = "a";
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            chars[j * 2] = HEX_DIGITS[v >>> 4];
            chars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(chars);
    }

    private BleWrapper core;
    private CountDownLatch responseLatch = new CountDownLatch(1);

    public BleNfcTag(BleWrapper core) {
        this.core = core;
    }

    @Override
    public void connect() {
    }

    @Override
    public int getTranscieveTimeout() {
        return 0;
    }

    @Override
    public byte[] sendApduCommand(byte[] toSend) {
        Log.d(TAG, "Command to BLE: " + bytesToHex(toSend));

        // Allocates byte[1][1], so the slot starts as a one-byte zero array, which is what returns
        // when core is null or no answer comes in time.
        final byte[][] toReceive = (byte[][]) Array.newInstance(byte.class, 1, 1);
        final long start = System.currentTimeMillis();

        if (core == null) {
            return toReceive[0];
        }

        // Each call gets a fresh latch, captured by the callback, so a late answer to an earlier
        // timed-out command counts down only its own latch.
        final CountDownLatch latch = new CountDownLatch(1);
        responseLatch = latch;

        core.transmitApdu(toSend, new BleWrapper.Callback() {
            @Override
            public void onResponse(byte[] answer) {
                toReceive[0] = answer;
                latch.countDown();
            }
        });

        try {
            // The boolean from await is ignored, so a timeout falls through to the log and the
            // return.
            latch.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            TraceLogger.logError(e);
            Thread.currentThread().interrupt();
        }

        Log.d(TAG, "APDU to CORE (" + (System.currentTimeMillis() - start) + " ms): " + bytesToHex(toReceive[0]));

        return toReceive[0];
    }

    @Override
    public void setTranscieveTimeout(int timeout) {

    }

    public BleWrapper getCore() {
        return core;
    }
}
