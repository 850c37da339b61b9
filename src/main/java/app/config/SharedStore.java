package app.config;

public class SharedStore {
    private static d.c.b.b_2 instance;

    /**
     * Created on the first call; later calls return that same instance.
     */
    public static d.c.b.b_2 getInstance() {
        if (instance == null) {
            instance = new d.c.b.b_2();
        }
        return instance;
    }
}
