/*
 * Yes/no screen whose two buttons set the main activity's shared error flag and move the flow on:
 * yes clears the flag and goes to page 12, while no sets it and goes to page 7.
 */
package com.fenrotec.VerifyID;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import uk.gov.HomeOffice.ho1.R;

public class EeaChipInstructionFragment extends BaseFragment {

    public EeaChipInstructionFragment() {
        // Required empty public constructor
    }

    /**
     * The page number stored here is read back by the base onCreate as resultCode, which names
     * this screen in the navigation log when it starts.
     */
    public static EeaChipInstructionFragment newInstance(int page) {
        EeaChipInstructionFragment fragment = new EeaChipInstructionFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_eeachip_instruction, container, false);

        ((Button) v.findViewById(R.id.eea_chip_instruction_yes_button)).setOnClickListener(v1 -> {
            getMainActivity().state.hasError = false;
            getMainActivity().navigateTo(12);
        });
        ((Button) v.findViewById(R.id.eea_chip_instruction_no_button)).setOnClickListener(v1 -> {
            getMainActivity().state.hasError = true;
            getMainActivity().navigateTo(7);
        });

        return v;
    }


    @Override
    public boolean shouldSkipCheck() {
        return true;
    }
}
