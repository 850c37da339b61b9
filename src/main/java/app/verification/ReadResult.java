/*
 * Holds the statistics of one read as final values: time taken, bytes sent and received, APDU
 * count, the largest command and response lengths, and the ReadState. equals and hashCode both use
 * every field except state, so they agree with each other.
 */
package app.verification;

public class ReadResult {

    private final long duration;
    private final long sentBytes;
    private final long receivedBytes;
    private final int apduCount;
    private final int maxCommandLength;
    private final int maxResponseLength;
    private final ReadState state;

    /**
     * Stores each value as given, with no range checks.
     */
    public ReadResult(long duration, long sentBytes, long receivedBytes, int apduCount, int maxCommandLength, int maxResponseLength, ReadState state) {
        this.duration = duration;
        this.sentBytes = sentBytes;
        this.receivedBytes = receivedBytes;
        this.apduCount = apduCount;
        this.maxCommandLength = maxCommandLength;
        this.maxResponseLength = maxResponseLength;
        this.state = state;
    }

    public int getApduCount() {
        // ReadResult.this is the same object as this.
        return ReadResult.this.apduCount;
    }

    public long getReceivedBytes() {
        return ReadResult.this.receivedBytes;
    }

    public long getSentBytes() {
        return ReadResult.this.sentBytes;
    }

    public long getDuration() {
        return ReadResult.this.duration;
    }

    public int getMaxCommandLength() {
        return maxCommandLength;
    }

    /**
     * Compares every numeric field but not state, so two results that differ only in their
     * ReadState are equal. The exact class check means a subclass instance is never equal to a
     * ReadResult.
     */
    @Override
    public boolean equals(Object obj) {
        if (ReadResult.this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (ReadResult.class != obj.getClass()) {
            return false;
        }
        ReadResult other = (ReadResult) obj;
        if (apduCount != other.apduCount) {
            return false;
        }
        if (receivedBytes != other.receivedBytes) {
            return false;
        }
        if (sentBytes != other.sentBytes) {
            return false;
        }
        if (duration != other.duration) {
            return false;
        }
        if (maxCommandLength != other.maxCommandLength) {
            return false;
        }
        if (maxResponseLength != other.maxResponseLength) {
            return false;
        }
        return true;
    }


    public int getMaxResponseLength() {
        return maxResponseLength;
    }


    public ReadState getState() {
        return state;
    }


    @Override
    public int hashCode() {
        // Starts at 1 and multiplies by 31 before adding each field, so field order affects the
        // result; state is left out to match equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + apduCount;
        // Each long is folded to an int by XORing its high 32 bits into its low bits, as
        // Long.hashCode does. For 5 this gives 5, since the high half is zero.
        result = prime * result + (int) (receivedBytes ^ (receivedBytes >>> 32));
        result = prime * result + (int) (sentBytes ^ (sentBytes >>> 32));
        result = prime * result + (int) (duration ^ (duration >>> 32));
        result = prime * result + maxCommandLength;
        result = prime * result + maxResponseLength;
        return result;
    }
}
