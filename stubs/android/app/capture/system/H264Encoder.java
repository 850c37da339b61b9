/*
 * Stand-in: the capture's H.264 video encoder (the device's hardware codec, which the JVM and
 * Robolectric lack). It hands each NV21 frame on unencoded, in order, on the caller's thread.
 */
package app.capture.system;

import app.capture.camera.VideoEncoder;

public class H264Encoder extends VideoEncoder {
    private int frameSize;
    private boolean started;

    @Override
    public void configure(int width, int height) {
        frameSize = width * height * 3 / 2;
    }

    @Override
    public void start() {
        started = true;
        if (listener != null) {
            listener.onReady(this);
        }
    }

    @Override
    public void encodeFrame(byte[] nv21) {
        if (!started || listener == null) {
            return;
        }
        if (nv21.length < frameSize) {
            listener.onError(this, new IllegalArgumentException("Frame of " + nv21.length + " bytes, expected " + frameSize));
            return;
        }
        listener.onFrame(this, nv21);
    }

    @Override
    public void stop() {
        if (started) {
            started = false;
            if (listener != null) {
                listener.onEncodingFinished(this);
            }
        }
    }

    @Override
    public void release() {
        started = false;
    }
}
