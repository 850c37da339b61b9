/*
 * Uploads a document-reading session to a remote service and turns the service's reply into a new
 * session object. The constructor fills in identifiers from the Android context. commit then calls
 * buildBatchBody, which builds a multipart batch: first a POST whose body is this object,
 * serialized by writeTo and getHeaders, then a PUT for each image stream that is present. The
 * batch is sent to "$batch" relative to the configured base URL. On success, handleBatchResponse
 * reads the first reply part and builds the result through fromJson and the private copy
 * constructor. The state field guards commit, moving from UNCOMMITTED to SENDING and then to
 * COMMITTED, or back to UNCOMMITTED when sending fails.
 */
package app.allavo.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.api.http.HttpRequest;
import app.api.http.HttpStatusException;
import multipart.parser.HttpPart;
import multipart.parser.JsonPart;
import multipart.parser.MimePart;
import multipart.parser.MultipartResponse;
import multipart.writer.MultipartBody;
import multipart.writer.MultipartPart;
import app.allavo.remote.api.http.writer.RequestBody;
import multipart.writer.StreamPart;
import app.api.model.CommitState;
import app.api.model.ReadIdSessionListener;
import app.api.model.RequestSettings;

import nl.galtatia.mrtd.model.App;
import nl.galtatia.mrtd.model.Chip;
import nl.galtatia.mrtd.model.ChipType;
import nl.galtatia.mrtd.model.DeviceInfo;
import nl.galtatia.mrtd.model.Dimension;
import nl.galtatia.mrtd.model.ExceptionLogItem;
import nl.galtatia.mrtd.model.Image;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.mrtd.model.NFC;
import nl.galtatia.mrtd.model.NFCPerformanceMetric;
import nl.galtatia.mrtd.model.NFCPerformanceMetrics;
import nl.galtatia.mrtd.model.OCRConfiguration;
import nl.galtatia.mrtd.model.OCRSession;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VIZSession;
import nl.galtatia.mrtd.util.ErrorCallback;
import nl.galtatia.mrtd.util.SuccessCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RequestBody so the session itself can be the body of the "newSession" batch part;
 * writeTo supplies the JSON bytes and getHeaders the content type.
 */
public class RemoteSession extends ReadIDSession implements Serializable, RequestBody {
    private static final Logger LOGGER = Logger.getLogger("nl.galtatia");

    /**
     * Supplies the base URL, retry count and timeout; createRequest resolves paths against it,
     * writeTo copies its values into the MRTD configuration JSON, and fromJson passes it to the
     * document, VIZ and OCR parsers.
     */
    private final RequestSettings clientConfig;
    /**
     * Commit lifecycle: UNCOMMITTED until commit is called, SENDING while the request is in
     * flight, COMMITTED once any HTTP reply arrives.
     */
    private CommitState state;

    /**
     * The session id comes from the NFC session. The instance id is persisted per app install, the
     * client id is the application package name and the device id is the Android ANDROID_ID.
     * sessionConfig may be null, in which case the session type is simply left unset.
     */
    RemoteSession(final Context context, final RequestSettings clientConfig, final JsonNfcSession jsonNfcSession, final SessionConfig sessionConfig) {
        this.clientConfig = clientConfig;
        state = CommitState.UNCOMMITTED;

        setSessionId(jsonNfcSession.getSessionId());
        setInstanceId(getOrCreateInstanceId(context));
        setClientId(context.getApplicationContext().getPackageName());
        setDeviceId(getAndroidId(context));

        setNFCSession(jsonNfcSession);

        if (sessionConfig != null) {
            setSessionType(sessionConfig.getSessionType());
        }
    }

    /**
     * Copies only clientConfig and state; every other field of a parsed session is filled in
     * afterwards by fromJson. Because onSuccess sets COMMITTED before fromJson runs, a session
     * built from a reply starts out COMMITTED, and calling commit on it throws.
     */
    private RemoteSession(final RemoteSession in) {
        clientConfig = in.getClientConfig();
        state = in.getState();
    }

    private RequestSettings getClientConfig() {
        return clientConfig;
    }

