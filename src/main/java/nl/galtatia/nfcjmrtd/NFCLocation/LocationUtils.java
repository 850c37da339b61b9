/*
 * Cryptographic helpers shared by the device and document lookups. buildQueryKey takes the SHA-256
 * of queryKey, uses it as the HMAC-SHA256 key over the lookup string, and splits the result into a
 * Base64 table key and a XOR byte. sha256Hash(queryKey) also serves as the AES key for decryptAes,
 * which decrypts data.json. Each helper logs its errors and returns null, and callers treat null
 * as no match.
 */
package nl.galtatia.nfcjmrtd.NFCLocation;

import android.util.Log;
import android.util.Pair;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

class LocationUtils {
    /**
     * One BouncyCastle instance is passed explicitly to every Cipher.getInstance call, so that
     * this provider resolves the PKCS7Padding transformation.
     */
    private static final Provider provider = new BouncyCastleProvider();

    /**
     * All derived keys depend on this string. If it changes, existing ddata.csv keys no longer
     * match and data.json no longer decrypts.
     */
    static final String queryKey = String.format("%s-%s-%s", "wIFREqUSrEEfmOLlseGBhCgsBqEPjwdk", "1.37.1", 1);
    static Pair<byte[], Byte> buildQueryKey(String key, String querykey) {
        byte[] hashedQueryKey = sha256Hash(querykey);
        if (hashedQueryKey == null) {
            return null;
        }
        byte[] hash = hmacSha256(key, hashedQueryKey);
        // The HMAC-SHA256 result is 32 bytes, so in practice this check only fails on null.
        if (hash == null || hash.length < 16) {
            Log.d("Location.Utils","Query key hashed length either null or the length is less than 16");
            return null;
        }
        // key as byte[15]
        byte[] bytes = Arrays.copyOf(hash, 15);
        // Fifteen bytes encode to exactly 20 Base64 characters with no padding.
        String queryKey = new String(Base64.encode(bytes));
        // last byte as xor
        byte xor = hash[15];
        return new Pair<>(queryKey.getBytes(), xor);
    }
    static byte[] sha256Hash(String key) {
        try {
            // The key string is turned into bytes with the platform default charset.
            MessageDigest crypt = MessageDigest.getInstance("SHA-256");
            crypt.reset();
            crypt.update(key.getBytes());
            return crypt.digest();
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Log.d("Location.Utils","Error with hashing: " + e);
        }
        return null;
    }
    static byte[] hmacSha256(String data, byte[] key) {
        try {
            Mac shaHmacObj = Mac.getInstance("HmacSHA256");
            SecretKeySpec shaKeySpec = new SecretKeySpec(key, "HmacSHA256");
            shaHmacObj.init(shaKeySpec);
            // Non-ASCII manufacturer or model names depend on the default charset, so the bytes
            // and the hash can differ between platforms.
            byte[] rawHmac = shaHmacObj.doFinal(data.getBytes());
            return rawHmac;
        }
        catch ( Exception e) {
            e.printStackTrace();
            Log.d("Location.Utils","Error with encrypting HMAC-SHA256: " + e);
        }
        return null;
    }
    static byte[] decryptAes(byte[] cipherData, byte[] key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            // A SHA-256 key gives AES-256. A wrong key or damaged data usually fails the padding
            // check, which throws and returns null.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", provider);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[16]));
            return cipher.doFinal(cipherData);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("Location.Utils","Error with decrypting AES: " + e);
        }
        return null;
    }
}
