package api.client;

import org.junit.rules.ExternalResource;

import local.backend.BackendServer;

/**
 * Test support: around each test, the local backend runs and the app is pointed at it with the
 * settings MainApp makes.
 */
public final class LocalService extends ExternalResource {
    private BackendServer server;

    @Override
    protected void before() throws Exception {
        server = new BackendServer(0).start();
        RestClient.setApplicationId("uk.gov.HomeOffice.ho1");
        RestClient.setPinningCertRes("wr_cert");
        RestClient.setPinningCertResNew("wr_cert_new");
        RestClient.setPinningCertResOld("wr_cert_old");
        RestClient.setServiceUrl(server.url());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public BackendServer server() {
        return server;
    }
}
