/*
 * Base class for parsed parts, and home of the parsing helpers they share: parseHeaders reads a
 * header block, getContentLength and getHeaderValue read values from it, and parsePart picks a
 * subclass from the Content-Type and hands it the body stream. Subclasses that contain further
 * parts, such as HttpPart and MultipartResponse, call parseHeaders and parsePart again on the same
 * stream, so parsing is recursive.
 */
package multipart.parser;

import multipart.io.LineReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class MimePart {

    /**
     * Header names keep the case they had on the wire, and the lookups below use exact names such
     * as "Content-Type".
     */
    final Map<String, List<String>> headers;

    protected MimePart(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public String getContentType() {
        return getHeaderValue(this.headers, false);
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /**
     * Uses the last Content-Length value when there are several, returns -1 when there is none,
     * and throws NumberFormatException for a non-numeric value.
     */
    protected static long getContentLength(Map<String, List<String>> headers) {
        if(headers.containsKey("Content-Length")) {
            List<String> lengths = headers.get("Content-Length");
            if(lengths.size() > 0) {
                String l = lengths.get(lengths.size() - 1);
                if(l != null) {
                    return Long.parseLong(l);
                }
            }
        }
        return -1;
    }

    /**
     * Matches the media type exactly and with case, except multipart/mixed, which is matched as a
     * prefix; parameters are already removed by getHeaderValue.
     */
    public static MimePart parsePart(Map<String, List<String>> headers, InputStream input)
            throws IOException {
        String contentType = getHeaderValue(headers, false);
        if(contentType == null) {
            throw new IllegalArgumentException("No Content-Type header, unable to determine type of MIME part");
        } else if("application/http".equals(contentType)) {
            return new HttpPart(headers, input);
        } else if("application/json".equals(contentType)) {
            try {
                return new JsonPart(headers, input);
            } catch (JSONException e) {
                throw new IOException("Unable to parse JSON response", e);
            }
        } else if("image/jpeg".equals(contentType) || "image/png".equals(contentType) || "image/jp2".equals(contentType) || "image/jpeg2000".equals(contentType) || "image/x-wsq".equals(contentType)) {
            return new BitmapPart(headers, input);
        } else if(contentType.startsWith("multipart/mixed")) {
            return new MultipartResponse(headers, input);
        } else {
            throw new IllegalArgumentException("Unknown content type: " + contentType);
        }
    }


    /**
     * Reads only the first Content-Type value; with fullValue false, "multipart/mixed;
     * boundary=abc" gives "multipart/mixed", and with true the whole string is returned.
     */
    protected static String getHeaderValue(Map<String, List<String>> headers, boolean fullValue) {
        if(headers.containsKey("Content-Type")) {
            List<String> contentTypes = headers.get("Content-Type");
            String value = contentTypes.get(0);
            if(fullValue || !value.contains(";")) {
                return value;
            } else {
                return value.split(";")[0];
            }
        }
        return null;
    }


    /**
     * Reads lines up to the first empty line and appends each value to a list under its trimmed
     * name, so repeated headers keep every value in order.
     */
    protected static Map<String,List<String>> parseHeaders(InputStream bin) throws IOException {
        Map<String, List<String>> headers = new HashMap<>();
        LineReader reader = new LineReader(bin);
        String line;
        while((line = reader.readLine()) != null) {
            if(line.isEmpty()) {
                break;
            }
            // Only lines with exactly one colon are kept, so a line such as "Date: 10:00" splits
            // into three pieces and is ignored.
            String[] split = line.split(":");
            if(split.length == 2) {
                String key = split[0].trim();
                String value = split[1].trim();
                List<String> valList = headers.get(key);
                if(valList == null) {
                    valList = new ArrayList<String>(1);
                    headers.put(key, valList);
                }
                valList.add(value);
            }
        }
        // Reaching end of input before the empty line means the header block never ended.
        if(line == null) {
            throw new IllegalArgumentException("Malformed MIME content while parsing headers");
        }
        return headers;
    }
}
