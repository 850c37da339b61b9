/*
 * Shows a five-slide intro while running the startup handshake that produces the configuration the
 * main screen needs. When there is a network and no stage yet, onResume checks Google Play
 * services and calls callInitialize. The challenge response either starts a SafetyNet attestation,
 * which SafetyNetRetry retries with backoff, or goes straight to checkAppVersion. Every outcome is
 * posted as a ConfigAccessor on the SharedStore bus, and onCheckAppVersion receives it while the
 * activity is registered between onStart and onStop; an accepted config sets state.stage. The skip
 * and got-it buttons call launchMainScreen, which opens MainActivity once stage is set, or else
 * shows the progress bar so that onCheckAppVersion opens it when the config arrives.
 */
package com.fenrotec.VerifyID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.squareup.otto.Subscribe;
import app.strings.BaseActivity;
import app.strings2.AlertDialogs;
import app.config.ConfigAccessor;
import app.config.SharedStore;
import app.scan.result.ScanSession;
import app.util.ActivityLauncher;
import app.util.AppInfo;
import app.core.common.util.DimensionUtils;
import app.util.PreferenceManager;
import app.util.SafetyNetTimeoutTimer;
import api.client.InitializeApi;
import api.client.RestErrorHandler;

import java.util.concurrent.TimeoutException;

import retrofit2.Call;
import retrofit2.Response;

import uk.gov.HomeOffice.ho1.R;

public class WelcomeActivity extends BaseActivity {

    private ViewPager pager;
    private LinearLayout dotsLayout;
    private int[] slideLayouts;
    private Button skipButton, nextButton, backButton, gotItButton;
    private ProgressBar progressBar;
    /**
     * Records whether the intro has been seen; it is read once into isFirstLaunch and cleared in
     * openMainActivity.
     */
    PreferenceManager introPrefs;
    /**
     * On first launch the skip button stays hidden on every slide.
     */
    boolean isFirstLaunch;
    /**
     * The current retry handler; SafetyNetRetry.isActive compares itself to this field, so
     * failures reported to older instances are ignored.
     */
    SafetyNetRetry safetyNetRetry;
    /**
     * True from the start of an attestation until cancelAttestation runs; it stops onResume from
     * starting a second handshake and gates retries.
     */
    private boolean awaitingAttestation = false;

    @Override
    protected void onCreate(Bundle savedInstanceStae) {
        super.onCreate(savedInstanceStae);

        // Clear any state
        state = null;


        introPrefs = new PreferenceManager(getApplicationContext());
        isFirstLaunch = introPrefs.isFirstTimeLaunch();

        // Set flags so that the welcome screen sits behind the notification area
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_welcome);

        pager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        skipButton = findViewById(R.id.intro_skip_button);
        nextButton = findViewById(R.id.intro_next_button);
        backButton = findViewById(R.id.intro_back_button);
        gotItButton = findViewById(R.id.intro_gotit_button);
        progressBar = findViewById(R.id.welcome_progress);

        // The starting button set matches slide 0: no progress bar, no back button, and got-it
        // laid out but invisible.
        progressBar.setVisibility(ProgressBar.GONE);

        gotItButton.setVisibility(Button.INVISIBLE);
        backButton.setVisibility(Button.GONE);

        // Hide the skip option, offer only next and got it
        if (isFirstLaunch) {
            // Hide the skip intro button
            skipButton.setVisibility(Button.GONE);
        }

        // layouts of all welcome sliders
        slideLayouts = new int[]{R.layout.intro_slide1,
                R.layout.intro_slide2, R.layout.intro_slide3,
                R.layout.intro_slide4, R.layout.intro_slide5};
        logger.logInfo("WelcomeActivity", "onCreate: Number of sliders: " + Integer.toString(slideLayouts.length));

        // ViewPager does not call onPageSelected for the initial page, so slide 0's dots are drawn
        // here.
        updateDots(0);

        // Make the status bar transparent
        configureWindow();

        SlidePagerAdapter pagerAdapter = new SlidePagerAdapter();
        pager.setAdapter(pagerAdapter);

