/*
 * Screen with an HTML body text whose links can be tapped, and one button that clears the shared
 * error flag and returns the flow to page 2.
 */
package com.fenrotec.VerifyID;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import uk.gov.HomeOffice.ho1.R;

public class EeaNoMrzFragment extends BaseFragment {

    public EeaNoMrzFragment() {
        // Required empty public constructor
    }

    public static EeaNoMrzFragment newInstance(int page) {
        EeaNoMrzFragment fragment = new EeaNoMrzFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_eea_no_mrz, container, false);

        TextView body2 = ((TextView)v.findViewById(R.id.eea_no_mrz_body2));
        // The string resource is parsed as HTML, so its markup renders as styled text and anchor
        // tags become URL spans.
        body2.setText(Html.fromHtml(getString(R.string.eea_no_mrz_body2)));
        // Without LinkMovementMethod, the URL spans from fromHtml would be drawn as links but
        // would not react to taps.
        body2.setMovementMethod(LinkMovementMethod.getInstance());

        ((Button) v.findViewById(R.id.eea_no_mrz_use_different_document_button)).setOnClickListener(v1 -> {
            // Cleared before navigating, so the page reached next does not start in the error
            // state.
            MainActivity activity = getMainActivity();
            activity.state.hasError = false;
            activity.navigateTo(2);
        });
        return v;
    }

    @Override
    public boolean shouldSkipCheck() {
        return true;
    }
}
