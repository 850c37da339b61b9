/*
 * Shows the not-eligible screen for a chosen document: it inflates its layout, wires one button
 * back to screen 8 ("NoEEA document selection" in ScreenTitles), and renders an HTML string
 * resource with tappable links in the second body text.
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

public class BrNotEligibleFragment extends BaseFragment {

    /**
     * Factory that stores the screen index under the "page" argument key, the same key the other
     * fragment factories in this package use.
     */
    public static BrNotEligibleFragment newInstance(int screen) {
        BrNotEligibleFragment fragment = new BrNotEligibleFragment();
        Bundle args = new Bundle();
        args.putInt("page", screen);
        fragment.setArguments(args);
        return fragment;
    }

    // Fragment-specific implementation of shouldSkipCheck
    @Override
    public boolean shouldSkipCheck(){
        // Always true for this screen, whereas PinFragment returns false.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_br_not_eligible, container, false);

        MainActivity mainActivity = getMainActivity();
        Button button = root.findViewById(R.id.br_not_eligible_use_different_document_button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back to the document selection outside the EEA
                mainActivity.navigateTo(8);
            }
        });

        TextView bodyText = root.findViewById(R.id.br_not_eligible_body2);
        bodyText.setText(Html.fromHtml(getString(R.string.br_not_eligible_clickable_text)));
        // Without LinkMovementMethod the link spans produced by Html.fromHtml would display but
        // ignore taps.
        bodyText.setMovementMethod(LinkMovementMethod.getInstance());

        return root;
    }
}
