/*
 * Shows the outcome of a rejected selfie. The photo stored in state.result.errorMessage is decoded
 * from Base64 and displayed. Each entry of fieldList becomes a pair of HTML views. The collapsible
 * section is shown only when hasMrz was set by SelfieInstructionFragment after the retry limit.
 * Retake returns to page 22, and the collapsible header opens a dialog whose "use this photo"
 * button goes to the summary on page 25.
 */
package com.fenrotec.VerifyID;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import app.strings2.AlertDialogs;
import app.util.ErrorInfo;
import app.util.Logger;
import app.util.TextUtil;
import app.verifyid.databinding.SelfieErrorMessageViewBinding;

import uk.gov.HomeOffice.ho1.R;

public class SelfieRetryFragment extends SelfieFragment
{
	/**
	 * A bullet list from part 1, a newline, then part 2 as plain text.
	 */
	private Spannable initSdks()
	{
		SpannableStringBuilder sb = new SpannableStringBuilder();

		sb.append(TextUtil.toBulletList(getString(R.string.selfie_retry_alert_text_part1), getActivity()));
		sb.append("\n");
		sb.append(getString(R.string.selfie_retry_alert_text_part2));

		return sb;
	}

	private void navigateToSummary()
	{
		MainActivity activity = getMainActivity();
		logger.logInfo("SelfieRetryFrag", "onClick: Use this photo, navigating to summary page");
		activity.navigateTo(25);
	}

	/**
	 * Inflates one error row and attaches it to parent (attachToRoot true), so each call appends
	 * one row. errorTitle is rendered in contentView with the bold font, and errorText in
	 * titleView with the normal font.
	 */
	private void addErrorMessage(ViewGroup parent, String errorTitle, String errorText)
	{
		SelfieErrorMessageViewBinding binder = DataBindingUtil.inflate(getLayoutInflater(), R.layout.selfie_error_message_view, parent, true);
		binder.contentView.getSettings().setDefaultFontSize(18);
		String data = "<html><head><style type='text/css'>@font-face {font-family: 'GDS Transport Website';src: url('file:///android_asset/gdstransportbold.ttf')}body {font-family: 'GDS Transport Website'; line-height: 1.25em;}</style></head>" +
				"<body>" + errorTitle + "</body></html>";
		binder.contentView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", "");

		binder.titleView.getSettings().setDefaultFontSize(18);
		data = "<html><head><style type='text/css'>@font-face {font-family: 'GDS Transport Website';src: url('file:///android_asset/gdstransportnormal.ttf')}body {font-family: 'GDS Transport Website'; line-height: 1.25em;}</style></head>" +
				"<body>" + errorText + "</body></html>";

		binder.titleView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", "");
	}

	private void showSelfiePhoto(String selfiePhotoB64, View view)
	{
		ImageView selfiePhoto = view.findViewById(R.id.selfie_retry_photo);

		// Decode and show the selfie photo
		logger.logInfo("SelfieRetryFrag", "SelfieSize: " + selfiePhotoB64.length());
		// Base64.decode throws IllegalArgumentException on malformed input. BitmapFactory returns
		// null for bytes it cannot decode, and setImageBitmap(null) then shows no image.
		byte[] selfieBytes = Base64.decode(selfiePhotoB64, Base64.DEFAULT);
		logger.logInfo("SelfieRetryFrag", "DecodedSelfieSize: " + selfieBytes.length);
		Bitmap bitmap = BitmapFactory.decodeByteArray(selfieBytes, 0, selfieBytes.length);
		selfiePhoto.setImageBitmap(bitmap);
	}

	private void hideCollapsibleSection(View view)
	{
		view.findViewById(R.id.selfie_retry_collapsible_layout).setVisibility(View.GONE);
	}

	private void showCollapsibleSection(View view)
	{
		view.findViewById(R.id.selfie_retry_collapsible_layout).setVisibility(View.VISIBLE);
	}

	public static SelfieRetryFragment newInstance(int page)
	{
		Logger.getInstance().logDebug("SelfieRetryFrag", "create called");
		SelfieRetryFragment fragment = new SelfieRetryFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		logger.logDebug("SelfieRetryFrag", "onCreateView called");

		// Inflate the layout for this fragment
		final View view = inflater.inflate(R.layout.fragment_selfie_retry, container, false);

		MainActivity activity = getMainActivity();

		// Show the just taken selfie photo
		showSelfiePhoto(activity.state.result.errorMessage, view);

		// Show error messages
		LinearLayout layout = view.findViewById(R.id.selfie_retry_error_message_holder);
		logger.logDebug("SelfieRetryFrag", "onSetAsCurrentPage: Removing all child views");
		// Clears any children declared in the layout before the error rows are appended.
		layout.removeAllViews();

		for (ErrorInfo error : activity.state.result.fieldList)
		{
			logger.logDebug("SelfieRetryFrag", "onSetAsCurrentPage: Adding view for error " + error.code);
			addErrorMessage(layout, error.code, error.message);
		}

		// Show the collapsible section only once the retry limit is hit
		if (activity.state.result.hasMrz)
		{
			logger.logDebug("SelfieRetryFrag", "onSetAsCurrentPage: Max retry exceeded, showing collapsible section");
			showCollapsibleSection(view);
		}
		else
		{
			logger.logDebug("SelfieRetryFrag", "onSetAsCurrentPage: Max retry not hit, hiding collapsible section");
			hideCollapsibleSection(view);
		}

		Button retakeButton = view.findViewById(R.id.selfie_retry_retake_button);
		retakeButton.setOnClickListener(v -> {
			logger.logInfo("SelfieRetryFrag", "onClick: Replacing SelfieRetryFragment with SelfieInstructionFragment");
			activity.navigateTo(22);
		});

		View collapsableHeader = view.findViewById(R.id.selfie_retry_collapsible_header);
		// The first button ("continue") has no listener and only closes the dialog. The second
		// ("use this photo") goes to the summary. The title is empty.
		collapsableHeader.setOnClickListener(v -> AlertDialogs.showAlert(activity, getString(R.string.continue_button_text),
				getString(R.string.use_this_photo_button_text),"", initSdks(),
				null, (dialog, which) -> navigateToSummary()));


		TextView collapsableTitle = view.findViewById(R.id.selfie_retry_expandable_title);
		// The underline is set on the text's paint, so it applies to the whole title.
		collapsableTitle.getPaint().setUnderlineText(true);

		return view;
	}
}
