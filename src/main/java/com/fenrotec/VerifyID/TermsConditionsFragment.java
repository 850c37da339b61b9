/*
 * Loads the remote application configuration, then shows the terms of service it contains in a
 * WebView. onCreateView either jumps to page 27 when stage.Throttled is set, or calls fetchConfig,
 * which shows the spinner and starts the request. The request callback wraps its outcome as a
 * RemoteConfigHolder or an EmptyConfig event and hands it to postWhenStarted. That method posts it
 * on the SharedStore bus, or holds it until onStart registers this fragment. The success
 * subscriber stores the config, renders the HTML and applies the secure flag, session timeout and
 * title. The failure subscriber only ends the wait. The agree button opens page 1.
 */
package com.fenrotec.VerifyID;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import app.strings.BaseActivity;
import app.config.EmptyConfig;
import app.config.RemoteConfigHolder;
import app.config.SharedStore;
import app.strings2.AlertDialogs;
import app.util.ActivityLauncher;
import api.client.ApplicationConfigService;
import api.client.RestErrorHandler;
import com.squareup.otto.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

import uk.gov.HomeOffice.ho1.R;

/**
 * Show the Terms & Conditions to the user
 */
public class TermsConditionsFragment extends BaseFragment {
    /**
     * This is true from onStart to onStop, which is exactly the span when this fragment is
     * registered on the bus.
     */
    private boolean started;
    /**
     * Holds at most one undelivered event. A newer event arriving while stopped replaces an older
     * one.
     */
    private Object pendingConfigEvent;

