/*
 * An NFC session that serializes what was read from a document into JSON and fetches EAC
 * chip-authentication parameters from a remote service. The active-authentication challenge bytes
 * and the session id both come from the ChallengeSession given at construction. encode starts one
 * asynchronous getBlindedCAParameters request with the DG14 contents and keeps it in
 * pendingParams. decode waits briefly for that request and parses the result into EacCaParams.
 * fillJson writes document type, access-control status, verification status, file data and
 * features into a body for subclasses to send.
 */
package app.allavo.session;

import android.util.Base64;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.NFCFile;
import nl.galtatia.mrtd.model.NFCSession;
import nl.galtatia.mrtd.model.VerificationStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.codec.BinaryDataSource;
import app.api.codec.SecureChannelCodec;
import app.api.http.HttpRequest;
import multipart.parser.MimePart;
import app.api.model.ChallengeSession;
import app.api.model.RequestSettings;

public class JsonNfcSession extends NFCSession implements BinaryDataSource, SecureChannelCodec {

    private static final Logger LOG = Logger.getLogger("nl.galtatia");

    /**
     * getBytes and getSessionId read this field with no null check, so it must be set before
     * either is called.
     */
    ChallengeSession aaChallenge;

    private final RequestSettings service;
    /**
     * Null until the first encode. After that it is replaced only when the previous request ended
     * with an exception.
     */
    private FutureTask<MimePart> pendingParams = null;

    protected JsonNfcSession(ChallengeSession aaChallenge, RequestSettings service) {
        super();

        this.aaChallenge = aaChallenge;
        this.service = service;

        resetNFCSessionData();
    }

    /**
     * Each file with content becomes an object with fid and base64 data. Files whose content is
     * null are skipped, so a session with no content gives an empty array.
     */
    private JSONArray dataToJson() throws JSONException {
        JSONArray values = new JSONArray();
        for (NFCFile file : this.getData()) {
            /* Skip files without content */
            if (file.getContent() == null) {
                continue;
            }
            JSONObject dataObject = new JSONObject();
            String data = Base64.encodeToString(file.getContent(), Base64.NO_WRAP);
            dataObject.put("fid", file.getFid());
            dataObject.put("data", data);
            values.put(dataObject);
        }
        return values;
    }

    private JSONObject activeAuthToJson(VerificationStatus verificationStatus)
            throws JSONException {
        JSONObject object = new JSONObject();
        ActiveAuthenticationResult aaResult = verificationStatus.getAAResult();
        // Without a result or a response the object stays empty rather than holding a null.
        if (aaResult != null && aaResult.getResponse() != null) {
            object.put("response", Base64.encodeToString(aaResult.getResponse(), Base64.NO_WRAP));
        }
        return object;
    }

    private JSONObject accessControlToJson() throws JSONException {
        JSONObject status = new JSONObject();
        AccessControlStatus accessControlStatus = getAccessControlStatus();
        // Each entry is written only when set, so a check that was not performed is a missing key
        // rather than a JSON null.
        if (accessControlStatus != null) {
            if (accessControlStatus.getBAC() != null) {
                status.put("BAC", accessControlStatus.getBAC().name());
            }
            if (accessControlStatus.getBACReason() != null) {
                status.put("BACReason", accessControlStatus.getBACReason().name());
            }
            if (accessControlStatus.getPACE() != null) {
                status.put("PACE", accessControlStatus.getPACE().name());
            }
            if (accessControlStatus.getPACEReason() != null) {
                status.put("PACEReason", accessControlStatus.getPACEReason().name());
            }
            if (accessControlStatus.getEACTA() != null) {
                status.put("EACTA", accessControlStatus.getEACTA().name());
            }
            if (accessControlStatus.getEACTAReason() != null) {
                status.put("EACTAReason", accessControlStatus.getEACTAReason());
            }

        }
        return status;
    }

    private JSONObject eacCaToJson(VerificationStatus verificationStatus) throws JSONException {
        JSONObject object = new JSONObject();
        CAResult caResult = verificationStatus.getEACCAResult();
        if (caResult != null) {
            // JSONObject.put with a null value removes the key, so absent parts are simply
            // missing. toByteArray is two's complement: key id 200 encodes as the two bytes 0x00
            // 0xC8.
            object.put("keyId", caResult.getKeyId() == null ? null :
                        Base64.encodeToString(caResult.getKeyId().toByteArray(), Base64.NO_WRAP));
            object.put("pcdPublicKeyBytes", caResult.getPcdPublicKey() == null ? null :
                    Base64.encodeToString(caResult.getPcdPublicKey().getEncoded(), Base64.NO_WRAP));
            object.put("oid", caResult.getOid());
            object.put("encryptedResponseBytes", caResult.getEncryptedResponse() == null ? null :
                    Base64.encodeToString(caResult.getEncryptedResponse().getBytes(), Base64.NO_WRAP));
        }
        return object;
    }

