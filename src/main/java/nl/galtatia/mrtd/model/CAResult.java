/*
 * Keeps the outcome of a chip authentication run (key id, terminal-side key pair, protocol OID and
 * encrypted response APDU) as raw byte arrays and rebuilds the objects on each getter call. The
 * three key factories are created once per class from the Bouncy Castle provider. Public keys are
 * decoded from X.509 encodings, and private keys from PKCS#8 by trying ECDH first and then DH.
 * equals and hashCode compare only the stored bytes, and decoding failures are logged and returned
 * as null rather than thrown.
 */
package nl.galtatia.mrtd.model;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.smartcards.ResponseAPDU;

import org.jmrtd.protocol.EACCAResult;
import org.jmrtd.Util;

public class CAResult {

  private static final Logger LOGGER = Logger.getLogger("nl.galtatia");

  private static final KeyFactory x509KeyFactory;
  private static final KeyFactory ecdhKeyFactory;
  private static final KeyFactory dhKeyFactory;

  static {
    try {
      x509KeyFactory = KeyFactory.getInstance("X.509", Util.getBouncyCastleProvider());
    } catch (final NoSuchAlgorithmException e) {
      throw new IllegalStateException("Could not load x509 key factory", e);
    }
  }

  static {
    try {
      ecdhKeyFactory = KeyFactory.getInstance("ECDH", Util.getBouncyCastleProvider());
    } catch (final NoSuchAlgorithmException e) {
      throw new IllegalStateException("Could not load ecdh key factory", e);
    }
  }

  static {
    try {
      dhKeyFactory = KeyFactory.getInstance("DH", Util.getBouncyCastleProvider());
    } catch (final NoSuchAlgorithmException e) {
      throw new IllegalStateException("Could not load dh key factory", e);
    }
  }

  /**
   * Stored in BigInteger.toByteArray two's-complement form: a key id of 255 becomes the two bytes
   * 0x00 0xFF, and getKeyId reads them back as 255.
   */
  private byte[] keyIdBytes;
  private byte[] pcdPublicKeyBytes;
  private byte[] pcdPrivateKeyBytes;

  private String oid;

  private byte[] encryptedResponseBytes;

  /**
   * Any argument may be null; a null argument leaves its byte field null, and the matching getter
   * then returns null.
   */
  public CAResult(final BigInteger keyId, final PublicKey pcdPublicKey,
      final PrivateKey pcdPrivateKey, final String oid, final ResponseAPDU encryptedResponse) {
    keyIdBytes = (keyId == null) ? null : keyId.toByteArray();
    pcdPublicKeyBytes = (pcdPublicKey == null) ? null : pcdPublicKey.getEncoded();
    pcdPrivateKeyBytes = (pcdPrivateKey == null) ? null : pcdPrivateKey.getEncoded();
    this.oid = oid;
    encryptedResponseBytes =
        (encryptedResponse == null) ? null : encryptedResponse.getBytes();
  }

  /**
   * Takes the key id and both PCD keys from the protocol result, so that result must not be null.
   */
  public CAResult(final EACCAResult eacceResult, final String oid, final ResponseAPDU encryptedResponse) {
    this(eacceResult.getKeyId(), eacceResult.getPCDPublicKey(), eacceResult.getPCDPrivateKey(), oid, encryptedResponse);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (CAResult.class != obj.getClass()) {
      return false;
    }
    final CAResult other = (CAResult) obj;
    if (!Arrays.equals(encryptedResponseBytes, other.encryptedResponseBytes)) {
      return false;
    }
    if (!Arrays.equals(keyIdBytes, other.keyIdBytes)) {
      return false;
    }
    if (oid == null) {
      if (other.oid != null) {
        return false;
      }
    } else if (!oid.equals(other.oid)) {
      return false;
    }
    if (!Arrays.equals(pcdPrivateKeyBytes, other.pcdPrivateKeyBytes)) {
      return false;
    }
    if (!Arrays.equals(pcdPublicKeyBytes, other.pcdPublicKeyBytes)) {
      return false;
    }
    return true;
  }

