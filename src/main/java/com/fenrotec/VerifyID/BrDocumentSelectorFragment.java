/*
 * Offers two ways to continue for a biometric residence document and explains each through a
 * pop-up dialog. addDocumentOptions wires the card button, which sets a capture mode on
 * IDCardMRZFragment and opens page 11, and adds a second option that opens page 9. The two section
 * headers open message dialogs. The first dialog's text is built on each click; the second reuses
 * bullet text prepared once when the view is created. Both headings are drawn underlined, and
 * shouldSkipCheck always returns true for this page.
 */
package com.fenrotec.VerifyID;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.strings2.AlertDialogs;
import app.util.TextUtil;

import uk.gov.HomeOffice.ho1.R;

public class BrDocumentSelectorFragment extends BaseFragment {
    /**
     * Converts the newline-based text into a bulleted Spannable through TextUtil and copies it
     * into a new builder. No other text is added, so the result holds only the bullet list.
     */
    private Spannable buildLinkIntent(String s) {
        SpannableStringBuilder messageContent = new SpannableStringBuilder();
        Spannable content = TextUtil.toBulletList(s, (Context) getActivity());
        messageContent.append(content);

        return messageContent;
    }

    private void addDocumentOptions(View parentView) {
        final MainActivity activity = getMainActivity();
        LinearLayout layout = parentView.findViewById(R.id.docSelect_pick_br);
        // Index 0 puts this divider before any children the inflated layout already holds. The
        // later addView calls append, so the added option ends up with a divider above and below
        // it.
        layout.addView(createDivider(), 0);

        final Button brcButton = parentView.findViewById(R.id.document_selector_brc_button);
        brcButton.setOnClickListener(view -> {
            // The static capture mode is set before navigateTo so it is already in place when page
            // 11 is built.
            IDCardMRZFragment.setCaptureMode(4);
            activity.navigateTo(11);
        });
        layout.addView(createDivider());
        addButton(layout, R.string.document_selector_brc_option2, 0, R.drawable.keyboard_arrow_right_black, view -> {
            activity.navigateTo(9);
        });
        layout.addView(createDivider());
    }

    /**
     * Create a new instance of this fragment using the provided parameters.
     *
     * @param page Page number of the fragment.
     * @return A new instance of fragment BrDocumentSelectorFragment.
     */
    public static BrDocumentSelectorFragment newInstance(int page) {
        // The page number goes into the arguments Bundle, which Android keeps when it recreates
        // the fragment, rather than into a field.
        BrDocumentSelectorFragment f = new BrDocumentSelectorFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View parentView = inflater.inflate(R.layout.fragment_br_document_selector, container, false);

        addDocumentOptions(parentView);

        final MainActivity activity = getMainActivity();

        View section1Header = parentView.findViewById(R.id.document_selector_br_collapsible_section1_header);
        section1Header.setOnClickListener(view -> {
            // The dialog text is read from resources and bulleted again on every tap, so each tap
            // shows a fresh copy.
            AlertDialogs.showMessage(activity, buildLinkIntent(getString(R.string.document_selector_brc_content_text)),
                    getString(R.string.ok), null);
        });

        // Built once per view creation and captured by the lambda below, so every tap reuses this
        // same Spannable.
        Spannable messageContent = TextUtil.toBulletList(getString(R.string.document_selector_brp_content_text), (Context) getActivity());

        View section2Header = parentView.findViewById(R.id.document_selector_br_collapsible_section2_header);
        section2Header.setOnClickListener(view -> {
            // buildLinkText receives the phrase "biometric information" and a gov.uk address
            // together with the bulleted text.
            AlertDialogs.showMessage(activity, buildLinkText(messageContent, "biometric information", "https://www.gov.uk/biometric-residence-permits/personal-data"),  getString(R.string.ok), null);
        });

        // Add underline on content headings
        TextView brCHeading = parentView.findViewById(R.id.document_selector_br_subtitle1);
        TextView brPHeading = parentView.findViewById(R.id.document_selector_br_subtitle2);
        // Underlining is set on each TextView's Paint rather than through a span, so it covers the
        // whole heading text.
        brCHeading.getPaint().setUnderlineText(true);
        brPHeading.getPaint().setUnderlineText(true);
        return parentView;
    }

    @Override
    public boolean shouldSkipCheck() {
        return true;
    }
}
