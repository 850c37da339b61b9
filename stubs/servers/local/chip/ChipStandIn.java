/*
 * Stand-in for the document's chip: a plain ICAO e-passport applet that serves EF.COM, DG1, DG2 and an
 * EF.SOD built with jmrtd from a given MRZ and photo (the SOD signed by a key made for it), behind Basic
 * Access Control with secure messaging (3DES, retail MAC). It answers SELECT, GET CHALLENGE, EXTERNAL
 * AUTHENTICATE and READ BINARY; other files give 6A82, other instructions 6D00.
 */
package local.chip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

import net.sf.scuba.data.Gender;
import net.sf.scuba.tlv.TLVInputStream;
import net.sf.scuba.tlv.TLVUtil;

import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.jmrtd.BACKey;
import org.jmrtd.PassportService;
import org.jmrtd.Util;
import org.jmrtd.lds.LDSFile;
import org.jmrtd.lds.LDSFileUtil;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;
import org.jmrtd.protocol.BACProtocol;

/**
 * forDocument encodes the files and passes them, with the MRZ, to the constructor, which derives
 * the BAC keys kEnc and kMac from the MRZ's document number, birth date and expiry date. process
 * then takes one command APDU at a time: if the class byte has both secure-messaging bits set, the
 * command goes to processSecured, and otherwise straight to execute. A successful EXTERNAL
 * AUTHENTICATE sets ksEnc, ksMac and the send sequence counter. processSecured steps that counter
 * once for each command and once for each answer. A MAC mismatch clears ksEnc, so BAC must be run
 * again. process is synchronized, so commands from several threads are answered one at a time.
 */
public class ChipStandIn {

