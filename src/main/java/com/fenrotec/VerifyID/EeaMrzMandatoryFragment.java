/*
 * Yes/no screen with no state changes of its own: yes navigates to page 6 and no to page 5, and
 * newInstance keeps the page number in the arguments for the base onCreate to read.
 */
package com.fenrotec.VerifyID;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import uk.gov.HomeOffice.ho1.R;

public class EeaMrzMandatoryFragment extends BaseFragment {

    public EeaMrzMandatoryFragment() {
        // Required empty public constructor
    }

    public static EeaMrzMandatoryFragment newInstance(int page) {
        EeaMrzMandatoryFragment fragment = new EeaMrzMandatoryFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_eea_mrz_mandatory, container, false);

        ((Button) v.findViewById(R.id.eea_mrz_mandatory_yes_button)).setOnClickListener(v1 -> getMainActivity().navigateTo(6));
        ((Button) v.findViewById(R.id.eea_mrz_mandatory_no_button)).setOnClickListener(v1 -> getMainActivity().navigateTo(5));

        return v;
    }



    @Override
    public boolean shouldSkipCheck() {
        return true;
    }
}
