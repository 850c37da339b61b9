package com.fenrotec.VerifyID;

import static api.client.MainLooper.nextDialog;
import static api.client.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.client.LocalService;
import local.backend.BackendServer;
import uk.gov.HomeOffice.ho1.R;

/** The launcher's welcome slides, initialisation with the backend, then page 0 or 27. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Rule
    public final LocalService local = new LocalService();

    private WelcomeActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
    }

    /** Opens the flow as "Got it" does. */
    private MainActivity openFlow(WelcomeActivity welcome) {
        return Robolectric.buildActivity(MainActivity.class, flowIntent(welcome)).setup().get();
    }

    /** Waits for initialisation, goes through the slides and returns the intent that "Got it" starts. */
    private Intent flowIntent(WelcomeActivity welcome) {
        waitFor(() -> welcome.state.stage != null);
        for (int i = 0; i < 4; i++) {
            welcome.findViewById(R.id.intro_next_button).performClick();
        }
        welcome.findViewById(R.id.intro_gotit_button).performClick();
        return shadowOf(welcome).getNextStartedActivity();
    }

    /** Lets the main looper run for a while, so that an answer on its way is handed to the app. */
    private void settle() {
        int[] rounds = {0};
        waitFor(() -> ++rounds[0] > 50);
    }

    private Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void launcherShowsFirstSlide() {
        WelcomeActivity activity = launch();

        assertTrue(activity.getApplication() instanceof MainApp);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        TextView title = pager.findViewById(R.id.intro_slide1_title);
        assertEquals(activity.getString(R.string.intro_slide1_title), title.getText().toString());
    }

    @Test
    public void startOpensTheTermsFromTheServer() {
        local.server().setTermsOfService(3, "<h1>Local terms</h1><span>Checked here only.</span>");
        MainActivity main = openFlow(launch());

        waitFor(() -> main.state.pipelineState.TermsOfService != null);
        assertTrue(page(main) instanceof TermsConditionsFragment);
        WebView terms = main.findViewById(R.id.contentTextView);
        assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("<h1>Local terms</h1><span>Checked here only.</span>"));
        // The config was asked for under the session that initialisation opened.
        String cookie = local.server().calls().get(1).cookie();
        assertNotNull(cookie);
        assertTrue(local.server().calls().stream().anyMatch(c -> c.path().startsWith("ApplicationConfig.svc") && cookie.equals(c.cookie())));
    }

    /** The terms arrive while the app is in the background: they show when the user comes back. */
    @Test
    public void termsAnsweredWhileInTheBackgroundShowOnReturn() {
        Intent next = flowIntent(launch());
        ActivityController<MainActivity> flow;
        // The backend answers only once the app is in the background.
        synchronized (local.server()) {
            flow = Robolectric.buildActivity(MainActivity.class, next).setup().pause().stop();
        }
        waitFor(() -> local.server().calls().stream().anyMatch(c -> c.path().startsWith("ApplicationConfig.svc")));
        settle();
        MainActivity main = flow.restart().resume().get();

        waitFor(() -> main.findViewById(R.id.tos_agree_button).isEnabled());
        assertNotNull(main.state.pipelineState.TermsOfService);
    }

    /** The app closed while the integrity challenge is asked for: its answer is let go. */
    @Test
    public void closingWhileTheChallengeIsAskedForLetsItsAnswerGo() {
        WelcomeActivity welcome;
        // The backend answers only once the app has closed.
        synchronized (local.server()) {
            welcome = launch();
            welcome.closeActivity();
        }
        waitFor(() -> !local.server().calls().isEmpty());
        settle();

        assertTrue(welcome.isFinishing());
        assertEquals(1, local.server().calls().size());
    }

    @Test
    public void throttledStartShowsTheThrottlingPage() {
        local.server().setThrottled(true, 3600);
        MainActivity main = openFlow(launch());

        assertTrue(page(main) instanceof ThrottlingFragment);
        TextView text = main.findViewById(R.id.throttling_content);
        assertTrue(text.getText().toString().startsWith("The service is busy"));
    }

    @Test
    public void attestationFailingOnTheDeviceIsRetriedThenFallsBack() {
        local.server().setAttestation(true, "local-key");
        WelcomeActivity welcome = launch();

        assertTrue(nextDialog(null).contains(welcome.getString(R.string.deviceIntegrityFail_popup_title)));
        List<String> calls = new ArrayList<>();
        for (BackendServer.Call call : local.server().calls()) {
            if (call.path().startsWith("Initialize.svc")) {
                calls.add(call.method() + " " + call.path());
            }
        }
        // Three attestation rounds (the server's MaxAttempts), then the plain initialisation.
        assertEquals(Arrays.asList("GET Initialize.svc/1.64.7026", "GET Initialize.svc/1.64.7026",
                "GET Initialize.svc/1.64.7026", "POST Initialize.svc/1.64.7026"), calls);
    }
}
