package app.capture.network;

import org.json.JSONObject;

public interface ApiCallback {
    void onError(Exception e);

    /** The server's JSON answer; an "error" key in it reports a refusal. */
    void onSuccess(JSONObject json);
}
