/*
 * Holds one challenge session parsed from JSON, together with the local time it was received, and
 * derives the renewal and warning points from its expiry. The due checks measure the time elapsed
 * since receipt against those points, and renewal falls a minute before the warning.
 */
package app.allavo.session;

import android.util.Base64;

import java.io.Serializable;

import org.json.JSONObject;

import app.api.model.ChallengeSession;

public class AaChallenge implements Serializable, ChallengeSession {

    private String sessionId;
    private byte[] challenge;
    private long expiryTime;
    private long receivedTime;

    private AaChallenge(String sessionId, byte[] challenge,
                        long expiryTime, long receivedTime) {
        this.sessionId = sessionId;
        this.challenge = challenge;
        this.expiryTime = expiryTime;
        this.receivedTime = receivedTime;
    }

    public static AaChallenge fromJson(JSONObject json, long receivedTime) {
        byte[] challenge = Base64.decode(json.optString("challenge"), Base64.DEFAULT);
        // A missing expiryTime becomes 0, which makes both points negative, so both due checks are
        // true at once.
        long expiryTime = json.optLong("expiryTime", 0);
        String sessionId = json.optString("sessionId");

        return new AaChallenge(sessionId, challenge, expiryTime, receivedTime);
    }

    public long getWarningTime() {
        // Two minutes before expiry; with expiryTime 600000 this gives 480000.
        return this.expiryTime - 2 * 60 * 1000;
    }

    public long getRenewTime() {
        // Three minutes before expiry; with expiryTime 600000 this gives 420000, so renewal is due
        // before the warning.
        return this.expiryTime - 3 * 60 * 1000;
    }

    public boolean isWarningDue() {
        // Elapsed milliseconds since receipt, not wall-clock time, are compared with the warning
        // point.
        return System.currentTimeMillis() - this.receivedTime >= getWarningTime();
    }

    public boolean isRenewalDue() {
        return System.currentTimeMillis() - this.receivedTime >= getRenewTime();
    }

    @Override
    public byte[] getChallenge() {
        return this.challenge;
    }

    @Override
    public String getSessionId() {
        return this.sessionId;
    }
}
