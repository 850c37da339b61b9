/*
 * Holds a SubmitMrzResult and an MrzData, both fixed by the constructor. getProfile returns the
 * result and getSession returns the MrzData.
 */
package app.config;

import api.client.MrzApi;
import app.scan.capture.MrzData;

public class SessionPair {
    private MrzApi.SubmitMrzResult profile;
    private MrzData session;

    public SessionPair(MrzApi.SubmitMrzResult profile, MrzData session) {
        this.profile = profile;
        this.session = session;
    }

    public MrzApi.SubmitMrzResult getProfile() {
        return profile;
    }

    public MrzData getSession() {
        return session;
    }
}
