package app.api.codec;

import app.api.model.DhKeyData;

/**
 * Asymmetric: encode returns nothing, while decode yields Diffie-Hellman key data.
 */
public interface SecureChannelCodec {
    /**
     * Encode (wrap) a binary payload
     * @param inputData Binary data, not encoded yet
     */
    void encode(byte[] inputData);

    /**
     * Decode (unwrap) a binary payload
     * @param inputData encoded data
     * @return decoded key data
     */
    DhKeyData decode(byte[] inputData);
}
