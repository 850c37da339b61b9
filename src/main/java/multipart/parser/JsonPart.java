/*
 * Reads an application/json part body as text and parses it into a JSONObject held by the part.
 */
package multipart.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPart extends MimePart {

    final JSONObject json;

    protected JsonPart(Map<String,List<String>> headers, InputStream input)
            throws IOException, JSONException {
        super(headers);
        // The reader uses the platform default charset and may buffer ahead, so it consumes the
        // supplied stream up to its end; the callers in MimePart pass a stream bounded by
        // Content-Length or by the delimiter.
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        StringBuilder sb = new StringBuilder();
        String line;
        while((line = reader.readLine()) != null) {
            // Line breaks are dropped when the lines are joined.
            sb.append(line);
        }
        this.json = new JSONObject(sb.toString());
    }

    public JSONObject getJson() {
        return json;
    }
}
