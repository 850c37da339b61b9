package app.api.model;

import java.math.BigInteger;

/**
 * Interface for key data for Diffie-Hellman key agreement.
 */
public interface DhKeyData {
    /**
     * @return Diffie-Hellman prime
     */
    public BigInteger getNumber();

    /**
     * Get the algorithm
     */
    public String getAlgorithm();

    /**
     * @return encoded key data
     */
    public byte[] getEncoded();

    /**
     * The challenge bytes delivered together with the Diffie-Hellman key data.
     */
    public byte[] getChallenge();
}
