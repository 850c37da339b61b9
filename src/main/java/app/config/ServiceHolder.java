/*
 * Wraps one ErrorResponse, set in the constructor, and returns it unchanged from getService.
 */
package app.config;

import api.client.ErrorResponse;

public class ServiceHolder {
    private ErrorResponse service;

    public ServiceHolder(ErrorResponse service) {
        this.service = service;
    }

    public ErrorResponse getService() {
        return service;
    }
}
