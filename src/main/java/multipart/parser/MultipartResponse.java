/*
 * Parses a multipart/mixed body into a list of parts, reading delimiter lines, part headers and
 * part bodies in turn from one shared stream. The boundary comes from the part's own Content-Type.
 * atFinalBoundary consumes lines up to the next delimiter, then parseHeaders reads the part
 * headers, and parsePart reads the body through a length-limited stream or a boundary-detecting
 * stream. The loop repeats until the closing delimiter.
 */
package multipart.parser;

import multipart.io.BoundaryInputStream;
import multipart.io.LengthLimitedInputStream;
import multipart.io.LineReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MultipartResponse extends MimePart {

    final List<MimePart> parts = new LinkedList<>();

    public MultipartResponse(Map<String,List<String>> headers, InputStream bin) throws IOException {
        super(headers);
        String boundary = parseBoundary();

        // Set from each part's headers; -1 means the part has no Content-Length.
        long contentLength = -1;

        // Lines before the first delimiter are skipped by atFinalBoundary, and so is anything a
        // part parser left unread, including the CR-LF that ends each body.
        while(!atFinalBoundary(bin, boundary)) {
            // Read headers
            Map<String, List<String>> partHeaders = parseHeaders(bin);
            // Without a Content-Length the body is read through BoundaryInputStream, which
            // requires bin to support mark and reset and throws IllegalArgumentException
            // otherwise.
            contentLength = getContentLength(partHeaders);

            // Read part
            MimePart part = parsePart(
                    partHeaders,
                    (-1 == contentLength) ?
                            new BoundaryInputStream(bin, boundary) :
                            new LengthLimitedInputStream(bin, contentLength));

            parts.add(part);
        }
    }

    /**
     * Consumes lines until one equals "--boundary" (more parts follow) or "--boundary--" (end);
     * LineReader has already removed the CR, and comparisons are exact.
     */
    private boolean atFinalBoundary(InputStream bin, String boundary) throws IOException {
        LineReader reader = new LineReader(bin);
        String lfBoundary = "--" + boundary;
        String finalBoundary = "--" + boundary + "--";

        String line = null;
        while((line = reader.readLine()) != null) {
            System.out.println("Checking possible boundary line: " + line);
            if(line.equals(lfBoundary)) {
                return false;
            } else if(line.equals(finalBoundary)) {
                return true;
            }
        }
        // End of input without a closing delimiter is treated as malformed content.
        throw new IllegalArgumentException("Malformed MIME content while searching for boundary");
    }

    /**
     * Takes the first "boundary=" parameter, so "multipart/mixed; boundary=abc" gives "abc" and
     * delimiter lines "--abc" and "--abc--". Surrounding quotes are stripped, and a value containing '='
     * is ignored.
     */
    private String parseBoundary() {
        // Get Content-Type and Boundary
        String contentType = getHeaderValue(this.getHeaders(), true);
        if(contentType == null || !contentType.startsWith("multipart/mixed")) {
            throw new IllegalArgumentException("Not a multipart/mixed MIME part");
        }

        String boundary = null;
        String[] split = contentType.split(";");
        for(String s: split) {
            if(s.trim().startsWith("boundary")) {
                String[] bsplit = s.trim().split("=");
                if(bsplit.length == 2) {
                    boundary = bsplit[1].trim();
                    if(boundary.length() >= 2 && boundary.startsWith("\"") && boundary.endsWith("\"")) {
                        boundary = boundary.substring(1, boundary.length() - 1);
                    }
                    break;
                }
            }
        }

        if(boundary != null) {
            return boundary;
        } else {
            throw new IllegalArgumentException("Unable to parse boundary from header: " + contentType);
        }
    }

    public List<MimePart> getParts() {
        return parts;
    }
}
