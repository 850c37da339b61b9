package com.fenrotec.VerifyID;

import android.app.Application;

import api.client.RestClient;
import app.util.Logger;

/**
 * Application class that configures the SDK on start-up.
 */
public class MainApp extends Application {

    /**
     * Sets logging, certificate pinning, service URL and analytics context for the SDK.
     */
    private void configureSdk() {
        Logger.setDebugEnabled(false);

        RestClient.setApplicationId("uk.gov.HomeOffice.ho1");
        RestClient.setIsFamoco(false);

        // Current, new and old pinning certificates are registered as separate resources.
        RestClient.setPinningCertRes("wr_cert");
        RestClient.setPinningCertResNew("wr_cert_new");
        RestClient.setPinningCertResOld("wr_cert_old");
        RestClient.setServiceUrl("https://idv.service.example/PublicAPI/");

        // Our error handling needs to know the class of the activity where the flow starts, so that we can navigate there to restart.
        RestClient.setResetApplicationClass(WelcomeActivity.class);

        RestClient.setWrContext("0");
    }

        @Override
    public void onCreate() {
        // configureSdk runs before super.onCreate(), so the RestClient settings are in place
        // before the rest of application start-up.
        configureSdk();
        super.onCreate();
    }

}
