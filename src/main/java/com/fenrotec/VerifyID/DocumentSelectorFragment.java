/*
 * Asks the user a yes/no question about their document and routes to the next page. The Yes button
 * from the layout is made visible and opens page 2. The No option, added in code, clears
 * result.hasChip and opens page 8. A section header opens a plain-text dialog, and the subtitle is
 * underlined. shouldSkipCheck always returns true.
 */
package com.fenrotec.VerifyID;

import android.os.Bundle;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.strings2.AlertDialogs;

import uk.gov.HomeOffice.ho1.R;

public class DocumentSelectorFragment extends BaseFragment {
    private void addDocumentOptions(View parentView) {
        final MainActivity activity = getMainActivity();
        LinearLayout layout = parentView.findViewById(R.id.docSelect_pick);
        // Index 0 places this divider before the layout's existing children. The appends that
        // follow put dividers after the Yes area and after the added No option.
        layout.addView(createDivider(), 0);

        Button loadingLayout = layout.findViewById(R.id.document_selector_yes_button);
        // The button is forced visible here, whatever its visibility is in the layout.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setOnClickListener(view -> {
            activity.navigateTo(2);
        });
        layout.addView(createDivider());
        addButton(layout, R.string.no, 0, R.drawable.keyboard_arrow_right_black, view -> {
            // Only the No path writes hasChip, and it does so before navigating, so page 8 already
            // sees false. The Yes path leaves the field unchanged.
            activity.state.result.hasChip = false;
            activity.navigateTo(8);
        });
        layout.addView(createDivider());
    }

    /**
     * Create a new instance of this fragment using the provided parameters.
     *
     * @param page Page number of the fragment.
     * @return A new instance of fragment DocumentSelectorFragment.
     */
    public static DocumentSelectorFragment newInstance(int page) {
        DocumentSelectorFragment f = new DocumentSelectorFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        final View parentView = inflater.inflate(R.layout.fragment_document_selector, container, false);

        addDocumentOptions(parentView);

        final MainActivity activity = getMainActivity();

        View section1Header = parentView.findViewById(R.id.document_selector_collapsible_section1_header);
        section1Header.setOnClickListener(view -> {
            // The text is wrapped as a SpannedString without bullet formatting, unlike the
            // bulleted dialogs on other selector pages.
            AlertDialogs.showMessage(activity, new SpannedString(getString(R.string.document_selector_content1_text)),  getString(R.string.ok), null);
        });

        TextView abnmormalIdTitle = parentView.findViewById(R.id.document_selector_subtitle1);
        abnmormalIdTitle.getPaint().setUnderlineText(true);

        return parentView;
    }

    @Override
    public boolean shouldSkipCheck() {
        return true;
    }
}
