/*
 * Keeps a pool of server-issued challenges filled on a background thread and hands them out,
 * together with a fetched session config, to build remote sessions. start() runs run() on a new
 * thread, which requests the config once and then loops under lock. Each pass waits for the first
 * challenge's renew or warning time, culls challenges whose warning is due, and asks for enough
 * challenges to bring the pool back to five, plus one for each challenge due for renewal. Request
 * callbacks add challenges, count failures and notify the lock; once failures reach the configured
 * retries, a back-off thread sleeps for the timeout and then resets the count. Listeners are told
 * through the Handler when a session becomes available, when the pool empties, or on a fatal
 * error, which also stops the loop.
 */
package app.allavo.session;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

import app.api.ResponseCallback;
import app.api.model.RequestSettings;
import app.api.http.HttpRequest;
import app.api.http.HttpStatusException;
import multipart.parser.JsonPart;
import multipart.parser.MimePart;
import multipart.io.CallbackFuture;
import nl.galtatia.mrtd.util.ErrorCallback;
import nl.galtatia.mrtd.util.SuccessCallback;

public class SessionFactory implements Runnable {

    private static final Logger LOG = Logger.getLogger("nl.galtatia");

    /**
     * Supplies the base URL for both requests, the retry limit for failures and the back-off sleep
     * (getTimeout).
     */
    private final RequestSettings serviceConfig;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs this factory; every listener callback runs there.
     */
    private final Handler handler;
    /**
     * Weak references let a listener be collected when nothing else holds it; cleared entries are
     * pruned whenever the set is iterated.
     */
    private final Set<WeakReference<ResponseCallback>> listeners;

    /**
     * Set once onSuccess has been posted and reset when the pool empties, so each ready and
     * not-ready change is announced once.
     */
    private volatile boolean available;
    private volatile boolean running;
    /**
     * True while a back-off thread sleeps; retrieveChallenges sends no request during that time.
     */
    private volatile boolean backingOff;

    /**
     * Keeps at most one challenges request outstanding; it is set and cleared only while holding
     * lock.
     */
    private boolean requestActive;
    /**
     * Counts failed requests and empty responses; reaching getRetries() makes
     * countChallengesToRetrieve return 0 and starts a back-off.
     */
    private int failureCount;
    private Thread backoffThread;
    private SessionConfig sessionConfig;

    /**
     * Guards challenges, failureCount and requestActive, and is the monitor that run() waits on;
     * every change that could alter its next wait calls lock.notify().
     */
    private final Object lock = new Object();
    /**
     * Local clock minus server clock in milliseconds, so System.currentTimeMillis() -
     * serverTimeOffset gives the current server time.
     */
    private long serverTimeOffset;
    /**
     * Kept in arrival order; run() times its wait from the first entry and newSession takes that
     * entry.
     */
    private final List<AaChallenge> challenges = new LinkedList<>();

    public SessionFactory(RequestSettings serviceConfig) {
        handler = new Handler();
        listeners = new HashSet<>();

        available = false;
        running = false;
        backingOff = false;
        requestActive = false;
        failureCount = 0;
        backoffThread = null;
        sessionConfig = null;
        serverTimeOffset = 0;

        this.serviceConfig = serviceConfig;
    }

