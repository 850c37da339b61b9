/*
 * Queues JSON log strings in LogStorage and uploads them from a background Timer. Every post
 * interval, a PostTask sends each stored log to the configured URL and removes it once the server
 * answers HTTP 200. A pass stops at its first failed post. The timer is cancelled when storage is
 * empty or when failed passes reach the allowed error count. addLog stores a log, resets the error
 * count and restarts the timer, and the timer and error count are changed only under this object's
 * lock.
 */
package nl.galtatia.logging.android;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * LogPoster.
 *
 */
class LogPoster {

    /**
     * Logger.
     */
    private final Logger logger = Logger.getLogger("nl.galtatia");

    /**
     * Storage.
     */
    private final LogStorage storage;

    /**
     * Timer.
     */
    private Timer timer;

    /**
     * Error count.
     */
    private int errorCount = 0;

    /**
     * Logger configuration.
     */
    private LoggerConfiguration configuration = LoggerConfiguration.getInstance();

    /**
     * Log poster constructor.
     *
     * @param context The context used for the log storage.
     */
    LogPoster(Context context) {
        // Storage must exist before the timer starts, because the scheduled task reads it.
        storage = new LogStorage(context);
        startTimer();
    }

    /**
     * Starts the timer.
     */
    private synchronized void startTimer() {
        // The null check makes repeated starts harmless: at most one Timer runs, and a stopped one
        // is replaced by a new one.
        if (timer == null) {
            long interval = configuration.getPostInterval();
            timer = new Timer();
            // Timer takes milliseconds, so with an interval of 60000 the first pass runs after 60
            // s and then every 60 s on the Timer's single background thread.
            timer.schedule(new PostTask(), interval, interval);
        }
    }

    /**
     * Posts one log to the URL.
     *
     * @param url  Destination URL.
     * @param log  The log to be posted.
     * @return True if the server answered with HTTP OK.
     */
    private boolean postLog(URL url, String log) {

        boolean result = false;
        HttpURLConnection connection = null;
        OutputStream stream = null;

        try {

            connection = (HttpURLConnection) url.openConnection();

            // The UTF-8 byte count, not the character count, is declared as the body length below,
            // so a character such as "é" counts as 2.
            byte[] data = log.getBytes(StandardCharsets.UTF_8);

            connection.setDoOutput(true);
            connection.setRequestProperty("accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setFixedLengthStreamingMode(data.length);
            stream = new BufferedOutputStream(connection.getOutputStream());
            stream.write(data);
            stream.flush();

            // Reading the response code completes the request; only 200 counts as success, so a
            // 201 or 204 leaves the log stored for another try.
            result = connection.getResponseCode() == HttpURLConnection.HTTP_OK;

        } catch (NullPointerException | IOException | ClassCastException | AssertionError e) {
            // Failures are logged and reported as false; a null or non-HTTP URL ends up here as a
            // NullPointerException or ClassCastException.
            logger.warning("LogPoster.postLog: " + e.getMessage());
        } finally {

            // Each cleanup step has its own try, so a failure in disconnect does not skip closing
            // the stream.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    logger.warning("LogPoster.postLog: " + e.getMessage());
                }
            }

            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    logger.warning("LogPoster.postLog: " + e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Stops the running timer task.
     */
    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Attempts to post all stored logs to the URL.
     *
     * @return True if no problems occurred.
     */
    private boolean postStoredLogs() {
        boolean result = true;
        URL url = configuration.getUrl();

        // The map is a snapshot read from storage, so removing entries below does not disturb this
        // loop; being a HashMap, its order need not match the order logs were added.
        Map<String, String> logs = storage.getLogs();
        for (Map.Entry<String, String> log : logs.entrySet()) {

            final String identifier = log.getKey();
            final String logString = log.getValue();

            // Stopping at the first failure leaves the remaining logs for the next pass instead of
            // sending each one to a failing server.
            if (postLog(url, logString)) {
                storage.removeLog(identifier);
            } else {
                result = false;
                break;
            }

        }

        return result;
    }

    /**
     * Add a log to be posted.
     *
     * @param name    Name.
     * @param logJson log as json string.
     */
    synchronized void addLog(String name, String logJson) {
        // Null input is ignored without a warning and does not restart the timer.
        if (name != null && logJson != null) {
            storage.putLog(name, logJson);
            // Resetting the count gives the new log a fresh error budget even if earlier passes
            // had failed.
            errorCount = 0;
            startTimer();
        }
    }

    /**
     * LogPoster PostTask class.
     */
    private class PostTask extends TimerTask {

        @Override
        public void run() {

            // Posting runs outside the lock, so addLog callers are not held up by network I/O;
            // only the decision below takes the lock.
            boolean result = postStoredLogs();
            synchronized (LogPoster.this) {
                // Storage is checked again under the lock, so a log added during the pass keeps
                // the timer running.
                if (result && storage.getLogs().isEmpty()) {
                    stopTimer();
                } else if (!result) {
                    // Only addLog resets errorCount, so it counts failed passes since the last
                    // added log; with 3 allowed errors, the third failed pass stops the timer.
                    errorCount++;

                    if (errorCount >= configuration.getNumberOfAllowedErrors()) {
                        stopTimer();
                    }
                }
            }

        }

    }

}
