/*
 * Holds a VerifyMrzResult and an MrzData. Its fields are named opposite to its getters, yet
 * getProfile returns the VerifyMrzResult and getSession returns the MrzData.
 */
package app.config;

import api.client.MrzApi;
import app.scan.capture.MrzData;

public class ReversedPair {
    private MrzApi.VerifyMrzResult session;
    private MrzData profile;

    public ReversedPair(MrzApi.VerifyMrzResult profile, MrzData session) {
        this.session = profile;
        this.profile = session;
    }

    public MrzData getSession() {
        return profile;
    }

    public MrzApi.VerifyMrzResult getProfile() {
        return session;
    }
}
