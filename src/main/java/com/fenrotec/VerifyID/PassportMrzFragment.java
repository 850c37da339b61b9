/*
 * Runs the passport MRZ page. The scan button starts a capture, and the captured MRZ is sent first
 * to verify and then to submit. Each network callback posts its outcome on the SharedStore bus
 * instead of changing views itself, and the @Subscribe methods below apply it. The fragment is
 * registered on the bus in onCreateView and unregistered in onDestroyView, so outcomes only reach
 * a live view. While the reader's licence is not yet initialized the page opens in the loading
 * state, and the biopage broadcast clears it.
 */
package com.fenrotec.VerifyID;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.strings.BaseActivity;
import app.config.ApiHolder;
import app.config.EmptyConfig;
import app.config.HeldSessionPair;
import app.config.SharedStore;
import app.config.SwappedPair;
import app.logging.MrzLogQueue;
import app.logging.NavigationLogQueue;
import app.scan.capture.LicenseState;
import app.scan.capture.MrzData;
import app.scan.result.ScanResult;
import app.scan.result.ScanSession;
import app.strings2.AlertDialogs;
import app.util.TextUtil;
import api.client.ErrorResponse;
import api.client.MrzApi;
import api.client.MrzApi.MrzClient;
import api.client.MrzApi.SubmitMrzResult;
import api.client.MrzApi.VerifyMrzResult;
import api.client.RestErrorHandler;

import com.squareup.otto.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

import uk.gov.HomeOffice.ho1.R;

/**
 * Passport MRZ page. A scan is verified first and then submitted, also when verify refuses it. The
 * network callbacks wrap their outcomes in their own types (SwappedPair, HeldSessionPair, ApiHolder
 * or EmptyConfig), and each annotated handler below takes exactly one of those types.
 */
public class PassportMrzFragment extends MrzFragment {
	/**
	 * Both widgets are assigned in onCreateView and are dereferenced by setLoading, so setLoading
	 * must not run before they are bound.
	 */
	private Button scanButton;
	private ProgressBar progressBar;

	/**
	 * Builds the page body: the first string, a blank line, then the second string rendered as a
	 * bullet list.
	 */
	private Spannable cancelMrz() {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(getString(R.string.passport_mrz_content1));
		sb.append("\n\n");
		sb.append(TextUtil.toBulletList(getString(R.string.passport_mrz_content2), getActivity()));

		return sb;
	}

	/**
	 * Applies a successful submit to the session that is shared through activity.state. The
	 * server's Id becomes the uuid, and the NFC, Liveness and Selfie flags are copied from the
	 * response config so that later pages follow them. If name correction is allowed, a dialog is
	 * shown and its OK moves to page 14. Otherwise updateMrz(true) takes over.
	 */
	private void handleSubmitMrzSuccess(SubmitMrzResult result, MrzData input) {
		logger.logInfo("PassportMRZFragment", "handleSubmitMrzSuccess");

		final MainActivity activity = getMainActivity();
		ScanSession session = activity.state;

		// The captured MRZ is applied to the session before the server's values are copied onto
		// it.
		applyScanResult(input, session);

		activity.setUuid(result.Id);

		session.pipelineState.NFC = result.Config.NFC;
		session.pipelineState.Liveness = result.Config.Liveness;
		session.pipelineState.Selfie = result.Config.Selfie;
		session.result.isComplete = result.IsNameTruncated;
		session.result.isAccepted = result.IsUnderAge;
		session.result.extraText1 = result.CalculatedCentury;

		String ok = getString(R.string.btn_ok);

		// submitMrz measures imageFront.totalTime against startTime, so the value is cleared only
		// after the submit has answered.
		startTime = 0;
		if (isNameCorrectionAllowed(getMainActivity().state)) {
			logger.logInfo("PassportMRZFragment", "handleSubmitMrzSuccess: MRZ Only scan");
			String title = getString(R.string.idcard_mrzonly_success_title);
			String message = getString(R.string.idcard_mrzonly_success_content);

			// isValid is only set when the user taps OK. The loading state stays on while the
			// dialog is open and is cleared in the same step as the navigation.
			DialogInterface.OnClickListener okClick = (dialog, which) -> {
				session.result.isValid = result.IsNewUAN;
				setLoading(getView(), false);
				activity.navigateTo(14);
			};

			AlertDialogs.showAlert(getActivity(), ok, null, title, message, okClick, null);
		} else {
			updateMrz(true);
		}
	}

