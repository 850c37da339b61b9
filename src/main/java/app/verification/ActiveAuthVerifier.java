package app.verification;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.PublicKey;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;

import nl.galtatia.mrtd.model.AAConfig;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.VerificationStatus;

/**
 * Determines the Active Authentication configuration and the presence of access control and
 * authentication protocols of a document.
 */
public class ActiveAuthVerifier {

  private static final Logger LOG = Logger.getLogger("nl.galtatia");
  /**
   * Shared by every instance; the RSA cipher below is requested from this provider, not from the
   * default provider list.
   */
  private static final Provider PROVIDER = JmrtdSecurityProvider.getProvider();
  private Cipher rsaCipher;

  /**
   * Constructs a new instance.
   */
  public ActiveAuthVerifier() {
    // If the cipher cannot be created, only a warning is logged and rsaCipher stays null;
    // construction still succeeds.
    try {
      rsaCipher = Cipher.getInstance("RSA/NONE/NoPadding", PROVIDER);
    } catch (GeneralSecurityException gse) {
      LOG.log(Level.WARNING, "Could not construct AA RSA Cipher", gse);
    }
  }

  /**
   * Maps the document type to the data group holding the Active Authentication public key: EU_EDL
   * uses 13, ICAO_MRTD uses 15. Other types throw NumberFormatException, which extractPublicKey
   * catches and turns into a null key, so the thrown type must stay in step with that catch.
   */
  private static int dataGroupFor(final DocumentType dt) {
    switch (dt) {
      case EU_EDL: return 13;
      case ICAO_MRTD: return 15;
      default: throw new NumberFormatException("Unsupported document type: " + dt);
    }
  }

  /**
   * Extracts a public key from the data groups based on the given document type.
   *
   * @param dt the document type
   * @param dgs the data groups
   * @return the public key, or {@code null} if the document type is unsupported, if the data-group
   *         is not present or when it cannot be read
   */
  private static PublicKey extractPublicKey(final DocumentType dt,
      final Map<Integer, byte[]> dgs) {
    try {
      // A data group missing from the map yields null here, not an exception.
      byte[] dg = dgs.get(dataGroupFor(dt));
      if (dg == null) {
        return null;
      }
      // A data group that cannot be parsed raises IOException, logged only at FINE; like an absent
      // group it ends in a null key.
      org.jmrtd.lds.icao.DG15File publicKeyFile = new org.jmrtd.lds.icao.DG15File(new ByteArrayInputStream(dg));
      return publicKeyFile.getPublicKey();
    } catch (NumberFormatException ex) {
      LOG.log(Level.WARNING, "Could not determine data-group number for AA", ex);
    } catch (IOException ex) {
      LOG.log(Level.FINE, "Could not read data-group for AA", ex);
    }
    return null;
  }

  /**
   * Builds the {@link AAConfig} object.
   *
   * @param key the public key
   * @param chipAuthInfos security information from the data-group
   * @return the AAConfig object or {@code null} if there is no support for active authentication
   */
  private static AAConfig buildConfig(final PublicKey key,
      final Collection<org.jmrtd.lds.SecurityInfo> chipAuthInfos) {
    // No key means no Active Authentication support, so no config is built.
    if (key == null) {
      LOG.info("Public key is null");
      return null;
    }
    try {
      String algorithm = key.getAlgorithm();
      if ("RSA".equals(algorithm)) {
        // RSA keys always get a fixed SHA1 digest and ISO 9796-2 signature scheme; the security
        // infos are not consulted.
        return new AAConfig(key, "SHA1", "SHA1WithRSA/ISO9796-2");
      } else if ("EC".equals(algorithm) || "ECDSA".equals(algorithm)) {
        // Without security infos an EC key yields no config at all, whereas an empty list of AA
        // infos below still yields a config with null digest and algorithm.
        if (chipAuthInfos == null) {
          return null;
        }
        List<org.jmrtd.lds.ActiveAuthenticationInfo> paceInfos =
            PaceInfoLookup.collectChipAuthInfos(chipAuthInfos);
        if (paceInfos == null || paceInfos.isEmpty()) {
          return new AAConfig(key, null, null);
        }
        int paceInfoCount = paceInfos.size();
        // Only the first AA info is used; extra ones are logged and otherwise ignored.
        if (paceInfoCount > 1) {
          LOG.warning("Found " + paceInfoCount + " in EF.DG14, "
                      + "expected 1.");
        }
        // The signature OID and its digest come from the first info; any failure here is caught
        // below and yields null.
        String ecdsaOid = org.jmrtd.lds.ActiveAuthenticationInfo.lookupMnemonicByOID(paceInfos.get(0).getSignatureAlgorithmOID());
        String digestAlgo = org.jmrtd.Util.inferDigestAlgorithmFromSignatureAlgorithm(ecdsaOid);
        return new AAConfig(key, digestAlgo, ecdsaOid);
      } else {
        LOG.log(Level.WARNING, "Unsupported public key algorithm " + algorithm);
      }
    } catch (Exception ge) {
      LOG.log(Level.WARNING, "Unexpected exception", ge);
    }
    return null;
  }

