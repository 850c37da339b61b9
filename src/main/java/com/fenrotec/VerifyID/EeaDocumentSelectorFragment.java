/*
 * Document choice screen that clears the shared error flag whenever its view is built. The
 * passport button records that the document has a chip and goes to page 3. The ID card button
 * records no chip and sets the ID card capture mode to 1 before going to page 4.
 */
package com.fenrotec.VerifyID;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import uk.gov.HomeOffice.ho1.R;

public class EeaDocumentSelectorFragment extends BaseFragment {

    public EeaDocumentSelectorFragment() {
        // Required empty public constructor
    }

    public static EeaDocumentSelectorFragment newInstance(int page) {
        EeaDocumentSelectorFragment fragment = new EeaDocumentSelectorFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_eea_document_selector, container, false);

        // Cleared each time the view is built, so arriving after a path that set the flag, such as
        // the chip instruction's no button, starts with it false.
        getMainActivity().state.hasError = false;


        ((Button) v.findViewById(R.id.eea_document_selector_passport_button)).setOnClickListener(v1 -> {
            getMainActivity().state.result.hasChip = true;
            getMainActivity().navigateTo(3);
        });

        ((Button) v.findViewById(R.id.eea_document_selector_id_card_button)).setOnClickListener(v1 -> {
            getMainActivity().state.result.hasChip = false;
            IDCardMRZFragment.setCaptureMode(1);
            getMainActivity().navigateTo(4);
        });

        return v;
    }

    @Override
    public boolean shouldSkipCheck() {
        return true;
    }
}
