/*
 * Hosts the verification flow as a series of fragments chosen by an integer position. onCreate
 * restores a ScanSession from the launching intent or a saved bundle, then shows position 0, or 27
 * for a throttled session. showFragment builds the fragment and swaps it into the container, and
 * onSetAsCurrentPage records the position in positionStack, which back navigation pops. The same
 * session object carries flags such as NFC detection and scan start, and on save it is parcelled
 * along with five JSON log queues. A Handler runs a warning callback and a timeout callback, which
 * confirmBackExit restarts on touches, resumes, pauses and timeout changes.
 */
package com.fenrotec.VerifyID;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.client.ApplicationConfigService;
import app.scan.capture.DocumentCapture;
import app.scan.capture.LicenseState;
import app.strings2.AlertDialogs;
import app.verifyid.error.ErrorCode;
import app.util.ActivityLauncher;
import app.strings.BaseActivity;
import app.logging.LivenessLogQueue;
import app.logging.MrzLogQueue;
import app.logging.NavigationLogQueue;
import app.logging.NfcLogQueue;
import app.logging.SelfieLogQueue;
import app.scan.result.ScanSession;
import nl.galtatia.nfcjmrtd.NfcReadingHelper;

import java.util.Locale;
import java.util.Stack;

import uk.gov.HomeOffice.ho1.R;

public class MainActivity extends BaseActivity {

    /**
     * Positions of the fragments visited so far
     */
    private Stack<Integer> positionStack = new Stack<Integer>();
    /**
     * -1 means no page has been shown yet. Real positions run from 0 to 27, so the first
     * onSetAsCurrentPage call always differs from this value and gets recorded.
     */
    private int currentPosition = -1;

    /**
     * Set by restoreApplicationState whenever a saved bundle exists; onCreate reads it and clears
     * it.
     */
    private boolean needsWelcomeRedirect = false;

    /**
     * 1800 seconds expressed in milliseconds, so 1800000. setSessionTimeout replaces it before any
     * timer is posted.
     */
    int sessionTimeoutMillis = 1800 * 1000;
    /**
     * Stays false until setSessionTimeout runs. Until then confirmBackExit posts no timers, so no
     * warning or timeout can fire.
     */
    boolean timeoutOverridden = false;

    private Handler timeoutHandler = new Handler();
    /**
     * Static, so every instance of this activity shares it. onPause and onResume write it, and
     * sessionTimeoutCallback reads it to decide whether to launch WelcomeActivity.
     */
    private static boolean inForeground = false;


    /**
     * Set by closeActivity. onPause checks it together with isFinishing to decide between
     * cancelling and restarting the timers.
     */
    boolean isClosing = false;

    /**
     * The last fragment passed to onSetAsCurrentPage. It decides whether back navigation is
     * allowed, and it receives the MRZ scan start after a permission grant.
     */
    private BaseFragment currentFragment;

    /**
     * Overriding onCreate
     * Create and restore state and show the first fragment
     *
     * @param savedInstanceState The previously saved object after a rotation
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        logger.logInfo("MainActivity", "onCreate");

        setContentView(R.layout.activity_main);
        setupActionBar();

        // Restore the application state from the navigation.
        state = null;
        final Intent launchIntent = getIntent();
        // Runs before super.onCreate, so state and uuid are already set when the base class's
        // onCreate executes.
        restoreApplicationState(launchIntent, savedInstanceState);

        // A recreated activity sends the user back to the WelcomeActivity.
        if (needsWelcomeRedirect) {
            needsWelcomeRedirect = false;
            super.onCreate(savedInstanceState);
            // No fragment is shown on this path; the flow starts over from WelcomeActivity.
            ActivityLauncher.launchActivity(this, this, WelcomeActivity.class);
        } else {
            super.onCreate(savedInstanceState);
            // A throttled session opens on position 27, which is ThrottlingFragment. Any other
            // session opens on position 0, which is TermsConditionsFragment.
            if (state.stage.Throttled) {
                navigateTo(27);
            } else {
                navigateTo(0);
            }
        }
    }

    /**
     * Back navigation is allowed only when the current fragment's shouldSkipCheck returns true. It
     * is refused when no fragment has been shown.
     */
    private boolean canNavigateBack() {
        if (currentFragment != null) {
            return currentFragment.shouldSkipCheck();
        }

        return false;
    }