	/**
	 * Reached after a verify success (directly or after an attempts warning) and after a verify refusal.
	 */
	private void submitMrz(MrzData mrz) {
		// A new MrzClient is built on every call, bound to the activity and its current session.
		final BaseActivity activity = getMainActivity();
		ScanSession session = activity.state;
		ScanResult result = session.result;

		MrzClient mrzClient = new MrzClient(activity, session);

		String nationalityCode = mrz.portraitImage;
		// Elapsed milliseconds since startTime, narrowed to int. For example, a startTime of 1000
		// and a current time of 4500 store 3500.
		getMainActivity().state.result.imageFront.totalTime = (int) (System.currentTimeMillis() - startTime);
		logger.logInfo("PassportMRZFragment", "HandleVerifyMRZ - before SubmitMRZAsync");
		// Sends the accepted terms version, the raw MRZ line, the value read from portraitImage,
		// an empty string and the front image record.
		mrzClient.SubmitMRZAsync(activity.state.pipelineState.TermsOfService.Version, mrz.mrz, nationalityCode, "", result.imageFront,
				new RestErrorHandler<SubmitMrzResult>(getMainActivity()) {

					@Override
					public void onResponse(Call<SubmitMrzResult> call, Response<SubmitMrzResult> response) {
						// The base handler runs first and the result is posted afterwards, so
						// RestErrorHandler's own processing is never skipped.
						super.onResponse(call, response);
						logger.logInfo("PassportMRZFragment", "onResponse - SubmitMRZAsync");
						// The body is paired with the MRZ that produced it, so onSubmitMrzSuccess
						// can apply both together.
						HeldSessionPair pair = new HeldSessionPair(response.body(), mrz);
						SharedStore.getInstance().post(pair);
					}

					@Override
					public void onErrorBody(Call<SubmitMrzResult> call, ErrorResponse errorObj) {
						super.onErrorBody(call, errorObj);
						logger.logInfo("PassportMRZFragment", "on422Response SubmitMRZAsync");
						// A validation error body is wrapped so that it reaches onMrzError.
						ApiHolder apiHolder = new ApiHolder(errorObj);
						SharedStore.getInstance().post(apiHolder);
					}

					@Override
					public void onFailure(Call<SubmitMrzResult> call, Response<SubmitMrzResult> response, String errorMsg, Throwable throwable) {
						super.onFailure(call, response, errorMsg, throwable);
						// Verify and submit failures both post EmptyConfig, so both end in
						// onVerifyMrzFailed, which only clears the loading state.
						EmptyConfig emptyConfig = new EmptyConfig();
						SharedStore.getInstance().post(emptyConfig);
					}
				});
	}

