/*
 * Sends the bytes of an InputStream as an application/octet-stream part, copying them to the sink
 * in chunks. After each copy the stream is reset, and it is closed when the part is finalized.
 */
package multipart.writer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class StreamPart implements BodyPart {

    private InputStream stream;

    public StreamPart(InputStream stream) {
        this.stream = stream;
    }

    @Override
    public void writeTo(OutputStream sink) throws IOException {
        byte[] buf = new byte[10240];
        int read = 0;
        // The loop stops when a read returns 0 or -1.
        while((read = this.stream.read(buf)) > 0) {
            sink.write(buf, 0, read);
        }
        // reset rewinds to the stream's last mark so the part can be written again, and it throws
        // IOException on streams without mark support.
        this.stream.reset();
        sink.flush();
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/octet-stream");
        return headers;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.stream.close();
    }

}
