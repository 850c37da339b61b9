/*
 * Reads text lines from a raw byte stream one byte at a time, so the stream is positioned just
 * after the newline and the following bytes stay available to other readers of the same stream.
 * Callers create a LineReader on the shared stream whenever they need lines and then hand the same
 * stream to part parsers.
 */
package multipart.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class LineReader extends Reader {

    final InputStream stream;

    public LineReader(InputStream stream) {
        this.stream = stream;
    }

    public String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        int cc;
        while((cc = stream.read()) != -1) {
            // Each byte from 0 to 255 becomes the char with the same code, so multi-byte UTF-8
            // text comes out as separate Latin-1 characters.
            char ch = Character.toChars(cc)[0];
            if(ch == '\n') {
                System.out.println("[CR] Read line: " + sb.toString());
                return sb.toString();
            } else if(ch != '\r') {
                sb.append(ch);
            }
        }
        System.out.println("[EOF] Read line: " + sb.toString());
        // null is returned only at end of input with nothing collected; a last line without LF is
        // still returned.
        if(sb.length() == 0) {
            return null;
        } else {
            return sb.toString();
        }
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    public int read(char[] cbuf, int off, int len) {
        throw new UnsupportedOperationException("Not implemented, use readLine");
    }
}
