/*
 * Shows a closing screen with two parts: a two-item bullet list whose second item comes from the
 * scan result, and a tappable link that opens a web address in another app. The link's address
 * starts from the session's web application URL. Its query values come from the result's extras,
 * and the extras' valid flag chooses between two sets of query parameters.
 */
package com.fenrotec.VerifyID;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.TextUtil;
import app.scan.result.ScanResult;
import app.scan.result.ScanSession;

import uk.gov.HomeOffice.ho1.R;

public class FinishFragment extends BaseFragment {
    /**
     * Builds the body as line one as a bullet, a newline, then line two as a bullet. Line two is
     * made by filling the second format string with the last name when the result is valid, and
     * with the literal "your email" otherwise.
     */
    private Spannable buildHelpIntent() {
        SpannableStringBuilder s = new SpannableStringBuilder();
        s.append(TextUtil.toBulletList(getString(R.string.finish_content_line1), getActivity()));
        s.append("\n");

        String format = getString(R.string.finish_content_line2);
        ScanResult result = getMainActivity().state.result;
        String second;
        if (result.isValid) {
            second = String.format(format, result.lastName);
        } else {
            second = String.format(format, "your email");
        }
        s.append(TextUtil.toBulletList(second, getActivity()));
        return s;
    }

    public static FinishFragment newInstance(int page) {
        FinishFragment finishFragment = new FinishFragment();

        Bundle args = new Bundle();
        args.putInt("page", page);
        finishFragment.setArguments(args);

        return finishFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflaterView, ViewGroup containerView, Bundle savedInstanceState) {
        View view = inflaterView.inflate(R.layout.fragment_finish, containerView, false);

        final ScanSession state = getMainActivity().state;

        TextView bodyPart1 = view.findViewById(R.id.finish_content_body_part1);
        bodyPart1.setText(buildHelpIntent());

        TextView link = view.findViewById(R.id.finish_content_line3);
        link.setOnClickListener((View v) -> {
            ScanResult result = state.result;
            app.util.ScanResult extras = result.extras;
            boolean fromHandoff = extras.valid;

            String value = extras.token;
            String key = "handoffId";
            Uri.Builder b = Uri.parse(state.pipelineState.WebApplicationURL).buildUpon();
            // When extras.valid is false, the default handoffId pair is replaced: the key becomes
            // sessionState and its value becomes extras.format. Four parameters are added before
            // it, with width and height turned into decimal text, e.g. width 3600 gives
            // expiresIn=3600.
            if (!fromHandoff) {
                value = extras.format;
                key = "sessionState";
                b = b.appendQueryParameter("accessToken", extras.token)
                        .appendQueryParameter("expiresIn", Integer.toString(extras.width))
                        .appendQueryParameter("refreshToken", extras.nonce)
                        .appendQueryParameter("notBeforePolicy", Integer.toString(extras.height));
            }

            Uri uri = b.appendQueryParameter(key, value)
                    .build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The link is opened only when some activity can handle the intent; otherwise the tap
            // does nothing.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                getActivity().startActivity(intent);
            }

        });
        return view;
    }

}
