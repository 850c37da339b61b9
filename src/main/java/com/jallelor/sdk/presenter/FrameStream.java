/*
 * Streams one capture to the server over a claimed session. start() queues an empty open request;
 * once it succeeds, it marks the stream ready, emits STARTED and starts a separate thread that
 * waits for the verdict. Variables, frames and the finishing request run on one single-thread
 * executor, so they reach the server in call order. The first failure from any request or from the
 * verdict wait is recorded once by fail(), after which every queued upload skips its request. The
 * ready, stopped and error fields are shared by the caller's thread, the upload thread and the
 * result thread.
 */
package com.jallelor.sdk.presenter;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.capture.CaptureConfig;
import app.capture.CaptureException;
import app.capture.StringRes;
import app.capture.core.config.CameraConfig;
import app.capture.session.FlashSequence;
import app.capture.session.Session;
import app.capture.session.SessionListener;
import app.capture.stream.Streamer;
import app.capture.util.Logger;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The capture's stream to the liveness server, for the claimed session. start() opens it
 * (POST /claims/{id}/stream); the capture variables and each encoded frame, numbered and tagged with
 * its flash, are uploaded in order (POST .../variables, .../frames); finishUpload() closes it
 * (POST .../finish). The server's verdict is awaited from start() on (GET .../result), so a stream
 * the server ends early still gets one. Status changes come on its own threads.
 */
class FrameStream {
    private static final String TAG = "ErrorHandler";
    private static final int READ_TIMEOUT_MS = 30000;
    /** How long the server may take to give its verdict once the stream is open. */
    private static final int RESULT_TIMEOUT_MS = 120000;

    enum Status {
        CONNECTING,
        STARTED,
        STREAMING_VIDEO,
        RESULT_RECEIVED,
        ERROR
    }

    private final Context context;
    private final CaptureConfig config;
    private final Session session = new Session();
    /**
     * Serialized because statuses are emitted from the caller's thread, the upload thread and the
     * result thread, and subscribers receive them on those threads.
     */
    private final Subject<Status> statusSubject = PublishSubject.<Status>create().toSerialized();
    private Streamer transport;
    private ExecutorService uploads;
    /**
     * True from the successful open request until stop(); it gates sendVariables, sendFrame and
     * finishUpload.
     */
    private volatile boolean ready;
    private volatile boolean stopped;
    private volatile boolean framesEnded;
    /**
     * Incremented only on the thread that calls sendFrame, while framesUploaded is incremented
     * only on the single upload thread, so their difference is the backlog of queued frames.
     */
    private int framesSent;
    private volatile int framesUploaded;
    private volatile JSONObject result;
    private volatile CaptureException error;

    FrameStream(Context context, CameraConfig preferences, CaptureConfig config) {
        this.context = context;
        this.config = config;
    }

    void setListener(SessionListener listener) {
        session.setClaim(listener);
    }

    Session getSession() {
        return session;
    }

    Observable<Status> getStatusSubject() {
        return statusSubject;
    }

    /** Capture may start only on an open stream that has sent nothing yet. */
    Status[] getAllowedStatuses() {
        return new Status[]{Status.STARTED};
    }

    boolean isReady() {
        return ready;
    }

    /**
     * Creates the transport and the executor that every later upload runs on. Only the open
     * request's success sets ready, so after a failed open sendFrame keeps throwing and ERROR is
     * emitted instead of STARTED.
     */
    void start() throws CaptureException {
        transport = new Streamer(context, config);
        uploads = Executors.newSingleThreadExecutor();
        statusSubject.onNext(Status.CONNECTING);
        upload("stream", "application/json", new byte[0], null, new Runnable() {
            @Override
            public void run() {
                ready = true;
                statusSubject.onNext(Status.STARTED);
                awaitResult();
            }
        });
    }

    void sendVariables(JSONObject variables) {
        // Before the stream is open, or after stop(), the variables are dropped without any error.
        if (ready) {
            upload("variables", "application/json", variables.toString().getBytes(StandardCharsets.UTF_8), null, null);
        }
    }

    void sendFrame(byte[] frame) throws CaptureException {
        if (!ready || stopped) {
            throw new CaptureException(CaptureException.ErrorReason.STREAMING_ERROR, "The stream is not open");
        }
        // The index is taken on the calling thread before queuing, and the executor keeps queue
        // order, so X-Frame numbers match the order in which frames reach the server. X-Flash
        // groups every DURATIONS.length frames under one flash: with three durations, frames 0 to
        // 2 carry flash 0 and frame 7 carries flash 2.
        int index = framesSent++;
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Frame", String.valueOf(index));
        headers.put("X-Flash", String.valueOf(index / FlashSequence.DURATIONS.length));
        upload("frames", "application/octet-stream", frame, headers, new Runnable() {
            @Override
            public void run() {
                framesUploaded++;
                statusSubject.onNext(Status.STREAMING_VIDEO);
            }
        });
    }

    /** The flash sequence is over: no more frames will be captured. */
    void endFrames() {
        framesEnded = true;
    }

