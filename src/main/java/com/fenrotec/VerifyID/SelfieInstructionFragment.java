/*
 * Shows the selfie instructions and starts the capture when the continue button is tapped. The
 * camera result arrives in onActivityResult. An OK result submits the photo through SelfieClient:
 * success moves to page 24, and a validation error stores the errors and the retry flag before
 * moving to page 23. Cancel, camera error and transport failure keep the user here with the button
 * re-enabled. setWaitState ties the button's enabled state to the progress bar.
 */
package com.fenrotec.VerifyID;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrotec.selfie.WRCamera2Activity;
import com.fenrotec.selfie.WRCameraActivity;

import java.util.Map;

import app.logging.SelfieLogQueue;
import app.strings2.AlertDialogs;
import app.util.ActivityLauncher;
import app.util.Logger;
import app.util.TextUtil;
import api.client.ErrorResponse;
import api.client.RestErrorHandler;
import api.client.SelfieService.SelfieClient;
import api.client.SelfieService.SelfieResult;

import retrofit2.Call;
import retrofit2.Response;

import uk.gov.HomeOffice.ho1.R;

public class SelfieInstructionFragment extends SelfieFragment
{
	/**
	 * Request code matched in onActivityResult; any other code is only logged as an error.
	 */
	static final private int CAMERA_REQUEST = 1;

	/**
	 * Builds the intro line, a blank line and a bullet list, then trims a final newline so the
	 * text does not end in an empty line.
	 */
	private Spannable initSdks()
	{
		SpannableStringBuilder sb = new SpannableStringBuilder();

		sb.append(getString(R.string.selfie_instruction_line1));
		sb.append("\n\n");
		sb.append(TextUtil.toBulletList(getString(R.string.selfie_instruction_line2), getActivity()));

		// Drop the trailing newline
		if (sb.charAt(sb.length() - 1) == '\n')
		{
			// For text ending "...item\n" of length n, deleting the range from n-1 to n removes
			// just that one newline.
			sb.delete(sb.length() - 1, sb.length());
		}

		return sb;
	}

	private void setWaitState(View view, Boolean isLoading)
	{
		// A null view is treated as a lost session: a dialog whose OK launches WelcomeActivity is
		// shown, and no widgets are touched.
		if (view == null)
		{
			logger.logInfo("SelfieInstructionFrag", "setWaitState: view is null");

			DialogInterface.OnClickListener OkClick = (dialog, which) -> ActivityLauncher.launchActivity(getMainActivity(), getActivity(), WelcomeActivity.class);

			AlertDialogs.showAlert(getActivity(), getActivity().getString(R.string.btn_ok), "",
					getActivity().getString(R.string.apiunvailable_popup_title), getActivity().getString(R.string.sessionExpired_message), OkClick, null);

			return;
		}

		// Views are looked up on each call, so this works with any root that contains these ids.
		Button continueButton = view.findViewById(R.id.selfie_instruction_continue_button);
		ProgressBar progressBar = view.findViewById(R.id.selfie_progress);

		logger.logInfo("SelfieInstructionFrag", "setWaitState: Wait state set to " + isLoading.toString());

		if (isLoading)
		{
			progressBar.setVisibility(View.VISIBLE);
			continueButton.setEnabled(false);
		}
		else
		{
			progressBar.setVisibility(View.GONE);
			continueButton.setEnabled(true);
		}
	}

	public static SelfieInstructionFragment newInstance(int page)
	{
		Logger.getInstance().logDebug("SelfieInstructionFrag", "create called");
		SelfieInstructionFragment fragment = new SelfieInstructionFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		logger.logDebug("SelfieInstructionFrag", "onCreateView called");

		// Inflate the layout for this fragment
		final View view = inflater.inflate(R.layout.fragment_selfie_instruction, container, false);

		// The freshly inflated view is passed because getView() is still null at this point.
		setWaitState(view, false);

		TextView body = view.findViewById(R.id.selfie_instruction_body);
		body.setText(initSdks());

		Button continueButton = view.findViewById(R.id.selfie_instruction_continue_button);
		continueButton.setText(R.string.selfie_opercamera_button);
		continueButton.setOnClickListener(v -> {
			logger.logInfo("SelfieInstructionFrag", "onClick: Starting selfie");

			// The button stays disabled until a permission result or the camera's activity result
			// clears the wait state.
			setWaitState(view, true);
			getMainActivity().logLevel3("selfie", "Starting selfie");

			buildHelpIntent();
		});

		return view;
	}

