package app.api.model;

import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * Passes the resulting session to whoever requested it.
 */
public interface ReadIdSessionListener {
    /**
     * Called with the session once it is available.
     */
    void onSession(ReadIDSession session);
}