  /**
   * Checks for indication of Active Authentication presence in the data groups and records it in
   * the verification results.
   *
   * @param dt the document type
   * @param presentDgNumbers the data groups that are present in the document
   * @param verificationResults the result of the verification
   */
  private static void checkAaPresence(final DocumentType dt,
      final Collection<Integer> presentDgNumbers, final VerificationResults verificationResults) {

    // AA presence follows only from the data group number in the given collection: 13 for EU_EDL,
    // 15 for ICAO_MRTD. The key itself is not read, so the verdict is at most PRESENT_NOT_CHECKED.
    VerificationStatus.Verdict presence;
    VerificationStatus.ReasonCode reason;
    switch (dt) {
      case EU_EDL:
        if (presentDgNumbers.contains(13)) {
          presence = VerificationStatus.Verdict.PRESENT_NOT_CHECKED;
          reason = VerificationStatus.ReasonCode.PRESENCE_DETECTED;
        } else {
          presence = VerificationStatus.Verdict.NOT_PRESENT;
          reason = VerificationStatus.ReasonCode.NOT_SUPPORTED;
        }
        verificationResults.withActiveAuth(presence, reason, null);
        break;
      case ICAO_MRTD:
        if (presentDgNumbers.contains(15)) {
          presence = VerificationStatus.Verdict.PRESENT_NOT_CHECKED;
          reason = VerificationStatus.ReasonCode.PRESENCE_DETECTED;
        } else {
          presence = VerificationStatus.Verdict.NOT_PRESENT;
          reason = VerificationStatus.ReasonCode.NOT_SUPPORTED;
        }
        verificationResults.withActiveAuth(presence, reason, null);
        break;
      default:
        verificationResults.withActiveAuth(VerificationStatus.Verdict.NOT_PRESENT,
            VerificationStatus.ReasonCode.NOT_SUPPORTED, null);
    }
  }

