/*
 * An immutable holder for a challenge: a session identifier, the challenge bytes and an expiry
 * time. The byte array is copied on the way in and on the way out, so no caller ever holds a
 * reference to the stored array. Equality and hashing use the same three fields, which keeps the
 * two consistent.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Arrays;

import nl.galtatia.mrtd.util.ByteFormatting;

public class AAChallenge implements Serializable {

    private static final long serialVersionUID = -6116334664202219877L;

    private final String sessionId;
    private final byte[] challenge;
    private final long expiryTime;

    public AAChallenge(String sessionId, byte[] challenge, long expiryTime) {
        this.sessionId = sessionId;
        // A null challenge is stored as null rather than as an empty array, and getChallenge then
        // returns null.
        if (challenge == null) {
            this.challenge = null;
        } else {
            this.challenge = new byte[challenge.length];
            System.arraycopy(challenge, 0, this.challenge, 0, challenge.length);
        }
        this.expiryTime = expiryTime;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (AAChallenge.class != obj.getClass()) return false;
        final AAChallenge other = (AAChallenge) obj;
        // Arrays.equals compares contents and treats two null arrays as equal.
        if (!Arrays.equals(challenge, other.challenge)) return false;
        if (expiryTime != other.expiryTime) return false;
        if (sessionId == null) {
            if (other.sessionId != null) return false;
        } else if (!sessionId.equals(other.sessionId)) return false;
        return true;
    }

    /**
     * Active Authentication challenge.
     *
     * @return either a copy of the challenge, or null
     */
    public byte[] getChallenge() {
        if (challenge == null) {
            return null;
        }
        final byte[] result = new byte[challenge.length];
        System.arraycopy(challenge, 0, result, 0, challenge.length);
        return result;
    }

    /**
     * Expiry time for this challenge.
     *
     * @return expiry time
     */
    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * Session identifier for this challenge.
     *
     * @return session identifier
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 13;
        // Arrays.hashCode gives 0 for a null array, matching equals, which treats two null arrays
        // alike.
        result = prime * result + Arrays.hashCode(challenge);
        // Folds the 64-bit time into 32 bits by XORing its high half into its low half; for
        // example 0x100000002 becomes 0x100000003, which the cast truncates to 3.
        result = prime * result + (int) (expiryTime ^ (expiryTime >>> 32));
        result = prime * result + (sessionId == null ? 0 : sessionId.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();
        b.append("AAChallenge [");
        b.append("sessionId: " + sessionId);
        b.append(", challenge: " + ByteFormatting.bytesToString(challenge));
        b.append(", expiryTime: " + expiryTime);
        b.append("]");
        return b.toString();
    }
}