  public ResponseAPDU getEncryptedResponse() {
    return (encryptedResponseBytes == null) ? null : new ResponseAPDU(encryptedResponseBytes);
  }

  public BigInteger getKeyId() {
    return keyIdBytes == null ? null : new BigInteger(keyIdBytes);
  }

  public String getOid() {
    return oid;
  }

  /**
   * The stored bytes are only treated as PKCS#8, so ECDH is tried first and its failure is logged
   * at FINE; if DH also rejects them, the error is logged as severe and null is returned.
   */
  public PrivateKey getPcdPrivateKey() {
    if (pcdPrivateKeyBytes == null) {
      return null;
    }
    try {
      return ecdhKeyFactory.generatePrivate(new PKCS8EncodedKeySpec(pcdPrivateKeyBytes));
    } catch (final InvalidKeySpecException e) {
      LOGGER.log(Level.FINE, "Could not decode private key as ECDH key. Continue trying with DH", e);
    }

    try {
      return dhKeyFactory.generatePrivate(new PKCS8EncodedKeySpec(pcdPrivateKeyBytes));
    } catch (final InvalidKeySpecException e) {
      LOGGER.log(Level.SEVERE, "Could not decode private key", e);
    }

    return null;
  }

  public PublicKey getPcdPublicKey() {
    if (pcdPublicKeyBytes == null) {
      return null;
    }
    try {
      return x509KeyFactory.generatePublic(new X509EncodedKeySpec(pcdPublicKeyBytes));
    } catch (final InvalidKeySpecException e) {
      LOGGER.log(Level.SEVERE, "Could not decode public key", e);
    }
    return null;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + Arrays.hashCode(encryptedResponseBytes);
    result = prime * result + Arrays.hashCode(keyIdBytes);
    result = prime * result + (oid == null ? 0 : oid.hashCode());
    result = prime * result + Arrays.hashCode(pcdPrivateKeyBytes);
    result = prime * result + Arrays.hashCode(pcdPublicKeyBytes);
    return result;
  }

  /**
   * Unlike the constructor, the setters that take objects call a method on their argument and
   * throw NullPointerException on null; the byte-array setters accept null.
   */
  public void setEncryptedResponse(final ResponseAPDU encryptedResponse) {
    encryptedResponseBytes = encryptedResponse.getBytes();
  }

  public void setEncryptedResponseBytes(byte[] encryptedResponseBytes) {
    this.encryptedResponseBytes = encryptedResponseBytes;
  }

  public void setKeyId(BigInteger keyId) {
    this.keyIdBytes = keyId == null ? null : keyId.toByteArray();
  }

  public void setOid(String oid) {
    this.oid = oid;
  }

  public void setPcdPrivateKey(PrivateKey pcdPrivateKey) {
    this.pcdPrivateKeyBytes = pcdPrivateKey.getEncoded();

    // The encoding is stored even when its format is not PKCS#8, and only a severe log records
    // this, while getPcdPrivateKey decodes the bytes solely as PKCS#8.
    if (!"PKCS#8".equals(pcdPrivateKey.getFormat())) {
      LOGGER.severe("Private key in CAResult is of incompatible type: " + pcdPrivateKey.getFormat());
    }
  }

  public void setPcdPrivateKeyBytes(byte[] pcdPrivateKeyBytes) {
    this.pcdPrivateKeyBytes = pcdPrivateKeyBytes;
  }

  public void setPcdPublicKey(PublicKey pcdPublicKey) {
    this.pcdPublicKeyBytes = pcdPublicKey.getEncoded();
  }

  public void setPcdPublicKeyBytes(byte[] pcdPublicKeyBytes) {
    this.pcdPublicKeyBytes = pcdPublicKeyBytes;
  }

  @Override
  public String toString() {
    // Builds the text through the getters, so both keys are decoded again and any failure is
    // logged and printed as null.
    return "CAResult [keyId=" + getKeyId() + ", pcdPublicKey=" + getPcdPublicKey()
        + ", pcdPrivateKey=" + getPcdPrivateKey() + ", oid=" + oid
        + ", encryptedResponseBytes=" + Arrays.toString(encryptedResponseBytes) + "]";
  }

}