    /**
     * Updates the page once a call to the back button has been made.
     *
     * @return Whether last page is available
     */
    private boolean gotoPreviousFragment() {
        logLevel3("main", "gotoPreviousFragment with currentPosition of " + currentPosition);
        return navigateToPreviousFragment();
    }

    /**
     * Expects at least two entries in positionStack: the first pop drops the page on screen and
     * the second gives the target. showFragment then pushes the target back through
     * onSetAsCurrentPage, using the backward animation. Example: the stack [0,1,3] pops 3 and then
     * 1, page 1 is shown, and the stack becomes [0,1] again.
     */
    private boolean navigateToPreviousFragment() {
        logLevel3("main", "navigateToPreviousFragment with currentPosition of " + currentPosition);

        if (canNavigateBack()) {

            // discard 'current' from the stack
            positionStack.pop();
            // navigate to the real 'previous' page.
            showFragment(positionStack.pop(), true, false);
            return true;
        }

        return false;
    }


    /**
     * Overriding onCreateOptionsMenu
     * Adds items to the action bar if it is present.
     *
     * @param menu The menu driving the handling of click events.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Overriding onOptionsItemSelected
     * Handle action bar item clicks here.
     *
     * @param item The item clicked in the menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logLevel3("main", "Menu item selected");

        Intent i = null;
        // The About and Help screens both receive the product name as their title and the session
        // uuid. The privacy and terms items share a single branch that opens the terms text.
        switch (item.getItemId()) {
            case R.id.menu_about:
                i = new Intent(this, AboutBoxActivity.class);
                i.putExtra("PARAMETER_IN_TITLE", state.pipelineState.ProductName);
                i.putExtra("PARAMETER_IN_TRAVELLER_ID", getUuid());
                startActivity(i);
                return true;
            case R.id.menu_help:
                i = new Intent(this, HelpActivity.class);
                i.putExtra("PARAMETER_IN_TITLE", state.pipelineState.ProductName);
                i.putExtra("PARAMETER_IN_TRAVELLER_ID", getUuid());
                startActivity(i);
                return true;
            case R.id.menu_pp:
            case R.id.menu_tos:
                // Terms of service are not opened while position 0, the terms page itself, is
                // showing. The click is still reported as handled.
                if (MainActivity.this.currentPosition != 0) {
                    i = new Intent(this, TermsOfServiceActivity.class);
                    i.putExtra("PARAMETER_IN_TOS_TEXT", state.pipelineState.TermsOfService.TermsOfServiceContent);
                    i.putExtra("PARAMETER_IN_TITLE", state.pipelineState.ProductName);
                    i.putExtra("PARAMETER_IN_TRAVELLER_ID", getUuid());
                    startActivity(i);
                }
                return true;
            case android.R.id.home:
                // The boolean result is ignored, so Up does nothing when canNavigateBack refuses.
                // The back key, by contrast, falls through to onBackPressed in finishOnBack.
                gotoPreviousFragment();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Overriding onPause
     * Disables NFC foreground dispatch and restarts the session timers.
     */
    @Override
    public void onPause() {
        logger.logDebug("MainActivity", "onPause");
        // Paired with enableForeground in onResume.
        NfcReadingHelper.disableForeground(this);
        super.onPause();

        // Each pause restarts the session timers, so the timeout counts again from the pause; a
        // closing or finishing activity stops them instead.
        if(!isClosing && !isFinishing()) {
            confirmBackExit();
        } else {
            timeoutHandler.removeCallbacks(sessionTimeoutCallback);
            timeoutHandler.removeCallbacks(sessionWarningCallback);
        }
        MainActivity.setInForeground(true);
    }


