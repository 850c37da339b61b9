/*
 * Keeps what the liveness server's claim answer set up for one capture, together with the claim
 * that started it. parseClaim merges a JSON answer into the fields, so the same object can take
 * several answers in turn. The threshold defaults are the same as InfoMessage's built-in defaults.
 * HttpApiClient reads the claim, the claim id and the token from here to build its requests.
 */
package app.capture.session;

import org.json.JSONObject;

/** What the liveness server's claim answer set up for one capture. */
public class Session {
    private SessionListener claim;
    private String claimId;
    private String token;
    /**
     * This starts as "" and parseClaim's fallback is always a non-null string, so getFlashSequence
     * never returns null.
     */
    private String flashSequence = "";
    private String privacyPolicyUrl;
    private String privacyPolicyText;
    /**
     * These defaults are the same as the ones InfoMessage falls back to when nothing is stored.
     */
    private double minFaceRatio = 0.35;
    private double maxFaceRatio = 0.95;
    private double minLux = 10;
    private double maxLux = 10000;
    private double minSharpness = 0;
    private double maxAngle = 15;
    private String logoUrl;
    private String faceMessage;

    public SessionListener getClaim() {
        return claim;
    }

    public void setClaim(SessionListener claim) {
        this.claim = claim;
    }

    /** Missing keys leave the value as it was (strings null, numbers at their defaults). */
    public void parseClaim(JSONObject json) {
        // optString turns non-string values into text, so a numeric claim_id of 42 is stored as
        // "42".
        claimId = json.optString("claim_id", claimId);
        token = json.optString("token", token);
        flashSequence = json.optString("flash_sequence", flashSequence);
        privacyPolicyUrl = json.optString("privacy_policy_url", privacyPolicyUrl);
        privacyPolicyText = json.optString("privacy_policy_text", privacyPolicyText);
        // optDouble also parses numeric strings, so "0.4" gives 0.4, while a non-numeric value
        // keeps the previous number.
        minFaceRatio = json.optDouble("min_face_ratio", minFaceRatio);
        maxFaceRatio = json.optDouble("max_face_ratio", maxFaceRatio);
        minLux = json.optDouble("min_lux", minLux);
        maxLux = json.optDouble("max_lux", maxLux);
        minSharpness = json.optDouble("min_sharpness", minSharpness);
        maxAngle = json.optDouble("max_angle", maxAngle);
        logoUrl = json.optString("logo_url", logoUrl);
        faceMessage = json.optString("face_message", faceMessage);
    }

    public String getClaimId() {
        return claimId;
    }

    public String getToken() {
        return token;
    }

    public CharSequence getFlashSequence() {
        return flashSequence;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getPrivacyPolicyText() {
        return privacyPolicyText;
    }

    public double getMinFaceRatio() {
        return minFaceRatio;
    }

    public double getMaxFaceRatio() {
        return maxFaceRatio;
    }

    public double getMinLux() {
        return minLux;
    }

    public double getMaxLux() {
        return maxLux;
    }

    public double getMinSharpness() {
        return minSharpness;
    }

    public double getMaxAngle() {
        return maxAngle;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getFaceMessage() {
        return faceMessage;
    }
}
