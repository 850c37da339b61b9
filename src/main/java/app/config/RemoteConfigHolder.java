/*
 * Wraps a single ApplicationConfig that is set in the constructor and has no setter. getConfig
 * returns it as given.
 */
package app.config;

import api.client.ApplicationConfigService;

public class RemoteConfigHolder {
    private ApplicationConfigService.ApplicationConfig config;

    public RemoteConfigHolder(ApplicationConfigService.ApplicationConfig config) {
        this.config = config;
    }

    public ApplicationConfigService.ApplicationConfig getConfig() {
        return config;
    }
}