  /**
   * Checks for indication of PACE presence in the data groups and checks result with the "best
   * known" status. Also checks for EAC-TA.
   *
   * @param dt the document type
   * @param presentDgNumbers the data groups that are present in the document
   * @param chipAuthInfos the security information from the data-group
   * @param paceControlStatus the "best known" status up until now
   */
  private static void checkAccessControl(final DocumentType dt,
      final Collection<Integer> presentDgNumbers, final Collection<org.jmrtd.lds.SecurityInfo> chipAuthInfos,
      final AccessControlStatusBuilder paceControlStatus) {

    // Absent PACE infos always overwrite the stored verdict with NOT_PRESENT. When they exist, the
    // verdict is raised to PRESENT_NOT_PERFORMED only from UNKNOWN, so an earlier, more specific
    // result survives.
    if (PaceInfoLookup.collectPaceInfos(chipAuthInfos).isEmpty()) {
      paceControlStatus.withPace(AccessControlStatus.Verdict.NOT_PRESENT,
          AccessControlStatus.ReasonCode.NOT_SUPPORTED, null, null, null);
    } else if (paceControlStatus.getPaceVerdict() == AccessControlStatus.Verdict.UNKNOWN) {
      paceControlStatus.withPace(AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED,
          AccessControlStatus.ReasonCode.PRESENCE_DETECTED, null, null, null);
    }

    // Now check EAC-TA in ICAO Passports
    AccessControlStatus.Verdict eacTaPresence;
    AccessControlStatus.ReasonCode eacTaReason;
    switch (dt) {
      case ICAO_MRTD:
        // For ICAO documents EAC-TA needs DG14 to be present and to carry CVCA infos.
        if (presentDgNumbers.contains(14)) {
          if (PaceInfoLookup.collectFieldInfos(chipAuthInfos).isEmpty()) {
            eacTaPresence = AccessControlStatus.Verdict.NOT_PRESENT;
            eacTaReason = AccessControlStatus.ReasonCode.NOT_SUPPORTED;
          } else if (paceControlStatus.getEacTaVerdict() == AccessControlStatus.Verdict.UNKNOWN) {
            eacTaPresence = AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED;
            eacTaReason = AccessControlStatus.ReasonCode.PRESENCE_DETECTED;
          } else {
            // A known EAC-TA verdict is kept as is, so nothing is written.
            return;
          }
        } else {
          eacTaPresence = AccessControlStatus.Verdict.NOT_PRESENT;
          eacTaReason = AccessControlStatus.ReasonCode.NOT_SUPPORTED;
        }
        break;
      case EU_EDL:
        eacTaPresence = AccessControlStatus.Verdict.NOT_PRESENT;
        eacTaReason = AccessControlStatus.ReasonCode.NOT_SUPPORTED;
        break;
      default:
        // For other document types the EAC-TA status is reset to UNKNOWN, overwriting any earlier
        // verdict.
        eacTaPresence = AccessControlStatus.Verdict.UNKNOWN;
        eacTaReason = AccessControlStatus.ReasonCode.UNKNOWN;
    }

    paceControlStatus.withEacTa(eacTaPresence, eacTaReason, null);
  }

  /**
   * Checks for indication of Chip Authentication presence in the data groups.
   *
   * @param dt the document type
   * @param chipAuthDetailsDgNumbers the data groups with CA details that are present in the
   *     document
   * @param presentDgNumbers the data groups that are present in the document
   * @param chipAuthInfos the security information from the data-group
   * @param verificationResults the result of the verification
   */
  private static void checkChipAuthPresence(final DocumentType dt,
      final Collection<Integer> chipAuthDetailsDgNumbers,
      final Collection<Integer> presentDgNumbers,
      final Collection<org.jmrtd.lds.SecurityInfo> chipAuthInfos,
      final VerificationResults verificationResults) {

    VerificationStatus.Verdict chipAuthPresence;
    VerificationStatus.ReasonCode chipAuthCode;
    // Chip Authentication details are expected in DG14. If DG14 should hold them but is not
    // present, the verdict becomes UNKNOWN rather than NOT_PRESENT.
    if (chipAuthDetailsDgNumbers.contains(14)) {
      if (!presentDgNumbers.contains(14)) {
        chipAuthPresence = VerificationStatus.Verdict.UNKNOWN;
        chipAuthCode = VerificationStatus.ReasonCode.UNKNOWN;
      } else {
        if (PaceInfoLookup.collectChipAuthInfoList(chipAuthInfos).isEmpty()) {
          chipAuthPresence = VerificationStatus.Verdict.NOT_PRESENT;
          chipAuthCode = VerificationStatus.ReasonCode.NOT_SUPPORTED;
        } else {
          // As with PACE, a verdict other than UNKNOWN is left untouched; only UNKNOWN is raised
          // to PRESENT_NOT_CHECKED.
          if (verificationResults.getChipAuthVerdict() == VerificationStatus.Verdict.UNKNOWN) {
            verificationResults.withChipAuth(VerificationStatus.Verdict.PRESENT_NOT_CHECKED,
                VerificationStatus.ReasonCode.PRESENCE_DETECTED, null);
          }
          return;
        }
      }
    } else {
      chipAuthPresence = VerificationStatus.Verdict.NOT_PRESENT;
      chipAuthCode = VerificationStatus.ReasonCode.NOT_SUPPORTED;
    }
    verificationResults.withChipAuth(chipAuthPresence, chipAuthCode, null);
  }

