/*
 * Stand-in for the chip-session log server: an HTTPS server on loopback that takes the session logs
 * LogPoster posts (one JSON object with an "identifier" each), keeps the latest of every session log
 * and answers 200; a body that is not such a log gets 400.
 */
package local.logsink;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import local.LocalTls;

public class LogSink {

    private final HttpsServer server;
    private final Map<String, JsonObject> logs = new LinkedHashMap<>();

    public LogSink() throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(LocalTls.serverContext()));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address logs are posted to. */
    public URL getUrl() throws IOException {
        return new URL("https://localhost:" + server.getAddress().getPort() + "/logs");
    }

    /** The latest version of every session log received, in order of first arrival. */
    public synchronized List<JsonObject> getLogs() {
        return new ArrayList<>(logs.values());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 400;
        if ("POST".equals(exchange.getRequestMethod())) {
            try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                JsonElement log = new JsonParser().parse(body);
                if (log.isJsonObject() && log.getAsJsonObject().has("identifier")) {
                    synchronized (this) {
                        logs.put(log.getAsJsonObject().get("identifier").getAsString(), log.getAsJsonObject());
                    }
                    status = 200;
                }
            } catch (JsonParseException | IllegalStateException e) {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
