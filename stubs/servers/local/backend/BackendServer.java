/*
 * Stand-in: a small working replacement of the app's backend, the "PublicAPI" services (*.svc) that
 * api.client.RestClient calls. The real service can't be had; this one is written from the app's own callers
 * (api.client request/response classes and the pages that read each answer). It serves HTTPS on loopback with
 * local.LocalTls, keeps each application's state in memory under its session cookie, and does the checks that the
 * app's handling of each answer implies: MRZ format, ICAO 9303 check digits, dates, document type, attempts and
 * lockout; PIN made, sent (to this server's log), validated, resend limit; tokens; selfie size; step order before
 * the summary; throttling, maintenance, blocked device and minimum version from its settings.
 * Used by the tests and the start launcher: new BackendServer(0).setX(..).start(); url(); pin(); calls(); stop().
 */
package local.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.MRZInfo;

import local.LocalTls;

public final class BackendServer {

    /** One call as this server saw it: method, path under /PublicAPI/ (with query), session cookie, status, body. */
    public record Call(String method, String path, String cookie, int status, String body) {
    }

    private static final String BASE = "/PublicAPI/";
    private static final String COOKIE = "auth";
    private static final int ADULT_AGE = 18;
    private static final long PIN_LIFETIME_MS = 10 * 60 * 1000L;
    /** 422 code for a call made before the steps it needs; every page shows it as a generic error. */
    private static final int STEP_MISSING = -20;
    private static final Set<String> COUNTRIES = new HashSet<>(Arrays.asList(
            "D", "GBD", "GBN", "GBO", "GBP", "GBS", "UNO", "UNA", "UNK", "XXA", "XXB", "XXC", "XXX", "EUE", "RKS"));

    static {
        COUNTRIES.addAll(Locale.getISOCountries(Locale.IsoCountryCode.PART1_ALPHA3));
    }

    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Document> documents = new HashMap<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> pins = Collections.synchronizedMap(new LinkedHashMap<>());
    private int port;
    private HttpsServer server;
    private ExecutorService executor;

    // Settings (defaults let the flow through; each has a setter below).
    private boolean throttled;
    private int timeToRetry;
    private boolean maintenance;
    private String maintenanceMessage = "The service is closed for maintenance. Please try again later.";
    private boolean deviceBlocked;
    private String deviceBlockedReason = "This device can't be used with this service.";
    private String minimumVersion = "";
    private boolean attestation;
    private String attestationApiKey = "local-attestation-key";
    private int logLevel = 1;
    private int sessionTimeout = 1800;
    private int mrzMaxAttempts = 5;
    private int mrzLockoutHours = 24;
    private int minimumValidityDays = 0;
    private int pinSendLimit = 3;
    private int pinMaxFailures = 3;
    private int selfieMinWidth = 480;
    private int selfieMinHeight = 640;
    private int selfieRetries = 3;
    private boolean livenessOptional = true;
    private int livenessRetries = 2;
    private int livenessMaxAttempts = 3;
    private boolean nfc;
    private boolean liveness = true;
    private boolean selfie = true;
    private String nfcServerUrl = "";
    private String nfcAccessKey = "";
    private boolean enableEacCa;
    private String livenessServerUrl = "";
    private String livenessApiKey = "";
    private boolean allowNameCorrection = true;
    private boolean useHandoffId;
    private int termsVersion = 1;
    private String termsText = "<h2>Terms of service</h2><p>This local test service checks an identity document, "
            + "a phone number and a photo of the holder. What you send stays on this machine and is discarded "
            + "when the service stops.</p><p>By continuing you agree that these details are used for this check only.</p>";

    /** port 0 = a free port. */
    public BackendServer(int port) {
        this.port = port;
    }

