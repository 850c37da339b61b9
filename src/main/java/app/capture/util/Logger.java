/*
 * Static logging front for the SDK: each level method writes to logcat, then hands the same line
 * to a single RemoteLogger. Remote sending is skipped until connect supplies a host. After that,
 * each line is prefixed with the key and level, encoded as UTF-8 and sent as one UDP datagram. The
 * sending runs on a single background thread, so datagrams leave in call order and the caller
 * never waits on the network. Send failures are only written to logcat.
 */
package app.capture.util;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's static logger. Lines go to logcat and, once the remote logger is connected, also to a
 * remote syslog sink as UDP datagrams sent from a background thread.
 */
public final class Logger {
    private static final RemoteLogger remoteLogger = new RemoteLogger();

    private Logger() {
    }

    public static RemoteLogger getRemoteLogger() {
        return remoteLogger;
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
        remoteLogger.send("V", tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
        remoteLogger.send("D", tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
        remoteLogger.send("I", tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
        remoteLogger.send("W", tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
        remoteLogger.send("E", tag, message);
    }

    public static final class RemoteLogger {
        /**
         * A single thread sends lines one at a time, in the order they were logged.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        /**
         * These are volatile so that a connect on one thread is seen by threads that log later.
         */
        private volatile String host;
        private volatile int port;
        private volatile String key;

        public void connect(String host, int port, String key) {
            this.host = host;
            this.port = port;
            this.key = key;
        }

        void send(String level, String tag, String message) {
            // host is read once into a local, so the null check and the send use the same value
            // even if connect runs again in between.
            final String target = host;
            if (target == null) {
                return;
            }
            // For example, key k, level W, tag Fonts and message "font not found: a.ttf" give "k
            // W/Fonts: font not found: a.ttf".
            final byte[] line = (key + " " + level + "/" + tag + ": " + message).getBytes(StandardCharsets.UTF_8);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Each datagram gets its own socket, closed by try-with-resources, and name
                    // lookup happens on this background thread.
                    try (DatagramSocket socket = new DatagramSocket()) {
                        socket.send(new DatagramPacket(line, line.length, InetAddress.getByName(target), port));
                    } catch (Exception e) {
                        // Log is used directly, because Logger.warn would queue yet another remote
                        // send for the failure.
                        Log.w("Logger", "remote log failed: " + e.getMessage());
                    }
                }
            });
        }
    }
}
