/*
 * One shared settings object, made on the first getInstance call and returned by every later call.
 */
package com.ralnevio.documentreader.api.params;

public class ReaderSettings {
    private static ReaderSettings instance;

    private ReaderSettings() {
    }

    public static ReaderSettings getInstance() {
        if (ReaderSettings.instance == null) {
            ReaderSettings.instance = new ReaderSettings();
        }
        return ReaderSettings.instance;
    }
}
