/*
 * Robolectric tests that drive the app's REST clients against the local backend and check where
 * each answer ends up. The first test takes one ScanSession through a fixed order of server
 * states: unknown cookie, new session, document submitted, PIN limits changed, minimum version
 * raised, server stopped. Each step relies on the state the one before it left, so the steps
 * cannot be reordered. The second test fetches the application config and checks that it survives
 * a Bundle written to and read back from a Parcel. Waiting is done by MainLooper, which runs the
 * main looper until an answer has arrived.
 */
package api.client;

import static api.client.MainLooper.nextDialog;
import static api.client.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.fenrotec.VerifyID.AboutBoxActivity;

import net.sf.scuba.data.Gender;

import org.jmrtd.lds.icao.MRZInfo;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import app.scan.result.ScanSession;
import app.strings2.StringRes;
import device.telemetry.RetryStats;
import retrofit2.Call;
import retrofit2.Response;

/** Each status the backend answers reaches the app's own dialog or handler. */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    @Rule
    public final LocalService local = new LocalService();
    private AboutBoxActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so the handlers can show
        // dialogs on it.
        activity = Robolectric.buildActivity(AboutBoxActivity.class, new Intent().putExtra("PARAMETER_IN_TITLE", "About")).setup().get();
    }

    @Test
    public void statusesReachTheAppsDialogs() {
        // One state for all steps; its token carries the session cookie from one call to the next.
        ScanSession state = new ScanSession();
        AtomicReference<Object> outcome = new AtomicReference<>();

        // 401: a session cookie the server does not know
        state.SetToken(new ArrayList<>(Collections.singletonList("auth=unknown")));
        new PinService.PinClient(activity, state).ResendPinAsync("unknown", new RestErrorHandler<>(activity));
        // Taken right after the asynchronous call, so it is still the earlier dialog; nextDialog
        // then waits for a different one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Compares with the string resource rather than literal text, so the check follows the
        // app's own wording.
        assertTrue(nextDialog(dialog).contains(activity.getString(StringRes.sessionExpired_title)));

        // A new session; a PIN asked for before any document is refused with 422, its error handed on
        state.SetToken(null);
        // The onResponse override replaces the default handling and keeps the challenge Id, which
        // the PIN request below reuses.
        new InitializeApi.InitializeClient(activity, state).InitilizeDeviceIntegrityAsync("1.64.7026", new RestErrorHandler<InitializeApi.IntegrityChallenge>(activity) {
            @Override
            public void onResponse(Call<InitializeApi.IntegrityChallenge> call, Response<InitializeApi.IntegrityChallenge> response) {
                outcome.set(response.body().Id);
            }
        });
        waitFor(() -> outcome.get() != null);
        // getAndSet(null) clears the shared holder, so the next waitFor waits for a fresh value.
        String id = (String) outcome.getAndSet(null);
        // Overriding onErrorBody receives the parsed ErrorResponse instead of the default error
        // handling.
        new PinService.PinClient(activity, state).RequestPinAsync(id, "", "+447700900123", true, new RestErrorHandler<BaseModel>(activity) {
            @Override
            public void onErrorBody(Call<BaseModel> call, ErrorResponse error) {
                outcome.set(error);
            }
        });
        waitFor(() -> outcome.get() != null);
        // The first error's code in the body is compared.
        assertEquals(-20, ((ErrorResponse) outcome.getAndSet(null)).Errors.get(0).Code);

        // 423: the document taken, then no more PINs may be sent
        String mrz = new MRZInfo("P", "GBR", "SMITH", "JOHN", "123456789", "GBR", "800101", Gender.MALE, "351231", "").toString();
        // MRZInfo builds the MRZ text, check digits included, so the server receives a well-formed
        // zone.
        new MrzApi.MrzClient(activity, state).SubmitMRZAsync(1, mrz, "", "", new RetryStats(), new RestErrorHandler<MrzApi.SubmitMrzResult>(activity) {
            @Override
            public void onResponse(Call<MrzApi.SubmitMrzResult> call, Response<MrzApi.SubmitMrzResult> response) {
                outcome.set(response.body());
            }
        });
        waitFor(() -> outcome.get() != null);
        // Changed only after the submit has been answered, so the limits apply to the next PIN
        // request.
        local.server().setPinLimits(0, 3);
        // Taken again so that nextDialog skips the dialog from the earlier step.
        dialog = ShadowDialog.getLatestDialog();
        new PinService.PinClient(activity, state).RequestPinAsync(id, "", "+447700900123", true, new RestErrorHandler<>(activity));
        assertTrue(nextDialog(dialog).contains(activity.getString(StringRes.smsMaxAttemptsReached_title)));

        // 410: this version of the app is no longer supported
        local.server().setMinimumVersion("99.0");
        // A minimum version of 99.0 is above the app's own, so the config request is refused.
        dialog = ShadowDialog.getLatestDialog();
        new ApplicationConfigService.ApplicationConfigClient(activity, state).GetApplicationConfigAsync(new RestErrorHandler<>(activity));
        assertTrue(nextDialog(dialog).contains(activity.getString(StringRes.checkappversion_popup_title)));

        // A dropped connection
        local.server().stop();
        dialog = ShadowDialog.getLatestDialog();
        // The onFailure override receives the dialog title without being waited for; nextDialog's
        // looper runs are expected to have called it by the time the dialog appears.
        new ApplicationConfigService.ApplicationConfigClient(activity, state).GetApplicationConfigAsync(new RestErrorHandler<ApplicationConfigService.ApplicationConfig>(activity) {
            @Override
            public void onFailure(Call<ApplicationConfigService.ApplicationConfig> call, Response<ApplicationConfigService.ApplicationConfig> response, String title, Throwable t) {
                outcome.set(title);
            }
        });
        assertTrue(nextDialog(dialog).contains(activity.getString(StringRes.connectionError_title)));
        // Both the dialog and the title handed to onFailure are checked.
        assertEquals("You've lost your connection", outcome.get());
    }

    @Test
    public void fetchedConfigSurvivesTheSavedState() {
        ScanSession state = new ScanSession();
        AtomicReference<ApplicationConfigService.ApplicationConfig> fetched = new AtomicReference<>();
        new ApplicationConfigService.ApplicationConfigClient(activity, state).GetApplicationConfigAsync(new RestErrorHandler<ApplicationConfigService.ApplicationConfig>(activity) {
            @Override
            public void onResponse(Call<ApplicationConfigService.ApplicationConfig> call, Response<ApplicationConfigService.ApplicationConfig> response) {
                fetched.set(response.body());
            }
        });
        waitFor(() -> fetched.get() != null);
        // Stored in pipelineState, the part of ScanSession whose parcelling is checked below.
        state.pipelineState = fetched.get();

        // Saved as MainActivity saves it: no session claims file descriptors, the liveness settings are kept
        Bundle saved = new Bundle();
        // Fresh sessions are put under the same key again and again, each replacing the last, and
        // none may claim file descriptors.
        for (int i = 0; i < 16; i++) {
            saved.putParcelable("com.fenrotec.VerifyID.SAVEDSTATE_APPLICATIONSTATE", new ScanSession());
            assertFalse(saved.hasFileDescriptors());
        }
        // The filled state is the final value under the key.
        saved.putParcelable("com.fenrotec.VerifyID.SAVEDSTATE_APPLICATIONSTATE", state);
        assertFalse(saved.hasFileDescriptors());
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // The Parcel is rewound to position 0 before reading, or reading would start at the end of
        // what was written.
        parcel.setDataPosition(0);
        // ScanSession's class loader lets the Bundle recreate the Parcelable on reading.
        ScanSession restored = parcel.readBundle(ScanSession.class.getClassLoader()).getParcelable("com.fenrotec.VerifyID.SAVEDSTATE_APPLICATIONSTATE");
        parcel.recycle();
        // Two liveness values are compared to show the fetched config came through the round trip.
        assertEquals(fetched.get().Liveness.BaseUrlV2, restored.pipelineState.Liveness.BaseUrlV2);
        assertEquals(fetched.get().Liveness.LivenessMaxAttempts, restored.pipelineState.Liveness.LivenessMaxAttempts);
    }
}