    /**
     * new URL(base, path) follows standard relative resolution: a base whose path ends in "/" gets
     * "$batch" appended, otherwise the last path segment of the base is replaced.
     */
    private HttpRequest createRequest(final String path, final RequestBody body) throws IOException {
        URL url = clientConfig.getBaseUrl();
        try {
            url = new URL(url, path);
        } catch (final MalformedURLException e) {
            // We should not be able to reach this point with a bad base URL
            LOGGER.log(Level.SEVERE, "We should not be able to reach this point with a bad base URL", e);
        }
        return new HttpRequest(url, clientConfig, body);
    }

    /**
     * Builds a fresh session from a JSON reply rather than updating this one. Missing string
     * fields become whatever getStringOrNull yields. Dates and nested objects are only set when
     * present, so absent ones keep the defaults of a newly constructed session.
     */
    private RemoteSession fromJson(final JSONObject in) throws JSONException {
        final RemoteSession out = new RemoteSession(this);

        out.setSessionId(ModelJsonReader.getStringOrNull(in, "sessionId"));
        out.setInstanceId(ModelJsonReader.getStringOrNull(in, "instanceId"));
        out.setClientId(ModelJsonReader.getStringOrNull(in, "clientId"));
        out.setDeviceId(ModelJsonReader.getStringOrNull(in, "deviceId"));
        out.setOpaqueId(ModelJsonReader.getStringOrNull(in, "opaqueId"));
        out.setCustomerApplicationReference(ModelJsonReader.getStringOrNull(in, "customerApplicationReference"));

        final Date creationDate = JsonUtils.parseDate(in, "creationDate");
        if (creationDate != null) {
            out.setCreationDate(creationDate);
        }

        final Date expiryDate = JsonUtils.parseDate(in, "expiryDate");
        if (expiryDate != null) {
            out.setExpiryDate(expiryDate);
        }

        final JSONObject jsonDocumentContent = in.optJSONObject("documentContent");
        if (jsonDocumentContent != null) {
            out.setDocumentContent(ModelJsonReader.parseDocumentContent(getClientConfig(), jsonDocumentContent));
        }

        final JSONObject jsonConsolidatedIdentityData = in.optJSONObject("consolidatedIdentityData");
        if (jsonConsolidatedIdentityData != null) {
            out.setConsolidatedIdentityData(ModelJsonReader.parseConsolidatedIdentityData(jsonConsolidatedIdentityData));
        }

        final JSONObject jsonVizSession = in.optJSONObject("vizSession");
        if (jsonVizSession != null) {
            // The VIZ and OCR parsers receive this session's own id, not the sessionId just read
            // into out, so if the reply carried a different id the nested parsers still see the
            // outgoing one.
            final VIZSession vizSession = ModelJsonReader.parseVizSession(getClientConfig(), getSessionId(), jsonVizSession);
            out.setVIZSession(vizSession);
        }

        final JSONObject jsonOcrSession = in.optJSONObject("ocrSession");
        if (jsonOcrSession != null) {
            final OCRSession ocrSession = ModelJsonReader.parseOcrSession(getClientConfig(), getSessionId(), jsonOcrSession);
            out.setOCRSession(ocrSession);
        }

        final JSONObject jsonNfcSession = in.optJSONObject("nfcSession");
        if (jsonNfcSession != null) {
            out.setNFCSession(ModelJsonReader.parseNfcSession(jsonNfcSession));
        }

        final JSONObject jsonApp = in.optJSONObject("app");
        if (jsonApp != null) {
            final App app = ModelJsonReader.parseApp(jsonApp);
            out.setApp(app);
        }
        final JSONObject jsonChip = in.optJSONObject("chip");
        if (jsonChip != null) {
            final Chip chip = ModelJsonReader.parseChip(jsonChip);
            out.setChip(chip);
        }
        final JSONObject jsonDeviceInfo = in.optJSONObject("deviceInfo");
        if (jsonDeviceInfo != null) {
            final DeviceInfo deviceInfo = ModelJsonReader.parseDeviceInfo(jsonDeviceInfo);
            out.setDeviceInfo(deviceInfo);
        }
        final JSONObject jsonLib = in.optJSONObject("lib");
        if (jsonLib != null) {
            final Lib lib = ModelJsonReader.parseLib(jsonLib);
            out.setLib(lib);
        }

        return out;
    }