    /**
     * When the view is null, the method shows the session-expired alert, whose OK returns to
     * WelcomeActivity, and stops there. Otherwise it toggles the agree button and spinner.
     */
    private void setWaitState(View parentView, Boolean state) {
        if (parentView == null) {
            logger.log("TermsConditionsFragment", "setWaitState: view is null");
            AlertDialogs.showAlert(getActivity(),
                    getActivity().getString(R.string.btn_ok), "", getActivity().getString(R.string.apiunvailable_popup_title),
                    (getActivity().getString(R.string.sessionExpired_message)), (dialog, which) -> {
                        ActivityLauncher.launchActivity(getMainActivity(), getActivity(), WelcomeActivity.class);
                    }, null
            );
            return;
        }

        final Button agreeButton = parentView.findViewById(R.id.tos_agree_button);
        final ProgressBar progressBar = parentView.findViewById(R.id.instruction_progress);
        logger.log("TermsConditionsFragment", "setWaitState: Wait state set to " + state.toString());

        if (state) {
            agreeButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            agreeButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void fetchConfig(View parentView) {
        final BaseActivity activity = getMainActivity();
        ApplicationConfigService.ApplicationConfigClient client = new ApplicationConfigService.ApplicationConfigClient(activity, activity.state);

        // The agree button stays disabled until one of the bus subscribers below receives the
        // result.
        setWaitState(parentView, true);

        client.GetApplicationConfigAsync(new RestErrorHandler<ApplicationConfigService.ApplicationConfig>(getMainActivity()) {
            @Override
            public void onResponse(Call<ApplicationConfigService.ApplicationConfig> call, Response<ApplicationConfigService.ApplicationConfig> response) {
                super.onResponse(call, response);
                logger.log("TermsConditionsFragment", "onResponse: Posting EventGetApplicationConfigSuccess event");
                RemoteConfigHolder event = new RemoteConfigHolder(response.body());
                postWhenStarted(event);
            }

            @Override
            public void onFailure(Call<ApplicationConfigService.ApplicationConfig> call, Response<ApplicationConfigService.ApplicationConfig> response, String message, Throwable error) {
                super.onFailure(call, response, message, error);
                logger.log("TermsConditionsFragment", "onFailure: Posting EventServiceCallFailure event");
                EmptyConfig event = new EmptyConfig();
                postWhenStarted(event);
            }
        });
    }

    /**
     * Create a new instance of this fragment using the provided parameters.
     *
     * @param page Page number of the fragment.
     * @return A new instance of fragment TermsConditionsFragment.
     */
    public static TermsConditionsFragment newInstance(int page) {
        TermsConditionsFragment f = new TermsConditionsFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        final View parentView = inflater.inflate(R.layout.fragment_terms_conditions, container, false);

        final Button tosButton = parentView.findViewById(R.id.tos_agree_button);

        tosButton.setOnClickListener(view -> {
            logger.log("TermsConditionsFragment", "onClick: Replacing SummaryFragment with FinishFragment");
            // The agree button navigates without checking whether the configuration has loaded,
            // apart from being disabled while the wait state is on.
            getMainActivity().navigateTo(1);
        });

        MainActivity activity = getMainActivity();
        // When throttling is set, no configuration request is made, and the inflated view is still
        // returned.
        if (activity.state.stage.Throttled) {
            logger.log("TermsConditionsFragment", "onResponse: Throttling in place, navigating to throttling page");
            activity.navigateTo(27);
        } else {
            fetchConfig(parentView);
        }

        return parentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration comes before started is set and before the held event is flushed, so that
        // event reaches this fragment.
        SharedStore.getInstance().register(this);
        started = true;
        if (pendingConfigEvent != null) {
            Object pending = pendingConfigEvent;
            // The field is cleared before posting, so the same event cannot be posted a second
            // time.
            pendingConfigEvent = null;
            SharedStore.getInstance().post(pending);
        }
        logger.log("TermsConditionsFragment", "onStart: TermsConditionsFragment started");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once this is false, any answer that arrives later is stored in pendingConfigEvent
        // instead of being posted to an unregistered subscriber.
        started = false;
        SharedStore.getInstance().unregister(this);
        logger.log("TermsConditionsFragment", "onStop: TermsConditionsFragment stopped");
    }

    /**
     * An answer that arrives while the page is stopped has no subscriber, so it is held until onStart.
     */
    private void postWhenStarted(Object event) {
        if (started) {
            SharedStore.getInstance().post(event);
        } else {
            pendingConfigEvent = event;
        }
    }

    @Subscribe
    public void onGetConfigFailed(EmptyConfig event) {
        logger.log("TermsConditionsFragment", "onGetConfigFailed: EventServiceCallFailure received");
        // On failure the WebView stays empty and the agree button becomes enabled again.
        setWaitState(getView(), false);
    }

    @Subscribe
    public void onGetConfigSuccess(RemoteConfigHolder event) {
        logger.log("TermsConditionsFragment", "onGetConfigSuccess: EventGetApplicationConfigSuccess received");

        final MainActivity activity = getMainActivity();
        // Stores the received configuration on the activity before the page is built from
        // activity.state.pipelineState.
        activity.setProductInfo(event.getConfig());

        // The bus delivers only between onStart and onStop, when the view exists, so getView() is
        // used here without a null check.
        WebView tOSWebView = getView().findViewById(R.id.contentTextView);
        // Add some pre/suffix to style the content and webview
        String html = "<html><head><style type='text/css'>" +
                "@font-face {font-family: 'GDSTransport';" +
                    "src: url('file:///android_asset/gdstransportnormal.ttf')} " +
                "@font-face {font-family: 'GDSTransportBold';" +
                    "src: url('file:///android_asset/gdstransportbold.ttf')} " +
                "h1 {font-size: 1em;font-family: 'GDSTransportBold'; margin-bottom: -1em;} " +
                "span { font-size: 1em; margin-top: 0em; font-family: 'GDSTransport'; line-height: 1.25em;} " +
                "a {color: #005EA5;}" +
                "</style></head><body>" +
                activity.state.pipelineState.TermsOfService.TermsOfServiceContent +
                "</body></html>";

        // The CSS sizes are in em, so they scale from this default of 18.
        tOSWebView.getSettings().setDefaultFontSize(18);
        tOSWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", "");
        setWaitState(getView(), false);
        logger.log("TermsConditionsFragment", "Configuration initialized");

        if (!activity.state.pipelineState.ShareScreenMode){
            // FLAG_SECURE blocks screenshots and screen recording of this window. It is added only
            // when ShareScreenMode is false and is never cleared in this code.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // The session timeout and the title are both taken from the configuration that was just
        // stored.
        activity.setSessionTimeout(activity.state.pipelineState.SessionTimeout);

        activity.setProductTitle();
    }
}
