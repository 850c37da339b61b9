package nl.galtatia.logging.android;

import java.net.URL;

/**
 * Where and how often LogPoster sends the stored session logs. Until a URL is set, posting fails
 * and the logs stay stored.
 */
public final class LoggerConfiguration {

    private static final LoggerConfiguration INSTANCE = new LoggerConfiguration();

    private URL url;

    private LoggerConfiguration() {
    }

    public static LoggerConfiguration getInstance() {
        return INSTANCE;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    /**
     * Milliseconds between two posting rounds.
     */
    public long getPostInterval() {
        return 2000L;
    }

    /**
     * Failed rounds after which posting stops until the next log arrives.
     */
    public int getNumberOfAllowedErrors() {
        return 5;
    }
}