        // The buttons only call setCurrentItem, so this listener keeps the dots and buttons in
        // step for both swipes and button presses.
        pager.addOnPageChangeListener(pageChangeListener);

        // Respond to button presses
        skipButton.setOnClickListener(v -> {
            logger.logInfo("WelcomeActivity", "setOnClickListener: Skip button clicked, launch main activity");
            launchMainScreen();
        });

        // Log this event
        prepareEvent("Intro slide " + Integer.toString(0), "enter");

        nextButton.setContentDescription(getString(R.string.intro_forward_button_desc));
        nextButton.setOnClickListener(v -> {
            // One past the current slide; the bound check stops the next button at the last slide
            // (index 4 of 5).
            int position = getNextIndex(1);
            if (position < slideLayouts.length) {
                pager.setCurrentItem(position);

                // Log this event
                prepareEvent("Intro slide " + Integer.toString(position), "enter");
            }
        });

        gotItButton.setOnClickListener(v -> {
            logger.logInfo("WelcomeActivity", "setOnClickListener: GOT IT button clicked in last slider, launch main activity");
            launchMainScreen();
        });

        backButton.setContentDescription(getString(R.string.intro_back_button_desc));
        backButton.setOnClickListener(v -> {
            // One before the current slide; the press is ignored when already on slide 0.
            int position = getNextIndex(-1);

            if (position >= 0) {
                pager.setCurrentItem(position);
                // Log this event
                prepareEvent("Intro slide " + Integer.toString(position), "enter");
            }
        });

