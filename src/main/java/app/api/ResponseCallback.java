/*
 * Listener with three outcomes: success, failure with its cause, or cancellation.
 */
package app.api;

public interface ResponseCallback {
    public void onSuccess();
    public void onError(Throwable ex);
    void onCancel();
}
