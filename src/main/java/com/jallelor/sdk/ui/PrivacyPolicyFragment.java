/*
 * Loads the page given by the "url" argument into a WebView and hides the progress indicator once
 * the page finishes loading. The agree button writes the "version" argument to the preferences and
 * asks the listener to dismiss the fragment. The disagree button only opens an alert, so the
 * fragment stays in place.
 */
package com.jallelor.sdk.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.capture.IdRes;
import app.capture.LayoutRes;
import app.capture.StringRes;
import app.capture.core.config.CameraConfig;

/**
 * Shows the server's privacy policy (argument "url") before the capture. Agreeing stores the
 * policy's version and dismisses it; disagreeing explains that the check needs the agreement.
 */
public class PrivacyPolicyFragment extends Fragment {
    public interface Listener {
        void dismissPrivacyPolicy(PrivacyPolicyFragment fragment);
    }

    private Listener listener;
    private CameraConfig preferences;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPreferences(CameraConfig preferences) {
        this.preferences = preferences;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.jallelor__fragment_privacy_policy, container, false);
        final View progress = view.findViewById(IdRes.progressBarWebView);
        WebView webView = view.findViewById(IdRes.jallelor__webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView page, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        // Both "url" and "version" are read from the arguments, so the fragment must be created
        // with an arguments bundle that holds them.
        webView.loadUrl(getArguments().getString("url"));
        view.findViewById(IdRes.jallelor__agreeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // setPreferences must have been called before this tap. With no listener, the
                // version is still stored but the fragment stays on screen.
                preferences.put("privacy_policy_version", getArguments().getString("version"));
                if (listener != null) {
                    listener.dismissPrivacyPolicy(PrivacyPolicyFragment.this);
                }
            }
        });
        view.findViewById(IdRes.jallelor__disagreeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Nothing is stored and the listener is not called, so the user stays on the
                // policy until agreeing.
                new AlertDialog.Builder(getActivity())
                        .setTitle(StringRes.jallelor__dialog_privacy_disagree_title)
                        .setMessage(StringRes.jallelor__dialog_privacy_disagree_message)
                        .setPositiveButton(StringRes.jallelor__ok, null)
                        .show();
            }
        });
        return view;
    }
}
