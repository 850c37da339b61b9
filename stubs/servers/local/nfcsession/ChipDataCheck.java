/*
 * Stand-in part of the local NFC-session server (see NfcSessionServer): checks the chip data of one
 * session with jmrtd. DG1 becomes the document content, each file sent is hashed and compared with the
 * hash its SOD holds, and when the app asked for blinded EAC-CA parameters the server half of chip
 * authentication is done here and the chip's answer is unwrapped with the agreed keys.
 */
package local.nfcsession;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.crypto.interfaces.DHPublicKey;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

import org.jmrtd.Util;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.LDSFileUtil;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.protocol.EACCAProtocol;
import org.jmrtd.protocol.SecureMessagingWrapper;

final class ChipDataCheck {

    private static final short FID_COM = 0x011E;
    private static final short FID_SOD = 0x011D;

    /** The server half of one EAC chip authentication: the parameters sent and the agreed keys. */
    static final class ChipAuthentication {
        final JsonObject parameters = new JsonObject();
        final SecureMessagingWrapper wrapper;
        final byte[] dg14;

        ChipAuthentication(SecureMessagingWrapper wrapper, byte[] dg14) {
            this.wrapper = wrapper;
            this.dg14 = dg14;
        }
    }

    private final JsonObject nfcSession;
    private final ChipAuthentication chipAuthentication;
    private final Map<Short, byte[]> files = new HashMap<>();

    ChipDataCheck(JsonObject nfcSession, ChipAuthentication chipAuthentication) {
        this.nfcSession = nfcSession;
        this.chipAuthentication = chipAuthentication;
        if (nfcSession.has("data")) {
            for (JsonElement file : nfcSession.getAsJsonArray("data")) {
                JsonObject entry = file.getAsJsonObject();
                files.put((short) entry.get("fid").getAsInt(), Base64.getDecoder().decode(entry.get("data").getAsString()));
            }
        }
    }

    /**
     * Agrees keys with the chip key of DG14 on a fresh ephemeral key pair and wraps the READ BINARY
     * of DG14 that the chip must answer under those keys.
     */
    static ChipAuthentication startChipAuthentication(byte[] dg14) throws IOException {
        DG14File dg14File = new DG14File(new ByteArrayInputStream(dg14));
        ChipAuthenticationPublicKeyInfo keyInfo = dg14File.getChipAuthenticationPublicKeyInfos().get(0);
        List<ChipAuthenticationInfo> caInfos = dg14File.getChipAuthenticationInfos();
        String oid = !caInfos.isEmpty() ? caInfos.get(0).getObjectIdentifier()
                : SecurityInfo.ID_PK_ECDH.equals(keyInfo.getObjectIdentifier()) ? SecurityInfo.ID_CA_ECDH_3DES_CBC_CBC
                : SecurityInfo.ID_CA_DH_3DES_CBC_CBC;
        String agreement = ChipAuthenticationInfo.toKeyAgreementAlgorithm(oid);
        PublicKey chipKey = keyInfo.getSubjectPublicKey();
        try {
            AlgorithmParameterSpec params = "ECDH".equals(agreement)
                    ? ((ECPublicKey) chipKey).getParams() : ((DHPublicKey) chipKey).getParams();
            KeyPairGenerator generator = KeyPairGenerator.getInstance(agreement, Util.getBouncyCastleProvider());
            generator.initialize(params);
            KeyPair pcdKeys = generator.generateKeyPair();
            byte[] secret = EACCAProtocol.computeSharedSecret(agreement, chipKey, pcdKeys.getPrivate());
            ChipAuthentication result = new ChipAuthentication(
                    EACCAProtocol.restartSecureMessaging(oid, secret, 256, true), dg14);
            CommandAPDU readDg14 = result.wrapper.wrap(new CommandAPDU(0, 0xB0, 0x8E, 0, 200));
            result.parameters.addProperty("keyId", keyInfo.getKeyId() == null ? null
                    : Base64.getEncoder().encodeToString(Util.i2os(keyInfo.getKeyId())));
            result.parameters.addProperty("oid", oid);
            result.parameters.addProperty("pcdPublicKeyBytes", Base64.getEncoder().encodeToString(pcdKeys.getPublic().getEncoded()));
            result.parameters.addProperty("challengeBytes", Base64.getEncoder().encodeToString(readDg14.getBytes()));
            return result;
        } catch (GeneralSecurityException | ClassCastException e) {
            throw new IOException("Unsupported chip authentication key", e);
        }
    }

