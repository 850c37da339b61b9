/*
 * Gives REST callers a set of callbacks for the outcomes of a request, with default behaviour
 * built on the stored activity. Most error hooks take the request path relative to RestClient's
 * server URL and the status code, show a dialog, then pass a title and a formatted Throwable to
 * onFailure. onFailure is empty here, so only a subclass override reacts to it. onAppBlocked only
 * shows its dialog, and onErrorBody and onResponse are empty defaults. Several dialogs launch the
 * activity class returned by RestClient.getResetApplicationClass when their button is pressed.
 */
package api.client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;

import app.strings2.AlertDialogs;
import app.strings2.StringRes;
import app.util.ActivityLauncher;
import app.util.TextUtil;

import retrofit2.Call;
import retrofit2.Response;

public class RestErrorHandler<S> {
    /**
     * Activity used for every string lookup, dialog, launch and finish in this class.
     */
    protected Activity activity;

    public RestErrorHandler(Activity activity) {
        this.activity = activity;
    }

    public void onErrorBody(Call<S> call, ErrorResponse error) {}
    public void onResponse(Call<S> call, Response<S> response) {}
    public void onFailure(Call<S> call, Response<S> response, String title, Throwable t) {}
    public void onSessionExpired(Call<S> call, Response<S> response) {
        // Strips the server URL prefix to leave the request path: with a 30-character server URL,
        // the first 30 characters are dropped. A request URL shorter than the server URL makes
        // substring throw StringIndexOutOfBoundsException. The other hooks strip the path the same
        // way.
        String controllerName = call.request().url().toString().substring(getServerUrl().length());
        int statusCode = response.code();
        // readErrorBody yields an empty string when there is no body or reading fails.
        String bodyContent = readErrorBody(response);

        // The dialog call comes before onFailure, and its OK button launches the reset activity.
        showSessionExpiredDialog();

        String errorMessage = String.format("RESTCall: %s - failed with status code: %s, response: %s", controllerName, statusCode, bodyContent);
        onFailure(call, response, activity.getString(StringRes.sessionExpired_title), new Throwable(errorMessage));
    }
    public void onServerError(Call<S> call, Response<S> response) {
        String controllerName = call.request().url().toString().substring(getServerUrl().length());
        int statusCode = response.code();
        String bodyContent = readErrorBody(response);

        showServerErrorDialog();

        String errorMessage = String.format("RESTCall: %s - failed with status code: %s, response: %s", controllerName, statusCode, bodyContent);
        onFailure(call, response, activity.getString(StringRes.serverError_title), new Throwable(errorMessage));
    }
    public void onUnsupportedApi(Call<S> call, Response<S> response) {
        showUpdateAppDialog();
        // Passes fixed text as both title and message rather than string resources.
        onFailure (call, response, "Unsupported API", new Throwable("Unsupported API"));
    }
    public void onConnectionError(Call<S> call, Response<S> response) {
        String controllerName = call.request().url().toString().substring(getServerUrl().length());
        int statusCode = response.code();

        // Shows the dialog built from the SMS max-attempts strings, whose button launches the
        // reset activity.
        showSmsLimitDialog();

        String errorMessage = String.format("RESTCall: %s - failed with code: %s", controllerName, statusCode);
        onFailure(call, response, "Connection error", new Throwable(errorMessage));
    }
    /**
     * Only the dialog is shown and onFailure is never called; the dialog's button finishes the
     * activity.
     */
    public void onAppBlocked(Call<S> call, Response<S> response) {
        showAppBlockedDialog();
    }
    public void onAccessInfoError(Call<S> call, Response<S> response) {
        String controllerName = call.request().url().toString().substring(getServerUrl().length());
        int statusCode = response.code();

        showAccessInfoErrorDialog();

        String errorMessage = String.format("RESTCall: %s - failed with code: %s", controllerName, statusCode);
        onFailure(call, response, activity.getString(StringRes.error_accessing_info_error_title), new Throwable(errorMessage));
    }

    public void onExternalServiceError(Call<S> call, Response<S> response) {
        String controllerName = call.request().url().toString().substring(getServerUrl().length());
        int statusCode = response.code();

        showExternalServiceErrorDialog();

        String errorMessage = String.format("RESTCall: %s - failed with code: %s", controllerName, statusCode);
        onFailure(call, response, "Connection error", new Throwable(errorMessage));
    }

