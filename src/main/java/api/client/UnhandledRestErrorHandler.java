/*
 * Routes every error hook of RestErrorHandler to onUnexpectedError, and makes that method,
 * onFailure, onResponse and onErrorBody empty. A request using this handler therefore shows no
 * dialog and reports nothing for any outcome. A subclass that overrides onUnexpectedError gets one
 * place to react to all seven error kinds.
 */
package api.client;

import android.app.Activity;

import retrofit2.Call;
import retrofit2.Response;

public class UnhandledRestErrorHandler <S> extends RestErrorHandler<S> {
    public UnhandledRestErrorHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void onErrorBody(Call<S> call, ErrorResponse error) {}
    @Override
    public void onResponse(Call<S> call, Response<S> response) {}
    @Override
    public void onFailure(Call<S> call, Response<S> response, String title, Throwable t) {}
    @Override
    public void onSessionExpired(Call<S> call, Response<S> response) {
        onUnexpectedError(call, response);
    }
    @Override
    public void onServerError(Call<S> call, Response<S> response) {
        onUnexpectedError(call, response);
    }
    @Override
    public void onUnsupportedApi(Call<S> call, Response<S> response) {
        onUnexpectedError(call, response);
    }
    @Override
    public void onConnectionError(Call<S> call, Response<S> response) {
        onUnexpectedError(call, response);
    }
    @Override
    public void onAppBlocked(Call<S> call, Response<S> response) {
        onUnexpectedError(call, response);
    }
    @Override
    public void onAccessInfoError(Call<S> call, Response<S> response) {
        onUnexpectedError(call, response);
    }

    @Override
    public void onExternalServiceError(Call<S> call, Response<S> response) {
        onUnexpectedError(call, response);
    }

    /**
     * Empty, replacing the base dialog, reset launch and onFailure call with nothing.
     */
    @Override
    public void onUnexpectedError(Call<S> call, Response<S> response) {}
}