    /** The encoder has handed on its last frame: the upload is complete. */
    void finishUpload() throws CaptureException {
        if (!ready) {
            throw new CaptureException(CaptureException.ErrorReason.STREAMING_ERROR, "The stream is not open");
        }
        // The body gives the number of frames queued, for example {"frames":24}. Because it joins
        // the same queue, it is sent only after every frame queued before it.
        String body = "{\"frames\":" + framesSent + "}";
        upload("finish", "application/json", body.getBytes(StandardCharsets.UTF_8), null, null);
    }

    int getStreamStatus() {
        // Processing begins once endFrames() has been called and every queued frame is uploaded.
        // Otherwise a backlog larger than one flash's worth counts as slow: with three durations,
        // 10 sent and 6 uploaded leaves a backlog of 4, which gives the slow message.
        if (framesEnded && framesUploaded >= framesSent) {
            return StringRes.jallelor__progress_processing;
        }
        return framesSent - framesUploaded > FlashSequence.DURATIONS.length ? StringRes.jallelor__progress_streaming_slow : StringRes.jallelor__progress_streaming;
    }

    /** Uploaded frames over the frames of the whole flash sequence. */
    double getStreamProgress() {
        // For example, 4 flashes of 3 durations expect 12 frames, so 6 uploaded gives 0.5. Extra
        // frames are capped at 1.0, and an empty flash sequence gives 0 instead of a division by
        // zero.
        int expected = session.getFlashSequence().length() * FlashSequence.DURATIONS.length;
        return expected == 0 ? 0 : Math.min(1.0, framesUploaded / (double) expected);
    }

    JSONObject getResult() {
        return result;
    }

    CaptureException getError() {
        return error;
    }

    void stop() {
        stopped = true;
        ready = false;
        if (uploads != null) {
            // shutdownNow drops the queued uploads and interrupts the running one. Because stopped
            // is set first, a failure from a task already past its check records nothing in
            // fail().
            uploads.shutdownNow();
        }
        if (transport != null) {
            transport.cancelAll();
        }
    }

    private String url(String path) {
        return session.getClaim().getServerUrl() + "/claims/" + session.getClaimId() + "/" + path;
    }

    private Map<String, String> tokenHeader(Map<String, String> headers) {
        // The caller's header map is changed in place to add the claim token; a null map is
        // replaced by a fresh one.
        Map<String, String> all = headers == null ? new HashMap<String, String>() : headers;
        all.put("X-Claim-Token", session.getToken());
        return all;
    }

    /** Runs one upload after the ones before it; the first failure ends the stream. */
    private void upload(final String path, final String contentType, final byte[] body, final Map<String, String> headers, final Runnable onSent) {
        uploads.execute(new Runnable() {
            @Override
            public void run() {
                // After stop() or a first failure, every task still in the queue returns without
                // sending, so the stream never continues past an error.
                if (stopped || error != null) {
                    return;
                }
                try {
                    JSONObject answer = transport.send(url(path), tokenHeader(headers), contentType, body, READ_TIMEOUT_MS);
                    // An answer with an error field fails the stream with the server's error and
                    // description, and onSent is skipped.
                    if (answer.has("error")) {
                        fail(new CaptureException(answer.optString("error"), answer.optString("error_description")));
                        return;
                    }
                } catch (IOException e) {
                    fail(new CaptureException(CaptureException.ErrorReason.STREAMING_ERROR, e.getMessage()));
                    return;
                }
                if (onSent != null) {
                    onSent.run();
                }
            }
        });
    }

    private void awaitResult() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits up to RESULT_TIMEOUT_MS for the verdict while the uploads go on
                    // running on their own thread.
                    JSONObject answer = transport.send(url("result"), tokenHeader(null), null, null, RESULT_TIMEOUT_MS);
                    if (answer.has("error")) {
                        fail(new CaptureException(answer.optString("error"), answer.optString("error_description")));
                        return;
                    }
                    // A verdict that arrives after stop() is discarded, so a stopped stream emits
                    // no status.
                    if (stopped) {
                        return;
                    }
                    Logger.info(TAG, "result: " + answer);
                    result = answer;
                    statusSubject.onNext(Status.RESULT_RECEIVED);
                } catch (SocketTimeoutException e) {
                    // The result_timeout extra lets a missing verdict be told apart from other
                    // streaming errors.
                    CaptureException timeout = new CaptureException(CaptureException.ErrorReason.STREAMING_ERROR, "No result from the server");
                    timeout.putExtra("result_timeout", true);
                    fail(timeout);
                } catch (IOException e) {
                    fail(new CaptureException(CaptureException.ErrorReason.STREAMING_ERROR, e.getMessage()));
                }
            }
        }, "jallelor-result").start();
    }

    /**
     * Synchronized so that two threads failing together record only the first error and emit ERROR
     * once; nothing is recorded after stop().
     */
    private synchronized void fail(CaptureException e) {
        if (error == null && !stopped) {
            error = e;
            statusSubject.onNext(Status.ERROR);
        }
    }
}
