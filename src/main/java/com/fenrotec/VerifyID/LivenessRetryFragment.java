/*
 * Shows the liveness retry page with two choices. Retry sends the flow to page 20, and skip opens
 * the inherited skip warning with empty labels and the reason "skipped on retry page".
 */
package com.fenrotec.VerifyID;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.util.Logger;

import uk.gov.HomeOffice.ho1.R;

public class LivenessRetryFragment extends LivenessFragment {

    public static LivenessRetryFragment newInstance(int page) {
        Logger.getInstance().logDebug("LivenessRetryFragment", "create called");
        LivenessRetryFragment fragment = new LivenessRetryFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        logger.logDebug("LivenessRetryFragment", "onCreateView called");

        View v = inflater.inflate(R.layout.fragment_liveness_retry, container, false);
        Button btn = (Button) v.findViewById(R.id.liveness_retry_retry_button);

        btn.setOnClickListener(view -> {
            logger.logInfo("LivenessRetryFragment", "onClick: Retry liveness");
            // Only navigates; no attempt counter is changed in this file.
            getMainActivity().navigateTo(20);
        });

        btn = (Button) v.findViewById(R.id.liveness_retry_skip_button);
        btn.setOnClickListener(view -> {
            // Both labels are passed empty, since this page holds no timer and no tokens.
            showSkipWarning("", "", "skipped on retry page");
        });

        return v;
    }

}
