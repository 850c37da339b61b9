/*
 * Runs the NFC document-reading screen. It checks that the device has NFC and that NFC is on,
 * binds the layout to views held by the base class, and starts a read when the retry button is
 * pressed. onPlacePhoneActivated starts a countdown of mRemainingTime milliseconds, and when it
 * expires the screen moves to step 3. onPause saves what is left of the countdown and onResume
 * starts a new one for the rest; the retry button resets it to ten seconds and resetReadingUi
 * clears it. A null mTimer is the shared signal that no countdown is live.
 */
package com.fenrotec.VerifyID;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import api.client.IdvOptions;
import app.logging.NfcLogQueue;
import app.strings2.AlertDialogs;
import app.util.NfcUtils;
import app.util.TextUtil;
import app.util.VerifyRequest;

import uk.gov.HomeOffice.ho1.R;

public class NfcReadingFragment extends NfcFragmentBase {

    /**
     * The live countdown, or null when none runs; onFinish checks it so that a cancelled timer
     * cannot advance the step.
     */
    private CountDownTimer mTimer;
    /**
     * Milliseconds still owed to the countdown; at zero or below, onPlacePhoneActivated does not
     * start one.
     */
    private long mRemainingTime;
    /**
     * Boot-clock time (SystemClock.elapsedRealtime) when the current countdown started; onPause
     * uses it to work out how much time has elapsed.
     */
    private long mStartTime;
    /**
     * Document source taken from the activity's state settings in onCreateView.
     */
    private IdvOptions nfcSource;

    // Check that NFC is available and enabled
    private void showIdleStep() {
        // Check the state of NFC
        NfcUtils.checkNfcState(getMainActivity(), new NfcUtils.NfcStateListener() {
            @Override
            public void onNfcUnavailable() {
                // Display an appropriate message
                logger.logDebug("NFCReadingFragment", "Device has no NFC capability");

                showNfcNotFoundDialog();
            }

            @Override
            public void onNfcDisabled() {
                // Display an appropriate message if NFC is disabled on the phone
                logger.logDebug("NFCReadingFragment", "Device NFC not enabled");

                showNfcDisabledDialog();
            }

            @Override
            public void onNfcEnabled() { }
        });
    }

	// Locate all the screen elements
	private void bindViews(View layoutView) {
		// These views are fields of the base class; binding must happen before activateStep runs
		// and before retryButton is used in onCreateView.
		progressBar = layoutView.findViewById(R.id.NfcReadingProgressBar);
		waitProgressBar = layoutView.findViewById(R.id.NfcWaitProgressBarSpinner);
		passportGif = layoutView.findViewById(R.id.imageViewNfcReadingAnimated);
		passportImage = layoutView.findViewById(R.id.imageViewNfcReadingStill);
		idCardGif = layoutView.findViewById(R.id.imageViewNfcReadingAnimatedCard);
		idCardImage = layoutView.findViewById(R.id.imageViewNfcReadingStillCard);
		titleText = layoutView.findViewById(R.id.nfc_title);
		statusText = layoutView.findViewById(R.id.nfcReadingProgressText);
		hintText = layoutView.findViewById(R.id.moveThePhoneText);
		phoneView = layoutView.findViewById(R.id.nfcProgressingHolder);
		doneView = layoutView.findViewById(R.id.nfcInstructionHolder);
		placePhoneView = layoutView.findViewById(R.id.nfcImageHolder);
		passportDoneView = layoutView.findViewById(R.id.nfcInstructionPassport);
		cardDoneView = layoutView.findViewById(R.id.nfcInstructionIDCard);
		retryButton = layoutView.findViewById(R.id.btnStartRead);
	}

