/*
 * Holds a SubmitMrzResult together with an MrzData, both set once in the constructor with no
 * setters. getProfile returns the result and getSession returns the MrzData.
 */
package app.config;

import api.client.MrzApi;
import app.scan.capture.MrzData;

public class HeldSessionPair {
    private MrzApi.SubmitMrzResult profile;
    private MrzData session;

    public HeldSessionPair(MrzApi.SubmitMrzResult profile, MrzData session) {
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