    private JSONObject verificationToJson() throws JSONException {
        JSONObject status = new JSONObject();
        VerificationStatus verificationStatus = getVerificationStatus();
        // Every status and reason here is read with name() and no null check, so all of them must
        // be set once a VerificationStatus exists.
        if (verificationStatus != null) {
            status.put("AA", verificationStatus.getAA().name());
            status.put("AAReason", verificationStatus.getAAReason().name());
            status.put("DS", verificationStatus.getDS().name());
            status.put("DSReason", verificationStatus.getDSReason().name());
            status.put("CS", verificationStatus.getCS().name());
            status.put("CSReason", verificationStatus.getCSReason().name());
            status.put("HT", verificationStatus.getHT().name());
            status.put("HTReason", verificationStatus.getHTReason().name());

            status.put("AAResult", activeAuthToJson(verificationStatus));
            status.put("CAResult", eacCaToJson(verificationStatus));
        }
        return status;
    }

    /**
     * The input is the DG14 contents. It starts a request only if none exists, then blocks for up
     * to 2000 ms. It returns null on timeout, interruption, failure, unparsable JSON, or when no
     * request could be built. The finished task is kept, so later calls parse the same reply again
     * whatever input they pass.
     */
    @Override
    public EacCaParams decode(byte[] input) {
        if (pendingParams == null) {
            encode(input);
        }
        if (pendingParams != null) {
            try {
                return EacCaParams.fromJson(pendingParams.get(2000, TimeUnit.MILLISECONDS));
            } catch (InterruptedException e) {
                LOG.log(Level.WARNING, "Request for BlindedCAParameters was interrupted!", e);
            } catch (TimeoutException e) {
                LOG.log(Level.WARNING, "Request for BlindedCAParameters timed out!", e);
            } catch (ExecutionException e) {
                LOG.log(Level.WARNING, "Request for BlindedCAParameters has thrown an exception!", e);
            }
        }
        return null;
    }


    protected void fillJson(JSONObject body) throws JSONException {
        if (getDocumentType() != null) {
            String documentType = null;
            // Any other type leaves documentType null, and put with null then writes no key.
            switch (getDocumentType()) {
                case ICAO_MRTD:
                    documentType = "ICAO_MRTD";
                    break;
                case EU_EDL:
                    documentType = "EU_EDL";
                    break;
            }
            body.put("documentType", documentType);
        }
        body.put("accessControlStatus", accessControlToJson());
        body.put("verificationStatus", verificationToJson());
        body.put("data", dataToJson());

        // The features array is written only when a feature collection exists; an empty collection
        // gives an empty array.
        if (getFeatures() != null) {
            JSONArray features = new JSONArray();

            for (String feature : getFeatures()) {
                features.put(feature);
            }

            body.put("features", features);
        }
    }

    @Override
    public void encode(byte[] dg14Contents) {
        // Avoid duplicate requests; only a request that failed is started again
        if (pendingParams != null) {
            // The flag stays true for a task still running, one that succeeded, or an interrupted
            // wait. Only an ExecutionException clears it so that a new request is sent.
            boolean ignore = true;
            if (pendingParams.isDone()) {
                try {
                    // The task is already done, so get returns or throws at once. A cancelled task
                    // throws CancellationException, which is not caught here.
                    pendingParams.get();
                } catch (ExecutionException e) {
                    ignore = false;
                } catch (InterruptedException e) {
                    // Interrupted: keep the existing request
                }
            }

            if (ignore) {
                LOG.info("Ignoring request for EAC-CA parameters. Request is already pending.");
                return;
            }
        }

        // Start the request
        try {
            HttpRequest request = EacCaParams.buildCaRequest(service, getSessionId(),
                    dg14Contents);
            // Replaces any failed task, so decode then waits on the new request.
            pendingParams = request.execute();
        } catch (IOException e) {
            // pendingParams keeps its old value, either null or the failed task, so a following
            // decode returns null.
            LOG.info("Ignoring request for EAC-CA parameters. Request could not be constructed!");
        }
    }

    @Override
    public byte[] getBytes() {
        // The bytes supplied are the active-authentication challenge from the ChallengeSession.
        return aaChallenge.getChallenge();
    }

    public String getSessionId() {
        return aaChallenge.getSessionId();
    }
}
