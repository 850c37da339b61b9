/*
 * Stand-in: local replacement of the remote NFC-session server that app.allavo.session talks to
 * (getConfig(), getChallenges(number=N), getBlindedCAParameters, $batch). Plain Java HTTPS on loopback
 * with the key of local.LocalTls, whose certificate is the app's res/raw/wr_cert. It checks the access
 * key, issues random challenges, and commits each session once after checking the chip data it holds
 * (ChipDataCheck). Headers are written in their exact case, as the app's MIME parser matches them.
 */
package local.nfcsession;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import local.LocalTls;

public final class NfcSessionServer implements Closeable {

    public static final String BASE_PATH = "/mrtd/";
    private static final long CHALLENGE_LIFETIME_MS = 15 * 60 * 1000L;
    private static final Pattern CHALLENGES = Pattern.compile("getChallenges\\(number=(\\d+)\\)");
    private static final DateTimeFormatter DATE_HEADER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);

    /** One issued challenge and what became of its session. */
    static final class Challenge {
        final byte[] challenge;
        final long expiryTime;
        boolean committed;
        ChipDataCheck.ChipAuthentication chipAuthentication;
        final Map<String, byte[]> images = new HashMap<>();

        Challenge(byte[] challenge, long expiryTime) {
            this.challenge = challenge;
            this.expiryTime = expiryTime;
        }
    }

    private static final class Response {
        final int status;
        final String reason;
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] body;

        Response(int status, String reason, String contentType, byte[] body) {
            this.status = status;
            this.reason = reason;
            this.body = body;
            if (contentType != null) {
                headers.put("Content-Type", contentType);
            }
        }

        static Response json(JsonObject json) {
            return new Response(200, "OK", "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Response empty(int status, String reason) {
            return new Response(status, reason, null, new byte[0]);
        }
    }

    private final String accessKey;
    private final ServerSocket serverSocket;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "nfc-session-server");
        thread.setDaemon(true);
        return thread;
    });
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Challenge> challenges = new HashMap<>();

    /** Listens on loopback at the given port (0: any free port) for clients holding accessKey. */
    public NfcSessionServer(int port, String accessKey) throws Exception {
        this.accessKey = accessKey;
        this.serverSocket = LocalTls.serverContext().getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        workers.execute(this::acceptLoop);
    }

    /** The base URL the app is given as NFC.NfcServerUrl. */
    public String getBaseUrl() {
        return "https://localhost:" + serverSocket.getLocalPort() + BASE_PATH;
    }

    /** True once the session of this challenge was committed. */
    public synchronized boolean isCommitted(String sessionId) {
        Challenge challenge = challenges.get(sessionId);
        return challenge != null && challenge.committed;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        workers.shutdownNow();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                workers.execute(() -> serve(socket));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
            Response response;
            try {
                response = handle(requestLine[0], requestLine[1], headers, body);
            } catch (IOException | RuntimeException e) {
                response = Response.empty(400, "Bad Request");
            }
            write(s.getOutputStream(), response);
        } catch (IOException | RuntimeException e) {
            // connection dropped or not HTTP: nothing to answer
        }
    }

    private Response handle(String method, String path, Map<String, String> headers, byte[] body) throws IOException {
        if (!accessKey.equals(headers.get("X-Galtatia-Authorization"))) {
            return Response.empty(401, "Unauthorized");
        }
        if (!path.startsWith(BASE_PATH)) {
            return Response.empty(404, "Not Found");
        }
        String name = path.substring(BASE_PATH.length());
        Matcher challengesCall = CHALLENGES.matcher(name);
        if ("GET".equals(method) && "getConfig()".equals(name)) {
            return getConfig();
        } else if ("GET".equals(method) && challengesCall.matches()) {
            return getChallenges(Integer.parseInt(challengesCall.group(1)));
        } else if ("POST".equals(method) && "getBlindedCAParameters".equals(name)) {
            return getBlindedCAParameters(new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
        } else if ("POST".equals(method) && "$batch".equals(name)) {
            return batch(headers.get("Content-Type"), body);
        }
        return Response.empty(404, "Not Found");
    }

    private Response getConfig() {
        JsonObject entry = new JsonObject();
        entry.addProperty("key", "application_session_type");
        entry.addProperty("value", "STANDARD");
        JsonArray value = new JsonArray();
        value.add(entry);
        JsonObject json = new JsonObject();
        json.add("value", value);
        return Response.json(json);
    }

    private synchronized Response getChallenges(int number) {
        JsonArray value = new JsonArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < Math.min(number, 20); i++) {
            byte[] bytes = new byte[8];
            random.nextBytes(bytes);
            String sessionId = UUID.randomUUID().toString();
            challenges.put(sessionId, new Challenge(bytes, now + CHALLENGE_LIFETIME_MS));
            JsonObject challenge = new JsonObject();
            challenge.addProperty("sessionId", sessionId);
            challenge.addProperty("challenge", Base64.getEncoder().encodeToString(bytes));
            challenge.addProperty("expiryTime", now + CHALLENGE_LIFETIME_MS);
            value.add(challenge);
        }
        JsonObject json = new JsonObject();
        json.add("value", value);
        Response response = Response.json(json);
        response.headers.put("X-Galtatia-Date", DATE_HEADER.format(Instant.ofEpochMilli(now)));
        return response;
    }

    private Response getBlindedCAParameters(JsonObject request) throws IOException {
        Challenge challenge;
        synchronized (this) {
            challenge = challenges.get(request.get("sessionId").getAsString());
        }
        if (challenge == null || challenge.committed) {
            return Response.empty(404, "Not Found");
        }
        byte[] dg14 = Base64.getDecoder().decode(request.get("dg14Contents").getAsString());
        ChipDataCheck.ChipAuthentication chipAuthentication = ChipDataCheck.startChipAuthentication(dg14);
        synchronized (this) {
            challenge.chipAuthentication = chipAuthentication;
        }
        return Response.json(chipAuthentication.parameters);
    }

    /** Answers each request part of a multipart/mixed batch with an application/http part. */
    private Response batch(String contentType, byte[] body) throws IOException {
        String boundary = contentType.replaceAll(".*boundary=", "").trim();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String responseBoundary = "batchresponse_" + UUID.randomUUID();
        String sessionId = null;
        for (String part : ("\r\n" + new String(body, StandardCharsets.ISO_8859_1)).split("\r\n--" + Pattern.quote(boundary))) {
            int request = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || request < 0) {
                continue;
            }
            String embedded = part.substring(request + 4);
            int content = embedded.indexOf("\r\n\r\n");
            String[] requestLine = embedded.substring(0, embedded.indexOf("\r\n")).split(" ");
            byte[] partBody = embedded.substring(content + 4).getBytes(StandardCharsets.ISO_8859_1);
            Response answer;
            if ("POST".equals(requestLine[0]) && "newSession".equals(requestLine[1])) {
                JsonObject session = new JsonParser().parse(new String(partBody, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("session");
                sessionId = session.get("sessionId").getAsString();
                answer = newSession(session);
            } else if ("PUT".equals(requestLine[0]) && sessionId != null
                    && requestLine[1].startsWith("Sessions('" + sessionId + "')/")) {
                synchronized (this) {
                    challenges.get(sessionId).images.put(requestLine[1], partBody);
                }
                answer = Response.empty(204, "No Content");
            } else {
                answer = Response.empty(400, "Bad Request");
            }
            out.write(("\r\n--" + responseBoundary + "\r\nContent-Type: application/http\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            write(out, answer);
        }
        out.write(("\r\n--" + responseBoundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        return new Response(200, "OK", "multipart/mixed; boundary=" + responseBoundary, out.toByteArray());
    }

    /** Commits a session once: an issued, unexpired, uncommitted challenge whose chip data can be read. */
    private Response newSession(JsonObject session) {
        Challenge challenge;
        synchronized (this) {
            challenge = challenges.get(session.get("sessionId").getAsString());
            if (challenge == null) {
                return Response.empty(404, "Not Found");
            } else if (challenge.committed) {
                return Response.empty(409, "Conflict");
            } else if (challenge.expiryTime < System.currentTimeMillis()) {
                return Response.empty(410, "Gone");
            }
        }
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        JsonObject result = new JsonObject();
        for (String key : new String[] {"sessionId", "instanceId", "clientId", "deviceId", "opaqueId"}) {
            if (session.has(key)) {
                result.add(key, session.get(key));
            }
        }
        result.addProperty("creationDate", now.toString());
        result.addProperty("expiryDate", now.plus(1, ChronoUnit.DAYS).toString());
        JsonObject nfcSession = session.getAsJsonObject("nfcSession");
        if (nfcSession != null) {
            ChipDataCheck check = new ChipDataCheck(nfcSession, challenge.chipAuthentication);
            try {
                result.add("documentContent", check.documentContent());
            } catch (IOException | RuntimeException e) {
                return Response.empty(422, "Unprocessable Entity");
            }
            result.add("nfcSession", check.nfcSession());
        }
        synchronized (this) {
            if (challenge.committed) {
                return Response.empty(409, "Conflict");
            }
            challenge.committed = true;
        }
        return new Response(201, "Created", "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("Connection closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void write(OutputStream out, Response response) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " " + response.reason + "\r\n");
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        if (!(out instanceof ByteArrayOutputStream)) {
            head.append("Connection: close\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
    }
}