    /**
     * Builds the same dialog as showServerErrorDialog inline, then reports through onFailure with
     * the server-error title. UnhandledRestErrorHandler overrides this method to do nothing.
     */
    public void onUnexpectedError(Call<S> call, Response<S> response) {
        String controllerName = call.request().url().toString().substring(getServerUrl().length());
        int statusCode = response.code();

        Spannable messageSpanner = TextUtil.linkifyPhones(this.activity.getString(StringRes.serverError_message), this.activity);
        AlertDialogs.showAlert(this.activity, this.activity.getString(StringRes.btn_ok), "", this.activity.getString(StringRes.serverError_title), messageSpanner, (dialog, which) -> {
            ActivityLauncher.launchActivity(activity, activity, RestClient.getResetApplicationClass());
        }, null);

        String errorMessage = String.format("RESTCall: %s - failed with code: %s", controllerName, statusCode);
        onFailure(call, response, this.activity.getString(StringRes.serverError_title), new Throwable(errorMessage));
    }

    private String getServerUrl() {
        return RestClient.getServerURL();
    }

    /**
     * Any exception, including a null errorBody, is swallowed and leaves the result as the empty
     * string. A ResponseBody can be read only once, so a second call on the same response does not
     * return the text again.
     */
    private String readErrorBody (Response<?> response) {
        String error = "";
        try {
            error = response.errorBody().string();
        } catch (Exception e) {
        }
        return error;
    }

    private void showSessionExpiredDialog() {
        AlertDialogs.showAlert(this.activity, this.activity.getString(StringRes.btn_ok), "", this.activity.getString(StringRes.sessionExpired_title), this.activity.getString(StringRes.sessionExpired_message), (dialog, which) -> {
            ActivityLauncher.launchActivity(this.activity, this.activity, RestClient.getResetApplicationClass());
        }, null);
    }

    private void showServerErrorDialog() {
        Spannable messageSpanner = TextUtil.linkifyPhones(this.activity.getString(StringRes.serverError_message), this.activity);
        AlertDialogs.showAlert (this.activity, this.activity.getString(StringRes.btn_ok), "", this.activity.getString(StringRes.serverError_title), messageSpanner, (dialog, which) -> {
            ActivityLauncher.launchActivity(this.activity, this.activity, RestClient.getResetApplicationClass());
        }, null);
    }

    private void showUpdateAppDialog() {
        final String titleUpdate = this.activity.getString(StringRes.btn_update);
        final String titleClose = this.activity.getString(StringRes.btn_later);
        final String message = this.activity.getString(StringRes.checkappversion_popup_content);
        final String title = this.activity.getString(StringRes.checkappversion_popup_title);

        // Built from RestClient.getApplicationId. The positive button opens this link and finishes
        // the activity; the negative button only finishes it.
        String url = "market://details?id=" + RestClient.getApplicationId();

        AlertDialogs.showAlert(this.activity, titleUpdate, titleClose, title, message,
                (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    this.activity.startActivity(intent);
                    this.activity.finish();
                },
                (dialog, which) -> {
                    this.activity.finish();
                });
    }

    private void showSmsLimitDialog() {
        AlertDialogs.showAlert(this.activity, this.activity.getString(StringRes.btn_close), "", this.activity.getString(StringRes.smsMaxAttemptsReached_title), this.activity.getString(StringRes.smsMaxAttemptsReached_content),
                (dialog, which) -> {
                    ActivityLauncher.launchActivity(this.activity, this.activity, RestClient.getResetApplicationClass());
                }, null);
    }

    private void showAppBlockedDialog() {
        // Uses showMessage, which takes no title; the OK button finishes the activity.
        AlertDialogs.showMessage (this.activity, this.activity.getString(StringRes.btn_ok), "", this.activity.getString(StringRes.appBlocked_message), (dialog, which) -> this.activity.finish(),null);
    }

    private void showAccessInfoErrorDialog() {
        Spannable messageSpanner = TextUtil.linkifyPhones(this.activity.getString(StringRes.error_accessing_info_error_content), this.activity);
        // No click listeners are passed, unlike the session-expired and server-error dialogs, so
        // no reset is launched from here.
        AlertDialogs.showAlert(this.activity, this.activity.getString(StringRes.btn_ok), "", this.activity.getString(StringRes.error_accessing_info_error_title), messageSpanner, null, null);
    }

    private void showExternalServiceErrorDialog() {
        Spannable messageSpanner = TextUtil.linkifyPhones(this.activity.getString(StringRes.externalServiceError), this.activity);
        AlertDialogs.showAlert(this.activity, this.activity.getString(StringRes.btn_ok), "", this.activity.getString(StringRes.externalServiceError_title), messageSpanner, null, null);
    }
}
