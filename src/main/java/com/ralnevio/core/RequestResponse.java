package com.ralnevio.core;

import androidx.annotation.Keep;

/**
 * One request from the native core to the API, or its answer. The API side mirrors these public
 * fields by name in com.ralnevio.common.transport.Command.
 */
@Keep
public class RequestResponse {
    public int command;
    public String json;
    public byte[] buffer;
}
