/*
 * Declares encrypt, which returns BlindedCAParameters for a byte array, and decrypt.
 */
package app.verification;

public interface CryptoChannel {

    public BlindedCAParameters encrypt(byte[] availability);
    public void decrypt(byte[] ciphertext);
}