        // Check to see if the user has readable state
        restoreState(savedInstanceStae);
    }

    private void configureWindow() {
        // Setup app UI style and status bar color
        Window window = WelcomeActivity.this.getWindow();
        // setStatusBarColor only takes effect when the window draws its own system bar
        // backgrounds, so the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Asks the server to initialize using this APK's version. On success it stores the returned Id
     * as the traveller ID and posts a usable config; on failure it posts a config with no body and
     * false, which marks the API unavailable. It runs when integrity checking is disabled or when
     * attestation attempts run out.
     */
    private void checkAppVersion() {

        // Create a client to talk to the result API.
        InitializeApi.InitializeClient client = new InitializeApi.InitializeClient(WelcomeActivity.this, state);

        // Read the version attached to this APK
        String version = AppInfo.getAppVersion(WelcomeActivity.this);

        logLevel3("welcome", "checkAppVersion: Entered");

        // Add a closure to run when the call returns
        client.InitializeAsync(version, new RestErrorHandler<InitializeApi.InitializeResponse>(WelcomeActivity.this) {
            @Override
            public void onResponse(Call<InitializeApi.InitializeResponse> call, Response<InitializeApi.InitializeResponse> response) {

                super.onResponse(call, response);

                logger.logInfo("WelcomeActivity", "onResponse: Got Init result");

                // The activity was closed while the request was in flight
                if (state == null) {
                    return;
                }

                // Store the traveller ID
                setUuid(response.body().Id);

                logLevel3("welcome", "checkAppVersion: on200Response");
                // Wrap the init response
                ConfigAccessor configObj = new ConfigAccessor(response.body(), true);

                // Publish the configuration
                SharedStore.getInstance().post(configObj);

            }

            @Override
            public void onFailure(Call<InitializeApi.InitializeResponse> call, Response<InitializeApi.InitializeResponse> response, String failMessage, Throwable exception) {

                super.onFailure(call, response, failMessage, exception);

                logger.logInfo("WelcomeActivity", "onFailure: Failed to get InitializeAsync result, API is unavailable");

                // Pass no config to mark the API as unavailable
                ConfigAccessor configObj = new ConfigAccessor(null, false);

                // Publish the configuration
                SharedStore.getInstance().post(configObj);
            }
        });
    }


    /**
     * Has three outcomes: an API marked not ready shows the unavailable message; a config still
     * missing shows the progress bar and disables skip and got-it so the press cannot repeat;
     * otherwise the main screen opens at once.
     */
    private void launchMainScreen() {
        // Check the state of the API call
        if (!state.ready) {
            // Tell the user the service is unavailable
            showApiUnavailable();
        } else if (state.stage == null) {
            logger.logInfo("WelcomeActivity", "launchMainScreen: Loading in progress, hold on");
            // Show loading until returned
            progressBar.setVisibility(ProgressBar.VISIBLE);
            gotItButton.setEnabled(false);
            skipButton.setEnabled(false);
        } else {
            openMainActivity();
        }
    }

    /**
     * Open the main activity: copy state on, end this activity and change preferences
     */
    private void openMainActivity() {

        // The intro has now been seen
        introPrefs.setFirstTimeLaunch(false);

        // The session is passed on under the same key that restoreState reads from a saved bundle.
        Intent newIntent = ActivityLauncher.createIntent(getApplicationContext(), MainActivity.class);
        newIntent.putExtra("com.fenrotec.VerifyID.SAVEDSTATE_APPLICATIONSTATE", state);
        startActivity(newIntent);

        // Close this activity
        finish();
    }

    //
    // Slide navigation
    //

    private int getNextIndex(int indexChange) {
        // Does no bounds check; callers compare the result with the slide range.
        return pager.getCurrentItem() + indexChange;
    }

    /**
     * View pager
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Keeps dots and buttons in step with the page. Example with five slides: position 4 shows
        // only got-it; position 0 hides back; any other position shows next and back, plus skip
        // unless this is the first launch.
        @Override
        public void onPageSelected(int position) {
            logger.logInfo("WelcomeActivity", "onPageSelected: Moving to slide: " + Integer.toString(position));

            updateDots(position);

            // The last slide offers got it instead of next and skip
            if (position == slideLayouts.length - 1) {
                // Last page, make got it button visible and hide the next and skip buttons
                nextButton.setVisibility(View.GONE);
                skipButton.setVisibility(View.GONE);
                gotItButton.setVisibility(View.VISIBLE);
            } else {
                // Still pages are left, make next button visible and invisible got it button
                nextButton.setVisibility(View.VISIBLE);
                gotItButton.setVisibility(View.INVISIBLE);

                // Don't show back button for first slide
                if (position == 0) {
                    backButton.setVisibility(Button.GONE);
                } else {
                    backButton.setVisibility(Button.VISIBLE);
                }

                // Skip is not offered on the first launch
                if (isFirstLaunch) {
                    skipButton.setVisibility(Button.GONE);
                } else {
                    skipButton.setVisibility(Button.VISIBLE);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            logger.logInfo("WelcomeActivity", "onPageScrolled: arg1: " + Float.toString(arg1) + " arg2: " + Integer.toString(arg2));
        }

        @Override
        public void onPageScrollStateChanged(int pos) {
            logger.logInfo("WelcomeActivity", "onPageScrolled: arg0: " + Integer.toString(pos));
        }
    };

    /**
     * Rebuild the page indicator dots
     */
    private void updateDots(int currentPage) {
        // Rebuilds every dot on each call instead of updating the old ones, so the count always
        // follows slideLayouts.
        int slideCount = slideLayouts.length;

        ImageView[] dots = new ImageView[slideCount];
        int pixels;

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable((i == currentPage) ? ContextCompat.getDrawable(this, R.drawable.layout_dot_selected) : ContextCompat.getDrawable(this, R.drawable.layout_dot_unselected));

            // Work out the spacing between
            pixels = DimensionUtils.dpToPx(this, 10.0f);
            int dpMarginBetween = DimensionUtils.dpToPx(WelcomeActivity.this, 7.5f);
            // Each dot is a 10 dp square, and every dot after the first gets a 7.5 dp left margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pixels, pixels);

            if (i != 0)
                params.setMargins(dpMarginBetween, 0, 0, 0);

            dots[i].setLayoutParams(params);

            dotsLayout.addView(dots[i]);
        }
    }

    /**
     * Pager adapter that inflates one slide layout per position and uses the inflated view itself
     * as the page key.
     */
    private class SlidePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        SlidePagerAdapter() {
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the pager expects instantiateItem to add the view to
            // the container itself, which the next line does.
            View view = inflater.inflate(slideLayouts[position], container, false);
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
            // An identity match works because instantiateItem returns the view as its own key.
            return view == obj;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * Load the state from the bundle
     */
    private void restoreState(Bundle stateBundle) {

        // Check to see if the user has state from elsewhere, from a Bundle/saved state
        if (state == null && stateBundle != null) {
            // A parcelled session saved under this key is reused only if nothing has set state
            // yet; otherwise, or if none was saved, a new ScanSession is created, so state is
            // never null after this method.
            ScanSession tmpState = stateBundle.getParcelable("com.fenrotec.VerifyID.SAVEDSTATE_APPLICATIONSTATE");
            if (tmpState != null) {
                logger.logInfo("WelcomeActivity", "Loaded ApplicationState");
                state = tmpState;
            }
        }
        if (state == null) {
            // Start with a fresh state
            logger.logInfo("WelcomeActivity", "No State to load - creating new  ApplicationState");
            state = new ScanSession();
        }
    }

    /**
     * Otto subscriber for ConfigAccessor posts on SharedStore, delivered only while the activity
     * is registered between onStart and onStop. When checkDeviceState accepts the config, its
     * settings become state.stage, which makes launchMainScreen proceed and onResume skip the
     * handshake.
     */
    @Subscribe
    public void onCheckAppVersion(ConfigAccessor configObj) {

        logger.logInfo("WelcomeActivity", "onCheckAppVersion: onCheckAppVersion received");

        if (checkDeviceState(configObj, state, "uk.gov.HomeOffice.ho1") == true) {
            state.stage = configObj.getSettings();

            // The user is already waiting for the main activity
            if (progressBar.getVisibility() == ProgressBar.VISIBLE) {
                // A visible progress bar means launchMainScreen already ran and is waiting, so the
                // main screen opens without another press.
                openMainActivity();
            }
        }
    }

    @Override
    protected boolean finishOnBack() {
        onBackPressed();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Register for configuration events
        SharedStore.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        logLevel3("welcome", "onResume: Entered");

        // Check to see if the app attestation call has been made
        if (checkNetwork() && state.stage == null && !awaitingAttestation) {

            // Check that Google Play services are available (0 means available)
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            if (result == 0) {
                // The first attempt is numbered 1; SafetyNetRetry counts on from here.
                callInitialize(1);
            } else {

                // Ask user about behavior on Google play services
                AlertDialogs.showAlert(this, getString(R.string.btn_update), getString(R.string.btn_later), getString(R.string.checkplayservicesversion_popup_title), getString(R.string.checkplayservicesversion_popup_content), (dialog, which) -> {

                    // Update opens the Play services store listing; Later closes the welcome
                    // screen.
                    final Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.google.android.gms"));
                    startActivity(viewIntent);
                    dialog.dismiss();
                }, (dialog, which) -> WelcomeActivity.this.finish());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving the screen mid-attestation drops queued retries and clears the flag, so the next
        // onResume starts again from attempt 1 if no stage has been set.
        if (awaitingAttestation) {
            cancelAttestation();
        }

        // Once unregistered, config posted while the activity is stopped is not handled here.
        SharedStore.getInstance().unregister(this);
    }

    /**
     * Drop any pending attestation retries
     */
    private void cancelAttestation() {
        // Removes every callback queued on this retry object's handler, which this class uses only
        // for retry calls.
        safetyNetRetry.cancelPending();
        awaitingAttestation = false;
    }

    @Override
    public void closeActivity() {
        // Nulling state makes every in-flight response callback return early.
        state = null;
        finish();
    }

    /**
     * Congigure the integrity checking calls
     */
    private void callInitialize(int attemptCount) {

        logLevel3("welcome", "callInitialize: Entered");

        // Add a closure to run when the call returns
        new InitializeApi.InitializeClient(this, state).InitilizeDeviceIntegrityAsync(AppInfo.getAppVersion(this), new RestErrorHandler<InitializeApi.IntegrityChallenge>(this) {

            @Override
            public void onResponse(Call<InitializeApi.IntegrityChallenge> call, Response<InitializeApi.IntegrityChallenge> response) {

                super.onResponse(call, response);

                logger.logInfo("WelcomeActivity", "onResponse: Got Device Integrity Init result");

                // The activity was closed while the request was in flight
                if (state == null) {
                    return;
                }

                logLevel3("welcome", "callInitialize: on200Response");

                // The nonce is the last token string that contains "auth"; if none matches, it
                // stays empty.
                String nonce = "";
                for (Object key : state.GetToken()) {
                    if (key.toString().contains("auth"))
                        nonce = key.toString();
                }

                // The flag is set before attestation starts, so onResume will not start a second
                // one and SafetyNetRetry.isActive accepts its failures.
                if (response.body().Enabled) {
                    awaitingAttestation = true;
                    startSafetyNet(nonce, attemptCount, response.body());
                } else {
                    // Integrity checking is off, go straight to the version check
                    checkAppVersion();
                }
            }

            @Override
            public void onFailure(Call<InitializeApi.IntegrityChallenge> call, Response<InitializeApi.IntegrityChallenge> response, String failMessage, Throwable exception) {

                super.onFailure(call, response, failMessage, exception);

                logger.logInfo("WelcomeActivity", "onFailure: Failed to get InitilizeDeviceIntegrityAsync result, API is unavailable");

                // Configuration has failed, there is no point in making any other calls
                ConfigAccessor configObj = new ConfigAccessor(null, false);

                // Publish the configuration
                SharedStore.getInstance().post(configObj);
            }

            @Override
            public void onUnexpectedError(Call<InitializeApi.IntegrityChallenge> call, Response<InitializeApi.IntegrityChallenge> response) {

                // Unlike onFailure, this path does not call the base handler, but it posts the
                // same unavailable config.
                logger.logInfo("WelcomeActivity", "onFailure: Failed to get InitilizeDeviceIntegrityAsync result, API is unavailable");

                // Configuration has failed
                ConfigAccessor configObj = new ConfigAccessor(null, false);

                // Publish the configuration
                SharedStore.getInstance().post(configObj);
            }
        });
    }

    private void startSafetyNet(String nonce, int attemptCount, InitializeApi.IntegrityChallenge integrityChallenge) {

        logger.logInfo("WelcomeActivity","Sending SafetyNet API request.");

        // Replaces the field, which retires any earlier retry object through its isActive check;
        // the attempt limit and the delays come from the server challenge.
        safetyNetRetry = new SafetyNetRetry(this, integrityChallenge.MaxAttempts, attemptCount, integrityChallenge.RandomDelayCeilingBetweenAttempts, integrityChallenge.MaxDelayBetweenAttempts);

        // The timer runs the attestation with the server's API key and per-attempt timeout, passes
        // a result to the lambda, and takes safetyNetRetry as its failure listener.
        SafetyNetTimeoutTimer timer = new SafetyNetTimeoutTimer(this, nonce, integrityChallenge.ApiKey, integrityChallenge.AttestationAttemptTimeout, safetyNetResponse -> {

            logger.logInfo("WelcomeActivity","SafetyNet onSuccess");

            // Check activity is still alive and has not been removed from memory
            if (!isDestroyed() && state != null && !isShuttingDown()) {
                logLevel3("SafetyNet", "Finish");
                verifyIntegrity(safetyNetResponse);
            }

        }, safetyNetRetry);

        logLevel3("SafetyNet", "Start");

        // Start the timeout timer
        timer.start();
    }

    /**
     * Sends the attestation result, received here as nonce, to the server along with the app
     * version. On success it stores the traveller ID and posts a usable config; on failure it
     * posts the unavailable config.
     */
    private void verifyIntegrity(String nonce) {

        // Add a closure to run when the call returns
        new InitializeApi.InitializeClient(this, state).VerifyDeviceIntegrityAsync(AppInfo.getAppVersion(this), nonce, new RestErrorHandler<InitializeApi.InitializeResponse>(this) {

            @Override
            public void onResponse(Call<InitializeApi.InitializeResponse> call, Response<InitializeApi.InitializeResponse> response) {

                super.onResponse(call, response);

                logger.logInfo("WelcomeActivity", "onResponse: Verify Integrity result");

                // The activity was closed while the request was in flight
                if (state == null) {
                    return;
                }

                // Store the traveller ID
                setUuid(response.body().Id);

                // Wrap the init response
                ConfigAccessor configObj = new ConfigAccessor(response.body(), true);

                // Publish the configuration
                SharedStore.getInstance().post(configObj);
            }

            @Override
            public void onFailure(Call<InitializeApi.InitializeResponse> call, Response<InitializeApi.InitializeResponse> response, String failMessage, Throwable exception) {

                super.onFailure(call, response, failMessage, exception);

                logger.logInfo("WelcomeActivity", "onFailure: Failed to get VerifyDeviceIntegrityAsync result, API is unavailable");

                // Configuration has failed
                ConfigAccessor configObj = new ConfigAccessor(null, false);

                // Publish the configuration
                SharedStore.getInstance().post(configObj);

            }
        });
    }

    /**
     * Configure SaftyNet retry mechanism.
     */
    class SafetyNetRetry implements OnFailureListener {

        Activity activity;
        int maxAttempts;
        /**
         * Number of the attempt this object watches; it is incremented before the retry is queued.
         */
        int attemptCount;
        int randomDelayCeiling;
        int maxDelay;
        /**
         * Bound to the looper of the thread that creates it; retries are posted here so that
         * cancelPending can drop them.
         */
        Handler handler;

        SafetyNetRetry(Activity act, int maxAttempts, int attemptCount, int randomDelayCeiling, int maxDelay) {
            activity = act;
            this.maxAttempts = maxAttempts;
            this.attemptCount = attemptCount;
            this.randomDelayCeiling = randomDelayCeiling;
            this.maxDelay = maxDelay;
            this.handler = new Handler();
        }

        /**
         * Returns a delay in milliseconds: 2^attemptCount seconds capped at maxDelay, plus random
         * jitter from 0 up to randomDelayCeiling minus 1. Example: attempt 3 with maxDelay 5000
         * and ceiling 1000 gives 8000, capped to 5000, plus 0–999, so 5000–5999 ms.
         */
        private int computeBackoff(int attemptCount, int maxDelay) {

            int randomDelay = (int) (Math.random() * randomDelayCeiling);

            int delay = (int) Math.pow(2, attemptCount) * 1000;
            delay = Math.min(delay, maxDelay);
            return delay + randomDelay;
        }

        private boolean isActive() {
            // Retries continue only while the activity is alive and not shutting down, state
            // exists, attestation is still awaited, and this is still the current retry object.
            return null != activity && !activity.isDestroyed() && null != state && !isShuttingDown()
                    && awaitingAttestation && safetyNetRetry == this;
        }

        void cancelPending() {
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onFailure(@NonNull Exception e) {

            logger.logInfo("WelcomeActivity","SafetyNet onFailure");

            if (isActive()) {

                if (e instanceof ApiException) {
                    ApiException exception = (ApiException) e;
                    logger.logException("WelcomeActivity", "AttestationAPIError: " + CommonStatusCodes.getStatusCodeString(exception.getStatusCode()) + ", " + exception.getMessage(), e);
                    logLevel1("SafetyNet", "ApiException: " + exception.getStatusCode());
                } else if (e instanceof TimeoutException) {
                    logger.logError("WelcomeActivity", "Attestation call timed out: ");
                    logLevel1("SafetyNet", "onFailure: Timeout");
                } else {
                    logger.logException("WelcomeActivity", "AttestationError: " + e.getMessage(), e);
                    logLevel1("SafetyNet", "onFailure: " + e.getMessage());
                }

                // Example with maxAttempts 3: attempt 1 fails and queues callInitialize(2) after
                // about 2 s plus jitter (capped by maxDelay); attempt 2 queues callInitialize(3)
                // after about 4 s; when attempt 3 fails, 3 < 3 is false, so the version check runs
                // instead.
                if (attemptCount < maxAttempts) {
                    int delay = computeBackoff(attemptCount, maxDelay);
                    attemptCount++;
                    // The lambda reads the field when it runs, so it passes the
                    // already-incremented number; each retry requests a fresh challenge through
                    // callInitialize.
                    handler.postDelayed(() -> callInitialize(attemptCount), delay);
                } else {
                    // Out of attempts, fall back to the version check
                    checkAppVersion();
                }
            }

        }
    }
}
