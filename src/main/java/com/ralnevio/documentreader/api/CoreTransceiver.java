/*
 * Answers commands from the core through CoreWrapper.DataTransceiver. Each send call gets a fresh
 * UUID hash and, unless the code is 101, a latch and result slot in CommandRegistry. Codes 100 and
 * 102 are answered at once, and code 300 runs an HTTP request on a new thread. Code 101 is
 * broadcast as an Intent and passed to the result listener as a progress update with action 5.
 * Other codes block until notifyCommandExecuted fills the slot for the same hash or ten seconds
 * pass, then read the slot and drop both registry entries.
 */
package com.ralnevio.documentreader.api;

import android.content.Intent;

import com.ralnevio.common.logging.TraceLogger;
import com.ralnevio.common.transport.Command;
import com.ralnevio.common.transport.HttpClient;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.parsed.DocumentResult;
import com.ralnevio.documentreader.api.parsed.Size;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

class CoreTransceiver implements CoreWrapper.DataTransceiver {

    static final String UNIVERSAL_DATA_TRANSCEIVER = "UDT_ExtraParam";
    static final String UNIVERSAL_DATA_TRANSCEIVER_SYNC = "UDT_ExtraParam_Sync";
    static final String UNIVERSAL_DATA_TRANSCEIVER_HASH = "UDT_ExtraParam_Hash";
    static final String UNIVERSAL_DATA_TRANSCEIVER_INTENT = "UDT_Intent";

    /**
     * Tag used for code 100 APDU exchanges; while it is null those exchanges return code 1 with no
     * buffer.
     */
    IUniversalNfcTag nfcTag;

    /**
     * Only code 101 counts as asynchronous, so every other code, unknown ones included, registers
     * a latch and may block in send.
     */
    private boolean isSyncRequest(int commandCode) {
        switch (commandCode) {
            case 101:
                return false;
            default:
                return true;
        }
    }

    /**
     * Only POST sends the command buffer as a body. optString gives an empty string for a missing
     * key, so a missing method falls through to GET. A JSON error leaves url empty and method GET.
     */
    private Command executeHttpRequest(Command command) {
        // the command json holds "url" and "method"
        Command result;
        String url = "";
        String method = "GET";

        try {
            JSONObject json = new JSONObject(command.getJson());
            url = json.optString("url");
            method = json.optString("method");
        } catch (JSONException e) {
            TraceLogger.logError(e);
        }

        if (method.equals("POST"))
            result = HttpClient.post(url, command.getBuffer());
        else
            result = HttpClient.get(url);

        return result;
    }

    /**
     * Completes a waiting send from elsewhere. Only the first 36 characters, the length of a UUID
     * string, are used as the key, so a longer value that starts with the registered UUID still
     * finds its entry. A null result only releases the latch and leaves the slot at code 1.
     */
    static synchronized void notifyCommandExecuted(Command result, String hashFull) {
        String hash;
        if (hashFull.length() > 36)
            hash = hashFull.substring(0, 36);
        else
            hash = hashFull;
        TraceLogger.logDebug("notifyCommandExecuted: " + hash);
        if (result == null) {
            CommandRegistry.getInstance().getLatch(hash).countDown();
        } else {
            CommandRegistry.getInstance().getCommand(hash).command = result.command;
            CommandRegistry.getInstance().getCommand(hash).json = result.json;
            CommandRegistry.getInstance().getCommand(hash).buffer = result.buffer;
            CommandRegistry.getInstance().getLatch(hash).countDown();
        }
    }

    /**
     * Puts the command, its sync flag and its hash on a broadcast sent through the context held by
     * DocumentReader.
     */
    private static synchronized void notifyIntentWithEvent(Command command, boolean isSync, String hash) {
        Intent intent = new Intent(UNIVERSAL_DATA_TRANSCEIVER_INTENT);

        intent.putExtra(UNIVERSAL_DATA_TRANSCEIVER, command);
        intent.putExtra(UNIVERSAL_DATA_TRANSCEIVER_SYNC, isSync);
        // hash identifies the command
        intent.putExtra(UNIVERSAL_DATA_TRANSCEIVER_HASH, hash);

        DocumentReader.getInstance().getContext().sendBroadcast(intent);
    }

