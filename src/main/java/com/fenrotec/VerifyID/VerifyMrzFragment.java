/*
 * Shows the ID card MRZ verification page, where the Yes button moves the flow to page 12, and
 * reports shouldSkipCheck as true for this page.
 */
package com.fenrotec.VerifyID;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import uk.gov.HomeOffice.ho1.R;

public class VerifyMrzFragment extends BaseFragment {

    public static VerifyMrzFragment newInstance(int page) {
        VerifyMrzFragment fragment = new VerifyMrzFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MainActivity activity = getMainActivity();
        View v = inflater.inflate(R.layout.fragment_idcard_verify_mrz, container, false);

        Button btn = (Button) v.findViewById(R.id.idcard_verify_yes);
        btn.setOnClickListener(view -> {
            // The activity is fetched when the view is created and used later, when Yes is tapped.
            activity.navigateTo(12);
        });

        return v;
    }

    @Override
    public boolean shouldSkipCheck()
    {
        // Returns true unconditionally, whatever the state.
        return true;
    }
}
