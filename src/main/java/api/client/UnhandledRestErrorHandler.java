package api.client;

import android.app.Activity;

import m.d_2;
import m.t;

/**
 * Routes every error category, including session expiry and a blocked app, to onUnexpectedError,
 * and silences the success, error-body and failure hooks. Because onUnexpectedError is overridden
 * too, none of the base class dialogs or reset navigation run from this handler.
 */
public class UnhandledRestErrorHandler <S> extends RestErrorHandler<S> {
    public UnhandledRestErrorHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void onErrorBody(d_2<S> call, ErrorResponse error) {}
    @Override
    public void onResponse(d_2<S> call, t<S> response) {}
    @Override
    public void onFailure(d_2<S> call, t<S> response, String title, Throwable t) {}
    @Override
    public void onSessionExpired(d_2<S> call, t<S> response) {
        onUnexpectedError(call, response);
    }
    @Override
    public void onServerError(d_2<S> call, t<S> response) {
        onUnexpectedError(call, response);
    }
    @Override
    public void onUnsupportedApi(d_2<S> call, t<S> response) {
        onUnexpectedError(call, response);
    }
    @Override
    public void onConnectionError(d_2<S> call, t<S> response) {
        onUnexpectedError(call, response);
    }
    @Override
    public void onAppBlocked(d_2<S> call, t<S> response) {
        onUnexpectedError(call, response);
    }
    @Override
    public void onAccessInfoError(d_2<S> call, t<S> response) {
        onUnexpectedError(call, response);
    }

    @Override
    public void onExternalServiceError(d_2<S> call, t<S> response) {
        onUnexpectedError(call, response);
    }

    @Override
    public void onUnexpectedError(d_2<S> call, t<S> response) {
        throw new NullPointerException();
    }
}
