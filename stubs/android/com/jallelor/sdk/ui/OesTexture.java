/*
 * Stand-in: the external (OES) GPU texture the camera preview is streamed into. Without an OpenGL
 * ES device (the JVM and Robolectric have none) create() only hands out a new texture name.
 */
package com.jallelor.sdk.ui;

import java.util.concurrent.atomic.AtomicInteger;

public class OesTexture {
    private static final AtomicInteger names = new AtomicInteger();
    private int textureId;

    public void create() {
        textureId = names.incrementAndGet();
    }

    public int getTextureId() {
        return textureId;
    }
}
