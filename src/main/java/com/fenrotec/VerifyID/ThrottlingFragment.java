/*
 * Shows the throttling message as bulleted text with clickable links and hides three options-menu
 * items. onCreate opts the fragment into the options menu, which is what makes
 * onPrepareOptionsMenu run for it.
 */
package com.fenrotec.VerifyID;

import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.TextUtil;

import uk.gov.HomeOffice.ho1.R;

public class ThrottlingFragment extends BaseFragment {
    /**
     * Create a new instance of this fragment using the provided parameters.
     *
     * @param page Page number of the fragment.
     * @return A new instance of fragment ThrottlingFragment.
     */
    public static ThrottlingFragment newInstance(int page) {
        ThrottlingFragment f = new ThrottlingFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        logger.log("Throttling", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_throttling, container, false);

        TextView textView = view.findViewById(R.id.throttling_content);
        // The throttling string is split into bullets through TextUtil, using the activity as the
        // context.
        Spannable content = TextUtil.toBulletList(getString(R.string.throttling_content), getMainActivity());
        textView.setText(content);
        // LinkMovementMethod makes the link spans in the text respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null when the menu has no item with that id. That would make the
        // setVisible calls below throw, so the menu must contain all three ids.
        MenuItem aboutItem = menu.findItem(R.id.menu_tos);
        MenuItem termsOfService = menu.findItem(R.id.menu_pp);
        MenuItem help = menu.findItem(R.id.menu_help);

        help.setVisible(false);
        aboutItem.setVisible(false);
        termsOfService.setVisible(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call Android would not invoke onPrepareOptionsMenu for this fragment, and
        // the items would stay visible.
        setHasOptionsMenu(true);
    }
}