    /**
     * ANDROID_ID is read from secure settings on each call; the value is not cached here.
     */
    private static String getAndroidId(final Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns null rather than an empty array for a null or empty list. When writeTo puts that
     * null under "exceptions", org.json removes the key, so the field is omitted instead of being
     * sent as [].
     */
    public static JSONArray exceptionLogsToJson(List<ExceptionLogItem> exceptions) throws JSONException {
        JSONArray result = null;
        if (exceptions != null && !exceptions.isEmpty()) {
            result = new JSONArray();
            for (ExceptionLogItem exception : exceptions) {
                final JSONObject exceptionJson = new JSONObject();
                JsonUtils.putOptionalString(exceptionJson, "level", exception.getLevel());
                JsonUtils.putOptionalString(exceptionJson, "category", exception.getCategory());
                JsonUtils.putOptionalString(exceptionJson, "message", exception.getMessage());
                JsonUtils.putOptionalString(exceptionJson, "stackTrace", exception.getStackTrace());
                // Each field goes through JsonUtils' optional helpers, so a log item with only
                // some fields set yields an object containing only those keys.
                JsonUtils.putOptionalLong(exceptionJson, "timestamp", exception.getTimestamp());
                result.put(exceptionJson);
            }
        }

        return result;
    }

    /**
     * A null NFC record yields null, which again makes writeTo drop the "NFC" key. Performance
     * metrics are nested via performanceMetricsToJson, and the timestamp lists and tag
     * technologies are converted by JsonUtils.toJsonArray.
     */
    public static JSONObject nfcToJson (NFC nfc) throws JSONException {
        JSONObject result = null;
        if (nfc != null) {
            result = new JSONObject();
            JsonUtils.putOptionalLong(result, "timestamp", nfc.getTimestamp());
            JsonUtils.putOptionalLong(result, "findTime", nfc.getFindTime());
            JsonUtils.putOptionalObject(result, "nfcPerformanceMetrics", performanceMetricsToJson(nfc.getNfcPerformanceMetrics()));
            JsonUtils.putOptionalBoolean(result, "NFCTypeA", nfc.getNFCTypeA());
            JsonUtils.putOptionalBoolean(result, "NFCTypeB", nfc.getNFCTypeB());
            JsonUtils.putOptionalLong(result, "readTime", nfc.getReadTime());
            JsonUtils.putOptionalArray(result, "tagLostTimestamps", JsonUtils.toJsonArray(nfc.getTagLostTimestamps()));
            JsonUtils.putOptionalArray(result, "tagFoundTimestamps", JsonUtils.toJsonArray(nfc.getTagFoundTimestamps()));
            JsonUtils.putOptionalArray(result, "tagTechnology", JsonUtils.toJsonArray(nfc.getTagTechnology()));
        }

        return result;
    }

    // Utility method to turn NFCPerformanceMetric into Jsonobject
    public static JSONObject performanceMetricToJson(NFCPerformanceMetric metric) throws JSONException {
        // The six counters are written unconditionally with put, while readerStatus goes through
        // the optional helper; a null metric returns null instead of an empty object.
        if(metric != null) {
            JSONObject result = new JSONObject();
            result.put("apduEventCount", metric.getApduEventCount());
            result.put("bytesReceived", metric.getBytesReceived());
            result.put("bytesSent", metric.getBytesSent());
            result.put("duration", metric.getDuration());
            result.put("maxCommandAPDUSize", metric.getMaxCommandAPDUSize());
            result.put("maxResponseAPDUSize", metric.getMaxResponseAPDUSize());
            JsonUtils.putOptionalString(result, "readerStatus", metric.getReaderStatus());

            return result;
        }

        return null;
    }

    // Utility method to turn NFCPerformanceMetrics into Jsonobject
    public static JSONObject performanceMetricsToJson(NFCPerformanceMetrics metrics) throws JSONException {
        // Groups up to four per-phase metrics (access control, document, LDS buffering,
        // verification) under one object; each phase is converted by performanceMetricToJson, and
        // a null phase gives null there.
        if(metrics != null) {
            JSONObject result = new JSONObject();
            JsonUtils.putOptionalObject(result, "accessControl", performanceMetricToJson(metrics.getAccessControl()));
            JsonUtils.putOptionalObject(result, "document", performanceMetricToJson(metrics.getDocument()));
            JsonUtils.putOptionalObject(result, "ldsBuffering", performanceMetricToJson(metrics.getLdsBuffering()));
            JsonUtils.putOptionalObject(result, "verification", performanceMetricToJson(metrics.getVerification()));

            return result;
        }

        return null;
    }

    /**
     * Only the first part of the multipart reply is examined, because buildBatchBody puts the
     * newSession POST first; replies to the image PUTs are ignored. Exactly one outcome is chosen.
     * With no embedded body and status 201, the listener gets null. With an embedded JSON body,
     * the listener gets the parsed session. With any other embedded content, or no body with a
     * status other than 201, the error handler gets an HttpStatusException carrying the part's
     * status and reason, for example 200 with a non-JSON body gives HttpStatusException(200,
     * reason).
     */
    private void handleBatchResponse(final MimePart aCommitResponse,
                                     final ReadIdSessionListener aReadIdSessionListener,
                                     final ErrorCallback aErrorHandler) {
        // Holds the single failure to report; all branches fall through to one onError call at the
        // end, so the error handler is invoked at most once.
        Exception exception = null;

        if (aCommitResponse instanceof MultipartResponse) {
            final MultipartResponse multipartResponse = (MultipartResponse) aCommitResponse;
            final List<MimePart> responseParts = multipartResponse.getParts();

            if (responseParts.size() > 0) {
                final MimePart batchResponsePart = responseParts.get(0);

                if (batchResponsePart instanceof HttpPart) {
                    final HttpPart httpPart = (HttpPart) batchResponsePart;

                    final MimePart embedded = httpPart.getEmbedded();

                    // Empty successful response
                    if (embedded == null && httpPart.getStatusCode() == 201) {
                        aReadIdSessionListener.onSession(null);
                    } else if (embedded instanceof JsonPart) {
                        final JsonPart newSessionResponsePart = (JsonPart) embedded;
                        // The try also covers the listener call, so a JSONException or
                        // IllegalArgumentException thrown by onSession itself is logged and sent
                        // to the error handler as well.
                        try {
                            final JSONObject jsonObject = newSessionResponsePart.getJson();
                            final RemoteSession result = fromJson(jsonObject);
                            aReadIdSessionListener.onSession(result);
                        } catch (final JSONException | IllegalArgumentException e) {
                            LOGGER.log(Level.SEVERE, "Error parsing response: " + e.getMessage(), e);
                            exception = e;
                        }
                    } else {
                        exception = new HttpStatusException(httpPart.getStatusCode(), httpPart.getReason());
                    }
                } else {
                    // A first part that is not a wrapped HTTP response, an empty multipart, or a
                    // non-multipart reply each produce an IllegalArgumentException with its own
                    // message.
                    exception = new IllegalArgumentException("Unexpected content in multipart response, expected wrapped HTTP response");
                }
            } else {
                exception = new IllegalArgumentException("MultipartMimeResponsePart does not contain any MIME parts");
            }
        } else {
            exception = new IllegalArgumentException("Response is not a MultipartMimeResponsePart");
        }

        if (exception != null) {
            aErrorHandler.onError(exception);
        }
    }

    /**
     * Part order matters: the POST of this session comes first and handleBatchResponse relies on
     * reading it at index 0. Image parts follow in the order front, back, MRZ, and each is added
     * only when its session, image and stream are all non-null, so a batch holds one to four
     * parts.
     */
    private RequestBody buildBatchBody() {
        final MultipartBody body = new MultipartBody();

        final MultipartPart newSessionRequestPart = new MultipartPart("POST", "newSession", this);
        body.addPart(newSessionRequestPart);

        final VIZSession vizSession = getVIZSession();
        if (vizSession != null) {
            final Image frontImage = vizSession.getFrontImage();
            if (frontImage != null) {
                final InputStream frontImageStream = frontImage.getImageData();
                if (frontImageStream != null) {
                    // The placeholder is replaced textually; for a session id of "abc" the path
                    // becomes "Sessions('abc')/vizSession/frontImage/image". String.replace throws
                    // NullPointerException if getSessionId() returns null.
                    final String frontImagePath = "Sessions('%sessionId%')/vizSession/frontImage/image";
                    // The InputStream is handed to StreamPart as-is and is not read here, so it
                    // must remain open until the batch body is written.
                    final MultipartPart putFrontImagePart = new MultipartPart("PUT", frontImagePath.replace("%sessionId%", getSessionId()), new StreamPart(frontImageStream));
                    body.addPart(putFrontImagePart);
                }
            }

            final Image backImage = vizSession.getBackImage();
            if (backImage != null) {
                final InputStream backImageStream = backImage.getImageData();
                if (backImageStream != null) {
                    final String backImagePath = "Sessions('%sessionId%')/vizSession/backImage/image";
                    final MultipartPart putBackImagePart = new MultipartPart("PUT", backImagePath.replace("%sessionId%", getSessionId()), new StreamPart(backImageStream));
                    body.addPart(putBackImagePart);
                }
            }
        }

        final OCRSession ocrSession = getOCRSession();
        if (ocrSession != null) {
            final Image mrz = ocrSession.getMRZImage();
            if (mrz != null) {
                final InputStream mrzInputStream = mrz.getImageData();
                if (mrzInputStream != null) {
                    final String mrzPath = "Sessions('%sessionId%')/ocrSession/mrzImage/image";
                    final MultipartPart putMrzImagePart = new MultipartPart("PUT", mrzPath.replace("%sessionId%", getSessionId()), new StreamPart(mrzInputStream));
                    body.addPart(putMrzImagePart);
                }
            }
        }

        return body;
    }

    /**
     * The first call on an install generates a random UUID under "instanceId" in the private
     * "identifier" preferences, and later calls reuse it.
     */
    private static String getOrCreateInstanceId(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("identifier", Context.MODE_PRIVATE);
        if (!sharedPreferences.contains("instanceId")) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("instanceId", UUID.randomUUID().toString());
            // apply writes to disk asynchronously, but SharedPreferences updates its in-memory
            // copy immediately, so the getString below already sees the new value.
            editor.apply();
        }

        return sharedPreferences.getString("instanceId", null);
    }

