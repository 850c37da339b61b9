/*
 * Records one Active Authentication exchange: the configuration, a challenge and a response. The
 * constructor takes its own copies of both byte arrays, and getChallenge hands out a fresh copy on
 * each call. Equality and hashing cover the config and the contents of both arrays, and toString
 * renders the arrays through ByteFormatting.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Arrays;

import nl.galtatia.mrtd.util.ByteFormatting;

public class ActiveAuthenticationResult implements Serializable {

    private static final long serialVersionUID = 7107642987735114426L;

    private AAConfig aaConfig;
    private byte[] challenge;
    private byte[] response;

    public ActiveAuthenticationResult(AAConfig aaConfig, byte[] challenge, byte[] response) {
        this.aaConfig = aaConfig;
        // A null array stays null; a non-null one, even an empty one, is copied into a new array
        // of the same length.
        if (challenge == null) {
            this.challenge = null;
        } else {
            this.challenge = new byte[challenge.length];
            System.arraycopy(challenge, 0, this.challenge, 0, challenge.length);
        }
        if (response == null) {
            this.response = null;
        } else {
            this.response = new byte[response.length];
            System.arraycopy(response, 0, this.response, 0, response.length);
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (ActiveAuthenticationResult.class != obj.getClass()) return false;
        final ActiveAuthenticationResult other = (ActiveAuthenticationResult) obj;
        // These two checks give null-aware config equality: two null configs match, and a null on
        // only one side fails either here or in AAConfig.equals, which returns false for a null
        // argument.
        if (aaConfig == null && other.aaConfig != null) return false;
        if (aaConfig != null && !aaConfig.equals(other.aaConfig)) return false;
        if (!Arrays.equals(challenge, other.challenge) || !Arrays.equals(response, other.response)) return false;
        return true;
    }


    public AAConfig getAAConfig() {
        return aaConfig;
    }

    public byte[] getChallenge() {
        if (challenge == null) {
            return null;
        }
        final byte[] result = new byte[challenge.length];
        System.arraycopy(challenge, 0, result, 0, challenge.length);
        return result;
    }

    public byte[] getResponse() {
        return response;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same fields as equals, with each null mapping to 0, so equal results hash
        // equally.
        result = prime * result + (aaConfig == null ? 0 : aaConfig.hashCode());
        result = prime * result + Arrays.hashCode(challenge);
        result = prime * result + Arrays.hashCode(response);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();
        b.append("ActiveAuthenticationResult [");
        b.append("aaConfig=");
        b.append(aaConfig);
        b.append(", challenge=");
        b.append(ByteFormatting.bytesToString(challenge));
        b.append(", response=");
        b.append(ByteFormatting.bytesToString(response));
        b.append("]");
        return b.toString();
    }
}
