/*
 * Tests TermsOfServiceActivity on its own: the terms HTML and title come in as intent extras, and
 * the test checks the WebView content, the hidden agree button and the action bar title.
 */
package com.fenrotec.VerifyID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.gov.HomeOffice.ho1.R;

/** From the menu: the terms text that the config sent, shown with the product name and no agree button. */
@RunWith(RobolectricTestRunner.class)
public class TermsOfServiceActivityTest {

    @Test
    public void showsTheTermsItIsGiven() {
        Intent intent = new Intent().putExtra("PARAMETER_IN_TOS_TEXT", "<h1>Terms</h1><span>Kept here.</span>")
                .putExtra("PARAMETER_IN_TITLE", "Identity check");
        TermsOfServiceActivity activity = Robolectric.buildActivity(TermsOfServiceActivity.class, intent).setup().get();

        WebView terms = activity.findViewById(R.id.contentTextView);
        // The given HTML appears placed inside a body element of the page loaded into the WebView.
        assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("<body><h1>Terms</h1><span>Kept here.</span></body>"));
        assertEquals(View.GONE, activity.findViewById(R.id.tos_agree_button).getVisibility());
        assertEquals("Identity check", activity.getSupportActionBar().getTitle());
    }
}
