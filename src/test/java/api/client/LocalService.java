package api.client;

import org.junit.rules.ExternalResource;

import local.backend.BackendServer;

/**
 * Test support: around each test, the local backend runs and the app (set up by MainApp) is pointed
 * at it through its service URL setting.
 */
public final class LocalService extends ExternalResource {
    /** The test before's server: a log that its app sent as that test ended still reaches it. */
    private static BackendServer previous;
    private BackendServer server;

    @Override
    protected void before() throws Exception {
        server = new BackendServer(0).start();
        RestClient.setServiceUrl(server.url());
    }

    @Override
    protected void after() {
        if (previous != null) {
            previous.stop();
        }
        previous = server;
    }

    public BackendServer server() {
        return server;
    }
}
