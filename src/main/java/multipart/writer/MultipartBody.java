/*
 * Builds a multipart/mixed request body from a list of parts, each written as a delimiter line,
 * its headers, an empty line, then the bytes it writes itself. getHeaders returns the Content-Type
 * carrying the same random boundary that writeTo uses, so the two must go with the same request.
 */
package multipart.writer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.allavo.remote.api.http.writer.RequestBody;

public class MultipartBody implements RequestBody {

    /**
     * A new random UUID for each body, used as the boundary in both the Content-Type header and
     * the delimiters.
     */
    private final String boundary = UUID.randomUUID().toString();
    private final List<BodyPart> parts = new LinkedList<BodyPart>();

    private void writePart(Writer writer, OutputStream output, BodyPart part)
            throws IOException {
        // Starting each delimiter with CR-LF matches the "\r\n--" delimiter that
        // BoundaryInputStream looks for, and leaves an empty preamble line before the first part.
        writer.write("\r\n");                            // CR-LF
        writer.write("--");                              // Boundary
        writer.write(this.boundary);                     // Boundary
        writer.write("\r\n");                            // CR-LF
        for(Map.Entry<String, String> header: part.getHeaders().entrySet()) {
            writer.write(header.getKey());               // Header name
            writer.write(": ");                          // Separator
            writer.write(header.getValue());             // Header value
            writer.write("\r\n");                        // CR-LF
        }
        writer.write("\r\n");                            // CR-LF
        // The writer buffers text, so it is flushed before the part writes raw bytes to the same
        // sink; otherwise the header text could end up after the body.
        writer.flush();
        part.writeTo(output);
    }

    public MultipartBody addPart(BodyPart part) {
        this.parts.add(part);
        return this;
    }

    @Override
    public void writeTo(OutputStream sink) throws IOException {
        // OutputStreamWriter uses the platform default charset for the header text.
        Writer writer = new OutputStreamWriter(sink);
        for(BodyPart part: this.parts) {
            writePart(writer, sink, part);
        }
        // Closing delimiter "--boundary--", written even when no parts were added.
        writer.write("\r\n");                            // CR-LF
        writer.write("--");                              // One of Boundary/Final boundary
        writer.write(this.boundary);                     // Boundary
        writer.write("--");                              // Final boundary
        writer.write("\r\n");                            // CR-LF
        writer.flush();
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put(
                "Content-Type",
                "multipart/mixed; boundary=" + this.boundary);
        return headers;
    }
}
