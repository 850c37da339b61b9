/*
 * Runs a Callable as a FutureTask and hands its outcome to a success or error callback, posting to
 * the Android main thread by default or running the callback on the completing thread. Callbacks
 * may be set before or after the task finishes: FutureTask calls done on completion, and
 * setCallbacksAndMode calls done itself when the task has already finished. Both paths lock on the
 * shared main-thread Handler, and done clears the callbacks after use, so each pair that is set is
 * invoked at most once. A cancelled task reports to neither callback.
 */
package multipart.io;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import nl.galtatia.mrtd.util.Completable;
import nl.galtatia.mrtd.util.ErrorCallback;
import nl.galtatia.mrtd.util.SuccessCallback;

public class CallbackFuture<T> extends FutureTask<T> implements Completable<T> {

    /**
     * Static, so it serves both as the target for posting callbacks and as the lock shared by
     * every instance.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SuccessCallback<T> successCallback = null;
    private ErrorCallback errorCallback = null;

    /**
     * When false, callbacks run synchronously on whichever thread calls done, either the worker
     * that completed the task or the caller of setCallbacksAndMode.
     */
    private boolean postToMain = true;

    public CallbackFuture(Callable<T> callable) {
        super(callable);
    }

    public void setCallbacks(SuccessCallback<T> success, ErrorCallback error) {
        setCallbacksAndMode(success, error, true);
    }

    public void setCallbacksAndMode(SuccessCallback<T> success, ErrorCallback error, boolean postToMain) {
        synchronized (mainHandler) {
            this.successCallback = success;
            this.errorCallback = error;
            this.postToMain = postToMain;

            // Covers the case where the task finished before callbacks were set; without this
            // call, late-set callbacks would never run.
            if(this.isDone()) {
                done();
            }
        }
    }

    @Override
    public void cancel() {
        // Maps the no-argument cancel to cancel(true), which may interrupt the running task.
        this.cancel(true);
    }

    @Override
    protected void done() {
        synchronized (mainHandler) {
            if (!this.isCancelled()) {
                try {
                    // get() does not block here because the task has finished, and a failed task
                    // throws from it for the error callback even when no success callback is set.
                    final T result = get();
                    if (null != successCallback) {
                        final SuccessCallback<T> success = successCallback;

                        // post back to main thread
                        if(postToMain) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    success.onSuccess(result);
                                }
                            });
                        } else {
                            success.onSuccess(result);
                        }
                    }
                } catch (InterruptedException e) {
                } catch (final ExecutionException e) {
                    if (null != errorCallback) {
                        final ErrorCallback errorHandler = errorCallback;
                        // post back to main thread
                        if (postToMain) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // getCause unwraps the ExecutionException, so the error
                                    // callback receives the exception the Callable itself threw.
                                    errorHandler.onError(e.getCause());
                                }
                            });
                        } else {
                            errorHandler.onError(e.getCause());
                        }
                    }
                }
            }
            // Cleared even when the task was cancelled or failed without an error callback, so a
            // later setCallbacksAndMode call must supply new callbacks.
            successCallback = null;
            errorCallback = null;
        }
    }
}