    /*
     * Handles a command from the core (APDU exchange, HTTP request, progress notification or echo)
     * and returns its result. Synchronous commands wait up to 10 seconds for notifyCommandExecuted.
     */
    @Override
    public Command send(Command notification) {
        // This UUID keys the request in CommandRegistry; notifyCommandExecuted must receive it or
        // a string that starts with it.
        final String hash = UUID.randomUUID().toString();
        final CountDownLatch waitResult = new CountDownLatch(1);
        final boolean isSync = isSyncRequest(notification.command);
        if (isSync) {
            CommandRegistry.getInstance().register(waitResult, hash);
        }
        TraceLogger.logDebug("Core code command: " + notification.command + ", hash: " + hash);

        switch (notification.command) {
            case 100:
                // Code 1 remains when no tag is set; a completed exchange switches it to 0 and
                // carries the tag's response bytes.
                final Command nfc = new Command();
                nfc.command = 1;
                if (nfcTag != null) {
                    byte[] response = nfcTag.sendApduCommand(notification.buffer);
                    nfc.buffer = response;
                    nfc.command = 0;
                }
                // This branch returns without waiting, so the entries registered above are dropped
                // here.
                CommandRegistry.getInstance().removeCommand(hash);
                CommandRegistry.getInstance().removeLatch(hash);
                TraceLogger.logDebug("Return value for hash: " + hash);
                return nfc;
            case 300:
                final Command notification0 = notification;
                // The request runs on its own thread while this one waits on the latch below. If
                // send has already timed out and removed the slot, the response is discarded but
                // the latch is still counted down.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Command result = executeHttpRequest(notification0);
                        Command registered = CommandRegistry.getInstance().getCommand(hash);
                        if (registered != null) {
                            registered.command = result.command;
                            registered.json = result.json;
                            registered.buffer = result.buffer;
                        }
                        waitResult.countDown();
                    }
                });
                thread.start();

                break;
            case 101:
                notifyIntentWithEvent(notification, isSync, hash);

                // forward the progress notification to the result listener
                Size sizeInfo = new Size();
                // code and value go into width and height, which NfcReadFragment unpacks as event
                // and progress. A JSON error leaves the Size as constructed.
                try {
                    JSONObject json = new JSONObject(notification.getJson());
                    int code = json.getInt("code");
                    int value = json.getInt("value");
                    sizeInfo.width = code;
                    sizeInfo.height = value;
                } catch (JSONException e) {
                    TraceLogger.logError(e);
                }

                // Progress is attached to the current results if any exist, otherwise to a new
                // empty DocumentResult.
                if (DocumentReader.getInstance().currentResults != null) {
                    DocumentReader.getInstance().currentResults.sizeInfo = sizeInfo;
                    DocumentReader.getInstance().notifyResult(5, DocumentReader.getInstance().currentResults, null);
                } else {
                    DocumentResult result = new DocumentResult();
                    result.sizeInfo = sizeInfo;
                    DocumentReader.getInstance().notifyResult(5, result, null);
                }
                break;
            case 102:
                // Echoes the incoming JSON with code 0; the registry entries are cleared because
                // nothing will wait on them.
                Command result = new Command();
                result.command = 0;
                result.json = notification.json;
                CommandRegistry.getInstance().removeCommand(hash);
                CommandRegistry.getInstance().removeLatch(hash);
                TraceLogger.logDebug("Return value for hash: " + hash);
                return result;
            default:
                break;
        }

        if (!isSync) {
            TraceLogger.logDebug("Return sync value for hash: " + hash);
            return new Command();
        }

        try {
            // A timeout or interrupt is treated like completion: send returns whatever the slot
            // holds, which is still code 1 if nothing filled it.
            waitResult.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            TraceLogger.logError(e);
        }

        Command result = CommandRegistry.getInstance().getCommand(hash);
        CommandRegistry.getInstance().removeCommand(hash);
        CommandRegistry.getInstance().removeLatch(hash);
        TraceLogger.logDebug("Return async value for hash: " + hash);

        return result;
    }
}
