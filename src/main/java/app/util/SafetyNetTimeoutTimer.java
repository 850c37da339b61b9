package app.util;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.TimeoutException;

/**
 * Class that combines a SafetyNet call and a timer. Triggers a success or failure callback when
 * one of the follows happen:
 *
 * * SafetyNet call reports success
 * * SafetyNet call reports failure
 * * Or this timer expires
 */
public class SafetyNetTimeoutTimer {
    private Activity activity;
    private String nonce;
    private String apiKey;

    private int timeoutMillis;

    // These callbacks get called when safetyNet reports success or failure
    private OnSuccessListener<String> successCallback;
    private OnFailureListener failureCallback;

    /**
     * Set by whichever comes first: success, failure or timeout. Later results are dropped.
     */
    private boolean timedOut = false;

    public SafetyNetTimeoutTimer(final Activity activity,
                                 final String nonce,
                                 final String apiKey,
                                 final int timeoutMillis,
                                 final OnSuccessListener<String> successCallback,
                                 final OnFailureListener failureCallback) {
        this.activity = activity;
        this.nonce = nonce;
        this.apiKey = apiKey;
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * The timeout reports failure only if neither SafetyNet callback has run first.
     */
    private void onTimeout() {
        if(!markFinishedOnce()) {
            // Mark finished before calling, so a callback from the SafetyNet call won't trigger this
            failureCallback.onFailure(
                    new TimeoutException("SafetyNet call timed out"));
        }
    }

    /**
     * The timer starts before the attest call. The no-argument Handler uses the calling thread's
     * looper, so start must run on a looper thread.
     */
    public void start() {
        final SafetyNetClient client = SafetyNet.getClient(activity);
        TextUtil.logger.logDebug("SafetyNetTimeoutTimer",
                "onStart");

        new Handler().postDelayed(() -> onTimeout(), timeoutMillis);

        final Task<SafetyNetApi.AttestationResponse> task =
                client.attest(nonce.getBytes(), apiKey);
        task.addOnSuccessListener(successListener);
        task.addOnFailureListener(failureListener);
    }

    // Mark the call finished and return false if it wasn't finished before, true if it was
    // finished already
    synchronized boolean markFinishedOnce() {
        // Synchronized so exactly one of the three paths sees false and calls back.
        if(!timedOut) {
            timedOut = true;
            return false;
        } else {
            return true;
        }
    }

    private OnFailureListener failureListener = e -> {
        // Mark as finished. If false is returned it is the first callback we've got
        if (!markFinishedOnce()) {
            failureCallback.onFailure(e);
        }
    };

    private OnSuccessListener<SafetyNetApi.AttestationResponse> successListener = result -> {
        // Mark as finished. If false is returned it is the first callback we've got
        if (!markFinishedOnce()) {
            // Only the JWS string is passed on.
            final String jwsResult = result.getJwsResult();
            successCallback.onSuccess(jwsResult);
        }
    };
}
