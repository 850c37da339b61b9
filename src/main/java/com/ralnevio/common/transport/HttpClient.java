package com.ralnevio.common.transport;

import com.ralnevio.common.logging.TraceLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the HTTP requests that the core asks for (sender command 300). The answer is a Command:
 * code 0 with the response body in buffer and {"code":status} in json, or code 1 when the request
 * could not be made. It never returns null.
 */
public class HttpClient {

    public static Command get(String url) {
        return execute(url, "GET", null);
    }

    public static Command post(String url, byte[] body) {
        return execute(url, "POST", body);
    }

    private static Command execute(String url, String method, byte[] body) {
        Command result = new Command();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] chunk = new byte[4096];
                int count;
                while ((count = in.read(chunk)) != -1)
                    bytes.write(chunk, 0, count);
                in.close();
            }
            result.command = 0;
            result.json = "{\"code\":" + code + "}";
            result.buffer = bytes.toByteArray();
        } catch (IOException | RuntimeException e) {
            TraceLogger.logError(e);
            result.command = 1;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return result;
    }
}