    /**
     * Does nothing unless running, and stop() clears running first, so a burst of failures sends
     * onError only once per start.
     */
    private void notifyError(Throwable error) {
        if (running) {
            stop();

            handler.post(new Runnable() {
                public void run() {
                    Iterator<WeakReference<ResponseCallback>> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        WeakReference<ResponseCallback> weakReference = iterator.next();
                        final ResponseCallback listener = weakReference.get();
                        if (listener != null) {
                            listener.onError(error);
                        } else {
                            iterator.remove();
                        }
                    }
                }
            });
        }
    }

    private void notifyReady() {
        // Needs both at least one challenge and a config; whichever of the config or the
        // challenges arrives second triggers the notice.
        if (!available && !challenges.isEmpty() && sessionConfig != null) {
            available = true;

            handler.post(new Runnable() {
                public void run() {
                    Iterator<WeakReference<ResponseCallback>> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        WeakReference<ResponseCallback> weakReference = iterator.next();
                        final ResponseCallback listener = weakReference.get();
                        if (listener != null) {
                            listener.onSuccess();
                        } else {
                            iterator.remove();
                        }
                    }
                }
            });
        }
    }

    private void notifyNotReady() {
        // Posts onCancel only after a ready notice, and resets available so the next refill
        // announces readiness again.
        if (challenges.isEmpty() && available) {
            available = false;

            handler.post(new Runnable() {
                public void run() {
                    Iterator<WeakReference<ResponseCallback>> iterator = listeners.iterator();
                    while (iterator.hasNext()) {
                        WeakReference<ResponseCallback> weakReference = iterator.next();
                        final ResponseCallback listener = weakReference.get();
                        if (listener != null) {
                            listener.onCancel();
                        } else {
                            iterator.remove();
                        }
                    }
                }
            });
        }
    }

    private HttpRequest createConfigRequest() throws IOException {
        URL url = serviceConfig.getBaseUrl();

        try {
            // Resolved with java.net.URL's relative rules, so a base path without a trailing slash
            // has its last segment replaced; on a malformed result the base URL itself is kept.
            url = new URL(url, "getConfig()");
        } catch (MalformedURLException e) {
            LOG.log(Level.SEVERE, "We should not be able to reach this point with a bad base URL", e);
        }

        return new HttpRequest(url, serviceConfig);
    }

    /**
     * A parsed config marks readiness under lock; a non-JSON part or a JSON or argument failure
     * while parsing goes to notifyError, which stops the factory.
     */
    private void handleConfigResponse(MimePart part) {
        Exception exception;
        if (part instanceof JsonPart) {
            JsonPart jsonPart = (JsonPart) part;
            try {
                sessionConfig = SessionConfig.fromJson(jsonPart.getJson());
                synchronized (lock) {
                    notifyReady();
                }
                return;
            } catch (JSONException e) {
                exception = e;
            } catch (IllegalArgumentException e) {
                exception = e;
            }
        } else {
            exception = new IllegalArgumentException("Config response is not a JSON response!");
        }
        notifyError(exception);
    }

    private void fetchConfig() {
        try {
            HttpRequest request = createConfigRequest();
            request.execute().setCallbacks(new SuccessCallback<MimePart>() {
                @Override
                public void onSuccess(MimePart mimePart) {
                    Log.d("MRTDSessionFactory", "retrieveConfig onSuccess");
                    handleConfigResponse(mimePart);
                }
            }, new ErrorCallback() {
                @Override
                public void onError(Throwable e) {
                    // A 404 means the server offers no config service, so an empty SessionConfig
                    // (type STANDARD) is used instead; any other error clears the config, keeping
                    // isSessionAvailable false, and stops the factory.
                    if (e instanceof HttpStatusException && ((HttpStatusException) e).getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                        Log.d("MRTDSessionFactory", "retrieveConfig onError: " + e.getMessage(), e);
                        // Server does not provide a config service, do not retry but create an empty config so the session can still be used
                        sessionConfig = new SessionConfig();
                        synchronized (lock) {
                            notifyReady();
                        }
                    } else {
                        Log.e("MRTDSessionFactory", "retrieveConfig onError: " + e.getMessage(), e);
                        sessionConfig = null;
                        notifyError(e);
                    }
                }
            });
        } catch (IOException e) {
            Log.e("MRTDSessionFactory", "retrieveConfig error: " + e.getMessage(), e);
            sessionConfig = null;
            notifyError(e);
        }
    }

    /**
     * Example: if the local clock reads 10,000 ms later than the header time, 10000 is returned. A
     * missing, empty, null or unparseable header yields 0, which treats both clocks as equal.
     */
    private long parseServerTimeOffset(Map<String, List<String>> headers) {
        if (headers.containsKey("X-Galtatia-Date")) {
            List<String> value = headers.get("X-Galtatia-Date");
            if (value != null && !value.isEmpty()) {
                String dateHeader = value.get(0);
                if (dateHeader != null) {
                    Calendar calendar = Calendar.getInstance();
                    // The header is read to whole seconds with no zone field and is taken as UTC.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        calendar.setTime(format.parse(dateHeader));
                    } catch (ParseException e) {
                        LOG.log(Level.WARNING, "Could not parse X-Galtatia-Date: " + dateHeader);
                        return 0;
                    }
                    return System.currentTimeMillis() - calendar.getTimeInMillis();
                } else {
                    // Date header is null
                    LOG.log(Level.WARNING, "Response header X-Galtatia-Date is null!");
                }
            } else {
                // Value is empty
                LOG.log(Level.WARNING, "Response header X-Galtatia-Date does not have a value!");
            }
        } else {
            // No X-Galtatia-Date in headers
            LOG.log(Level.WARNING, "Response header does not contain X-Galtatia-Date!");
        }
        return 0;
    }

    /**
     * The count is written into the path, so n = 3 requests "getChallenges(number=3)" relative to
     * the base URL.
     */
    private HttpRequest createChallengesRequest(int n) throws IOException {
        URL url = serviceConfig.getBaseUrl();

        try {
            String path = "getChallenges(number=%number%)";
            path = path.replace("%number%", "" + n);
            url = new URL(url, path);
        } catch (MalformedURLException e) {
            LOG.log(Level.SEVERE, "We should not be able to reach this point with a bad base URL", e);
        }

        return new HttpRequest(url, serviceConfig);
    }

    private void handleChallengesResponse(MimePart part) {
        if (part instanceof JsonPart) {
            JsonPart jsonPart = (JsonPart) part;
            long candidateOffset = parseServerTimeOffset(jsonPart.getHeaders());
            // The offset is refreshed from every JSON response before parsing, because
            // AaChallengeList.fromJson uses it to place the challenges' times.
            serverTimeOffset = candidateOffset;
            AaChallengeList challengeList = AaChallengeList.fromJson(jsonPart.getJson(), serverTimeOffset);
            synchronized (lock) {
                // A null or empty list counts as a failure, the same as a failed request, so
                // repeated empty replies also lead to a back-off.
                if (challengeList != null && !challengeList.getChallenges().isEmpty()) {
                    challenges.addAll(challengeList.getChallenges());
                    LOG.log(Level.INFO, "Received " + challengeList.getChallenges().size() + " challenges");
                } else {
                    failureCount++;
                }
                // Wakes run() so it recomputes its wait with the new challenges, or re-checks the
                // back-off after a failure.
                lock.notify();
                notifyReady();
            }
        } else {
            notifyError(new IllegalArgumentException("Challenges response is not a JSON response!"));
        }
    }

    /**
     * Called by run() while it holds lock; Java monitors are reentrant, so this block enters again
     * without blocking.
     */
    private void retrieveChallenges() {
        synchronized (lock) {
            LOG.log(Level.INFO, "retrieveChallenges");
            if (requestActive) {
                LOG.log(Level.INFO, "request active, not retrieving challenges");
                return;
            }

            if (!isBackingOff()) {
                int n = countChallengesToRetrieve();
                if (n > 0) {
                    try {
                        HttpRequest request = createChallengesRequest(n);
                        CallbackFuture<MimePart> future = request.execute();
                        // Set only after execute() returns, so an IOException from building or
                        // executing leaves the flag clear.
                        requestActive = true;
                        future.setCallbacks(new SuccessCallback<MimePart>() {
                            @Override
                            public void onSuccess(MimePart mimePart) {
                                Log.d("MRTDSessionFactory", "retrieveChallenges onSuccess");
                                handleChallengesResponse(mimePart);
                                synchronized (lock) {
                                    requestActive = false;
                                }
                            }
                        }, new ErrorCallback() {
                            @Override
                            public void onError(Throwable e) {
                                Log.e("MRTDSessionFactory", "retrieveChallenges onError: " + e.getMessage(), e);
                                synchronized (lock) {
                                    failureCount++;
                                    requestActive = false;
                                    // A 401 response stops the factory at once; other errors do so
                                    // only when the failure count reaches the retry limit.
                                    if ((e instanceof HttpStatusException && ((HttpStatusException) e).getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) ||
                                            failureCount >= serviceConfig.getRetries()) {
                                        notifyError(e);
                                    }
                                    lock.notify();
                                }
                            }
                        });
                    } catch (IOException e) {
                        // An IOException from building or executing the request counts as a
                        // failure and stops the factory right away.
                        Log.e("MRTDSessionFactory", "retrieveChallenges error: " + e.getMessage(), e);
                        failureCount++;
                        requestActive = false;
                        notifyError(e);
                    }
                }
            }
        }
    }

    /**
     * Returns true when not running, so no request goes out after stop(). The backingOff flag
     * keeps at most one back-off thread alive; an interrupt from stop() ends its sleep early, and
     * it still resets the count and wakes run().
     */
    private boolean isBackingOff() {
        if (!running) {
            stop();
            return true;
        }

        if (!backingOff && failureCount >= serviceConfig.getRetries()) {
            backingOff = true;
            backoffThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(serviceConfig.getTimeout());
                    } catch (InterruptedException e) {
                        // Do nothing
                    }
                    synchronized (lock) {
                        failureCount = 0;
                        backingOff = false;
                        lock.notify();
                    }
                }
            });
            backoffThread.start();
        }
        return backingOff;
    }

    /**
     * Example: two challenges pooled, one due for renewal, gives 5 - 2 + 1 = 4. A pool above five
     * can give zero or less, and no request follows. Once failures reach the retry limit the
     * result is 0.
     */
    private int countChallengesToRetrieve() {
        int n = 0;
        synchronized (lock) {
            if (failureCount < serviceConfig.getRetries()) {
                n = 5 - challenges.size();

                LOG.log(Level.INFO, "Number of challenges to retrieve before counting stale: " + n);

                for (AaChallenge challenge : challenges) {
                    if (challenge.isRenewalDue()) {
                        n++;
                    }
                }
            }
        }
        LOG.log(Level.INFO, "Number of challenges to retrieve after counting stale: " + n);
        return n;
    }

    private SessionConfig getSessionConfig() {
        // Read once into a local so the null check and the returned value see the same config.
        SessionConfig config = this.sessionConfig;
        if (config == null) {
            throw new IllegalStateException("No session available! Called newSession without checking isSessionAvailable.");
        }
        return config;
    }

    /**
     * Removes the oldest challenge; notifyNotReady posts onCancel if that emptied the pool, and
     * notify wakes run() to refill it.
     */
    private AaChallenge takeChallengeSession() {
        AaChallenge challenge;
        synchronized (lock) {
            if (!isSessionAvailable()) {
                throw new IllegalStateException("No session available! Called newSession without checking isSessionAvailable.");
            }
            challenge = challenges.remove(0);
            notifyNotReady();
            lock.notify();
        }
        return challenge;
    }

    public RemoteSession newSession(Context context) {
        // Arguments are evaluated left to right, so the challenge is taken before the config is
        // read; both throw IllegalStateException when no session is available.
        return new RemoteSession(context, serviceConfig, new JsonNfcSession(takeChallengeSession(), serviceConfig), getSessionConfig());
    }

    public void addListener(ResponseCallback listener) {
        // Removing first keeps one entry per listener and also prunes cleared references.
        removeListener(listener);
        listeners.add(new WeakReference<>(listener));
    }

    public boolean isSessionAvailable() {
        synchronized (lock) {
            return !challenges.isEmpty() && sessionConfig != null;
        }
    }

    /**
     * Interrupts any back-off sleep, and notifyAll wakes run() out of lock.wait so it sees running
     * false and leaves its loop.
     */
    public void stop() {
        running = false;
        Thread thread = backoffThread;
        if (thread != null) {
            thread.interrupt();
            backoffThread = null;
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void removeListener(ResponseCallback listener) {
        Iterator<WeakReference<ResponseCallback>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<ResponseCallback> weakReference = iterator.next();
            ResponseCallback cb = weakReference.get();
            if (cb == null || cb == listener) {
                iterator.remove();
            }
        }
    }

    /**
     * Synchronized on this so two concurrent calls cannot both see running false and start two
     * threads. The notifyReady call posts onSuccess at once if challenges and a config remain from
     * an earlier run and no ready notice is still in effect.
     */
    public synchronized void start() {
        if (!running) {
            running = true;
            new Thread(this).start();
            synchronized (lock) {
                notifyReady();
            }
        }
    }

    public void run() {
        // The config is requested once per started thread, before the loop, and its reply arrives
        // independently of the challenge requests.
        fetchConfig();

        while (running) {
            synchronized (lock) {
                if (!challenges.isEmpty()) {
                    // Wait until next challenge expires
                    AaChallenge challenge = challenges.get(0);

                    // Milliseconds until renewal in server time; example: renewTime 60,000 ms past
                    // the current server time gives a 60-second wait. If renewal has already
                    // passed, the warning time is used instead.
                    long ms = challenge.getRenewTime() - (System.currentTimeMillis() - serverTimeOffset);
                    if (ms < 0) {
                        ms = challenge.getWarningTime() - (System.currentTimeMillis() - serverTimeOffset);
                    }

                    // lock.wait releases the lock, so callbacks and takes can run meanwhile; any
                    // notify cuts the wait short, and with no time left it culls at once.
                    if (ms > 0) {
                        try {
                            LOG.log(Level.INFO, "Waiting " + ms + " ms for next session to expire");
                            lock.wait(ms);
                        } catch (InterruptedException e) {
                        }
                    }

                    // Cull challenges
                    Iterator<AaChallenge> iterator = challenges.iterator();
                    // Every challenge whose warning is due is dropped, not only the first, so
                    // stale entries are never handed out.
                    while (iterator.hasNext()) {
                        AaChallenge c = iterator.next();
                        if (c.isWarningDue()) {
                            Log.d("MRTDSessionFactory", "Culling challenge with TTL " + (c.getWarningTime() - (System.currentTimeMillis() - serverTimeOffset)));
                            iterator.remove();
                        }
                    }

                    // Culling may empty the pool, so listeners get onCancel before replacements
                    // are requested.
                    notifyNotReady();
                    retrieveChallenges();
                } else {
                    // No currently available challenge session
                    retrieveChallenges();

                    try {
                        // Empty pool: wait with no timeout, so only a lock.notify() from a
                        // response, a failure, a take, a back-off ending or stop() wakes this loop.
                        if (running) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }
}
