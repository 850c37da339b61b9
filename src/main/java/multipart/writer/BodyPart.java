/*
 * A multipart body part: its headers plus content written to a given stream.
 */
package multipart.writer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public interface BodyPart {

    public void writeTo(OutputStream sink) throws IOException;

    public Map<String, String> getHeaders();

}
