/*
 * Builds the request that posts a session id and base64 DG14 contents as JSON to the service's
 * getBlindedCAParameters endpoint. It also parses the JSON part of the reply into a key id, an
 * OID, a public key and a challenge, and exposes them through DhKeyData. JsonNfcSession.encode
 * builds and runs the request, and JsonNfcSession.decode turns its completed result into an
 * instance here.
 */
package app.allavo.session;

import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jmrtd.Util;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.http.HttpRequest;
import multipart.parser.JsonPart;
import multipart.parser.MimePart;
import multipart.writer.BodyPart;
import app.api.model.DhKeyData;
import app.api.model.RequestSettings;

public class EacCaParams implements DhKeyData {
    private static final Logger LOG = Logger.getLogger("nl.galtatia");

    /**
     * Null when the reply gives the text "null" for keyId; otherwise it is built with Util.os2i
     * from the base64-decoded bytes.
     */
    private BigInteger keyId;
    private String oid;
    private byte[] ephemeralPublicKey;
    private byte[] challenge;

    public EacCaParams(BigInteger keyId, String oid, byte[] ephemeralPublicKey, byte[] challenge) {
        this.keyId = keyId;
        this.oid = oid;
        this.ephemeralPublicKey = ephemeralPublicKey;
        this.challenge = challenge;
    }

    public static HttpRequest buildCaRequest(final RequestSettings service,
                                             final String sessionId, final byte[] dg14Contents)
            throws IOException {
        URL url = service.getBaseUrl();
        try {
            // Standard relative resolution: a base path ending in /api/ gives
            // /api/getBlindedCAParameters, while /api without the slash gives
            // /getBlindedCAParameters.
            url = new URL(url, "getBlindedCAParameters");
        } catch (MalformedURLException e) {
            // If resolution fails, url still holds the base URL and the request is built for it.
            LOG.log(Level.SEVERE, "We should not be able to reach this point with a bad base URL", e);
        }

        // The body is produced only when the request writes it, so JSON errors surface as an
        // IOException while sending, not from buildCaRequest.
        BodyPart multipartPart = new BodyPart() {
            @Override
            public void writeTo(OutputStream out) throws IOException {
                try {
                    JSONObject body = new JSONObject();
                    body.put("sessionId", sessionId);
                    // NO_WRAP keeps the base64 text on one line with no embedded newlines.
                    body.put("dg14Contents", Base64.encodeToString(dg14Contents, Base64.NO_WRAP));
                    OutputStreamWriter writer = new OutputStreamWriter(out);
                    writer.write(body.toString());
                    // Flushed but not closed, so the underlying stream stays open for the caller.
                    writer.flush();
                } catch (JSONException e) {
                    LOG.log(Level.SEVERE, "Unable to serialize to JSON", e);
                    throw new IOException("Error writing JSON", e);
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        return new HttpRequest(url, service, multipartPart);
    }

    /**
     * The part is cast to JsonPart, so a part of another type throws ClassCastException. A missing
     * keyId, oid, pcdPublicKeyBytes or challengeBytes field returns null.
     */
    public static EacCaParams fromJson(MimePart json) {
        JSONObject params = ((JsonPart)json).getJson();
        BigInteger keyId = null;
        String oid;
        String pcdPublicKeyBytes;
        String challengeBytes;
        try {
            String keyIdVal = params.getString("keyId");
            if ("null".equals(keyIdVal)) {
                keyIdVal = null;
            }
            oid = params.getString("oid");
            pcdPublicKeyBytes =
                    params.getString("pcdPublicKeyBytes");
            challengeBytes = params.getString("challengeBytes");

            if (keyIdVal != null) {
                keyId = Util.os2i(Base64.decode(keyIdVal, Base64.DEFAULT));
            }
        } catch (JSONException e) {
            LOG.log(Level.WARNING, "Invalid JSON received", e);
            return null;
        }


        // Decoding happens outside the try, so malformed base64 here throws
        // IllegalArgumentException to the caller instead of returning null.
        byte[] pcdPublicKey = Base64.decode(pcdPublicKeyBytes, Base64.DEFAULT);
        byte[] challenge = Base64.decode(challengeBytes, Base64.DEFAULT);

        return new EacCaParams(keyId, oid, pcdPublicKey, challenge);
    }

    @Override
    public BigInteger getNumber() {
        return keyId;
    }

    @Override
    public String getAlgorithm() {
        return oid;
    }

    @Override
    public byte[] getEncoded() {
        return ephemeralPublicKey;
    }

    @Override
    public byte[] getChallenge() {
        return challenge;
    }

    @Override
    public String toString() {
        // Arrays are concatenated directly, so their identity strings appear, not their bytes.
        return "Params [keyId: " + keyId + ", oid: " + oid + ", ephemeralPublicKey: " +
                ephemeralPublicKey + ", challenge: " + challenge + "]";
    }
}