	/**
	 * The page number travels in the arguments bundle under "page".
	 */
	public static PassportMrzFragment newInstance(int page) {
		PassportMrzFragment fragment = new PassportMrzFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Only the biopage action is registered for, and on that action the loading state is cleared.
	 * The Up button is then set from shouldSkipCheck on every broadcast this receiver gets.
	 */
	private BroadcastReceiver biopageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			logger.logInfo("PassportMRZFragment", "onReceive: Broadcast received");
			if ( "com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED".equals(intent.getAction()) ) {
				logger.logInfo("PassportMRZFragment", "onReceive: ACTION_BIOPAGE_INITIALIZED received");
				// Hide the processing/loading dialog if shown
				setLoading(getView(), false);
			}
			// shouldSkipCheck always returns true in this class, so the Up arrow is enabled.
			getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(shouldSkipCheck());
		}
	};

	// When the fragment is destroyed
	@Override
	public void onDestroyView() {
		// Each registration made in onCreateView is undone here. Without this, a recreated view
		// would register a second receiver and a second bus subscriber.
		logger.logInfo("PassportMRZFragment", "onDestroyView: PassportMRZFragment view destroyed");
		// Unregister the BroadcastReceiver
		LocalBroadcastManager.getInstance(getMainActivity()).unregisterReceiver(biopageReceiver);
		// After this call, results posted late no longer reach handlers that work on the destroyed
		// view.
		SharedStore.getInstance().unregister(this);
		super.onDestroyView();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_mrzcapture_passport, container, false);

		scanButton = contentView.findViewById(R.id.scan_passport_button);

		// The button is disabled by the loading state before the capture starts, which blocks a
		// second tap from starting another scan; capture index 0 is used.
		scanButton.setOnClickListener(v -> {
			setLoading(getView(), true);
			startMrzScan(0);
		});

		TextView contentText = contentView.findViewById(R.id.passport_body_text);
		contentText.setText(cancelMrz());

		progressBar = contentView.findViewById(R.id.passport_mrz_progress);

		// Register the broadcast receiver
		logger.logInfo("PassportMRZFragment", "onCreateView: Registering broadcast receiver");
		// Registered on every view creation and paired with the unregister in onDestroyView.
		LocalBroadcastManager.getInstance(getMainActivity()).registerReceiver(biopageReceiver,
				new IntentFilter("com.fenrotec.VerifyID.ACTION_BIOPAGE_INITIALIZED"));

		// Keep the scan button disabled until BioPage is initialized
		Boolean isLoading = false;
		// Until the reader's initialisation has answered the page opens in the loading state. The
		// biopage broadcast registered above clears it later.
		if (!LicenseState.initialized) {
			logger.logInfo("PassportMRZFragment", "onCreate: BioPage not initialized yet, disable button");
			isLoading = true;
		}
		// The inflated view is passed because getView() is still null while onCreateView runs.
		setLoading(contentView, isLoading);

		// Registration happens last, after the widget fields are bound, so a posted event never
		// finds them null.
		SharedStore.getInstance().register(this);

		return contentView;
	}

	/**
	 * The root argument is not used; the fields bound in onCreateView are toggled instead. Besides
	 * the page's own bar and button, the activity's progress indicator is updated through
	 * hideProgress and showProgress.
	 */
	@Override
	protected void setLoading(View root, Boolean isLoading) {
		logger.logInfo("PassportMRZFragment", "setWaitState: Wait state set to " + isLoading);

		if (isLoading) {
			progressBar.setVisibility(View.VISIBLE);
			scanButton.setEnabled(false);
			hideProgress(getMainActivity());
		} else {
			progressBar.setVisibility(View.GONE);
			scanButton.setEnabled(true);
			showProgress(getMainActivity());
		}
	}

	@Override
	protected void onCaptureComplete(MrzData mrzData) {
		logger.logInfo("PassportMRZFragment", "onActivityResult: RESULT_OK received");
		super.onCaptureComplete(mrzData);

		// Get instance of MainActivity
		final BaseActivity activityInstance = getMainActivity();

		setLoading(getView(), true);

		MrzClient mrzClient = new MrzClient(activityInstance, activityInstance.state);

		mrzClient.VerifyMRZAsync(mrzData.mrz, activityInstance.state.result.imageFront, new RestErrorHandler<VerifyMrzResult>(activityInstance) {
			@Override
			public void onResponse(Call<VerifyMrzResult> call, Response<VerifyMrzResult> response) {
				super.onResponse(call, response);
				logger.logInfo("PassportMRZFragment", "on200Response VerifyMRZAsync");
				SwappedPair pair = new SwappedPair(response.body(), mrzData);
				SharedStore.getInstance().post(pair);
			}

			@Override
			public void onErrorBody(Call<VerifyMrzResult> call, ErrorResponse errorObj) {
				super.onErrorBody(call, errorObj);
				logger.logInfo("PassportMRZFragment", "on422Response VerifyMRZAsync");
				// try to submit anyway: the submit's own answer decides, and its error reaches onMrzError
				submitMrz(mrzData);
			}

			@Override
			public void onFailure(Call<VerifyMrzResult> call, Response<VerifyMrzResult> response, String errorMsg, Throwable throwable) {
				super.onFailure(call, response, errorMsg, throwable);
				EmptyConfig emptyConfig = new EmptyConfig();
				SharedStore.getInstance().post(emptyConfig);
			}
		});
	}


	// Fragment was shown
	@Override
	public void onStart() {
		super.onStart();
		logger.logInfo("PassportMRZFragment", "onStart: PassportMRZFragment started");
	}

	// Fragment was hidden
	@Override
	public void onStop() {
		super.onStop();
		logger.logInfo("PassportMRZFragment", "onStop: PassportMRZFragment stopped");
	}

	@Override
	protected void onCaptureError(int error) {
		super.onCaptureError(error);
		setLoading(getView(), false);

		DialogInfo dialogText = buildPassportResultDialog(error);

		MrzLogQueue log = MrzLogQueue.getInstance();
		log.addEvent("mrzCancelled", dialogText.detail);
		log.flush(getMainActivity());
		AlertDialogs.showAlert(getActivity(), dialogText.buttonText, null, dialogText.title, dialogText.content, null, null);
	}

	@Subscribe
	public void onMrzError(ApiHolder apiHolder) {
		logger.logInfo("PassportMRZFragment", "onVerifyMrzError: EventVerifyMrzError received");
		showMrzError(apiHolder.getApi());
	}

	@Subscribe
	public void onSubmitMrzSuccess(HeldSessionPair sessionPair) {
		logger.logInfo("PassportMRZFragment", "onSubmitMrzSuccess: EventSubmitMrzSuccess received");
		handleSubmitMrzSuccess(sessionPair.getProfile(), sessionPair.getSession());
	}

	/**
	 * Also receives submit failures, since both network calls post the same EmptyConfig type.
	 */
	@Subscribe
	public void onVerifyMrzFailed(EmptyConfig emptyConfig) {
		logger.logInfo("PassportMRZFragment", "onVerifyMrzFailed: EventServiceCallFailure received");
		setLoading(getView(), false);
	}

	/**
	 * Stores the verify Id and flushes the navigation log. Every branch ends in submitMrz: after
	 * OK in a warning dialog, or immediately. The last-attempt warning is checked first, so when
	 * both flags are true only that dialog is shown.
	 */
	@Subscribe
	public void onVerifyMrzSuccess(SwappedPair swappedPair) {
		logger.logInfo("PassportMRZFragment", "onVerifyMrzSuccess: EventVerifyPassportMrzSuccess received");
		MrzApi.VerifyMrzResult result = swappedPair.getProfile();

		getMainActivity().setUuid(result.Id);

		NavigationLogQueue log = NavigationLogQueue.getInstance();
		log.flush(getMainActivity());

		if (result.ShowLastAttemptWarning) {
			// Only the lockout hours from the session's MRZ settings are put into this message.
			String warning = String.format(getString(R.string.mrz_lastAttemptWarning), Integer.toString(getMainActivity().state.pipelineState.MRZ.MrzLockoutInHours));

			Spannable message = contactUsText(warning);

			DialogInterface.OnClickListener ok = (dialog, which) -> submitMrz(swappedPair.getSession());

			AlertDialogs.showAlert(getActivity(), getString(R.string.btn_ok), null, getString(R.string.mrz_lastAttemptWarning_title), message, ok, null);
		} else if (result.ShowMaxAttemptsWarning) {
			// The attempts remaining come first and the lockout hours second. For example, 2 and
			// 24 fill the format's two placeholders in that order.
			String warning = String.format(getString(R.string.mrz_tooManyAttemptsWarning), Integer.toString(result.MrzAttemptsRemaining), Integer.toString(getMainActivity().state.pipelineState.MRZ.MrzLockoutInHours));
			Spannable message = contactUsText(warning);

			DialogInterface.OnClickListener ok = (dialog, which) -> submitMrz(swappedPair.getSession());

			AlertDialogs.showAlert(getActivity(), getString(R.string.btn_ok), null, getString(R.string.mrz_tooManyAttemptsWarning_title), message, ok, null);
		} else {
			submitMrz(swappedPair.getSession());
		}
	}

	/**
	 * Read by biopageReceiver to decide whether the Up arrow is enabled.
	 */
	@Override
	public boolean shouldSkipCheck() {
		return true;
	}
}
