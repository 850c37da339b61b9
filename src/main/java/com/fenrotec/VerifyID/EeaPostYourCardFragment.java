/*
 * Shows one screen with two buttons. One button moves the main activity to page 12. The other
 * clears the shared error flag on the activity's state and returns to page 2. The page number
 * given to newInstance is stored in the argument bundle under "page".
 */
package com.fenrotec.VerifyID;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import uk.gov.HomeOffice.ho1.R;

public class EeaPostYourCardFragment extends BaseFragment {
    public static EeaPostYourCardFragment newInstance(int page) {
        EeaPostYourCardFragment eeaPostYourCardFragment = new EeaPostYourCardFragment();

        Bundle args = new Bundle();
        args.putInt("page", page);
        eeaPostYourCardFragment.setArguments(args);

        return eeaPostYourCardFragment;
    }

    @Override
    public boolean shouldSkipCheck() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflaterView, ViewGroup containerView, Bundle savedInstanceState) {
        View view = inflaterView.inflate(R.layout.fragment_eea_post_your_card, containerView, false);

        Button nextRound = view.findViewById(R.id.eea_post_your_card_use_this_card_button);
        nextRound.setOnClickListener((View thisView) -> {
            getMainActivity().navigateTo(12);
        });

        Button tryAgain = view.findViewById(R.id.eea_post_your_card_use_different_card_button);
        tryAgain.setOnClickListener((View useDifferentCard) -> {
            MainActivity main = getMainActivity();
            // The flag is cleared first, so the shared state no longer carries the error when page
            // 2 is reached.
            main.state.hasError = false;
            main.navigateTo(2);
        });

        return view;
    }
}
