/*
 * Wraps a mark-capable stream and ends reading where a multipart delimiter ("\r\n--" plus the
 * boundary) begins, so a part body without a length can be parsed as its own stream. Each read
 * marks the source, peeks ahead with fillBuffer, resets, searches the peeked bytes with
 * indexOfBytes, and then advances the source only past the bytes it returns. The delimiter itself
 * is never consumed, so the caller can go on to read the delimiter line from the same source. Once
 * the delimiter is reached, every later read returns -1.
 */
package multipart.io;

import java.io.IOException;
import java.io.InputStream;

public class BoundaryInputStream extends InputStream {

    private final InputStream source;
    /**
     * Holds the full delimiter as it appears on the wire, including the CR-LF before the dashes;
     * for boundary "abc" this is the 7 bytes "\r\n--abc".
     */
    private final byte[] boundaryBytes;

    public BoundaryInputStream(InputStream source, String boundary) {
        // Every read depends on mark and reset to look ahead without consuming, so a source
        // without them is rejected at construction.
        if(!source.markSupported()) {
            throw new IllegalArgumentException("Supplied inputstream must support mark/reset");
        }
        this.source = source;
        // getBytes uses the platform default charset, so the delimiter bytes match only if the
        // boundary encodes the same way as the incoming data.
        this.boundaryBytes = ("\r\n--" + boundary).getBytes();
    }

    /**
     * Returns the first offset below haystackRead at which all of needle appears inside the
     * haystack array, or -1; a delimiter cut off by the end of the array is not reported.
     */
    private static int indexOfBytes(byte[] needle, byte[] haystack, int haystackRead) {
        for(int i = 0; i < Math.min(haystackRead, haystack.length); i++) {
            for(int j = 0; j < needle.length; j++) {
                if((i+j < haystack.length) && (haystack[i+j] == needle[j])) {
                    if(j == needle.length-1) {
                        return i;
                    }
                } else {
                    break;
                }
            }
        }
        return -1;
    }



    /**
     * The methods below keep the wrapped source under the control of the enclosing parser: close
     * leaves it open for the next part, and mark and reset do nothing.
     */
    @Override
    public int available() {
        return 0;
    }

    @Override
    public void close() {
        return;
    }

    @Override
    public void mark(int readlimit) {
        return;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        // Peeks boundary-length bytes, then rewinds and advances by one byte unless the delimiter
        // starts there. Returns -1 only when the delimiter starts at the current byte.
        source.mark(this.boundaryBytes.length);
        byte[] boundary = new byte[this.boundaryBytes.length];
        int read = fillBuffer(boundary);
        source.reset();

        // A short peek means end of input is closer than one delimiter length, so no complete
        // delimiter can follow and the byte is returned as data.
        if((read > 0) && (read != boundary.length)) {
            // We were at end of file, and read less bytes than boundary length
            source.skip(1);
            return boundary[0] & 0xFF;
        } else if(read == -1) {
            return -1; // nothing else to read
        }
        int boundaryOffset = indexOfBytes(this.boundaryBytes, boundary, read);
        // At offset 0 the source is not advanced, so repeated calls keep returning -1 at the
        // delimiter.
        if (boundaryOffset != 0) {
            source.skip(1);
        }
        if (boundaryOffset == -1) {
            // No boundary found
            return boundary[0] & 0xFF;
        } else if(boundaryOffset > 0) {
            return boundary[0] & 0xFF;
        } else {
            return -1; // Reached the boudary where this part ends
        }
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if(len == 0) {
            return 0;
        }
        int boundaryLength = this.boundaryBytes.length;
        // One delimiter length minus one extra byte is peeked so that a delimiter starting
        // anywhere in the first len bytes is fully visible; for a 7-byte delimiter and len 10, 16
        // bytes are peeked and a match can start at offsets 0 to 9.
        int readLength = boundaryLength + len - 1;
        source.mark(readLength);
        byte[] buffer = new byte[readLength];
        int read = fillBuffer(buffer);
        source.reset();
        if(read == -1) {
            return -1; // nothing else to read
        }
        int boundaryOffset = indexOfBytes(this.boundaryBytes, buffer, read);
        // With a delimiter at offset 4, exactly 4 bytes are copied and consumed, so the next call
        // finds the delimiter at offset 0 and returns -1.
        if((boundaryOffset > 0) && (boundaryOffset <= len)) {
            // Found boundary within bounds
            source.skip(boundaryOffset);
            System.arraycopy(buffer, 0, b, off, boundaryOffset);
            return boundaryOffset;
        } else if(boundaryOffset == 0) {
            return -1;
        } else {
            // No boundary found (or boundary larger then length)
            int copyLength = Math.min(read, len);
            // skip on the wrapped source advances it past the copied bytes after the reset has
            // rewound it to the mark.
            source.skip(copyLength); // skip minus lookahead
            System.arraycopy(buffer, 0, b, off, copyLength);
            return copyLength;
        }
    }

    /**
     * Loops because a single read may return fewer bytes than asked; -1 is returned only when
     * nothing at all could be read, so callers can tell end of input from a short buffer.
     */
    private int fillBuffer(byte[] buffer) throws IOException {
        int total = 0;
        while(total < buffer.length) {
            int n = source.read(buffer, total, buffer.length - total);
            if(n == -1) {
                break;
            }
            total += n;
        }
        return (total == 0) ? -1 : total;
    }

    @Override
    public synchronized void reset() {
        return;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        while((skipped < n) && (read() != -1)) {
            skipped++;
        }
        return skipped;
    }

}
