/*
 * Shows the captured selfie for review and offers to continue or retake it. onCreateView wires the
 * continue button to position 25 and the retake link to position 22. displaySelfie then decodes
 * the Base64 text held in the session's result.errorMessage into a bitmap for the image view.
 */
package com.fenrotec.VerifyID;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.Logger;

import uk.gov.HomeOffice.ho1.R;

public class SelfieReviewFragment extends SelfieFragment {

    public static SelfieReviewFragment newInstance(int position) {
        Logger.getInstance().logDebug("SelfieReviewFrag", "create called");
        final SelfieReviewFragment f = new SelfieReviewFragment();
        final Bundle args = new Bundle();
        args.putInt("page", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.logDebug("SelfieReviewFrag", "onCreateView called");
        final View view = inflater.inflate(R.layout.fragment_selfie_review, container, false);
        final MainActivity ma = getMainActivity();

        // Continue button advances to the summary
        final Button continueButton = view.findViewById(R.id.selfie_review_continue_button);
        continueButton.setOnClickListener(v -> {
            logger.logInfo("SelfieReviewFrag", "onClick: Replacing SelfieReviewFragment with SummaryFragment");
            ma.navigateTo(25);
        });

        // Retake restarts the selfie capture flow
        final TextView retakeSelfie = view.findViewById(R.id.selfie_review_retake);
        retakeSelfie.setOnClickListener(v -> {
            logger.logInfo("SelfieReviewFrag", "onClick: Starting selfie");
            ma.navigateTo(22);
        });

        // The image source is read from state.result.errorMessage each time the view is created.
        displaySelfie(view, getMainActivity().state.result.errorMessage);

        return view;
    }

    private void displaySelfie(View view, final String base64) {
        ImageView selfieView = view.findViewById(R.id.selfie_review_photo);

        logger.logInfo("SelfieReviewFrag", "SelfieSize: " + base64.length());
        // Flag 0 is Base64.DEFAULT. Malformed input makes decode throw IllegalArgumentException,
        // and bytes that are not an image make decodeByteArray return null, leaving the view
        // empty.
        final byte[] decoded = Base64.decode(base64, 0);
        logger.logInfo("SelfieReviewFrag", "DecodedSelfieSize: " + decoded.length);
        final Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
        selfieView.setImageBitmap(bitmap);
    }
}
