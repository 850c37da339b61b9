/*
 * Asks whether the user lives in the UK and routes the answer. "Yes" sets IDCardMRZFragment's
 * capture mode to 3 and opens page 11. The "no" row is built in code and opens page 10. Dividers
 * are inserted before, between and after the choices.
 */
package com.fenrotec.VerifyID;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import uk.gov.HomeOffice.ho1.R;

public class ResideUkFragment extends BaseFragment
{
	private void bindViews(View fragmentRootView)
	{
		final MainActivity activity = getMainActivity();
		LinearLayout layout = fragmentRootView.findViewById(R.id.reside_uk_pick);
		// Index 0 puts this divider ahead of the children the layout already has; the later
		// addView calls append at the end.
		layout.addView(createDivider(), 0);

		Button yesButton = fragmentRootView.findViewById(R.id.reside_uk_yes_button);
		yesButton.setOnClickListener(v -> {
			IDCardMRZFragment.setCaptureMode(3);
			activity.navigateTo(11);
		});

		layout.addView(createDivider());
		addButton(layout, R.string.no, 0, R.drawable.keyboard_arrow_right_black, v -> activity.navigateTo(10));
		layout.addView(createDivider());
	}

	public static ResideUkFragment newInstance(int page)
	{
		ResideUkFragment fragment = new ResideUkFragment();
		Bundle args = new Bundle();
		args.putInt("page", page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_br_reside_uk, container, false);
		bindViews(root);
		
		return root;
	}

	/**
	 * Always returns true for this page.
	 */
	@Override
	public boolean shouldSkipCheck() {
		return true;
	}
}
