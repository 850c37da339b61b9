/*
 * Shows the help screen with three text blocks. The guidance text and a second contact text are
 * rendered from HTML string resources, and the first contact block is built from two bullet lists.
 * Each block gets LinkMovementMethod so that links inside it respond to taps. The title and
 * traveller id come from the launching intent's extras, and entering the screen records a Help
 * event.
 */
package com.fenrotec.VerifyID;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import app.util.TextUtil;
import app.strings.BaseActivity;

import uk.gov.HomeOffice.ho1.R;

public class HelpActivity extends BaseActivity {

    /**
     * Each of the two contact parts becomes a bullet list through TextUtil, and a blank line
     * separates them. Because SpannableStringBuilder.append keeps the spans of a Spanned argument,
     * the bullet formatting survives the join.
     */
    private Spannable buildContactUsContent(){
        SpannableStringBuilder spanni = new SpannableStringBuilder();
        spanni.append(TextUtil.toBulletList(getString(R.string.contactus_content1_part1),this));
        spanni.append("\n\n");
        spanni.append(TextUtil.toBulletList(getString(R.string.contactus_content1_part2),this));
        return spanni;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        final Intent incomingIntent = getIntent();
        uuid = incomingIntent.getStringExtra("PARAMETER_IN_TRAVELLER_ID");

        setupActionBar();

        String productTitle = incomingIntent.getStringExtra("PARAMETER_IN_TITLE");
        getSupportActionBar().setTitle(productTitle);


        TextView helpGuidanceContent = findViewById(R.id.help_guidance_content);
        helpGuidanceContent.setText(Html.fromHtml(getString(R.string.help_guidance_content)));
        helpGuidanceContent.setMovementMethod(LinkMovementMethod.getInstance());

        TextView contactUsContent1 = findViewById(R.id.contactus_content1);
        contactUsContent1.setText(buildContactUsContent());
        contactUsContent1.setMovementMethod(LinkMovementMethod.getInstance());

        TextView contactUsContent2 = findViewById(R.id.help_contactus_contentTextView);
        contactUsContent2.setText(Html.fromHtml(getString(R.string.contactus_content2)));
        contactUsContent2.setMovementMethod(LinkMovementMethod.getInstance());



        prepareEvent("Help", "enter");

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                // Any item other than Up is only logged. The method still returns true, so the
                // selection counts as handled either way.
                logger.logInfo("HelpActivity","onOptionsItemSelected: no existing ID of " + item.getItemId());
        }
        return true;
    }
}
