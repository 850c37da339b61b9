/*
 * Base class for the app's Retrofit service clients: a subclass supplies its endpoint name and
 * service interface, then sends calls through GetClient and Enqueue. The server URL, pinning
 * certificate resource names, context value, platform flag and reset activity are static, so every
 * client shares them. They must be set through the static setters before the first GetClient call
 * builds the Retrofit instance. Every response passes through one callback, which logs it and
 * stores the Set-Cookie headers of a successful reply in the TokenStorage. It then sends each
 * error status code to its own RestErrorHandler method, and requests return the stored cookies as
 * Cookie headers.
 */
package api.client;

import android.app.Activity;
import android.text.Spannable;

import app.strings2.AlertDialogs;
import app.strings2.StringRes;
import app.util.ActivityLauncher;
import app.util.Logger;
import app.util.TextUtil;

import com.google.gson.Gson;

import okhttp3.CertificatePinner;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class RestClient<T> {
    private static final String SUCCESS_TEMPLATE = "RESTCall: %s - succeeded with code: %s";
    private static final String FAILED_TEMPLATE = "RESTCall: %s - failed with code: %s";
    private static final String CONTEXT_HEADER = "Context";
    /**
     * Both timeouts are applied in seconds, so each allows two minutes.
     */
    private final int READ_TIMEOUT = 120;
    private final int CONNECTION_TIMEOUT = 120;
    private final Logger WRLog = Logger.getInstance();
    private static String APPLICATION_ID;
    protected final Activity activity;
    protected TokenStorage tokenStorage = null;
    private static String WR_CONTEXT;
    private final Class<T> restClientType;
    /**
     * Built lazily by GetClient and then reused for the life of this instance.
     */
    private T client;
    private static String SERVICE_URL;
    private static boolean IS_FAMOCO;
    /**
     * Pins computed from the certificate resources are cached here for the whole process. An empty
     * string means the pin is not computed yet, which makes the next CreateRetrofit read the
     * resource again.
     */
    private static String certSPKI_old = "";
    private static String certSPKI = "";
    private static String PINNING_CERT_RES_OLD;
    private static String PINNING_CERT_RES_NEW;
    private static String PINNING_CERT_RES;
    private static Class<?> RESET_APPLICATION_CLASS;

    protected RestClient(Activity context, TokenStorage tokenStorage, Class<T> type) {
        activity = context;
        this.tokenStorage = tokenStorage;
        restClientType = type;
    }

    /**
     * With this constructor tokenStorage stays null, so requests carry no Cookie headers and
     * responses never store any.
     */
    protected RestClient(Activity context, Class<T> type) {
        activity = context;
        restClientType = type;
    }

    protected abstract String GetEndpoint();

    /**
     * Wraps a RestErrorHandler in the Retrofit callback that Enqueue uses for every request, so
     * logging, cookie storage and status-code routing happen in one place.
     */
    private <S> Callback<S> CreateDefaultCallback( RestErrorHandler<S> callback ) {
        return new Callback<S>() {
            @Override
            public void onFailure(Call<S> call, Throwable t) {
                // The logged path is the request URL with the first getServerURL().length()
                // characters removed, which leaves the endpoint, path and query.
                String url = call.request().url().toString().substring(RestClient.getServerURL().length());
                WRLog.logInfo(restClientType.getName(), String.format(FAILED_TEMPLATE, url, t.toString()));

                // onFailure means no HTTP response arrived, for example a network or timeout
                // error. A connection error dialog is shown first, and the handler then receives a
                // null response.
                AlertDialogs.showAlert(activity, activity.getString(StringRes.btn_ok), "",
                        activity.getString(StringRes.connectionError_title), activity.getString(StringRes.connectionError), null, null);

                callback.onFailure( call, null, "You've lost your connection", t );
            }

            @Override
            public void onResponse(Call<S> call, Response<S> response) {
                String url = call.request().url().toString().substring(RestClient.getServerURL().length());
                int code = response.code();

                WRLog.logInfo(restClientType.getName(), String.format(SUCCESS_TEMPLATE, url, code));

                // Cookies are stored before the handler is called, so a follow-up request made
                // inside onResponse already sends them, because the interceptor reads the token at
                // request time.
                if (response.isSuccessful()) {
                    setTokenStorage(response);
                    callback.onResponse( call, response);
                }
                else{
                    // Each listed code goes to its own handler method. Any other non-2xx code,
                    // such as 400 or 500, goes to onUnexpectedError.
                    switch (code) {
                        case 401:
                            callback.onSessionExpired(call, response);
                            break;
                        case 403:
                            callback.onServerError(call, response);
                            break;
                        case 410:
                            callback.onUnsupportedApi(call, response);
                            break;
                        case 451:
                            callback.onAppBlocked(call, response);
                            break;
                        // A 422 reply is expected to carry a JSON ErrorResponse. If reading or
                        // parsing the body throws, a server error dialog is shown whose OK button
                        // launches RESET_APPLICATION_CLASS, and the handler gets onFailure with a
                        // Throwable built from FAILED_TEMPLATE.
                        case 422: {
                            try {
                                String errorBody = response.errorBody().string();
                                ErrorResponse error = new Gson().fromJson(errorBody, ErrorResponse.class);
                                callback.onErrorBody(call, error);
                            } catch (Exception exception) {
                                Spannable message = TextUtil.linkifyPhones(activity.getString(StringRes.serverError_message), activity);

                                AlertDialogs.showAlert(activity, activity.getString(StringRes.btn_ok), "",
                                        activity.getString(StringRes.serverError_title), message, (dialog, which) ->
                                                // clicking OK will reset the application
                                                ActivityLauncher.launchActivity(activity, activity, RESET_APPLICATION_CLASS), null);
                                callback.onFailure( call, response, activity.getString(StringRes.serverError_title), new Throwable(String.format(FAILED_TEMPLATE, url, code)) );
                            }
                        }
                        break;
                        case 423:
                            callback.onConnectionError(call, response );
                            break;
                        case 502:
                            callback.onAccessInfoError(call, response );
                            break;
                        case 503:
                            callback.onExternalServiceError(call, response );
                            break;
                        default:
                            callback.onUnexpectedError(call, response );
                            break;
                    }
                }
            }
        };
    }

    /* T should be the interface for your specific service */
    private Retrofit CreateRetrofit() {

        // Pinning is turned on only when PINNING_CERT_RES is non-empty. The pins themselves come
        // from the OLD and NEW resource names, not from PINNING_CERT_RES.
        CertificatePinner certPinner = null;

        if (!PINNING_CERT_RES.equals("")){
            // Each certificate resource is parsed at most once per process while it yields a
            // non-empty pin. Later clients reuse the cached strings.
            if(certSPKI_old.equals("")) {
                setCertSPKI_old(getCertSPKI(PINNING_CERT_RES_OLD));
            }
            if (certSPKI.equals("")) {
                setCertSPKI(getCertSPKI(PINNING_CERT_RES_NEW));
            }

            // Both pins are registered for the same host, so a connection is accepted when the
            // server's certificate chain matches either one.
            CertificatePinner.Builder certificatePinnerBuilder = new CertificatePinner.Builder();
            certificatePinnerBuilder.add(GetServerHost(), certSPKI_old);
            certificatePinnerBuilder.add(GetServerHost(), certSPKI);

             certPinner = certificatePinnerBuilder.build();
        }

        // The branch is chosen once, when GetClient first builds the client. A client built while
        // no token is stored keeps the cookie-free interceptor, even after a later response stores
        // one.
        if (tokenStorage != null && tokenStorage.GetToken() != null && !tokenStorage.GetToken().isEmpty()) {
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            client.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
            client.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
            if (null != certPinner) {
                client.certificatePinner(certPinner);
            }

            // The interceptor runs on every request and reads the token list at that moment. It
            // adds one Cookie header for each stored entry.
            client.addInterceptor(chain -> {
                Request.Builder builder = chain.request().newBuilder();

                ArrayList<String> headers = tokenStorage.GetToken();
                for( String header : headers ) {
                    builder.addHeader("Cookie", header);
                    WRLog.logDebug(restClientType.getName(), "Sending Header: Cookie");
                }

                // Every request carries a Platform header chosen by the IS_FAMOCO flag.
                builder.addHeader("Platform", IS_FAMOCO ? "Famoco" : "Android");

                // The Context header falls back to "0" when WR_CONTEXT is null or empty.
                builder.addHeader(CONTEXT_HEADER, WR_CONTEXT != null && !WR_CONTEXT.isEmpty() ? WR_CONTEXT : "0");

                return chain.proceed(builder.build());
            });

            // The trailing "/" is needed because Retrofit requires a base URL that ends in a
            // slash. Paths such as "Request/{id}" then resolve beneath the endpoint.
            return new Retrofit.Builder()
                    .baseUrl( (getServerURL() + GetEndpoint() + "/") )
                    .addConverterFactory(GsonConverterFactory.create())
                    .client( client.build() )
                    .build();
        } else {
            // This branch has the same timeouts, pinning and headers as the one above, without the
            // Cookie headers.
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            client.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
            client.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
            client.addInterceptor(chain -> {
                Request.Builder builder = chain.request().newBuilder();

                builder.addHeader("Platform", IS_FAMOCO ? "Famoco" : "Android");

                builder.addHeader(CONTEXT_HEADER, WR_CONTEXT != null && !WR_CONTEXT.isEmpty() ? WR_CONTEXT : "0");

                return chain.proceed(builder.build());
            });

            if (null != certPinner) {
                client.certificatePinner(certPinner);
            }

            return new Retrofit.Builder()
                    .baseUrl( (getServerURL() + GetEndpoint() + "/") )
                    .addConverterFactory(GsonConverterFactory.create())
                    .client( client.build() )
                    .build();
        }
    }

    /**
     * Gives the host name of SERVICE_URL for use as the pinning pattern. If the URL is malformed
     * it returns an empty string.
     */
    private String GetServerHost() {
        try {
            URL url = new URL(SERVICE_URL);
            return url.getHost();
        }
        catch( MalformedURLException e ) {
        }

        return "";
    }

    /**
     * Collects every Set-Cookie value of the response. If there are none the list is empty, so a
     * successful reply without cookies replaces the stored token with an empty list.
     */
    private ArrayList findAuthHeader( Headers headers ) {
        Map<String, List<String>> multimap = headers.toMultimap();
        ArrayList<String> authHeaders = new ArrayList<>();

        if ( multimap.get("Set-Cookie") != null ) {
            for (String header : multimap.get("Set-Cookie")) {
                WRLog.logDebug(restClientType.getName(), "Received Header: Set-Cookie");
                authHeaders.add(header);
            }
        }

        return authHeaders;
    }

    /**
     * Because the service proxy is cached, changes to the static settings after the first call do
     * not reach this instance.
     */
    protected T GetClient() {
        if ( client == null ) {
            client = CreateRetrofit().create( restClientType );
        }

        return client;
    }

    static String getApplicationId() {
        return APPLICATION_ID;
    }

    /**
     * Looks up a raw resource by name, parses it as an X.509 certificate and returns OkHttp's
     * "sha256/" pin of its public key. On any parse error it logs the error and returns "", which
     * leaves the cache empty.
     */
    private String getCertSPKI(String pinningCertRes) {
        String spki = "";

        int certResId = activity.getResources().getIdentifier(pinningCertRes, "raw",
                activity.getPackageName());

        InputStream inputStream = activity.getResources().openRawResource(certResId);

        try {
            Certificate certificate = CertificateFactory.getInstance("X.509")
                    .generateCertificate(inputStream);

            spki = CertificatePinner.pin(certificate);

        } catch (Exception e) {
            WRLog.logException(restClientType.getName(), "Unable to set pinning certificate",e);
        } finally {
            // The stream is closed whether or not parsing succeeded. An error while closing is
            // ignored.
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }

        return spki;
    }

    static Class<?> getResetApplicationClass() {
        return RESET_APPLICATION_CLASS;
    }

    public static String getServerURL() {
        return SERVICE_URL;
    }

    /**
     * Wraps a TokenStorage so that reads pass through and SetToken does nothing. A client using it
     * sends the current cookies but never replaces them with cookies from its own responses.
     */
    static TokenStorage getThrowawayTokenStorage(final TokenStorage tokenStorage) {
        return new TokenStorage() {
            @Override
            public ArrayList GetToken() {
                return tokenStorage.GetToken();
            }

            @Override
            public void SetToken(ArrayList token) {
            }
        };
    }

    public static String getWrContext() {
        return WR_CONTEXT;
    }

    /**
     * Sends the call asynchronously. The outcome always goes through CreateDefaultCallback rather
     * than straight to the handler.
     */
    protected <S> void Enqueue( Call<S> call, RestErrorHandler<S> callback ) {
        call.enqueue( CreateDefaultCallback(callback) );
    }

    public static void setApplicationId(String applicationId) {
        RestClient.APPLICATION_ID = applicationId;
    }

    private static void setCertSPKI(String certSPKI) {
        RestClient.certSPKI = certSPKI;
    }

    private static void setCertSPKI_old(String certSPKI_old) {
        RestClient.certSPKI_old = certSPKI_old;
    }

    public static void setIsFamoco( boolean isFamoco ) {
        RestClient.IS_FAMOCO = isFamoco;
    }

    public static void setPinningCertRes(String pinningCertRes) {
        RestClient.PINNING_CERT_RES = pinningCertRes;
    }

    public static void setPinningCertResNew(String pinningCertResNew) {
        RestClient.PINNING_CERT_RES_NEW = pinningCertResNew;
    }

    public static void setPinningCertResOld(String pinningCertResOld) {
        RestClient.PINNING_CERT_RES_OLD = pinningCertResOld;
    }

    public static void setResetApplicationClass(Class<?> resetApplicationClass) {
        RESET_APPLICATION_CLASS = resetApplicationClass;
    }

    public static void setServiceUrl(String serviceUrl) {
        SERVICE_URL = serviceUrl;
    }

    /**
     * Runs only on 2xx replies and only when a TokenStorage was given.
     */
    private void setTokenStorage(Response<?> response) {
        if (tokenStorage != null) {
            Headers headers = response.headers();
            tokenStorage.SetToken(findAuthHeader(headers));
        }
    }

    public static void setWrContext(String context) {
        RestClient.WR_CONTEXT = context;
    }
}
