/*
 * Parses an application/http part holding one embedded HTTP response: the status line, then its
 * header block, then a body read through a LengthLimitedInputStream and parsed by
 * MimePart.parsePart. All three steps read in that order from the same stream, so each must leave
 * the stream positioned where the next begins. The status code and reason phrase are kept along
 * with the embedded part.
 */
package multipart.parser;

import multipart.io.LengthLimitedInputStream;
import multipart.io.LineReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class HttpPart extends MimePart {

    final int statusCode;
    MimePart embedded;
    String reason;

    public HttpPart(Map<String,List<String>> headers, InputStream input) throws IOException {
        super(headers);
        this.statusCode = readStatusLine(input);

        // Read embedded headers and parts
        Map<String,List<String>> embeddedHeaders = parseHeaders(input);

        // The embedded part stays null when Content-Length is absent, which getContentLength
        // reports as -1, or is 0.
        long contentLength = getContentLength(embeddedHeaders);
        if(contentLength > 0) {
            this.embedded = parsePart(
                    embeddedHeaders,
                    new LengthLimitedInputStream(input, contentLength));
        }
    }

    /**
     * Rejoins the words after the status code with single spaces, so "HTTP/1.1 404 Not Found"
     * gives "Not Found"; it returns null when there is no reason phrase.
     */
    private String joinReasonPhrase(String[] parts) {
        if(parts.length < 3) {
            return null;
        }
        if(parts.length == 3) {
            return parts[2];
        } else {
            StringBuilder sb = new StringBuilder();
            for(int i = 2; i < (parts.length - 1); i++) {
                sb.append(parts[i]);
                sb.append(" ");
            }
            sb.append(parts[parts.length - 1]);
            return sb.toString();
        }
    }

    private int readStatusLine(InputStream input) throws IOException {
        // LineReader does not read ahead, so after this line the stream starts at the first
        // embedded header.
        String statusLine = new LineReader(input).readLine();
        if(!statusLine.startsWith("HTTP/1.1")) {
            throw new IllegalArgumentException("Embedded HTTP response invalid");
        }
        String[] split = statusLine.split(" ");
        if(split.length < 2) {
            throw new IllegalArgumentException("Embedded HTTP response invalid");
        }

        String statusCode = split[1];
        this.reason = joinReasonPhrase(split);
        // parseInt throws NumberFormatException when the second word is not a number.
        return Integer.parseInt(statusCode);
    }

    public MimePart getEmbedded() {
        return embedded;
    }

    public String getReason() {
        return reason;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
