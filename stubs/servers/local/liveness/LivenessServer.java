/*
 * Stand-in: the face capture SDK's liveness server, on loopback over HTTPS (LocalTls), speaking the
 * protocol of the SDK's own network and stream classes (app.capture.stream.HttpApiClient,
 * com.jallelor.sdk.presenter.FrameStream):
 *   POST /claims                    {encrypted_token, service_provider, mode, device_token}
 *                                   -> {claim_id, token, flash_sequence, thresholds} or {error, error_description}
 *   POST /claims/{id}/stream        opens the stream            (header X-Claim-Token on this and all below)
 *   POST /claims/{id}/variables     capture variables (JSON)
 *   POST /claims/{id}/frames        one frame; headers X-Frame (number), X-Flash (flash of the sequence)
 *   POST /claims/{id}/finish        {frames}: the upload is complete
 *   GET  /claims/{id}/result        waits for the verdict: {result: Passed} or {result: Failed, reason, feedback_code}
 *   POST /claims/{id}/invalidate    {reason}
 * The verdict follows from what the run sent: Passed when the upload finished with every flash of
 * the claim's sequence covered by frames and the told frame count arrived; Failed naming the first
 * flash without frames, or where the frames stopped when none came for the idle time. An
 * invalidated claim gets no verdict.
 */
package local.liveness;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import local.LocalTls;

public final class LivenessServer {
    private static final String COLOURS = "RGBW";
    private static final int SEQUENCE_LENGTH = 4;

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final long idleMs;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Claim> claims = new ConcurrentHashMap<>();

    private static final class Claim {
        final String token;
        final String sequence;
        final int[] framesPerFlash;
        boolean open;
        int frames;
        long lastFrameAt;
        Integer toldFrames;
        String invalidatedFor;
        JSONObject verdict;

        Claim(String token, String sequence) {
            this.token = token;
            this.sequence = sequence;
            this.framesPerFlash = new int[sequence.length()];
        }
    }

    /** idleMs: how long the stream may go without a frame, once frames have begun, before it fails. */
    public LivenessServer(long idleMs) throws Exception {
        this.idleMs = idleMs;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(LocalTls.serverContext()));
        server.setExecutor(executor);
        server.createContext("/claims", this::handle);
        server.start();
    }

    public String url() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The reason the last invalidated claim was given, or null. */
    public synchronized String lastInvalidation() {
        String last = null;
        for (Claim claim : claims.values()) {
            if (claim.invalidatedFor != null) {
                last = claim.invalidatedFor;
            }
        }
        return last;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().split("/");
            byte[] body = readAll(exchange.getRequestBody());
            if (path.length == 2) {
                reply(exchange, 200, claim(new JSONObject(new String(body, StandardCharsets.UTF_8))));
                return;
            }
            Claim claim = path.length == 4 ? claims.get(path[2]) : null;
            if (claim == null || !claim.token.equals(exchange.getRequestHeaders().getFirst("X-Claim-Token"))) {
                reply(exchange, 403, error("invalid_token", "Unknown claim or token"));
                return;
            }
            reply(exchange, 200, step(claim, path[3], exchange, body));
        } catch (Exception e) {
            reply(exchange, 400, error("bad_request", String.valueOf(e.getMessage())));
        }
    }

    private JSONObject claim(JSONObject request) throws Exception {
        if (request.optString("encrypted_token").isEmpty()) {
            return error("no_user", "No identity for this token");
        }
        if (request.optString("service_provider").isEmpty()) {
            return error("invalid_client", "No service provider given");
        }
        StringBuilder sequence = new StringBuilder();
        for (int i = 0; i < SEQUENCE_LENGTH; i++) {
            sequence.append(COLOURS.charAt(random.nextInt(COLOURS.length())));
        }
        String id = UUID.randomUUID().toString();
        Claim claim = new Claim(UUID.randomUUID().toString(), sequence.toString());
        claims.put(id, claim);
        return new JSONObject().put("claim_id", id).put("token", claim.token).put("flash_sequence", claim.sequence)
                .put("min_face_ratio", 0.35).put("max_face_ratio", 0.95).put("min_lux", 10).put("max_lux", 10000)
                .put("min_sharpness", 0).put("max_angle", 15);
    }

    private JSONObject step(Claim claim, String step, HttpExchange exchange, byte[] body) throws Exception {
        synchronized (claim) {
            switch (step) {
                case "stream":
                    claim.open = true;
                    return new JSONObject().put("status", "open");
                case "variables":
                    new JSONObject(new String(body, StandardCharsets.UTF_8));
                    return new JSONObject();
                case "frames":
                    int flash = Integer.parseInt(exchange.getRequestHeaders().getFirst("X-Flash"));
                    if (!claim.open || body.length == 0 || flash < 0 || flash >= claim.framesPerFlash.length) {
                        return error("bad_frame", "Frame outside the stream or the sequence");
                    }
                    claim.framesPerFlash[flash]++;
                    claim.frames++;
                    claim.lastFrameAt = System.currentTimeMillis();
                    return new JSONObject();
                case "finish":
                    claim.toldFrames = new JSONObject(new String(body, StandardCharsets.UTF_8)).getInt("frames");
                    claim.notifyAll();
                    return new JSONObject();
                case "invalidate":
                    claim.invalidatedFor = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("reason");
                    return new JSONObject();
                case "result":
                    return awaitVerdict(claim);
                default:
                    return error("not_found", step);
            }
        }
    }

    /** Called holding the claim's lock; waits until the run has given enough to judge it. */
    private JSONObject awaitVerdict(Claim claim) throws Exception {
        while (claim.verdict == null) {
            if (claim.invalidatedFor != null) {
                claim.wait(100);
            } else if (claim.toldFrames != null) {
                claim.verdict = judge(claim);
            } else if (claim.frames > 0 && System.currentTimeMillis() - claim.lastFrameAt > idleMs) {
                claim.verdict = failed("Frames stopped at flash " + (firstMissing(claim) + 1) + " of " + claim.sequence.length(), "incomplete_sequence");
            } else {
                claim.wait(100);
            }
        }
        return claim.verdict;
    }

    private JSONObject judge(Claim claim) throws Exception {
        int missing = firstMissing(claim);
        if (missing >= 0) {
            return failed("No frames for flash " + (missing + 1) + " of " + claim.sequence.length(), "incomplete_sequence");
        }
        if (claim.toldFrames != claim.frames) {
            return failed(claim.frames + " of " + claim.toldFrames + " frames arrived", "frames_lost");
        }
        return new JSONObject().put("result", "Passed");
    }

    private static int firstMissing(Claim claim) {
        for (int i = 0; i < claim.framesPerFlash.length; i++) {
            if (claim.framesPerFlash[i] == 0) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject failed(String reason, String feedbackCode) throws Exception {
        return new JSONObject().put("result", "Failed").put("reason", reason).put("feedback_code", feedbackCode);
    }

    private static JSONObject error(String code, String description) {
        try {
            return new JSONObject().put("error", code).put("error_description", description);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