	/**
	 * Factory that stores the section number under the "page" argument key.
	 */
	public static NfcReadingFragment newInstance(int sectionNumber) {
		NfcReadingFragment fragment = new NfcReadingFragment();
		Bundle args = new Bundle();
		args.putInt("page", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    protected void onFlowFinished() {
        // After the base class ends the read flow, NFC is checked again, any leftover countdown
        // restarts, and the retry button returns along with a try-again message.
        super.onFlowFinished();
        showIdleStep();
        onPlacePhoneActivated();
        retryButton.setVisibility(View.VISIBLE);
        AlertDialogs.showMessage(getMainActivity(), getString(R.string.try_again), null, getString(R.string.nfc_aa_error_title), null, null);
    }

    @Override
    protected void onPlacePhoneActivated() {
        // Zero is excluded, so once onFinish or resetReadingUi has zeroed the time, resuming
        // starts no countdown until a retry sets it again.
        if (0 < mRemainingTime) {
            logger.logDebug("NFCReadingFragment", "startTimer: Starting timer, remaining time is " + mRemainingTime);

            // The one-second tick does nothing; only onFinish has an effect.
            mTimer = new CountDownTimer(mRemainingTime, 1000) {

                @Override
                public void onTick(long timeRemaining) {
                }

                @Override
                public void onFinish() {
                    if (mTimer != null) {
                        mRemainingTime = 0;

                        // Time is up, move on to step 3
                        activateStep(3);
                    } else {
                        logger.logDebug("NFCReadingFragment", "startTimer: onFinish called even after mTimer was canceled and nulled, do nothing");
                    }
                }
            };
            // Example: a 10000 ms countdown paused after 4000 ms leaves mRemainingTime at 6000,
            // and the next call here runs a 6000 ms countdown.
            mStartTime = SystemClock.elapsedRealtime();
            mTimer.start();

            logger.logDebug("NFCReadingFragment", "startTimer: Timer started");
        } else {
            logger.logDebug("NFCReadingFragment", "startTimer: Timer not started, remaining time is less than 0");
        }
    }

    @Override
    protected void resetReadingUi() {
        // Unlike cancelNfc, this also zeroes the remaining time, so no countdown resumes.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
            mRemainingTime = 0;
            logger.logDebug("NFCReadingFragment", "stopTimer: Timer cancelled");
        }
    }

	/**
	 * Stops the countdown but keeps mRemainingTime, so onResume can carry on with what was left.
	 */
	protected void cancelNfc() {
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		    logger.logDebug("NFCReadingFragment", "pauseTimer: Timer paused");
        }
	}

	@Override
	public void onPause() {
        logger.logInfo("NFCReadingFragment", "onPause");
		super.onPause();
        if (mTimer != null) {
            // Keep what is left of the timer for when the fragment resumes
            mRemainingTime -= SystemClock.elapsedRealtime() - mStartTime;
            logger.logDebug("NFCReadingFragment", "onPause: Timer is active, stop it. Remaining time is " + mRemainingTime);
			// Runs after the subtraction, and cancelNfc leaves the reduced remaining time in
			// place.
			cancelNfc();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_nfcreading, container, false);

		// The host must be a MainActivity; its state supplies both the document source and the
		// read configuration.
		final MainActivity main = (MainActivity) getActivity();

        // Show technical error message
        if (configError) {
            Spannable linkedText = TextUtil.linkifyPhones(getString(R.string.technicalProblem_messge), main);
            String title = getString(R.string.technicalProblem_title);
            AlertDialogs.showAlert(getMainActivity(), getString(R.string.ok), null, title, linkedText, null, null);
        }

        // Check NFC availability
        showIdleStep();

		// Pick up the source of the document information
		nfcSource = main.state.settings;

		bindViews(rootView);
		activateStep(1);

		// Start reading document on button press
		retryButton.setOnClickListener(v -> {

			newDialogHelper("NFC reading", "enter");

			// Set new time
			if (null != mTimer) {
				mTimer.cancel();
			}
			// Nulling mTimer also turns any late onFinish from the old timer into a no-op.
			mTimer = null;
			mStartTime = 0;
			// Each attempt gets a fresh ten-second window for the next onPlacePhoneActivated call.
			mRemainingTime = 10000;

			// There has been a retry attempt
			getMainActivity().state.result.imageBack.retryCount++;

			NfcLogQueue.getInstance().addEvent("nfcStart", "");

			// Record when the first read started
			if (0 == startTime) {
				startTime = System.currentTimeMillis();
			}

			logger.logDebug("NFCReadingFragment", "onClick: Start nfc read");

			// Create the request config from Verify options
			VerifyRequest.RequestConfig requestConfig = main.state.result.ocrData.createConfig();

			// Hide the start button
			retryButton.setVisibility(View.INVISIBLE);
			// The three read configurations come from the OCR data's request config, in primary,
			// secondary, tertiary order.
			startScanProcess(requestConfig.primary, requestConfig.secondary, requestConfig.tertiary);
		});

		return rootView;
	}

    @Override
    public void onResume() {
        logger.logInfo("NFCReadingFragment", "onResume");
        super.onResume();

        showIdleStep();
        // Restarts the countdown with whatever onPause left in mRemainingTime.
        onPlacePhoneActivated();
    }

}
