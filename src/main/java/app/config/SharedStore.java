/*
 * Creates one shared Otto Bus on the first getInstance call and returns that same instance on
 * every later call.
 */
package app.config;

public class SharedStore {
    private static com.squareup.otto.Bus instance;

    public static com.squareup.otto.Bus getInstance() {
        if (instance == null) {
            instance = new com.squareup.otto.Bus();
        }
        return instance;
    }
}