    /**
     * Overriding onNewIntent
     * Checks whether the intent reports a discovered NFC tag
     *
     * @param intent The intent to process
     */
    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        logger.logDebug("MainActivity", "onNewIntent start");
        // A tag-discovered intent marks NFC as detected by setting the session's dpi to 1, which
        // isNfcDetected reads back.
        if (NfcReadingHelper.isTagDiscoveredIntent(intent)) {
            logger.logDebug("MainActivity", "NFC intent found");
            setNfcDetected(1);
        }
        // If a tag was seen before the scan was started (rotation is not 1), an alert is shown.
        // The dpi flag stays set, so each later intent repeats the alert until setScanStarted(1)
        // is called.
        if (!isScanStarted() && isNfcDetected()) {
            logger.logDebug("MainActivity", "Phone placed on passport before start scan was pushed");
            AlertDialogs.showAlert(this, getString(R.string.ok), null, getString(R.string.PhoneOnPassportBeforeStartScanTitle), getString(R.string.PhoneOnPassportBeforeStartScanMessage), null, null);
        }
    }

    /**
     * Overriding onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        logger.logDebug("MainActivity", "onResume");
        NfcReadingHelper.enableForeground(this);

        // Restarting the timers here means the countdown runs from the moment of resuming.
        confirmBackExit();
        MainActivity.setInForeground(false);
    }


    /**
     * Overriding onSaveInstanceState
     *
     * @param savedInstanceState
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The session is stored under the same key that restoreApplicationState reads from both
        // the intent and the bundle.
        savedInstanceState.putParcelable("com.fenrotec.VerifyID.SAVEDSTATE_APPLICATIONSTATE", state);
        // Store the various logs
        saveNavigationLogs(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Restore the state of the application during a resume.
     *
     * NB: The state is taken from the incoming intent or, failing that, from the saved Bundle.
     *
     * @param incomingIntent  The incoming intent
     * @param bundleState     State info
     */
    private void restoreApplicationState(final Intent incomingIntent, final Bundle bundleState) {
        // Sources are tried in order: the intent extra, then the saved bundle, then a new
        // ScanSession. The five log queues are reloaded only on the bundle path, even when the
        // bundle holds no session.
        if (null == state) {
            state = incomingIntent.getParcelableExtra("com.fenrotec.VerifyID.SAVEDSTATE_APPLICATIONSTATE");
        }
        if (null == state && null != bundleState) {
            state = bundleState.getParcelable("com.fenrotec.VerifyID.SAVEDSTATE_APPLICATIONSTATE");
            if (null != state) {
                logger.logInfo("MainActivity", "Loaded ApplicationState");
            }
            restoreNavigationLogs(bundleState);
        }

        if (null == state) {
            logger.logInfo("MainActivity", "No State to load - creating new  ApplicationState");
            state = new ScanSession();
        }

        // A saved Bundle means the activity is being recreated, so go back to the initial view
        if (null != bundleState) {
           needsWelcomeRedirect = true;

        }

        // Every restore path ends with uuid taken from the session's result.
        this.uuid = state.result.uuid;

        // Document capture initialisation starts on every create. When the callback reports back,
        // the activation flag is stored in LicenseState and a local broadcast announces the event,
        // so listeners have to register with LocalBroadcastManager to hear it.
        DocumentCapture.initializeAsync(this, (activated, message) -> {
            LicenseState.setActivated(activated);

            final Intent intent = new Intent("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        });
    }

    /**
     * Each of the five log queues is serialized to JSON under its own key, and
     * restoreNavigationLogs reads back the same five keys.
     */
    private void saveNavigationLogs(Bundle savedInstanceState) {
        // Fetch and save all logs (NavigationLog, MrzLog, NfcLog, LivenessLog, SelfieLog)
        savedInstanceState.putString("com.fenrotec.VerifyID.SAVEDSTATE_NAVIGATIONLOG", NavigationLogQueue.getInstance().toJson());
        savedInstanceState.putString("com.fenrotec.VerifyID.SAVEDSTATE_MRZLOG", MrzLogQueue.getInstance().toJson());
        savedInstanceState.putString("com.fenrotec.VerifyID.SAVEDSTATE_NFCLOG", NfcLogQueue.getInstance().toJson());
        savedInstanceState.putString("com.fenrotec.VerifyID.SAVEDSTATE_LIVENESSLOG", LivenessLogQueue.getInstance().toJson());
        savedInstanceState.putString("com.fenrotec.VerifyID.SAVEDSTATE_SELFIELOG", SelfieLogQueue.getInstance().toJson());
    }

    /**
     * A key missing from the bundle makes getString return null, and that null is passed to
     * loadFromJson unchanged.
     */
    private void restoreNavigationLogs(Bundle savedInstanceState) {
        // Retrieve all logs and load their contents (NavigationLog, MrzLog, NfcLog, LivenessLog, SelfieLog)
        String savedNavigationLog = savedInstanceState.getString("com.fenrotec.VerifyID.SAVEDSTATE_NAVIGATIONLOG");
        NavigationLogQueue.getInstance().loadFromJson(savedNavigationLog);
        String savedMRZLog = savedInstanceState.getString("com.fenrotec.VerifyID.SAVEDSTATE_MRZLOG");
        MrzLogQueue.getInstance().loadFromJson(savedMRZLog);
        String savedNfcLog = savedInstanceState.getString("com.fenrotec.VerifyID.SAVEDSTATE_NFCLOG");
        NfcLogQueue.getInstance().loadFromJson(savedNfcLog);
        String savedLivenessLog = savedInstanceState.getString("com.fenrotec.VerifyID.SAVEDSTATE_LIVENESSLOG");
        LivenessLogQueue.getInstance().loadFromJson(savedLivenessLog);
        String savedSelfieLog = savedInstanceState.getString("com.fenrotec.VerifyID.SAVEDSTATE_SELFIELOG");
        SelfieLogQueue.getInstance().loadFromJson(savedSelfieLog);
    }


    private static void setInForeground(boolean isFront) {
        inForeground = isFront;
    }


    /**
     * Creates and then retrieves the fragment required
     *
     * @param position The desired fragment to retrieve
     * @return The Fragment
     */
    private BaseFragment createFragment(int position) {
        logger.logInfo("MainActivity", "getFragment: position" + position);
        BaseFragment result = null;
        // Retrieve relevant fragment
        switch (position) {
            case 0:
                logger.logInfo("MainActivity", "getFragment: Create TermsConditionsFragment");
                result = TermsConditionsFragment.newInstance(position);
                break;
            case 1:
                logger.logInfo("MainActivity", "getFragment: Create DocumentSelectorFragment");
                result = DocumentSelectorFragment.newInstance(position);
                break;
            case 2:
                logger.logInfo("MainActivity", "getFragment: Create EEADocumentSelectorFragment");
                result = EeaDocumentSelectorFragment.newInstance(position);
                break;
            case 3:
                logger.logInfo("MainActivity", "getFragment: Create PassportMRZFragment");
                result = PassportMrzFragment.newInstance(position);
                break;
            case 4:
                logger.logInfo("MainActivity", "getFragment: Create EEAMRZMandatoryFragment");
                result = EeaMrzMandatoryFragment.newInstance(position);
                break;
            case 5:
                logger.logInfo("MainActivity", "getFragment: Create EEANoMRZFragment");
                result = EeaNoMrzFragment.newInstance(position);
                break;
            case 6:
                logger.logInfo("MainActivity", "getFragment: Create EEAChipInstructionFragment");
                result = EeaChipInstructionFragment.newInstance(position);
                break;
            case 7:
                logger.logInfo("MainActivity", "getFragment: Create EEAPostYourCardFragment");
                result = EeaPostYourCardFragment.newInstance(position);
                break;
            case 8:
                logger.logInfo("MainActivity", "getFragment: Create BRDocumentSelectorFragment");
                result = BrDocumentSelectorFragment.newInstance(position);
                break;
            case 9:
                logger.logInfo("MainActivity", "getFragment: Create ResideUKFragment");
                result = ResideUkFragment.newInstance(position);
                break;
            case 10:
                logger.logInfo("MainActivity", "getFragment: Create NotEligibleFragment");
                result = BrNotEligibleFragment.newInstance(position);
                break;
            case 11:
                logger.logInfo("MainActivity", "getFragment: Create IDCardVerifyMRZFragment");
                result = VerifyMrzFragment.newInstance(position);
                break;
            case 12:
                logger.logInfo("MainActivity", "getFragment: Create IDCardMRZFragment");
                result = IDCardMRZFragment.newInstance(position);
                break;
            case 13:
                logger.logInfo("MainActivity", "getFragment: Create IDCardNonMRZFragment");
                result = IDCardNonMRZFragment.newInstance(position);
                break;
            case 14:
                logger.logInfo("MainActivity", "getFragment: Create ConfirmNameDobFragment");
                result = ConfirmNameDobFragment.newInstance(position);
                break;
            case 15:
                logger.logInfo("MainActivity", "getFragment:Create ContactPhoneNumberFragment");
                result = ContactEmailAddressFragment.newInstance(position);
                break;
            case 16:
                logger.logInfo("MainActivity", "getFragment:Create ContactPhoneNumberFragment");
                result = ContactPhoneNumberFragment.newInstance(position);
                break;
            case 17:
                logger.logInfo("MainActivity", "getFragment:Create PinFragment");
                result = PinFragment.newInstance(position);
                break;
            case 18:
                result = NfcReadingFragment.newInstance(position);
                logger.logInfo("MainActivity", "getFragment:Create Reading");
                break;

            case 19:
                logger.logInfo("MainActivity", "getFragment:Create Error or timeout page");
                result = NfcTimeoutFragment.newInstance(position);
                break;

            case 20:
                logger.logInfo("MainActivity", "getFragment: Create LivenessFragment");
                result = LivenessCaptureFragment.newInstance(position);
                break;
            case 21:
                logger.logInfo("MainActivity", "getFragment: Create LivenessRetryFragment");
                result = LivenessRetryFragment.newInstance(position);
                break;
            case 22:
                logger.logInfo("MainActivity", "getFragment: Create SelfieInstructionFragment");
                result = SelfieInstructionFragment.newInstance(position);
                break;
            case 23:
                logger.logInfo("MainActivity", "getFragment: Create SelfieRetryFragment");
                result = SelfieRetryFragment.newInstance(position);
                break;
            case 24:
                logger.logInfo("MainActivity", "getFragment: Create SelfieReviewFragment");
                result = SelfieReviewFragment.newInstance(position);
                break;
            case 25:
                logger.logInfo("MainActivity", "getFragment: Create SummaryFragment");
                result = SummaryFragment.newInstance(position);
                break;
            case 26:
                logger.logInfo("MainActivity", "getFragment: Create FinishFragment");
                result = FinishFragment.newInstance(position);
                break;
            case 27:
                logger.logInfo("MainActivity", "getFragment: Create ThrottlingFragment");
                result = ThrottlingFragment.newInstance(position);
                break;
            default:
                logger.logError("MainActivity", "getFragment: No matching fragment");
                break;
        }

        return result;
    }

    /**
     * Sets the action bar title to the product name
     */
    public void setProductTitle() {
        getSupportActionBar().setTitle(state.pipelineState.ProductName);
    }

    public ErrorCode getSelectedDocument() {
        return state.result.error;
    }

    /**
     * The entry page is position 15 (ContactEmailAddressFragment) when the session result is
     * valid, and position 17 (PinFragment) otherwise.
     */
    protected int getEntryPosition() {
        int result = 17;
        if (state.result.isValid) {
            result = 15;
        }

        return result;
    }

    /**
     * Only the value 1 counts as detected. setNfcDetected stores whatever int it is given.
     */
    public boolean isNfcDetected() {
        return 1 == state.result.dpi;
    }

    /**
     * Only the value 1 counts as started, as set through setScanStarted.
     */
    public boolean isScanStarted() {
        return 1 == state.result.rotation;
    }

    public boolean isSessionTimeoutDisabled() {
        return false;
    }

    /**
     * Builds a new fragment for the position, replaces the container content with it, and then
     * records it as the current page.
     */
    public void showFragment(int item, boolean existing, boolean commitAllowingStateLoss) {
        logLevel3("main", String.format(Locale.ENGLISH, "Setting current item with item of %d, existing of %b, commitAllowingStateLoss of %b", item, existing, commitAllowingStateLoss));
        ViewGroup pager = (ViewGroup) findViewById(R.id.fragment_container);
        Fragment fragment = createFragment(item);
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // existing selects the backward animation used when returning to a page. New pages
            // slide in from the right, and both choices use the same pop animations.
            if (existing) {
                ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_left, R.anim.exit_to_right);
            } else {
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            }
            ft.replace(R.id.fragment_container, fragment);
            // Every page is also added to the fragment back stack, while in-app back navigation
            // relies on positionStack.
            ft.addToBackStack((String) null);

            // Committing with state loss lets the transaction run after onSaveInstanceState, at
            // the price of the change being missing if the activity state is restored.
            if (commitAllowingStateLoss) {
                ft.commitAllowingStateLoss();
            } else {
                ft.commit();
            }
        }

        // Called even when createFragment returned null, so currentFragment becomes null in that
        // case.
        onSetAsCurrentPage(pager, item, fragment);
    }

    /**
     * currentFragment is replaced on every call. The stack, position, Up button, soft input mode
     * and timeout change only for a non-null fragment at a new position. Showing the current
     * position again leaves them as they are.
     */
    public void onSetAsCurrentPage(ViewGroup container, int item, Fragment fragment) {
        BaseFragment baseFragment = (BaseFragment) fragment;
        currentFragment = baseFragment;
        logLevel3("main", String.format(Locale.ENGLISH, "Setting current page from position %d to position %d", this.currentPosition, item));
        if (null != baseFragment && item != this.currentPosition) {
            logger.logInfo("MainActivity", "onSetAsCurrentPage: Firing onSetAsCurrentPage event, new positions is " + Integer.toString(item));

            updatePositionStack(item);

            this.currentPosition = item;
            // The Up arrow appears exactly when the page allows back navigation, which matches
            // canNavigateBack.
            getSupportActionBar().setDisplayHomeAsUpEnabled(baseFragment.shouldSkipCheck());

            // The fragment's getDefaultCode value is applied directly as the window's soft input
            // mode.
            getWindow().setSoftInputMode(baseFragment.getDefaultCode());

            // The terms and throttling pages keep the current session timeout
            if (27 != item && 0 != item) {
                // setSessionTimeout also switches the timers on and restarts them.
                setSessionTimeout(baseFragment.getSessionTimeout(state));
            }
        }
    }

    public void setSelectedDocument(ErrorCode errorCode) {
        state.result.error = errorCode;
    }

    protected void setProductInfo(ApplicationConfigService.ApplicationConfig productInfo) {
        state.pipelineState = productInfo;
    }

    protected void setFlowName(String flowName) {
        state.result.errorMessage = flowName;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        logger.logDebug("MainActivity", "TouchEvent: " + Integer.toString(action));

        // Only a press or a first touch down restarts the timers; moves and releases do not. The
        // event is passed on to the base dispatch in every case.
        if (MotionEvent.ACTION_BUTTON_PRESS == action ||
                MotionEvent.ACTION_DOWN == action) {

            confirmBackExit();
        }

        return super.dispatchTouchEvent(ev);
    }

    public void setSessionTimeout(int seconds) {
        // Converted to milliseconds as an int; 600 seconds gives 600000. The int product overflows
        // above 2147483 seconds.
        sessionTimeoutMillis = seconds * 1000;
        // Once this is set, every confirmBackExit call restarts both timers.
        timeoutOverridden = true;

        confirmBackExit();
    }


    protected void setAppState(int appState) {
        state.result.status = appState;
    }


    /**
     * Searches the stack for the position to add, while any elements that are not needed are popped.
     *
     * @param position The position to manage in the stack.
     */
    public void updatePositionStack(int position) {
        if (!isPositionInStack(position)) {
            // Page is nowhere in the stack, let's add it.
            positionStack.push(position);
        } else {
            // Page exists in stack, lets pop until it is there.
            while (positionStack.peek() != position) {
                positionStack.pop();
            }
        }

    }

    public boolean isPositionInStack(int position) {
        // Stack.search returns -1 when the value is absent, and otherwise a 1-based distance from
        // the top.
        return -1 != positionStack.search(position);
    }

    public void navigateTo(int position) {
        showFragment(position, false, false);
    }

    /**
     * For callers whose commit may fall after onSaveInstanceState.
     */
    public void navigateAndCommitAllowingLoss(int position) {
        showFragment(position, false, true);
    }

    public void setNfcDetected(int result) {
        state.result.dpi = result;
    }

    public void setScanStarted(int result) {
        state.result.rotation = result;
    }

    @Override
    public void closeActivity() {
        // With state cleared, confirmBackExit falls back to its 120 second warning time.
        state = null;
        isClosing = true;

        // Ensure that the session timers are purged, as isFinishing() still returns false.
        timeoutHandler.removeCallbacks(sessionTimeoutCallback);
        timeoutHandler.removeCallbacks(sessionWarningCallback);

        finish();
    }

    @Override
    public void onBackPressed() {
        logger.logDebug("MainActivity", "onBackPressed Called");
        // Position 26 is FinishFragment. Back on that page calls confirmExit instead of the
        // default handling.
        if (26 == this.currentPosition) {
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected boolean finishOnBack() {
        // Back first tries in-app navigation through positionStack and falls through to
        // onBackPressed only when that is refused. The method reports true either way.
        if (!gotoPreviousFragment()) {
            onBackPressed();
        }
        // Let base class know the event has been handled
        return true;
    }

    /**
     * Restarts the session warning and timeout timers once a session timeout has been set.
     */
    public void confirmBackExit() {
        // Cancelling both callbacks before reposting keeps at most one of each pending, so
        // repeated touches only push the deadlines later.
        if (timeoutOverridden) {
            // Clear existing callbacks...
            timeoutHandler.removeCallbacks(sessionTimeoutCallback);
            timeoutHandler.removeCallbacks(sessionWarningCallback);

            if (null != timeoutDialog && timeoutDialog.isShowing()) {
                timeoutDialog.dismiss();
            }

            // 120 seconds is used only when there is no session or no product config. Otherwise
            // the configured SessionTimeoutWarning applies.
            int seconds = 120;

            if (null != state && null != state.pipelineState) {
                seconds = state.pipelineState.SessionTimeoutWarning;
            }

            // Example: a 1800 second timeout with a 120 second warning posts the warning at
            // 1800000 - 120000 = 1680000 ms and the timeout at 1800000 ms. If the warning time
            // exceeds the timeout, the delay is negative and the warning runs at once.
            long warningDelta = seconds * 1000L;
            // ...which we then recreate with the new settings
            timeoutHandler.postDelayed(sessionWarningCallback, sessionTimeoutMillis - warningDelta);
            timeoutHandler.postDelayed(sessionTimeoutCallback, sessionTimeoutMillis);
        }
    }

    /**
     * Created by sessionWarningCallback. confirmBackExit and the timeout callback dismiss it if it
     * is still showing.
     */
    private AlertDialog timeoutDialog;

    /**
     * Depending on inForeground, the timeout may launch WelcomeActivity. It dismisses the warning
     * dialog while the activity is alive, and then always calls closeActivity, which clears state
     * and cancels both timers.
     */
    private Runnable sessionTimeoutCallback = () -> {
        logger.logInfo("MainActivity", "sessionTimeoutCallBack: Session timed out");
        if (!inForeground) {
            logger.logInfo("MainActivity", "sessionTimeoutCallBack: App is in foreground, launching new intent");
            ActivityLauncher.startActivity(this, getApplicationContext(), WelcomeActivity.class);
        }
        if (!isDestroyed() && !isFinishing()) {
            if (timeoutDialog != null) {
                // Dismiss the counter popup that is showing
                if (timeoutDialog.isShowing()) {
                    logger.logInfo("MainActivity", "sessionTimeoutCallBack: Timeout popup is showing, dismiss it");
                    timeoutDialog.dismiss();
                }
            }
        }
        closeActivity();
    };

    /**
     * Logs a warning event and shows a yes/no dialog whose answers are logged as well. If the
     * activity is finishing, it closes the activity instead of showing the dialog.
     */
    private Runnable sessionWarningCallback = () -> {
        if (!isFinishing()) {
            prepareEvent("Timeout warning", "").flush(this);
            timeoutDialog = AlertDialogs.showAlert(this, getString(R.string.yes_button), getString(R.string.no_button), getString(R.string.sessionTimeoutWarning_title), getString(R.string.sessionTimeoutWarning_message), (dialog, which) -> {
                prepareEvent("Continue", "Yes").flush(this);
                // 'Yes' - not going anywhere, just clear existing UI and reset timers
                confirmBackExit();
            }, (dialog, which) -> {
                prepareEvent("Continue", "No").flush(this);
                // 'No' - exit app immediately
                shutdownApp();
            });
        } else {
            logger.logError("MainActivity", "Trying to display session warning popup but activity is being destroyed");
            closeActivity();
        }
    };


    /**
     * Request Permissions handler, starts the MRZ scan once the permission is granted.
     *
     * @param requestCode  The actual request code
     * @param permissions  The permissions that were granted or not
     * @param grantResults The actual confirmation / denial
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, counts as a denial and finishes the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((MrzFragment) currentFragment).startMrzScan(0);
                } else {
                    finish();
                }
                break;

            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((MrzFragment) currentFragment).startMrzScan(1);
                } else {
                    finish();
                }
                break;
        }
    }
}
