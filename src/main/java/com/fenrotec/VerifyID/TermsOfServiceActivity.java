package com.fenrotec.VerifyID;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import app.strings.BaseActivity;

import uk.gov.HomeOffice.ho1.R;

/**
 * Shows the terms text passed in the starting intent, with the title from the intent in the action
 * bar.
 */
public class TermsOfServiceActivity extends BaseActivity {

    /**
     * Hide the agreement button and the progress bar
     */
    private void confirmBackExit() {

        // Hide the buttons
        Button agreeButton = findViewById(R.id.tos_agree_button);
        ProgressBar progressBar = findViewById(R.id.instruction_progress);
        agreeButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Called when the activity is first created, this handles creating the UI
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_terms_conditions);

        // Pick up the traveller ID
        Intent startingIntent = getIntent();
        uuid = startingIntent.getStringExtra("PARAMETER_IN_TRAVELLER_ID");
        this.setupActionBar();

        // Update the title
        String title = getIntent().getStringExtra("PARAMETER_IN_TITLE");
        this.getSupportActionBar().setTitle(title);

        WebView webView = findViewById(R.id.contentTextView);
        String text = getIntent().getStringExtra("PARAMETER_IN_TOS_TEXT");

        // It is possible to style the webview using css embedded within the html
        String css = "<html><head><style type='text/css'>@font-face {font-family: 'GDSTransport';src: url('file:///android_asset/gdstransportnormal.ttf')} @font-face {font-family: 'GDSTransportBold';src: url('file:///android_asset/gdstransportbold.ttf')} h1 {font-size: 1em;font-family: 'GDSTransportBold'; margin-bottom: -1em;} span { font-size: 1em; margin-top: 0em; font-family: 'GDSTransport'; line-height: 1.25em;} a {color: #005EA5;}</style></head><body>";
        // The intent text is placed inside the styled body, so it should be an HTML fragment
        // rather than a full page. If the extra is absent, string concatenation inserts the word
        // null.
        text = css + text + "</body></html>";

        // Base path for relative resources in the text
        String baseurl = "file://" + this.getFilesDir().getAbsolutePath() + "/";

        // Scale
        webView.getSettings().setDefaultFontSize(18);

        // Set data
        webView.loadDataWithBaseURL(baseurl, text, "text/html", "UTF-8", "");

        // This only hides the agree button and progress bar; it does not change back navigation.
        confirmBackExit();

        // Stat
        prepareEvent("Terms of service", "enter");
    }

    //
    // Title bar support
    //

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so items other than home are consumed without any action.
        return true;
    }
}
