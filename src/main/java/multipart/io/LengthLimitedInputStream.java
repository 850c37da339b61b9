/*
 * Presents at most a fixed number of bytes of a shared source as a stream that then reports end of
 * input, used for part bodies whose Content-Length is known. The remaining counter is decremented
 * by the reads and skips, and the source is left open and positioned just after the consumed bytes
 * so the caller can continue parsing.
 */
package multipart.io;

import java.io.IOException;
import java.io.InputStream;

public class LengthLimitedInputStream extends InputStream {

    final InputStream source;
    /**
     * Bytes still allowed; when it reaches 0 the reads return -1 without touching the source.
     */
    long remaining;

    public LengthLimitedInputStream(InputStream source, long length) {
        this.source = source;
        this.remaining = length;
    }

    @Override
    public int available() throws IOException {
        int available = source.available();
        // Reports at most the remaining budget; with 5 bytes left and 100 available, 5 is
        // returned.
        return remaining < available ? (int)remaining : available;
    }

    @Override
    public void close() {
        // Left open on purpose, because the same source still holds the following parts.
        return; // do not close
    }

    @Override
    public void mark(int readlimit) {
        throw new UnsupportedOperationException("Mark not supported");
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        if(remaining == 0) {
            return -1;
        }
        int read = source.read();
        if(read >= 0) {
            remaining -= 1;
        }
        return read;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if(remaining == 0) {
            return -1;
        }
        // The result never exceeds len, so the cast to int cannot overflow even with a long
        // remaining.
        int readLength = (int)Math.min(remaining, len);
        int read = source.read(b, off, readLength);
        // Only a positive count is subtracted, so -1 from the source leaves remaining unchanged.
        if(read > 0) {
            remaining -= read;
        }
        return read;
    }

    @Override
    public synchronized void reset() {
        throw new UnsupportedOperationException("Mark not supported");
    }

    @Override
    public long skip(long n) throws IOException {
        // Limited to the remaining budget, and reduced by what the source actually skipped, which
        // may be less than asked.
        long skipLength = Math.min(remaining, n);
        long skipped = source.skip(skipLength);
        remaining -= skipped;
        return skipped;
    }
}
