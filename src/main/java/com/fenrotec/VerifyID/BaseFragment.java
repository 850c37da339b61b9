package com.fenrotec.VerifyID;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import app.logging.LivenessLogQueue;
import app.logging.MrzLogQueue;
import app.logging.NavigationLogQueue;
import app.logging.NfcLogQueue;
import app.logging.SelfieLogQueue;
import app.scan.result.ScanSession;
import app.verifyid.databinding.ImageTextButtonBinding;

import uk.gov.HomeOffice.ho1.R;

public class BaseFragment extends app.strings.BaseFragment {

    /**
     * The title extra comes from the loaded pipeline state, so that state must be in place before
     * any help link or help-screen span is built.
     */
    private Intent buildHelpIntent() {
        final Intent helpIntent = new Intent(getMainActivity(), HelpActivity.class);
        helpIntent.putExtra("PARAMETER_IN_TITLE", getMainActivity().state.pipelineState.ProductName);
        return helpIntent;
    }

    // Flushes the pending log queues
    private void initSdks() {
        // onStart queues the page-enter event just before this runs, so that event goes out in the
        // same navigation flush rather than waiting for the next screen.
        NavigationLogQueue.getInstance().flush(getMainActivity());
        MrzLogQueue.getInstance().flush(getMainActivity());
        NfcLogQueue.getInstance().flush(getMainActivity());
        LivenessLogQueue.getInstance().flush(getMainActivity());
        SelfieLogQueue.getInstance().flush(getMainActivity());
    }

    /**
     * Only values starting with "http" (which covers "https") open in a browser; null or any other
     * value falls back to the help screen.
     */
    private Intent buildLinkIntent(String url) {
        Intent intent;
        if (url == null || !url.startsWith("http")) {
            intent = buildHelpIntent();
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        return intent;
    }

    @Override
    protected int getSessionTimeout(ScanSession state) {
        return super.getSessionTimeout(state);
    }

    /**
     * Creates a clickable string
     *
     * @param source String to be formatted
     * @param match  Text to make clickable
     * @param link   Url to open, otherwise the help screen is opened
     */
    protected SpannableString buildLinkText(Spannable source, String match, String link) {
        return super.makeClickableSpan(source, match, buildLinkIntent(link));
    }

    /**
     * Create image text button
     *
     * @param layout       The fragment's layout
     * @param textId       The text id that will be add in a string resources
     * @param subTextId    The text id that will be add in a string resources
     * @param drawableId   The resource image id from the drawable resources
     * @param onClickEvent The implemented on click event
     */
    protected void addButton(ViewGroup layout, int textId, int subTextId, int drawableId,
                             View.OnClickListener onClickEvent) {

        // The binding is attached straight to the given layout, so each call appends another
        // button in call order.
        ImageTextButtonBinding binding = DataBindingUtil.inflate(getLayoutInflater(),
                R.layout.image_text_button, layout, true);

        // 0 is never a valid resource id, so passing 0 leaves the sub text unset.
        if (subTextId != 0)
            binding.setSubText(getResources().getString(subTextId));

        binding.setText(getResources().getString(textId));
        binding.setClickListener(onClickEvent);
        binding.setIcon(getResources().getDrawable(drawableId));
    }

    /**
     * Create contact us string
     *
     * @param source String to be formatted
     */
    protected SpannableString contactUsText(String source) {
        Spanned text = Html.fromHtml(source);
        String match = "contact us";
        SpannableString span = new SpannableString(text);
        // The link is placed on the literal text "contact us" found in the formatted source.
        return super.makeClickableSpan(span, match, buildHelpIntent());
    }

    /**
     * Create a string with a link to the help screen
     *
     * @param source   String to be formatted
     * @param linkText Text to make clickable
     */
    protected SpannableString linkText(String source, String linkText) {
        Spanned text = Html.fromHtml(source);
        SpannableString span = new SpannableString(text);
        return super.makeClickableSpan(span, linkText, buildHelpIntent());
    }


    @Override
    public void onStart() {
        super.onStart();
        logger.info("WRFragmentBase", "onStart: Fragment has started");
        // The enter event is queued before the flush in initSdks so this screen's entry is sent
        // right away.
        sendPageEnterEvent();
        initSdks();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass must be created with a "page" argument, as the newInstance factories do;
        // getArguments() is null otherwise and this line throws.
        resultCode = getArguments().getInt("page");
    }

    /**
     * The host activity must be a MainActivity; the cast fails for any other host, and it yields
     * null while the fragment is detached.
     */
    protected MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    protected void sendPageEnterEvent() {
        // The screen name comes from the "page" value saved in onCreate.
        NavigationLogQueue.getInstance().addNavigation(ScreenTitles.getScreenName(resultCode), "enter");
    }

    @Override
    public boolean shouldSkipCheck() {
        return super.shouldSkipCheck();
    }

    @Override
    protected int getDefaultCode() {
        return super.getDefaultCode();
    }
}
