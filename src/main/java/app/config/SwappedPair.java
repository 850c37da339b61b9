/*
 * Holds a VerifyMrzResult and an MrzData, each stored under the field of the same name, with no
 * setters. getProfile returns the result and getSession returns the MrzData.
 */
package app.config;

import api.client.MrzApi;
import app.scan.capture.MrzData;

public class SwappedPair {
    private MrzApi.VerifyMrzResult profile;
    private MrzData session;

    public SwappedPair(MrzApi.VerifyMrzResult profile, MrzData session) {
        this.profile = profile;
        this.session = session;
    }

    public MrzData getSession() {
        return session;
    }

    public MrzApi.VerifyMrzResult getProfile() {
        return profile;
    }
}