    /** The ICAO document content read from DG1 (with versions from EF.COM), or null without DG1. */
    JsonObject documentContent() throws IOException {
        byte[] dg1 = files.get(LDSFileUtil.lookupFIDByDataGroupNumber(1));
        if (dg1 == null) {
            return null;
        }
        MRZInfo mrz = new DG1File(new ByteArrayInputStream(dg1)).getMRZInfo();
        JsonObject content = new JsonObject();
        content.addProperty("@odata.type", "#nl.galtatia.mrtd.model.ICAODocumentContent");
        content.addProperty("documentCode", mrz.getDocumentCode());
        content.addProperty("documentNumber", mrz.getDocumentNumber());
        content.addProperty("dateOfBirth", mrz.getDateOfBirth());
        content.addProperty("dateOfExpiry", mrz.getDateOfExpiry());
        content.addProperty("issuingCountry", mrz.getIssuingState());
        content.addProperty("nationality", mrz.getNationality());
        content.addProperty("gender", mrz.getGender().name());
        String primary = mrz.getPrimaryIdentifier().replace('<', ' ').trim();
        String secondary = mrz.getSecondaryIdentifier().replace('<', ' ').trim();
        content.addProperty("primaryIdentifier", primary);
        content.addProperty("secondaryIdentifier", secondary);
        content.addProperty("mrzPrimaryIdentifier", primary.replace(' ', '<'));
        content.addProperty("mrzSecondaryIdentifier", secondary.replace(' ', '<'));
        content.addProperty("personalNumber", mrz.getPersonalNumber());
        content.addProperty("MRZString", mrz.toString().replace("\n", ""));
        byte[] com = files.get(FID_COM);
        JsonArray numbers = new JsonArray();
        if (com != null) {
            COMFile comFile = new COMFile(new ByteArrayInputStream(com));
            content.addProperty("ldsVersion", comFile.getLDSVersion());
            content.addProperty("unicodeVersion", comFile.getUnicodeVersion());
            LDSFileUtil.getDataGroupNumbers(comFile).forEach(numbers::add);
        }
        content.add("datagroupNumbers", numbers);
        return content;
    }

    /** The session's NFC part as the app sent it, with the server's verification verdicts. */
    JsonObject nfcSession() {
        JsonObject result = new JsonObject();
        for (String key : new String[] {"documentType", "features", "accessControlStatus"}) {
            if (nfcSession.has(key)) {
                result.add(key, nfcSession.get(key));
            }
        }
        JsonObject verification = new JsonObject();
        checkHashes(verification);
        if (chipAuthentication != null) {
            verification.addProperty("EACCA", checkChipAuthentication() ? "PRESENT_SUCCEEDED" : "PRESENT_FAILED");
        }
        result.add("verificationStatus", verification);
        return result;
    }

    /** Compares the hash of each data group sent with the hash the SOD holds for it. */
    private void checkHashes(JsonObject verification) {
        byte[] sodBytes = files.get(FID_SOD);
        if (sodBytes == null) {
            verification.addProperty("HT", "NOT_PRESENT");
            return;
        }
        boolean allMatch = true;
        JsonArray hashResults = new JsonArray();
        try {
            SODFile sod = new SODFile(new ByteArrayInputStream(sodBytes));
            Map<Integer, byte[]> stored = sod.getDataGroupHashes();
            MessageDigest digest = MessageDigest.getInstance(sod.getDigestAlgorithm(), Util.getBouncyCastleProvider());
            TreeSet<Integer> dataGroups = new TreeSet<>(stored.keySet());
            for (short fid : files.keySet()) {
                if (fid >= 0x0101 && fid <= 0x0110) {
                    dataGroups.add(LDSFileUtil.lookupDataGroupNumberByFID(fid));
                }
            }
            for (int dataGroup : dataGroups) {
                byte[] file = files.get(LDSFileUtil.lookupFIDByDataGroupNumber(dataGroup));
                if (file == null) {
                    continue;
                }
                byte[] computed = digest.digest(file);
                JsonObject hashResult = new JsonObject();
                hashResult.addProperty("dataGroup", dataGroup);
                hashResult.addProperty("computedHash", Base64.getEncoder().encodeToString(computed));
                if (stored.containsKey(dataGroup)) {
                    hashResult.addProperty("storedHash", Base64.getEncoder().encodeToString(stored.get(dataGroup)));
                }
                allMatch &= Arrays.equals(computed, stored.get(dataGroup));
                hashResults.add(hashResult);
            }
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            allMatch = false;
        }
        verification.addProperty("HT", allMatch ? "PRESENT_SUCCEEDED" : "PRESENT_FAILED");
        verification.add("hashResults", hashResults);
    }

    /** True when the chip's answer unwraps under the agreed keys to the start of DG14. */
    private boolean checkChipAuthentication() {
        JsonObject verification = nfcSession.getAsJsonObject("verificationStatus");
        JsonObject caResult = verification == null ? null : verification.getAsJsonObject("CAResult");
        if (caResult == null || !caResult.has("encryptedResponseBytes")) {
            return false;
        }
        try {
            ResponseAPDU answer = chipAuthentication.wrapper.unwrap(new ResponseAPDU(
                    Base64.getDecoder().decode(caResult.get("encryptedResponseBytes").getAsString())));
            byte[] data = answer.getData();
            return answer.getSW() == 0x9000 && data.length > 0
                    && Arrays.equals(data, Arrays.copyOf(chipAuthentication.dg14, Math.min(data.length, chipAuthentication.dg14.length)));
        } catch (RuntimeException e) {
            return false;
        }
    }
}
