package app.allavo.session;

import nl.galtatia.mrtd.model.SessionType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SessionConfig stores settings received from the server about the session.
 */
class SessionConfig {

    /**
     * Stays STANDARD unless the server sends a recognised session type.
     */
    private SessionType sessionType = SessionType.STANDARD;

    /**
     * Parses the sessionType from the Json response.
     * @param jsonObject The Json response.
     * @return SessionConfig containing the configuration.
     * @throws JSONException Thrown when the Json cannot be parsed.
     */
    static SessionConfig fromJson(JSONObject jsonObject) throws JSONException {
        SessionConfig sessionConfig = new SessionConfig();

        // Expects {"value":[{"key":...,"value":...},...]}. A missing array, or an element without
        // "key", throws JSONException. Keys other than the two below are ignored.
        JSONArray value = jsonObject.getJSONArray("value");
        for (int i = 0; i < value.length(); i++) {
            JSONObject element = value.getJSONObject(i);
            String key = element.getString("key");
            switch (key) {
                // Both key names set the same field, so when both appear the later entry wins.
                case "application_session_kind":
                case "application_session_type":
                    // The value is parsed as the exact (case-sensitive) enum name.
                    try {
                        sessionConfig.sessionType = SessionType.valueOf(element.getString("value"));
                    } catch (IllegalArgumentException | NullPointerException e) {
                        // An unknown type name falls back to STANDARD instead of failing. A
                        // missing "value" still throws JSONException from getString.
                        sessionConfig.sessionType = SessionType.STANDARD;

                    }
                    break;
            }
        }

        return sessionConfig;
    }

    SessionType getSessionType() {
        return this.sessionType;
    }
}