  /**
   * Builds the AA configuration object and doesn't actually perform an AA operation.
   *
   * @param dt the type of document (ICAO/EUDL)
   * @param dataGroups the contents of the data-groups present in the document
   * @param chipAuthInfos the security information already collected
   * @return an object containing the extracted configuration items
   */
  public AAConfig createConfig(final DocumentType dt,
      final Map<Integer, byte[]> dataGroups,
      final Collection<org.jmrtd.lds.SecurityInfo> chipAuthInfos) {
    PublicKey publicKey = extractPublicKey(dt, dataGroups);
    return buildConfig(publicKey, chipAuthInfos);
  }

  /**
   * Verifies and completes the PACE / EAC-TA status of the document that is being verified.
   *
   * @param dt the type of document (ICAO/EUDL)
   * @param presentDgNumbers the numbers of the data groups that are present in the document
   * @param chipAuthInfos the security information already collected
   * @param verificationResults the current verification results
   */
  public void verifyAccessControl(final DocumentType dt,
      final Collection<Integer> presentDgNumbers,
      final Collection<org.jmrtd.lds.SecurityInfo> chipAuthInfos,
      final AccessControlStatusBuilder verificationResults) {
    checkAccessControl(dt, presentDgNumbers, chipAuthInfos, verificationResults);
  }

  /**
   * Checks for indication of Chip Authentication and Active Authentication presence and records
   * them in the verification results.
   *
   * @param dt the type of document (ICAO/EUDL)
   * @param chipAuthDetailsDgNumbers the data groups with CA details that are present in the
   *     document
   * @param presentDgNumbers the data groups that are present in the document
   * @param chipAuthInfos the security information already collected
   * @param verificationResults the result of the verification, initialized with previous results.
   */
  public void verifyChipAuth(final DocumentType dt,
      final Collection<Integer> chipAuthDetailsDgNumbers,
      final Collection<Integer> presentDgNumbers,
      final Collection<org.jmrtd.lds.SecurityInfo> chipAuthInfos,
      final VerificationResults verificationResults) {
    checkChipAuthPresence(dt, chipAuthDetailsDgNumbers, presentDgNumbers, chipAuthInfos,
        verificationResults);
    // Passes chipAuthDetailsDgNumbers, so AA presence is decided from that collection, not from
    // presentDgNumbers.
    checkAaPresence(dt, chipAuthDetailsDgNumbers, verificationResults);
  }

  /**
   * Checks whether the key in the configuration object is supported for Active Authentication.
   *
   * @param config the configuration object extracted from the document
   * @return {@code true} when the key type is supported, {@code false} otherwise
   */
  public boolean isKeySupported(final AAConfig config) {
    // Only RSA keys can be reported as supported; EC and all other keys return false.
    PublicKey publicKey = config.getPublicKey();
    try {
      String algorithm = publicKey.getAlgorithm();
      if ("RSA".equals(algorithm)) {
        // Each call re-initialises the same Cipher instance with the new key, so concurrent calls
        // on one verifier share that state.
        rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Accepts a key when the block size is at least 255 bytes or the encrypted length of a
        // 20-byte input is at least 256 bytes. For raw RSA the output length equals the modulus
        // length, so 256 bytes is a 2048-bit modulus.
        if (rsaCipher.getBlockSize() >= 255
            || rsaCipher.getOutputSize(20) >= 256) {
          return true;
        }
      }
    } catch (GeneralSecurityException gse) {
      // A key this cipher rejects ends up here and counts as unsupported.
      LOG.log(Level.WARNING, "Unexpected security exception", gse);
    }
    return false;
  }
}
