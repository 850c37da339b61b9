/*
 * IOException that keeps the numeric HTTP status, with messages like "HTTP 401 : Unauthorized".
 */
package app.api.http;

import java.io.IOException;

public class HttpStatusException extends IOException {
    private final int statusCode;
    public HttpStatusException(int status, String statusText) {
        super("HTTP " + status + " : " + statusText);
        statusCode = status;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