	// The answer to the camera permission request (100) of buildHelpIntent: the button comes back,
	// so the user can start the capture again.
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The wait state is cleared whatever the request code or grant result is.
		setWaitState(getView(), false);
	}

	//This method receives the results from our AR photo capture when it finishes.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		logger.logDebug("SelfieInstructionFrag", "onActivityResult called");
		logger.logDebug("SelfieInstructionFrag", "resultCode: " + resultCode);

		super.onActivityResult(requestCode, resultCode, data);

		final MainActivity activity = getMainActivity();
		switch (requestCode)
		{
			case (CAMERA_REQUEST):
				// data is null when the camera activity finishes without a result.
				getMainActivity().logLevel3("selfie", "Camera: " + (data != null ? data.getStringExtra("LogMessage") : null));
				if (resultCode == Activity.RESULT_OK)
				{
					getMainActivity().logLevel3("selfie", "Selfie returned OK, submitting results");

					SelfieLogQueue log = SelfieLogQueue.getInstance();
					log.addEvent("selfieFinish", "");
					log.flush(getMainActivity());

					// Submit the selfie to the API
					SelfieClient client = new SelfieClient(activity, activity.state);

					// The session id is the uuid stored by the MRZ step, converted to text.
					String sessionId = String.valueOf(activity.state.result.uuid);

					// Get relevant photo info. Have to check which camera returned data.
					String selfiePhoto;
					// The extra says which camera activity holds the photo. Without it the default
					// false selects WRCamera2Activity.
					if (data.getBooleanExtra("DeprecatedCameraUsed", false))
					{
						selfiePhoto = WRCameraActivity.getResultMessage();
					}
					else
					{
						selfiePhoto = WRCamera2Activity.getPhotoData();
					}

					// Clear photo variable
					WRCamera2Activity.setPhotoData("");

					// Bundle.getInt returns 0 when "CameraId" is missing.
					int cameraId = data.getExtras().getInt("CameraId");
					// Elapsed milliseconds since selfieStartTime, narrowed to int.
					getMainActivity().state.result.imagePortrait.totalTime = (int) (System.currentTimeMillis() - selfieStartTime);
					client.SubmitSelfie(sessionId, selfiePhoto, cameraId, getMainActivity().state.result.imagePortrait, new RestErrorHandler<SelfieResult>(getMainActivity()) {
						@Override
						public void onResponse(Call<SelfieResult> call, Response<SelfieResult> response) {
							super.onResponse(call, response);
							logger.logDebug("SelfieInstructionFrag", "onActivityResult: selfie returned");
							getMainActivity().logLevel3("selfie", "Selfie submitted successfully");
							setWaitState(getView(), false);
							// The SelfiePhoto value returned by the service is stored through
							// setFlowName before moving on.
							getMainActivity().setFlowName(response.body().SelfiePhoto);
							getMainActivity().navigateTo(24);
						}

						@Override
						public void onErrorBody(Call<SelfieResult> call, ErrorResponse errorObj) {
							super.onErrorBody(call, errorObj);
							setWaitState(getView(), false);
							getMainActivity().logLevel2("selfie", "Selfie service returned validation error");

							// The error data is expected to be a map of strings, and its
							// "SelfiePhoto" entry is stored the same way as on success.
							Map<String, String> dictionary = (Map<String, String>) errorObj.Data;
							getMainActivity().setFlowName(dictionary.get("SelfiePhoto"));

							addErrorsToApplicantState(errorObj.Errors, getMainActivity().state);

							// Update retry button if max retry hit
							if (recordSelfieAttempt(getMainActivity().state)) {
								logger.logDebug("SelfieInstructionFrag", "on422Response: selfie max retry reached");
								getMainActivity().state.result.hasMrz = true;
							} else {
								getMainActivity().state.result.hasMrz = false;
							}
							getMainActivity().navigateTo(23);
						}

						@Override
						public void onFailure(Call<SelfieResult> call, Response<SelfieResult> response, String errorMsg, Throwable throwable) {
							super.onFailure(call, response, errorMsg, throwable);
							getMainActivity().logLevel1("selfie", "Selfie service call failed");

							SelfieLogQueue log = SelfieLogQueue.getInstance();
							log.addEvent("selfieError", errorMsg);
							log.flush(getMainActivity());
							// No navigation on a transport failure: the user stays here with the
							// button enabled to try again.
							setWaitState(getView(), false);
						}
					});
				}
				else
				{
					if (resultCode == Activity.RESULT_CANCELED)
					{
						SelfieLogQueue log = SelfieLogQueue.getInstance();
						log.addEvent("selfieCancelled", "");
						log.flush(getMainActivity());
					}
					else // Error
					{
						// Kept if reading the extras throws, for example when data is null; a
						// bundle without the key yields null.
						String errorMessage = "cannot parse error message";
						try
						{
							Bundle bundle = data.getExtras();
							errorMessage = bundle.getString("ErrorMessage");
						}
						catch (Exception ignored)
						{
						}

						SelfieLogQueue log = SelfieLogQueue.getInstance();
						log.addEvent("selfieError", errorMessage);
						log.flush(getMainActivity());
					}

					// Both cancel and error end here: the button comes back and the same warning
					// dialog is shown.
					setWaitState(getView(), false);

					AlertDialogs.showAlert(activity, activity.getString(R.string.btn_ok), "",
							activity.getString(R.string.selfie_cancelled_content_warning), "", null, null);
				}
				break;

			default:
				logger.logError("SelfieInstructionFrag", "onActivityResult called with a wrong request code:" + requestCode);
		}
	}
}
