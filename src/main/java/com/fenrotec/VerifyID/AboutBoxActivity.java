/*
 * Shows the about screen. onCreate takes a traveller id and a title from the launching intent's
 * extras, puts the title on the action bar, fills in the version label and records an entry event,
 * and the Up button finishes the activity.
 */
package com.fenrotec.VerifyID;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import app.strings.BaseActivity;

import uk.gov.HomeOffice.ho1.R;

/**
 * An activity to display the about box, this is accessible via the AppBar.
 *
 */
public class AboutBoxActivity extends BaseActivity {
    private TextView versionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutbox);

        setupActionBar();

        final Intent incomingIntent = getIntent();

        // uuid is a field inherited from BaseActivity. Callers such as MainActivity's menu handler
        // put the id under this extra key.
        uuid = incomingIntent.getStringExtra("PARAMETER_IN_TRAVELLER_ID");

        String productTitle = incomingIntent.getStringExtra("PARAMETER_IN_TITLE");
        getSupportActionBar().setTitle(productTitle);

        versionTextView = (TextView) findViewById(R.id.about_version);
        // The version text is passed in as the format argument of the about_version_label string
        // resource.
        versionTextView.setText(getString(R.string.about_version_label, "1.64.7026"));

        prepareEvent("About", "enter");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's Up/Home button
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return true;
    }

}
