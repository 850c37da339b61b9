/*
 * Stand-in: an off-screen GPU frame buffer of the capture renderer. Without an OpenGL ES device
 * (the JVM and Robolectric have none) it only keeps its size.
 */
package com.jallelor.sdk.ui;

public class FrameBuffer {
    private int width;
    private int height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