    private static final byte[] ICAO_AID = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x47, 0x10, 0x01};
    private static final IvParameterSpec ZERO_IV = new IvParameterSpec(new byte[8]);

    private final Map<Short, byte[]> files;
    private final SecretKey kEnc;
    private final SecretKey kMac;
    private final SecureRandom random = new SecureRandom();

    private boolean appletSelected;
    private byte[] selectedFile;
    private byte[] rndIC;
    private SecretKey ksEnc;
    private SecretKey ksMac;
    private long ssc;
    private int commandCount;

    public ChipStandIn(Map<Short, byte[]> files, MRZInfo mrz) throws GeneralSecurityException {
        this.files = files;
        byte[] keySeed = BACProtocol.computeKeySeedForBAC(
                new BACKey(mrz.getDocumentNumber(), mrz.getDateOfBirth(), mrz.getDateOfExpiry()));
        kEnc = Util.deriveKey(keySeed, Util.ENC_MODE);
        kMac = Util.deriveKey(keySeed, Util.MAC_MODE);
    }

    /**
     * A chip holding the document of this MRZ with this JPEG photo.
     */
    public static ChipStandIn forDocument(MRZInfo mrz, byte[] jpeg, int width, int height) throws Exception {
        byte[] dg1 = new DG1File(mrz).getEncoded();
        FaceImageInfo faceImage = new FaceImageInfo(Gender.UNSPECIFIED, FaceImageInfo.EyeColor.UNSPECIFIED, 0,
                FaceImageInfo.HAIR_COLOR_UNSPECIFIED, FaceImageInfo.EXPRESSION_UNSPECIFIED, new int[3], new int[3],
                FaceImageInfo.FACE_IMAGE_TYPE_FULL_FRONTAL, FaceImageInfo.IMAGE_COLOR_SPACE_RGB24,
                FaceImageInfo.SOURCE_TYPE_STATIC_PHOTO_DIGITAL_CAM, 0, 0, new FaceImageInfo.FeaturePoint[0],
                width, height, new ByteArrayInputStream(jpeg), jpeg.length, FaceImageInfo.IMAGE_DATA_TYPE_JPEG);
        byte[] dg2 = new DG2File(Collections.singletonList(new FaceInfo(Collections.singletonList(faceImage)))).getEncoded();
        byte[] com = new COMFile("1.7", "4.0.0", new int[] {LDSFile.EF_DG1_TAG, LDSFile.EF_DG2_TAG}).getEncoded();

        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        Map<Integer, byte[]> hashes = new HashMap<>();
        hashes.put(1, sha256.digest(dg1));
        hashes.put(2, sha256.digest(dg2));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair signer = generator.generateKeyPair();
        // The certificate from selfSigned is its own issuer and subject. A real passport's
        // document signer certificate is issued by its country signing CA, so a reader that checks
        // that chain cannot link this SOD's signer to any country signing CA.
        byte[] sod = new SODFile("SHA-256", "SHA256withRSA", hashes, signer.getPrivate(),
                selfSigned(signer)).getEncoded();

        Map<Short, byte[]> files = new HashMap<>();
        files.put(PassportService.EF_COM, com);
        files.put(PassportService.EF_DG1, dg1);
        files.put(PassportService.EF_DG2, dg2);
        files.put(PassportService.EF_SOD, sod);
        return new ChipStandIn(files, mrz);
    }

    @SuppressWarnings("deprecation")
    private static X509Certificate selfSigned(KeyPair keyPair) throws GeneralSecurityException {
        X509V1CertificateGenerator generator = new X509V1CertificateGenerator();
        X500Principal name = new X500Principal("CN=Document Signer Stand-in, C=UT");
        generator.setSerialNumber(BigInteger.ONE);
        generator.setIssuerDN(name);
        generator.setSubjectDN(name);
        generator.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 3650L * 86400000L));
        generator.setPublicKey(keyPair.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        return generator.generate(keyPair.getPrivate(), Util.getBouncyCastleProvider().getName());
    }

    /** The number of commands answered so far. */
    public synchronized int getCommandCount() {
        return commandCount;
    }

    /**
     * Answers one command APDU (short lengths).
     */
    public synchronized byte[] process(byte[] command) throws GeneralSecurityException, IOException {
        commandCount++;
        if ((command[0] & 0x0C) == 0x0C) {
            return processSecured(command);
        }
        if (ksEnc != null) {
            // Once secure messaging runs, plain commands are refused.
            return status(0x6987);
        }
        byte[] data = new byte[0];
        int le = 0;
        if (command.length == 5) {
            le = lengthOf(command[4]);
        } else if (command.length > 5) {
            int lc = command[4] & 0xFF;
            data = Arrays.copyOfRange(command, 5, 5 + lc);
            le = command.length > 5 + lc ? lengthOf(command[5 + lc]) : 0;
        }
        return execute(command[1] & 0xFF, command[2] & 0xFF, command[3] & 0xFF, data, le);
    }

    /**
     * Checks the MAC of a protected command, decrypts its data, runs it and protects the answer.
     */
    private byte[] processSecured(byte[] command) throws GeneralSecurityException, IOException {
        if (ksEnc == null) {
            return status(0x6982);
        }
        byte[] do87 = new byte[0];
        byte[] do97 = new byte[0];
        byte[] mac = null;
        byte[] encrypted = null;
        int le = 0;
        if (command.length > 5) {
            TLVInputStream in = new TLVInputStream(new ByteArrayInputStream(command, 5, command[4] & 0xFF));
            while (in.available() > 0) {
                int tag = in.readTag();
                in.readLength();
                byte[] value = in.readValue();
                if (tag == 0x87) {
                    do87 = TLVUtil.wrapDO(0x87, value);
                    encrypted = Arrays.copyOfRange(value, 1, value.length);
                } else if (tag == 0x97) {
                    do97 = TLVUtil.wrapDO(0x97, value);
                    le = lengthOf(value[value.length - 1]);
                } else if (tag == 0x8E) {
                    mac = value;
                }
            }
        }
        ssc++;
        byte[] header = Util.pad(Arrays.copyOf(command, 4), 8);
        if (mac == null || !Arrays.equals(mac, mac(ksMac, concat(counter(), header, do87, do97)))) {
            ksEnc = null;
            return status(0x6988);
        }
        byte[] data = encrypted == null ? new byte[0] : Util.unpad(crypt(Cipher.DECRYPT_MODE, ksEnc, encrypted));
        byte[] answer = execute(command[1] & 0xFF, command[2] & 0xFF, command[3] & 0xFF, data, le);

        ssc++;
        byte[] body = Arrays.copyOf(answer, answer.length - 2);
        byte[] responseDo87 = body.length == 0 ? new byte[0]
                : TLVUtil.wrapDO(0x87, concat(new byte[] {1}, crypt(Cipher.ENCRYPT_MODE, ksEnc, Util.pad(body, 8))));
        byte[] do99 = TLVUtil.wrapDO(0x99, Arrays.copyOfRange(answer, answer.length - 2, answer.length));
        byte[] do8e = TLVUtil.wrapDO(0x8E, mac(ksMac, concat(counter(), responseDo87, do99)));
        return concat(responseDo87, do99, do8e, status(0x9000));
    }

    private byte[] execute(int ins, int p1, int p2, byte[] data, int le) throws GeneralSecurityException {
        switch (ins) {
            case 0xA4:
                return select(p1, data);
            case 0x84:
                rndIC = new byte[8];
                random.nextBytes(rndIC);
                return concat(rndIC, status(0x9000));
            case 0x82:
                return externalAuthenticate(data);
            case 0xB0:
                return readBinary(p1, p2, le);
            default:
                return status(0x6D00);
        }
    }

    private byte[] select(int p1, byte[] data) {
        if (p1 == 0x04) {
            appletSelected = Arrays.equals(data, ICAO_AID);
            return status(appletSelected ? 0x9000 : 0x6A82);
        }
        byte[] file = appletSelected && data.length == 2 ? files.get((short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF))) : null;
        if (file == null) {
            return status(0x6A82);
        }
        selectedFile = file;
        return status(0x9000);
    }

    /**
     * BAC: the terminal proves it knows the MRZ key; both sides then derive the session keys.
     */
    private byte[] externalAuthenticate(byte[] data) throws GeneralSecurityException {
        if (rndIC == null || data.length != 40) {
            return status(0x6985);
        }
        byte[] eIFD = Arrays.copyOf(data, 32);
        byte[] s = crypt(Cipher.DECRYPT_MODE, kEnc, eIFD);
        if (!Arrays.equals(Arrays.copyOfRange(data, 32, 40), mac(kMac, eIFD))
                || !Arrays.equals(Arrays.copyOfRange(s, 8, 16), rndIC)) {
            rndIC = null;
            return status(0x6300);
        }
        byte[] rndIFD = Arrays.copyOf(s, 8);
        byte[] kIC = new byte[16];
        random.nextBytes(kIC);
        byte[] eIC = crypt(Cipher.ENCRYPT_MODE, kEnc, concat(rndIC, rndIFD, kIC));
        byte[] seed = new byte[16];
        for (int i = 0; i < 16; i++) {
            seed[i] = (byte) (s[16 + i] ^ kIC[i]);
        }
        ksEnc = Util.deriveKey(seed, Util.ENC_MODE);
        ksMac = Util.deriveKey(seed, Util.MAC_MODE);
        ssc = BACProtocol.computeSendSequenceCounter(rndIC, rndIFD);
        return concat(eIC, mac(kMac, eIC), status(0x9000));
    }

    private byte[] readBinary(int p1, int p2, int le) {
        if (ksEnc == null) {
            return status(0x6982);
        }
        int offset = ((p1 & 0x7F) << 8) | p2;
        if ((p1 & 0x80) != 0) {
            selectedFile = files.get(LDSFileUtil.lookupFIDBySFI((byte) (p1 & 0x1F)));
            offset = p2;
        }
        if (selectedFile == null) {
            return status(0x6986);
        }
        if (offset > selectedFile.length) {
            return status(0x6B00);
        }
        int length = Math.min(le, selectedFile.length - offset);
        return concat(Arrays.copyOfRange(selectedFile, offset, offset + length), status(0x9000));
    }

    private static byte[] crypt(int mode, SecretKey key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(mode, key, ZERO_IV);
        return cipher.doFinal(data);
    }

    /** ISO 9797-1 MAC algorithm 3 over the data with padding method 2. */
    private static byte[] mac(SecretKey key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("ISO9797Alg3Mac", Util.getBouncyCastleProvider());
        mac.init(key);
        return mac.doFinal(Util.pad(data, 8));
    }

    private byte[] counter() {
        return ByteBuffer.allocate(8).putLong(ssc).array();
    }

    private static int lengthOf(byte le) {
        return le == 0 ? 256 : le & 0xFF;
    }

    private static byte[] status(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
