/*
 * Holds one frame to process: a sequence number, its camera params and a private copy of the image
 * bytes.
 */
package com.ralnevio.documentreader.api;

import com.ralnevio.documentreader.api.params.CameraParams;

import java.util.Arrays;

class ProcessRequest {
    private int sequence;
    private byte[] imageBytes;
    private CameraParams params;

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setParams(CameraParams params) {
        this.params = params;
    }

    public void setImageBytes(byte[] imageBytes) {
        // Copies the array, so later reuse of the caller's buffer leaves it intact; null input
        // throws.
        this.imageBytes = Arrays.copyOf(imageBytes, imageBytes.length);
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public CameraParams getParams() {
        return params;
    }

    public int getSequence() { return sequence; }
}
