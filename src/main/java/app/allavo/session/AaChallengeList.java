/*
 * Turns the "value" array of a JSON reply into a list of AaChallenge objects, all stamped with the
 * same receipt time.
 */
package app.allavo.session;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AaChallengeList {

    private static final Logger LOG = Logger.getLogger("nl.galtatia");

    private List<AaChallenge> challenges;

    private AaChallengeList(List<AaChallenge> challenges) {
        this.challenges = challenges;
    }

    /**
     * Returns null instead of throwing when "value" is missing or not an array, or when an element
     * is not an object. An empty array gives an empty list.
     */
    public static AaChallengeList fromJson(JSONObject json, long receivedTime) {
        try {
            List<AaChallenge> challenges = new LinkedList<>();
            JSONArray challengesJson = json.getJSONArray("value");

            for (int i = 0; i < challengesJson.length(); i++) {
                challenges.add(AaChallenge.fromJson(challengesJson.getJSONObject(i), receivedTime));
            }

            return new AaChallengeList(challenges);
        } catch (JSONException e) {
            LOG.log(Level.SEVERE, "Unable to deserialize AA challenges", e);
        }
        return null;
    }

    public List<AaChallenge> getChallenges() {
        // Returns the stored list itself, so changes a caller makes are seen here.
        return this.challenges;
    }
}
