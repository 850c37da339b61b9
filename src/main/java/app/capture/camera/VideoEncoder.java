package app.capture.camera;

/** Encodes the captured preview frames for the stream; the listener gets its output in order. */
public abstract class VideoEncoder {
    public interface Listener {
        void onEncodingFinished(VideoEncoder encoder);

        void onError(VideoEncoder encoder, Exception e);

        void onReady(VideoEncoder encoder);

        void onFrame(VideoEncoder encoder, byte[] frame);
    }

    protected Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Frame size of the NV21 input. */
    public abstract void configure(int width, int height);

    public abstract void start();

    /** Ends the stream: remaining output is handed on, then onEncodingFinished. */
    public abstract void stop();

    public abstract void release();

    public abstract void encodeFrame(byte[] nv21);
}
