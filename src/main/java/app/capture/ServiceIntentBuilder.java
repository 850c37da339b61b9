/*
 * Adds the mode, encrypted token and service provider as intent extras on top of the base builder,
 * each setter returning this for chaining.
 */
package app.capture;

import android.content.Context;

public class ServiceIntentBuilder extends CaptureIntentBuilder {
    public ServiceIntentBuilder(Context context) {
        super(context);
    }

    public ServiceIntentBuilder withMode(CaptureMode mode) {
        // Stores the ordinal rather than getCode, so Enrol goes in as 1, not 3.
        this.intent.putExtra("mode", mode.ordinal());
        return this;
    }

    public ServiceIntentBuilder withEncryptedToken(String encryptedToken) {
        this.intent.putExtra("encrypted_token", encryptedToken);
        return this;
    }

    public ServiceIntentBuilder withServiceProvider(String serviceProvider) {
        this.intent.putExtra("service_provider", serviceProvider);
        return this;
    }
}
