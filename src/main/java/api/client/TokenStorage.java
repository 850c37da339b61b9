package api.client;

import java.util.ArrayList;

/**
 * TokenStorage
 * This interface gives access to where the token is being stored.
 */
public interface TokenStorage {

    /**
     * SetToken
     * Stores the token.
     */
    void SetToken(ArrayList token);

    /**
     * GetToken
     * Returns the stored token.
     */
    ArrayList GetToken();
}
