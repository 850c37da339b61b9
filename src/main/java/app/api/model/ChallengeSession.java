/*
 * Serializable holder exposing a challenge as bytes and a session identifier.
 */
package app.api.model;

import java.io.Serializable;

public interface ChallengeSession extends Serializable {
    byte[] getChallenge();
    String getSessionId();
}
