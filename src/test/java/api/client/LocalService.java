package api.client;

import local.backend.BackendServer;

/** Test support: starts the local backend and points the app at it with the settings MainApp makes. */
public final class LocalService {
    private LocalService() {
    }

    public static BackendServer start() throws Exception {
        BackendServer server = new BackendServer(0).start();
        RestClient.setApplicationId("uk.gov.HomeOffice.ho1");
        RestClient.setPinningCertRes("wr_cert");
        RestClient.setPinningCertResNew("wr_cert_new");
        RestClient.setPinningCertResOld("wr_cert_old");
        RestClient.setServiceUrl(server.url());
        return server;
    }
}