    /**
     * Results arrive only through the two callbacks, either by the listener or by the error
     * handler, except for an IllegalStateException, which is thrown directly to the caller when a
     * commit is already in flight or has succeeded.
     */
    public void commit(final ReadIdSessionListener aReadIdSessionListener, final ErrorCallback aErrorHandler) {
        if (state == CommitState.SENDING || state == CommitState.COMMITTED) {
            throw new IllegalStateException("Session has already been committed!");
        }

        // Set before the body is built so that a second commit call made before the reply arrives
        // hits the check above.
        state = CommitState.SENDING;

        final RequestBody body = buildBatchBody();
        try {
            final HttpRequest remoteSessionRequest = createRequest("$batch", body);
            remoteSessionRequest
                    .execute()
                    .setCallbacks(new SuccessCallback<MimePart>() {
                        @Override
                        public void onSuccess(MimePart aMimePart) {
                            // COMMITTED is set before the reply is inspected, so even an
                            // unparseable reply or an HTTP error status inside the batch leaves
                            // the session committed; only transport failures reset it.
                            state = CommitState.COMMITTED;
                            handleBatchResponse(aMimePart, aReadIdSessionListener, aErrorHandler);
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void onError(Throwable aThrowable) {
                            // Resetting to UNCOMMITTED on a transport error, or on the IOException
                            // below, lets the caller retry commit.
                            state = CommitState.UNCOMMITTED;
                            aErrorHandler.onError(aThrowable);
                        }
                    });
        } catch (IOException e) {
            state = CommitState.UNCOMMITTED;
            aErrorHandler.onError(e);
        }
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        try {
            JSONObject session = new JSONObject();
            session.put("clientId", getClientId());
            session.put("deviceId", getDeviceId());
            session.put("instanceId", getInstanceId());
            session.put("sessionId", getSessionId());
            session.put("opaqueId", getOpaqueId());

            // The NFC session is only serialized when it is a JsonNfcSession, which fills the
            // object itself; any other NFCSession implementation leaves "nfcSession" out.
            if (getNFCSession() instanceof JsonNfcSession) {
                final JsonNfcSession jsonNfcSession = (JsonNfcSession) getNFCSession();
                final JSONObject nfcSessionObject = new JSONObject();
                jsonNfcSession.fillJson(nfcSessionObject);

                session.put("nfcSession", nfcSessionObject);
            }

            final OCRSession ocrSession = getOCRSession();
            if (ocrSession != null) {
                final JSONObject ocrSessionObject = new JSONObject();
                ocrSessionObject.put("mrz", ocrSession.getMRZ());
                ocrSessionObject.put("mrzType", ocrSession.getMRZType().toString());

                session.put("ocrSession", ocrSessionObject);
            }

            final App app = getApp();
            if (app != null) {
                JSONObject appObject = new JSONObject();
                appObject.put("appVersion", app.getAppVersion());
                appObject.put("customerName", app.getCustomerName());
                appObject.put("packageName", app.getPackageName());
                appObject.put("timestamp", app.getTimestamp());

                session.put("app", appObject);
            }
            final Chip chip = getChip();
            if(chip != null) {
                JSONObject chipObject = new JSONObject();

                if(chip.getChipTypes() != null) {
                    JSONArray chipTypes = new JSONArray();

                    // Null entries in the chip type list are skipped, so the array can be shorter
                    // than the list.
                    for (ChipType chipType : chip.getChipTypes()) {
                        if (chipType != null) {
                            chipTypes.put(chipType.toString());
                        }
                    }

                    chipObject.put("chipTypes", chipTypes);
                }

                chipObject.put("chipRead", chip.getChipRead());
                chipObject.put("timestamp", chip.getTimestamp());

                session.put("chip", chipObject);
            }
            final DeviceInfo deviceInfo = getDeviceInfo();
            if(deviceInfo != null) {
                JSONObject deviceInfoObject = new JSONObject();
                deviceInfoObject.put("brand", deviceInfo.getBrand());
                deviceInfoObject.put("extendedLengthApduSupported", deviceInfo.getExtendedLengthApduSupported());
                deviceInfoObject.put("manufacturer", deviceInfo.getManufacturer());
                deviceInfoObject.put("maxTransceiveLength", deviceInfo.getMaxTransceiveLength());
                deviceInfoObject.put("model", deviceInfo.getModel());
                deviceInfoObject.put("OSVersion", deviceInfo.getOSVersion());
                deviceInfoObject.put("platform", deviceInfo.getPlatform());
                deviceInfoObject.put("timestamp", deviceInfo.getTimestamp());

                session.put("deviceInfo", deviceInfoObject);
            }

            final Lib lib = getLib();
            if(lib != null) {
                final JSONObject libObject = new JSONObject();
                libObject.put("coreVersion", lib.getCoreVersion());
                libObject.put("mobileCountryCode", lib.getMobileCountryCode());
                libObject.put("ocrVersion", lib.getOCRVersion());
                libObject.put("nfcVersion", lib.getNFCVersion());
                final OCRConfiguration ocrConfiguration = lib.getOCRConfiguration();
                if(ocrConfiguration != null) {
                    final JSONObject ocrConfigurationObject = new JSONObject();
                    ocrConfigurationObject.put("diligence", ocrConfiguration.getDiligence());
                    ocrConfigurationObject.put("focusMode", ocrConfiguration.getFocusMode());
                    ocrConfigurationObject.put("scaleMode", ocrConfiguration.getScaleMode());
                    ocrConfigurationObject.put("defaultCorrectnessCriterionUsed", ocrConfiguration.getDefaultCorrectnessCriterionUsed());
                    final Set<Dimension> allowedSizes = ocrConfiguration.getAllowedSizes();
                    if(allowedSizes != null) {
                        JSONArray allowedSizeObjects = new JSONArray();
                        for(Dimension dimension : allowedSizes) {
                            if(dimension != null) {
                                // Sizes are written height first; a dimension with height 720 and
                                // width 1280 becomes "720x1280".
                                allowedSizeObjects.put(dimension.getHeight() + "x" + dimension.getWidth());
                            }
                        }

                        ocrConfigurationObject.put("allowedSizes", allowedSizeObjects);
                    }
                    ocrConfigurationObject.put("timestamp", ocrConfiguration.getTimestamp());
                    libObject.put("ocrConfiguration", ocrConfigurationObject);
                }

                final MRTDConfiguration mrtdConfiguration = lib.getMRTDConfiguration();
                if(mrtdConfiguration != null) {
                    final JSONObject mrtdConfigurationObject = new JSONObject();
                    if(mrtdConfiguration.getAllowedFIDs() != null) {
                        final JSONArray allowedFidsArray = new JSONArray();
                        // Each short file id is written as a JSON number.
                        for(short fid : mrtdConfiguration.getAllowedFIDs()) {
                            allowedFidsArray.put(fid);
                        }

                        mrtdConfigurationObject.put("allowedFids", allowedFidsArray);
                    }
                    mrtdConfigurationObject.put("AAEnabled", mrtdConfiguration.getAAEnabled());
                    mrtdConfigurationObject.put("BACByDefaultEnabled", mrtdConfiguration.getBACByDefaultEnabled());
                    // These three values come from the request settings of this client, not from
                    // the MRTD configuration, so the sent configuration reflects the settings used
                    // for this upload.
                    mrtdConfigurationObject.put("clientServerBaseURL", clientConfig.getBaseUrl());
                    mrtdConfigurationObject.put("clientServerHttpRetries", clientConfig.getRetries());
                    mrtdConfigurationObject.put("clientServerHttpWaitPeriod", clientConfig.getTimeout());
                    mrtdConfigurationObject.put("CSCAKeyStoreTypeName", mrtdConfiguration.getCSCAKeyStoreTypeName());
                    mrtdConfigurationObject.put("debugModeEnabled", mrtdConfiguration.getDebugModeEnabled());
                    mrtdConfigurationObject.put("extendedLengthAPDUEnabled", mrtdConfiguration.getExtendedLengthAPDUEnabled());
                    mrtdConfigurationObject.put("DSCSEnabled", mrtdConfiguration.getDSCSEnabled());
                    mrtdConfigurationObject.put("EACCAEnabled", mrtdConfiguration.getEACCAEnabled());
                    mrtdConfigurationObject.put("documentType", mrtdConfiguration.getDocumentType() != null ? mrtdConfiguration.getDocumentType().toString() : null);
                    mrtdConfigurationObject.put("extendedLengthMaxBufferBlockSize", mrtdConfiguration.getExtendedLengthMaxBufferBlockSize());
                    mrtdConfigurationObject.put("NFCReaderModePresenceCheckDelay", mrtdConfiguration.getNFCReaderModePresenceCheckDelay());
                    mrtdConfigurationObject.put("PACEEnabled", mrtdConfiguration.getPACEEnabled());
                    mrtdConfigurationObject.put("NFCMinimalIsoDepTimeout", mrtdConfiguration.getNFCMinimalIsoDepTimeout());
                    mrtdConfigurationObject.put("timestamp", mrtdConfiguration.getTimestamp());

                    libObject.put("mrtdConfiguration", mrtdConfigurationObject);
                }

                libObject.put("timestamp", lib.getTimestamp());

                session.put("lib", libObject);
            }
            // Placed after the nested objects; a null result from either helper removes its key,
            // as described above.
            session.put("NFC", nfcToJson(getNFC()));
            session.put("exceptions", exceptionLogsToJson(getExceptions()));

            final JSONObject json = new JSONObject();
            json.put("session", session);

            // The writer is flushed but not closed, leaving the caller's stream open for the
            // remaining multipart parts.
            final OutputStreamWriter osw = new OutputStreamWriter(out);
            osw.write(json.toString());
            osw.flush();
        } catch (final JSONException e) {
            LOGGER.log(Level.SEVERE, "Unable to serialize to JSON", e);
            throw new IOException("Error writing JSON", e);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    public CommitState getState() {
        return state;
    }
}
