/*
 * Makes the server calls outside the stream on top of Streamer. Claim requests and image loads run
 * on a cached thread pool, are tracked as futures, and record the generation number current when
 * they were submitted. cancelAll raises the generation, interrupts the tracked futures and
 * disconnects open connections, and any call from an older generation then finishes without
 * calling back. Invalidations are neither tracked nor generation-checked. Every callback runs on a
 * pool thread.
 */
package app.capture.stream;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import app.capture.core.config.CameraConfig;
import app.capture.network.ApiCallback;
import app.capture.network.ApiClient;
import app.capture.network.ImageCallback;
import app.capture.session.Session;
import app.capture.session.SessionListener;
import app.capture.util.Logger;

/** The liveness server's claim, invalidation and image calls, over the SDK's transport. */
public class HttpApiClient implements ApiClient, ApiClient.ImageLoader {
    private static final int READ_TIMEOUT_MS = 30000;
    private final Streamer transport;
    private final CameraConfig preferences;
    /**
     * A cached pool starts threads as needed, so several calls can run at once and no order
     * between them is kept.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * This is a concurrent set because submit and cancelAll may run on different threads.
     */
    private final Set<Future<?>> cancellable = ConcurrentHashMap.newKeySet();
    /**
     * A call reports only if this still equals the value it captured; for example, captured 3,
     * then cancelAll makes it 4, so neither onError nor onSuccess fires.
     */
    private final AtomicInteger generation = new AtomicInteger();

    public HttpApiClient(Context context, Streamer transport, CameraConfig preferences) {
        this.transport = transport;
        this.preferences = preferences;
    }

    /** POST {server}/claims with the claim's token, service provider, mode and the device token. */
    @Override
    public void requestClaim(Session session, final ApiCallback callback) {
        // session.setClaim must already have been called, or the getters below fail on null.
        final SessionListener claim = session.getClaim();
        final JSONObject body = new JSONObject();
        // A JSONException here reaches onError on the calling thread, before anything is
        // submitted.
        try {
            body.put("encrypted_token", claim.getEncryptedToken());
            body.put("service_provider", claim.getServiceProvider());
            body.put("mode", claim.getMode().toString());
            // org.json's put with a null value removes the key, so an unset device token, or any
            // other null value, is left out of the body.
            body.put("device_token", preferences.get("device_token"));
        } catch (JSONException e) {
            callback.onError(e);
            return;
        }
        // This is captured before submit, so a cancelAll that comes before the task starts already
        // silences it.
        final int started = generation.get();
        submit(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    // Streamer returns the JSON body of an error status as a normal answer, so
                    // refusals arrive at onSuccess; only transport failures and non-JSON bodies
                    // reach onError.
                    answer = transport.send(claim.getServerUrl() + "/claims", Collections.<String, String>emptyMap(), "application/json",
                            body.toString().getBytes(StandardCharsets.UTF_8), READ_TIMEOUT_MS);
                } catch (Exception e) {
                    // After cancelAll the aborted connection throws here, but the generation has
                    // moved on, so the caller hears nothing.
                    if (generation.get() == started) callback.onError(e);
                    return;
                }
                if (generation.get() == started) callback.onSuccess(answer);
            }
        });
    }

    @Override
    public ImageLoader getImageLoader() {
        return this;
    }

    @Override
    public void loadImage(final String url, final ImageCallback callback) {
        final int started = generation.get();
        submit(new Runnable() {
            @Override
            public void run() {
                byte[] image;
                try {
                    image = transport.get(url);
                } catch (Exception e) {
                    if (generation.get() == started) callback.onImageError(e);
                    return;
                }
                // The whole image is held in memory and then wrapped as a stream.
                if (generation.get() == started) callback.onImageLoaded(new ByteArrayInputStream(image));
            }
        });
    }

    /** POST {server}/claims/{id}/invalidate; failures are only logged. */
    @Override
    public void invalidateClaim(Session session, String reason) {
        // URL and token are read now on the caller's thread, so later changes to the session do
        // not affect this request.
        final String url = session.getClaim().getServerUrl() + "/claims/" + session.getClaimId() + "/invalidate";
        final String token = session.getToken();
        final JSONObject body = new JSONObject();
        try {
            body.put("reason", reason);
        } catch (JSONException e) {
            // If the body cannot be built, nothing is sent and nothing is logged.
            return;
        }
        // execute is used rather than submit, so this call is not in cancellable and has no
        // generation check; only transport.cancelAll hitting its open connection can cut it off,
        // and that failure is logged.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    transport.send(url, Collections.singletonMap("X-Claim-Token", token), "application/json",
                            body.toString().getBytes(StandardCharsets.UTF_8), READ_TIMEOUT_MS);
                } catch (Exception e) {
                    Logger.warn("Encoder", "invalidate failed: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void cancelAll() {
        // The generation is raised before cancelling, so a task that finishes during the loop
        // already sees the new value and stays silent.
        generation.incrementAndGet();
        for (Future<?> call : cancellable) {
            call.cancel(true);
        }
        cancellable.clear();
        // Blocking socket I/O does not stop on thread interrupt, so the connections themselves are
        // also disconnected.
        transport.cancelAll();
    }

    private void submit(Runnable call) {
        cancellable.add(executor.submit(call));
    }
}
