/*
 * Wraps one ErrorResponse, set once in the constructor, and returns it unchanged from getApi.
 */
package app.config;

import api.client.ErrorResponse;

public class ApiHolder {
    private ErrorResponse api;

    public ApiHolder(ErrorResponse api) {
        this.api = api;
    }

    public ErrorResponse getApi() {
        return api;
    }
}
