package multipart.writer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * An application/http part holding one request of a batch: the request line
 * "METHOD path HTTP/1.1", the body's headers, a blank line, then the body.
 */
public class MultipartPart implements BodyPart {

    private final String method;
    private final String path;
    private final BodyPart body;

    public MultipartPart(String method, String path, BodyPart body) {
        this.method = method;
        this.path = path;
        this.body = body;
    }

    @Override
    public void writeTo(OutputStream sink) throws IOException {
        Writer writer = new OutputStreamWriter(sink);
        writer.write(this.method + " " + this.path + " HTTP/1.1\r\n");
        for(Map.Entry<String, String> header: this.body.getHeaders().entrySet()) {
            writer.write(header.getKey() + ": " + header.getValue() + "\r\n");
        }
        writer.write("\r\n");
        // Flushed before the body bytes go straight to the sink.
        writer.flush();
        this.body.writeTo(sink);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/http");
        headers.put("Content-Transfer-Encoding", "binary");
        return headers;
    }
}
