/*
 * Base for builders of an Intent that opens CaptureActivity; subclasses add extras to the shared
 * intent and getIntent hands it back for launching.
 */
package app.capture;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jallelor.sdk.presenter.CaptureActivity;

public abstract class CaptureIntentBuilder {
    Intent intent;

    CaptureIntentBuilder(Context context) {
        this.intent = new Intent(context, CaptureActivity.class);
    }

    public Intent getIntent() {
        return this.intent;
    }

    /**
     * Nests the config inside its own Bundle, so a receiver reads that bundle first and then the
     * parcelable within it.
     */
    public CaptureIntentBuilder withConfig(CaptureConfig config) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_jallelor_config", config);
        this.intent.putExtra("extra_jallelor_config_bundle", bundle);
        return this;
    }
}