    public synchronized BackendServer start() throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(LocalTls.serverContext()));
        server.createContext(BASE, this::handle);
        server.createContext("/Application/", this::handleWebApplication);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        port = server.getAddress().getPort();
        log("listening on " + url());
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The service URL the app is pointed at (RestClient.setServiceUrl): https://localhost:PORT/PublicAPI/ */
    public String url() {
        return "https://localhost:" + port + BASE;
    }

    /** The hand-off link the config names (FinishFragment); served here: it checks the tokens. */
    public String webApplicationUrl() {
        return "https://localhost:" + port + "/Application/";
    }

    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The PIN last "sent by SMS" for an application id, or null. */
    public String pin(String applicationId) {
        return pins.get(applicationId);
    }

    /** The PIN last "sent by SMS" to anyone, or null. */
    public String lastPin() {
        synchronized (pins) {
            String last = null;
            for (String pin : pins.values()) {
                last = pin;
            }
            return last;
        }
    }

    public synchronized BackendServer setThrottled(boolean on, int timeToRetry) {
        this.throttled = on;
        this.timeToRetry = timeToRetry;
        return this;
    }

    public synchronized BackendServer setMaintenance(boolean on, String message) {
        this.maintenance = on;
        if (message != null) {
            this.maintenanceMessage = message;
        }
        return this;
    }

    public synchronized BackendServer setDeviceBlocked(boolean on, String reason) {
        this.deviceBlocked = on;
        if (reason != null) {
            this.deviceBlockedReason = reason;
        }
        return this;
    }

    /** Versions below it get AllowConnection=false on Initialize and 410 on every other call. "" = none. */
    public synchronized BackendServer setMinimumVersion(String version) {
        this.minimumVersion = version == null ? "" : version;
        return this;
    }

    public synchronized BackendServer setAttestation(boolean enabled, String apiKey) {
        this.attestation = enabled;
        if (apiKey != null) {
            this.attestationApiKey = apiKey;
        }
        return this;
    }

    public synchronized BackendServer setLogLevel(int level) {
        this.logLevel = level;
        return this;
    }

    /** Seconds of inactivity after which a session cookie is refused (401); also the config's SessionTimeout. */
    public synchronized BackendServer setSessionTimeout(int seconds) {
        this.sessionTimeout = seconds;
        return this;
    }

    public synchronized BackendServer setMrzAttempts(int maxAttempts, int lockoutHours) {
        this.mrzMaxAttempts = maxAttempts;
        this.mrzLockoutHours = lockoutHours;
        return this;
    }

    /** A document expiring within this many days is refused as almost expired (-3). */
    public synchronized BackendServer setMinimumValidityDays(int days) {
        this.minimumValidityDays = days;
        return this;
    }

    /** sends = PIN requests plus resends per application (more: 423); failures = wrong PINs before 423. */
    public synchronized BackendServer setPinLimits(int sends, int failures) {
        this.pinSendLimit = sends;
        this.pinMaxFailures = failures;
        return this;
    }

    public synchronized BackendServer setSelfie(boolean required, int minWidth, int minHeight, int retries) {
        this.selfie = required;
        this.selfieMinWidth = minWidth;
        this.selfieMinHeight = minHeight;
        this.selfieRetries = retries;
        return this;
    }

    /** enabled: adults are asked for liveness (CheckLivenessForThisAge) and the summary needs it done or skipped. */
    public synchronized BackendServer setLiveness(boolean enabled, boolean optional, int retries, int maxAttempts) {
        this.liveness = enabled;
        this.livenessOptional = optional;
        this.livenessRetries = retries;
        this.livenessMaxAttempts = maxAttempts;
        return this;
    }

    /** required: the app checks for NFC on start and the summary needs NFC.svc answered (chip read or skip). */
    public synchronized BackendServer setNfc(boolean required) {
        this.nfc = required;
        return this;
    }

    /** The NFC-session server the config names (NFC.NfcServerUrl, NfcAccessKey, EnableEACCA). */
    public synchronized BackendServer setNfcServer(String url, String accessKey, boolean eacCa) {
        this.nfcServerUrl = url;
        this.nfcAccessKey = accessKey;
        this.enableEacCa = eacCa;
        return this;
    }

    /** The liveness server the config names (Liveness.BaseUrlV2, APIKey). */
    public synchronized BackendServer setLivenessServer(String url, String apiKey) {
        this.livenessServerUrl = url;
        this.livenessApiKey = apiKey;
        return this;
    }

    public synchronized BackendServer setAllowNameCorrection(boolean allow) {
        this.allowNameCorrection = allow;
        return this;
    }

    public synchronized BackendServer setUseHandoffId(boolean on) {
        this.useHandoffId = on;
        return this;
    }

    public synchronized BackendServer setTermsOfService(int version, String html) {
        this.termsVersion = version;
        if (html != null) {
            this.termsText = html;
        }
        return this;
    }

    // ---------------------------------------------------------------------------------------------------------

    private static final class Session {
        String cookie;
        String id;
        long lastSeen;
        int mrzAttempts;
        long lockedUntil;
        Mrz mrz;
        Document document;
        boolean newUan;
        boolean underAge;
        boolean checkLiveness;
        String image2;
        String email;
        String phone;
        String pin;
        long pinIssued;
        int pinSends;
        int pinFailures;
        boolean pinValidated;
        String accessToken;
        String nfc;
        int livenessAttempts;
        final Set<String> livenessTokens = new HashSet<>();
        final Set<String> invalidTokens = new HashSet<>();
        String liveness;
        int selfieAttempts;
        boolean selfieAccepted;
        boolean complete;
    }

    /** What this server remembers of a document across applications. */
    private static final class Document {
        boolean applied;
        boolean phoneVerified;
        String phone;
        boolean livenessEnrolled;
    }

    /** An answer other than 200: status, and for 422 the app's ErrorResponse code, message and data. */
    private static final class Failure extends Exception {
        final int status;
        final int code;
        final Object data;

        Failure(int status, int code, String message, Object data) {
            super(message);
            this.status = status;
            this.code = code;
            this.data = data;
        }
    }

    private static Failure invalid(int code, String message) {
        return new Failure(422, code, message, null);
    }

    private final class Exchange {
        final String method;
        final String service;
        final String rest;
        final Map<String, String> query;
        final JsonObject body;
        final String cookie;
        Session session;

        Exchange(HttpExchange ex, String path, String text) {
            method = ex.getRequestMethod();
            int slash = path.indexOf('/');
            service = slash < 0 ? path : path.substring(0, slash);
            rest = slash < 0 ? "" : path.substring(slash + 1);
            query = query(ex.getRequestURI().getRawQuery());
            JsonElement parsed = text.isEmpty() ? null : new JsonParser().parse(text);
            body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            cookie = authCookie(ex.getRequestHeaders().get("Cookie"));
        }

        /** The session of the cookie, refused as the app's status handling expects. */
        Session session() throws Failure {
            Session s = cookie == null ? null : sessions.get(cookie);
            if (s == null || System.currentTimeMillis() - s.lastSeen > sessionTimeout * 1000L) {
                throw new Failure(401, 0, "The session has expired", null);
            }
            s.lastSeen = System.currentTimeMillis();
            session = s;
            checkVersion(query.get("version"));
            if (deviceBlocked) {
                throw new Failure(451, 0, deviceBlockedReason, null);
            }
            if (maintenance) {
                throw new Failure(503, 0, maintenanceMessage, null);
            }
            if (throttled) {
                throw new Failure(502, 0, "Too many applications; try again later", null);
            }
            return s;
        }

        /** The session, whose application must be the {id} of the path. */
        Session application(String id) throws Failure {
            Session s = session();
            if (!s.id.equals(id)) {
                throw new Failure(403, 0, "This session belongs to another application", null);
            }
            return s;
        }

        String text(String key) {
            return BackendServer.text(body, key);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring(BASE.length());
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        int status;
        Object answer;
        Session session;
        String cookie;
        synchronized (this) {
            Exchange x = null;
            try {
                x = new Exchange(ex, path, text);
                answer = route(x);
                status = 200;
            } catch (Failure f) {
                status = f.status;
                answer = errorBody(x == null ? null : x.session, f);
            } catch (RuntimeException e) {
                status = 400;
                answer = Collections.singletonMap("Message", String.valueOf(e));
            }
            session = x == null ? null : x.session;
            cookie = x == null ? null : x.cookie;
            if (session != null && status == 200) {
                // RestClient replaces its cookies with each 2xx's Set-Cookie, so every answer repeats it.
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session.cookie + "; Path=" + BASE + "; Secure; HttpOnly");
            }
        }
        String shown = path + (query == null ? "" : "?" + query);
        calls.add(new Call(ex.getRequestMethod(), shown, cookie, status, text));
        log(ex.getRequestMethod() + " " + shown + " [" + (cookie == null ? "no cookie" : COOKIE + "=" + cookie) + "] -> " + status);
        send(ex, status, "application/json; charset=utf-8", gson.toJson(answer));
    }

    private Map<String, Object> errorBody(Session session, Failure f) {
        Map<String, Object> item = map(
                "Message", f.getMessage(),
                "DetailedMessage", f.getMessage(),
                "Code", f.code);
        return map(
                "Id", session == null ? null : session.id,
                "ErrorHeader", f.status == 422 ? "Validation failed" : "Request refused",
                "Data", f.data,
                "Errors", Collections.singletonList(item));
    }

    private Object route(Exchange x) throws Failure {
        String[] rest = x.rest.split("/", -1);
        boolean post = "POST".equals(x.method);
        boolean get = "GET".equals(x.method);
        switch (x.service) {
            case "Initialize.svc":
                if (get && rest.length == 1) {
                    return integrityChallenge(x);
                } else if (post && rest.length == 1) {
                    return initialize(x, rest[0], false);
                } else if (post && rest.length == 2 && "Verify".equals(rest[0])) {
                    return initialize(x, rest[1], true);
                }
                break;
            case "ApplicationConfig.svc":
                if (get && x.rest.isEmpty()) {
                    checkVersion(x.query.get("version"));
                    x.session = x.cookie == null ? null : sessions.get(x.cookie);
                    return config();
                }
                break;
            case "MRZ.svc":
                if (post && x.rest.isEmpty()) {
                    return submitMrz(x);
                } else if (post && "Verify".equals(x.rest)) {
                    return verifyMrz(x);
                } else if (post && "Update".equals(x.rest)) {
                    return updateMrz(x);
                } else if (post && rest.length == 2 && "SubmitImage".equals(rest[0])) {
                    return submitImage(x, rest[1]);
                }
                break;
            case "PIN.svc":
                if (post && rest.length == 2 && "Request".equals(rest[0])) {
                    return requestPin(x, rest[1]);
                } else if (get && rest.length == 2 && "Resend".equals(rest[0])) {
                    return resendPin(x, rest[1]);
                } else if (post && rest.length == 2 && "Validate".equals(rest[0])) {
                    return validatePin(x, rest[1]);
                }
                break;
            case "NFC.svc":
                if (post && rest.length == 1) {
                    return submitNfc(x, rest[0]);
                }
                break;
            case "Liveness.svc":
                if (get && rest.length == 1) {
                    return livenessToken(x, rest[0]);
                } else if (post && rest.length == 2 && "Invalidate".equals(rest[0])) {
                    return invalidateLivenessToken(x, rest[1]);
                } else if (post && rest.length == 1) {
                    return submitLiveness(x, rest[0]);
                }
                break;
            case "Selfie.svc":
                if (post && rest.length == 1) {
                    return submitSelfie(x, rest[0]);
                }
                break;
            case "Summary.svc":
                if (post && rest.length == 1) {
                    return summary(x, rest[0]);
                }
                break;
            case "TelemetryLog.svc":
                if (post && rest.length == 2 && Arrays.asList("Navigation", "Selfie", "HandOff", "NFC", "Liveness", "MRZ").contains(rest[0])) {
                    return logBatch(x, x.body.getAsJsonArray("logs"));
                }
                break;
            case "AppLog.svc":
                if (post && "2.1.0".equals(x.rest)) {
                    JsonArray one = new JsonArray();
                    one.add(x.body.get("logData"));
                    return logBatch(x, one);
                }
                break;
            default:
                break;
        }
        throw new Failure(404, 0, "No such service: " + x.method + " " + x.service + "/" + x.rest, null);
    }

    // Initialize.svc -----------------------------------------------------------------------------------------

    /** GET Initialize.svc/{appVersion}: opens a new session (cookie) and says whether attestation is needed. */
    private Object integrityChallenge(Exchange x) {
        Session s = newSession(x);
        return map(
                "Id", s.id,
                "Enabled", attestation,
                "ApiKey", attestation ? attestationApiKey : "",
                "MaxAttempts", 3,
                "RandomDelayCeilingBetweenAttempts", 1000,
                "MaxDelayBetweenAttempts", 8000,
                "AttestationAttemptTimeout", 10000);
    }

    /** POST Initialize.svc/{appVersion} and POST Initialize.svc/Verify/{appVersion}. */
    private Object initialize(Exchange x, String appVersion, boolean verify) throws Failure {
        Session s = x.cookie == null ? null : sessions.get(x.cookie);
        if (s == null) {
            s = newSession(x);
        }
        x.session = s;
        s.lastSeen = System.currentTimeMillis();
        if (!x.body.has("deviceInfo") || !x.body.get("deviceInfo").isJsonObject()) {
            throw new Failure(403, 0, "deviceInfo is missing", null);
        }
        boolean integrity = verify ? attestationPasses(x.text("attestation"), s) : !attestation;
        return map(
                "Id", s.id,
                "MaintenanceWindow", maintenance,
                "MaintenanceMessage", maintenance ? maintenanceMessage : "",
                "AllowConnection", versionAllowed(appVersion),
                "DeviceIntegrity", integrity,
                "CheckNFCCapabilityOnStart", nfc,
                "Throttled", throttled,
                "TimeToRetry", throttled ? timeToRetry : 0,
                "DeviceBlocked", deviceBlocked,
                "DeviceBlockedReason", deviceBlocked ? deviceBlockedReason : "",
                "LogLevel", logLevel);
    }

    private Session newSession(Exchange x) {
        Session s = new Session();
        s.cookie = token();
        s.id = UUID.randomUUID().toString();
        s.lastSeen = System.currentTimeMillis();
        sessions.put(s.cookie, s);
        x.session = s;
        return s;
    }

    /**
     * The attestation is a JWS whose payload carries the nonce the app sent (its session cookie) and the
     * device verdicts. Its signer can't be checked against the attestation service here, so only its content is.
     */
    private boolean attestationPasses(String jws, Session s) {
        String[] parts = jws.split("\\.");
        if (parts.length != 3) {
            return false;
        }
        try {
            JsonObject payload = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            String nonce = new String(Base64.getDecoder().decode(text(payload, "nonce")), StandardCharsets.UTF_8);
            return nonce.contains(COOKIE + "=" + s.cookie)
                    && payload.has("ctsProfileMatch") && payload.get("ctsProfileMatch").getAsBoolean()
                    && payload.has("basicIntegrity") && payload.get("basicIntegrity").getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    // ApplicationConfig.svc --------------------------------------------------------------------------------

    private Map<String, Object> config() {
        Map<String, Object> mrz = map(
                "MrzRetries", mrzMaxAttempts,
                "MrzTimeOut", 45,
                "BioPageImageQuality", 90,
                "AllowInvalidDocuments", false,
                "MrzLockoutInHours", mrzLockoutHours);
        Map<String, Object> nfcConfig = map(
                "NfcTimeOut", 60,
                "NfcRetries", 2,
                "NfcOptional", !nfc,
                "NfcServerUrl", nfcServerUrl,
                "NfcAccessKey", nfcAccessKey,
                "EnableEACCA", enableEacCa);
        Map<String, Object> selfieConfig = map(
                "SelfieRetries", selfieRetries,
                "SelfieOverride", true,
                "MinWidth", selfieMinWidth,
                "MinHeight", selfieMinHeight);
        Map<String, Object> livenessConfig = map(
                "BaseUrl", livenessServerUrl,
                "BaseUrlV2", livenessServerUrl,
                "APIKey", livenessApiKey,
                "LivenessRetries", livenessRetries,
                "LivenessOptional", livenessOptional,
                "LivenessTimeOut", 60,
                "LivenessMaxAttempts", livenessMaxAttempts);
        Map<String, Object> terms = map(
                "Version", termsVersion,
                "TermsOfServiceContent", termsText);
        return map(
                "ProductName", "Identity check",
                "WebApplicationURL", webApplicationUrl(),
                "SessionTimeout", sessionTimeout,
                "SessionTimeoutPIN", Math.min(sessionTimeout, 600),
                "SessionTimeoutWarning", 60,
                "ShareScreenMode", false,
                "AllowNameCorrection", allowNameCorrection,
                "MRZ", mrz,
                "NFC", nfcConfig,
                "Selfie", selfieConfig,
                "Liveness", livenessConfig,
                "TermsOfService", terms);
    }

    // MRZ.svc ------------------------------------------------------------------------------------------------

    /** POST MRZ.svc/Verify: counts the attempt, checks the MRZ and says how many attempts are left. */
    private Object verifyMrz(Exchange x) throws Failure {
        Session s = x.session();
        if (s.mrzAttempts >= mrzMaxAttempts) {
            s.lockedUntil = Math.max(s.lockedUntil, System.currentTimeMillis() + mrzLockoutHours * 3600_000L);
            throw new Failure(422, -7, "Too many attempts", mrzMaxAttempts);
        }
        s.mrzAttempts++;
        int remaining = mrzMaxAttempts - s.mrzAttempts;
        Mrz.parse(x.text("mrzLine"), minimumValidityDays);
        return map(
                "Id", s.id,
                "ShowMaxAttemptsWarning", remaining > 0 && s.mrzAttempts > 1,
                "ShowLastAttemptWarning", remaining == 0,
                "MrzAttemptsRemaining", remaining);
    }

    /** POST MRZ.svc/: stores the document for the application and answers the per-document config. */
    private Object submitMrz(Exchange x) throws Failure {
        Session s = x.session();
        if (s.lockedUntil > System.currentTimeMillis()) {
            throw new Failure(422, -7, "Too many attempts", mrzMaxAttempts);
        }
        if (!x.body.has("termsOfServiceVersion") || x.body.get("termsOfServiceVersion").getAsInt() != termsVersion) {
            throw invalid(-4, "The terms of service version " + termsVersion + " was not accepted");
        }
        Mrz mrz = Mrz.parse(x.text("mrzLine"), minimumValidityDays);
        Document document = documents.get(mrz.key());
        if (document != null && document.applied) {
            throw invalid(-6, "An application for this document has already been made");
        }
        s.newUan = document == null;
        if (document == null) {
            document = new Document();
            documents.put(mrz.key(), document);
        }
        s.mrz = mrz;
        s.document = document;
        s.checkLiveness = false;
        s.underAge = mrz.age() < ADULT_AGE;
        return map(
                "Id", s.id,
                "Config", config(),
                "CalculatedCentury", String.valueOf(mrz.dateOfBirth.getYear() / 100),
                "IsUnderAge", s.underAge,
                "IsNewUAN", s.newUan,
                "IsNameTruncated", mrz.nameTruncated);
    }

    /** POST MRZ.svc/Update: the holder's confirmed or corrected names and date-of-birth century. */
    private Object updateMrz(Exchange x) throws Failure {
        Session s = x.session();
        if (s.mrz == null) {
            throw invalid(STEP_MISSING, "No document has been submitted");
        }
        String surname = x.text("surname").trim();
        String givenNames = x.text("givenNames").trim();
        String century = x.text("dobCentury").trim();
        if (!surname.isEmpty() || !givenNames.isEmpty()) {
            // Empty both = the names as read from the MRZ; else both are the holder's corrections.
            if (surname.isEmpty()) {
                throw invalid(-1, "The surname is missing");
            }
            if (givenNames.isEmpty()) {
                throw invalid(-2, "The given names are missing");
            }
        }
        if (!century.matches("\\d\\d")) {
            throw invalid(-3, "The date of birth is missing");
        }
        LocalDate dob = s.mrz.dateOfBirth.withYear(Integer.parseInt(century) * 100 + s.mrz.dateOfBirth.getYear() % 100);
        if (dob.isAfter(LocalDate.now()) || ChronoUnit.YEARS.between(dob, LocalDate.now()) > 130) {
            throw invalid(-11, "The date of birth is not valid");
        }
        if (s.document.applied) {
            throw invalid(-6, "An application for this document has already been made");
        }
        s.mrz.surname = surname.isEmpty() ? s.mrz.surname : surname;
        s.mrz.givenNames = givenNames.isEmpty() ? s.mrz.givenNames : givenNames;
        s.mrz.dateOfBirth = dob;
        s.underAge = s.mrz.age() < ADULT_AGE;
        s.checkLiveness = liveness && !s.underAge;
        return map(
                "Id", s.id,
                "MobileVerified", s.document.phoneVerified,
                "CheckLivenessForThisAge", s.checkLiveness,
                "IsNewUAN", s.newUan);
    }

    /** POST MRZ.svc/SubmitImage/{id}: the picture side of a card, a base64 image. */
    private Object submitImage(Exchange x, String id) throws Failure {
        Session s = x.application(id);
        if (s.mrz == null) {
            throw invalid(STEP_MISSING, "No document has been submitted");
        }
        image(x.text("bioPage2Image"), -4, "The picture side could not be read");
        s.image2 = x.text("bioPage2Image");
        return map("Id", s.id);
    }

    // PIN.svc ------------------------------------------------------------------------------------------------

    /** POST PIN.svc/Request/{id}: checks the contact details and sends a new PIN. */
    private Object requestPin(Exchange x, String id) throws Failure {
        Session s = x.application(id);
        if (s.mrz == null) {
            throw invalid(STEP_MISSING, "No document has been submitted");
        }
        String email = x.text("email").trim();
        String phone = x.text("phone").replaceAll("[\\s()-]", "");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+")) {
            throw invalid(-1, "The email address is not valid");
        }
        if (phone.isEmpty() ? s.phone == null : !phone.matches("\\+?[1-9]\\d{7,14}")) {
            throw invalid(-2, "The phone number is not valid");
        }
        s.email = email.isEmpty() ? s.email : email;
        s.phone = phone.isEmpty() ? s.phone : phone;
        sendPin(s);
        return map("Id", s.id);
    }

    /** GET PIN.svc/Resend/{id}: a new PIN to the same phone, or to the one verified for the document, up to the limit. */
    private Object resendPin(Exchange x, String id) throws Failure {
        Session s = x.application(id);
        if (s.phone == null && s.document != null) {
            s.phone = s.document.phone;
        }
        if (s.phone == null) {
            throw invalid(STEP_MISSING, "No PIN has been requested");
        }
        sendPin(s);
        return map("Id", s.id);
    }

    private void sendPin(Session s) throws Failure {
        if (s.pinSends >= pinSendLimit) {
            throw new Failure(423, 0, "Too many PINs sent", null);
        }
        s.pinSends++;
        s.pinFailures = 0;
        s.pin = String.format("%06d", random.nextInt(1_000_000));
        s.pinIssued = System.currentTimeMillis();
        pins.put(s.id, s.pin);
        log("SMS to " + s.phone + " for application " + s.id + ": your PIN is " + s.pin);
    }

    /** POST PIN.svc/Validate/{id}: on the right PIN, issues the tokens and a fresh session cookie. */
    private Object validatePin(Exchange x, String id) throws Failure {
        Session s = x.application(id);
        if (s.pin == null) {
            throw invalid(STEP_MISSING, "No PIN has been sent");
        }
        if (s.pinFailures >= pinMaxFailures) {
            throw new Failure(423, 0, "Too many wrong PINs", null);
        }
        if (!s.pin.equals(x.text("pin").trim()) || System.currentTimeMillis() - s.pinIssued > PIN_LIFETIME_MS) {
            s.pinFailures++;
            throw invalid(-1, "The PIN is wrong or has expired");
        }
        s.pin = null;
        s.pinValidated = true;
        s.document.phoneVerified = true;
        s.document.phone = s.phone;
        s.accessToken = token();
        sessions.remove(s.cookie);
        s.cookie = token();
        sessions.put(s.cookie, s);
        return map(
                "AccessToken", s.accessToken,
                "RefreshToken", token(),
                "SessionState", UUID.randomUUID().toString(),
                "ExpiresIn", sessionTimeout,
                "NotBeforePolicy", 0,
                "UseHandoffId", useHandoffId);
    }

    // NFC.svc ------------------------------------------------------------------------------------------------

    /** POST NFC.svc/{id}: the chip's data groups (checked against the MRZ and the SOD hashes), or a skip. */
    private Object submitNfc(Exchange x, String id) throws Failure {
        Session s = verified(x, id);
        if (x.body.has("noNFC") && x.body.get("noNFC").getAsBoolean()) {
            s.nfc = "skipped";
            return map("Id", s.id);
        }
        JsonObject scan = x.body.has("nfcScan") && x.body.get("nfcScan").isJsonObject() ? x.body.getAsJsonObject("nfcScan") : new JsonObject();
        if (text(scan, "sessionId").isEmpty()) {
            throw invalid(-1, "The chip read has no session");
        }
        byte[] dg1 = base64(text(scan, "EF_DG1"));
        try {
            MRZInfo chip = new DG1File(new ByteArrayInputStream(dg1)).getMRZInfo();
            if (!chip.getDocumentNumber().replace("<", "").equals(s.mrz.documentNumber)
                    || !chip.getDateOfBirth().equals(s.mrz.dobText) || !chip.getDateOfExpiry().equals(s.mrz.expiryText)) {
                throw invalid(-2, "The chip does not belong to the scanned document");
            }
            String sod = text(scan, "EF_SOD");
            if (!sod.isEmpty()) {
                SODFile sodFile = new SODFile(new ByteArrayInputStream(base64(sod)));
                MessageDigest digest = MessageDigest.getInstance(sodFile.getDigestAlgorithm());
                for (Map.Entry<Integer, byte[]> hash : sodFile.getDataGroupHashes().entrySet()) {
                    String group = text(scan, "EF_DG" + hash.getKey());
                    if (!group.isEmpty() && !MessageDigest.isEqual(hash.getValue(), digest.digest(base64(group)))) {
                        throw invalid(-3, "Data group " + hash.getKey() + " does not match its hash in the SOD");
                    }
                }
            }
        } catch (Failure f) {
            throw f;
        } catch (Exception e) {
            throw invalid(-1, "The chip data could not be read: " + e.getMessage());
        }
        s.nfc = "read";
        return map("Id", s.id);
    }

    // Liveness.svc -------------------------------------------------------------------------------------------

    /** GET Liveness.svc/{id}: a capture token (and a verify token when the holder enrolled before). */
    private Object livenessToken(Exchange x, String id) throws Failure {
        Session s = verified(x, id);
        if (!s.checkLiveness) {
            throw invalid(STEP_MISSING, "Liveness is not asked of this application");
        }
        if (livenessMaxAttempts != 0 && s.livenessAttempts >= livenessMaxAttempts) {
            throw invalid(-1, "Too many liveness attempts");
        }
        s.livenessAttempts++;
        String token = token();
        s.livenessTokens.add(token);
        String verifyToken = "";
        if (s.document.livenessEnrolled) {
            verifyToken = token();
            s.livenessTokens.add(verifyToken);
        }
        return map(
                "Id", s.id,
                "Token", token,
                "UserName", "applicant-" + s.id.substring(0, 8),
                "VerifyToken", verifyToken);
    }

    /** POST Liveness.svc/Invalidate/{id}: the token of a capture that timed out. */
    private Object invalidateLivenessToken(Exchange x, String id) throws Failure {
        Session s = verified(x, id);
        if (!s.livenessTokens.contains(x.text("token"))) {
            throw invalid(-2, "Unknown liveness token");
        }
        s.invalidTokens.add(x.text("token"));
        return map("Id", s.id);
    }

    /** POST Liveness.svc/{id}: the capture's result for an issued token, or a skip (noLiveness). */
    private Object submitLiveness(Exchange x, String id) throws Failure {
        Session s = verified(x, id);
        if (x.body.has("noLiveness") && x.body.get("noLiveness").getAsBoolean()) {
            s.liveness = "skipped";
            return map("Id", s.id);
        }
        JsonObject result = x.body.has("liveness") && x.body.get("liveness").isJsonObject() ? x.body.getAsJsonObject("liveness") : new JsonObject();
        String token = text(result, "verifyToken").isEmpty() ? text(result, "token") : text(result, "verifyToken");
        if (!s.livenessTokens.contains(token) || s.invalidTokens.contains(token)) {
            throw invalid(-2, "The liveness token is unknown or no longer valid");
        }
        s.invalidTokens.add(token);
        // The capture SDK's result code as the app relays it: 1000 (success) with no failure reason is a pass.
        if (!"1000".equals(text(result, "result")) || !text(result, "errorMessage").isEmpty()) {
            throw invalid(-3, "The liveness check did not pass: " + text(result, "result") + " " + text(result, "errorMessage"));
        }
        s.liveness = "passed";
        s.document.livenessEnrolled = true;
        return map("Id", s.id);
    }

    // Selfie.svc ---------------------------------------------------------------------------------------------

    /** POST Selfie.svc/{id}: a base64 JPEG of the holder, at least the configured size. */
    private Object submitSelfie(Exchange x, String id) throws Failure {
        Session s = verified(x, id);
        s.selfieAttempts++;
        String photo = x.text("base64Photo");
        Map<String, String> data = Collections.singletonMap("SelfiePhoto", photo);
        BufferedImage image;
        try {
            image = image(photo, -1, "The photo could not be read");
        } catch (Failure f) {
            throw new Failure(422, f.code, f.getMessage(), data);
        }
        if (image.getWidth() < selfieMinWidth || image.getHeight() < selfieMinHeight) {
            throw new Failure(422, -2, "The photo is too small: " + image.getWidth() + "x" + image.getHeight()
                    + " pixels, at least " + selfieMinWidth + "x" + selfieMinHeight + " are needed", data);
        }
        s.selfieAccepted = true;
        return map(
                "Id", s.id,
                "SelfiePhoto", Base64.getEncoder().encodeToString(base64(photo)));
    }

    // Summary.svc --------------------------------------------------------------------------------------------

    /** POST Summary.svc/{id}: completes the application once every step it needs is done. */
    private Object summary(Exchange x, String id) throws Failure {
        Session s = verified(x, id);
        List<String> missing = new ArrayList<>();
        if (nfc && s.nfc == null) {
            missing.add("chip");
        }
        if (s.checkLiveness && s.liveness == null) {
            missing.add("liveness");
        }
        if (selfie && !s.selfieAccepted && s.selfieAttempts < selfieRetries) {
            missing.add("selfie");
        }
        if (!missing.isEmpty()) {
            throw invalid(STEP_MISSING, "Steps not done: " + String.join(", ", missing));
        }
        s.complete = true;
        s.document.applied = true;
        log("application " + s.id + " completed for document " + s.mrz.key() + " (" + s.mrz.surname + ", " + s.mrz.givenNames + ")");
        return map("Id", s.id);
    }

    /** Steps after the PIN: the application's session, with its document submitted and its PIN validated. */
    private Session verified(Exchange x, String id) throws Failure {
        Session s = x.application(id);
        if (s.mrz == null || !s.pinValidated) {
            throw invalid(STEP_MISSING, "The document and the phone must be verified first");
        }
        return s;
    }

    // TelemetryLog.svc, AppLog.svc -------------------------------------------------------------------------

    /** Log batches are kept in the call log whatever the session; they never refuse (the app would show dialogs). */
    private Object logBatch(Exchange x, JsonArray entries) {
        x.session = x.cookie == null ? null : sessions.get(x.cookie);
        return Collections.singletonMap("Received", entries == null ? 0 : entries.size());
    }

    // The web application of the hand-off link ----------------------------------------------------------

    private void handleWebApplication(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String token = query.containsKey("handoffId") ? query.get("handoffId") : query.get("accessToken");
        Session found = null;
        synchronized (this) {
            for (Session s : sessions.values()) {
                if (s.accessToken != null && s.accessToken.equals(token)) {
                    found = s;
                }
            }
        }
        int status = found == null ? 401 : 200;
        log("GET /Application/ -> " + status);
        send(ex, status, "text/html; charset=utf-8", found == null ? "<p>This link is not valid.</p>"
                : "<p>Application " + found.id + (found.complete ? " is complete." : " is not finished yet.") + "</p>");
    }

    // Helpers ------------------------------------------------------------------------------------------------

    private void checkVersion(String version) throws Failure {
        if (version != null && !versionAllowed(version)) {
            throw new Failure(410, 0, "This version of the app is no longer supported", null);
        }
    }

    private boolean versionAllowed(String version) {
        if (minimumVersion.isEmpty()) {
            return true;
        }
        String[] have = version.split("\\.");
        String[] need = minimumVersion.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            long a = i < have.length && have[i].matches("\\d+") ? Long.parseLong(have[i]) : 0;
            long b = i < need.length && need[i].matches("\\d+") ? Long.parseLong(need[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return true;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static BufferedImage image(String base64, int code, String message) throws Failure {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(base64(base64)));
            if (image != null) {
                return image;
            }
        } catch (IOException | IllegalArgumentException e) {
            // falls through to the refusal
        }
        throw invalid(code, message);
    }

    /** Base64 as the app sends it (Android's DEFAULT wraps lines). */
    private static byte[] base64(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The session value from the app's Cookie headers, which repeat whole Set-Cookie strings with attributes. */
    private static String authCookie(List<String> headers) {
        String found = null;
        for (String header : headers == null ? Collections.<String>emptyList() : headers) {
            for (String part : header.split("[;,]")) {
                String pair = part.trim();
                if (pair.startsWith(COOKIE + "=")) {
                    found = pair.substring(COOKIE.length() + 1);
                }
            }
        }
        return found;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void log(String line) {
        System.out.println("[backend] " + line);
    }

    // MRZ ----------------------------------------------------------------------------------------------------

    /** A machine-readable zone read by the ICAO 9303 rules: TD3 (passport, 2 x 44) or TD1 (card, 3 x 30). */
    static final class Mrz {
        String documentCode;
        String issuingState;
        String documentNumber;
        String nationality;
        String dobText;
        String expiryText;
        LocalDate dateOfBirth;
        LocalDate dateOfExpiry;
        String surname;
        String givenNames;
        boolean nameTruncated;

        String key() {
            return issuingState + ":" + documentNumber;
        }

        int age() {
            return (int) ChronoUnit.YEARS.between(dateOfBirth, LocalDate.now());
        }

        /** Refuses with the 422 codes of MrzFragment.buildMrzResult. */
        static Mrz parse(String text, int minimumValidityDays) throws Failure {
            List<String> lines = new ArrayList<>();
            for (String line : text.toUpperCase(Locale.ROOT).replaceAll("[ \\t\\r]", "").split("\n")) {
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
            if (lines.size() == 1 && (lines.get(0).length() == 88 || lines.get(0).length() == 90)) {
                String all = lines.remove(0);
                int width = all.length() == 88 ? 44 : 30;
                for (int i = 0; i < all.length(); i += width) {
                    lines.add(all.substring(i, i + width));
                }
            }
            String joined = String.join("", lines);
            boolean td3 = lines.size() == 2 && joined.length() == 88;
            boolean td1 = lines.size() == 3 && joined.length() == 90;
            if (!(td3 || td1) || !joined.matches("[A-Z0-9<]+") || lines.stream().anyMatch(l -> l.length() != (td3 ? 44 : 30))) {
                throw invalid(-1, "The MRZ is not a passport or identity card MRZ");
            }
            Mrz mrz = new Mrz();
            String l1 = lines.get(0);
            String l2 = lines.get(1);
            String names;
            String number;
            char numberCheck;
            String composite;
            char compositeCheck;
            if (td3) {
                mrz.documentCode = l1.substring(0, 2);
                mrz.issuingState = l1.substring(2, 5);
                names = l1.substring(5);
                number = l2.substring(0, 9);
                numberCheck = l2.charAt(9);
                mrz.nationality = l2.substring(10, 13);
                mrz.dobText = l2.substring(13, 19);
                check(mrz.dobText, l2.charAt(19));
                mrz.expiryText = l2.substring(21, 27);
                check(mrz.expiryText, l2.charAt(27));
                String personal = l2.substring(28, 42);
                if (!(personal.matches("<+") && (l2.charAt(42) == '<' || l2.charAt(42) == '0'))) {
                    check(personal, l2.charAt(42));
                }
                composite = l2.substring(0, 10) + l2.substring(13, 20) + l2.substring(21, 43);
                compositeCheck = l2.charAt(43);
            } else {
                String l3 = lines.get(2);
                mrz.documentCode = l1.substring(0, 2);
                mrz.issuingState = l1.substring(2, 5);
                number = l1.substring(5, 14);
                numberCheck = l1.charAt(14);
                if (numberCheck == '<') {
                    // A number longer than 9 goes on in the optional data, its check digit last.
                    String more = l1.substring(15).replaceAll("<.*", "");
                    if (more.isEmpty()) {
                        throw invalid(-1, "The document number has no check digit");
                    }
                    number = number + more.substring(0, more.length() - 1);
                    numberCheck = more.charAt(more.length() - 1);
                }
                mrz.dobText = l2.substring(0, 6);
                check(mrz.dobText, l2.charAt(6));
                mrz.expiryText = l2.substring(8, 14);
                check(mrz.expiryText, l2.charAt(14));
                mrz.nationality = l2.substring(15, 18);
                names = l3;
                composite = l1.substring(5, 30) + l2.substring(0, 7) + l2.substring(8, 15) + l2.substring(18, 29);
                compositeCheck = l2.charAt(29);
            }
            check(number, numberCheck);
            check(composite, compositeCheck);
            mrz.documentNumber = number.replace("<", "");
            mrz.nameTruncated = names.charAt(names.length() - 1) != '<';
            String[] parts = names.split("<<", 2);
            mrz.surname = parts[0].replace('<', ' ').trim();
            mrz.givenNames = parts.length > 1 ? parts[1].replace('<', ' ').trim().replaceAll(" +", " ") : "";
            char kind = mrz.documentCode.charAt(0);
            if (td3 ? kind != 'P' : kind != 'I' && kind != 'A' && kind != 'C') {
                throw invalid(-8, "This type of document can't be used");
            }
            if (!COUNTRIES.contains(mrz.issuingState.replace("<", ""))) {
                throw invalid(-1, "The issuing state is not known");
            }
            if (!COUNTRIES.contains(mrz.nationality.replace("<", ""))) {
                throw invalid(-9, "The nationality is not known");
            }
            LocalDate today = LocalDate.now();
            mrz.dateOfBirth = date(mrz.dobText, 2000, -11, "The date of birth is not valid");
            if (mrz.dateOfBirth.isAfter(today)) {
                mrz.dateOfBirth = mrz.dateOfBirth.minusYears(100);
            }
            mrz.dateOfExpiry = date(mrz.expiryText, 2000, -10, "The date of expiry is not valid");
            if (mrz.dateOfExpiry.isBefore(today)) {
                throw invalid(-2, "The document has expired");
            }
            if (mrz.dateOfExpiry.isBefore(today.plusDays(minimumValidityDays))) {
                throw invalid(-3, "The document expires within " + minimumValidityDays + " days");
            }
            return mrz;
        }

        private static void check(String field, char digit) throws Failure {
            if (MRZInfo.checkDigit(field) != digit) {
                throw invalid(-1, "A check digit of the MRZ is wrong");
            }
        }

        private static LocalDate date(String yymmdd, int century, int code, String message) throws Failure {
            try {
                return LocalDate.of(century + Integer.parseInt(yymmdd.substring(0, 2)),
                        Integer.parseInt(yymmdd.substring(2, 4)), Integer.parseInt(yymmdd.substring(4, 6)));
            } catch (RuntimeException e) {
                throw invalid(code, message);
            }
        }
    }
}
