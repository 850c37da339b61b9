package com.fenrotec.VerifyID;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import api.client.LocalService;
import uk.gov.HomeOffice.ho1.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Document choice and eligibility pages, the menu screens, back, session timeout and exit. */
@RunWith(RobolectricTestRunner.class)
public class FlowTest {
    /**
     * Supplies the local backend that each FlowDriver takes its server from.
     */
    @Rule
    public final LocalService local = new LocalService();

    private FlowDriver app;

    @Test
    public void eachDocumentChoiceReachesItsPageAndUpRetracesThePath() {
        app = new FlowDriver(local).toDocumentChoice();
        // EEA passport: page 3, with a chip.
        app.tapTo(R.string.yes, EeaDocumentSelectorFragment.class).tapTo(R.string.eea_document_selector_passport, PassportMrzFragment.class);
        // The passport choice sets hasChip on the result; the residence card path further down
        // leaves it false.
        assertTrue(app.main.state.result.hasChip);
        up(EeaDocumentSelectorFragment.class);
        // EEA card without the lines of code: back to the choice of document.
        app.tapTo(R.string.eea_document_selector_id_card, EeaMrzMandatoryFragment.class)
                .tapTo(R.string.no, EeaNoMrzFragment.class)
                .tapTo(R.string.eea_use_different_document_button_title, EeaDocumentSelectorFragment.class);
        // EEA card with the lines of code, with and without a chip symbol: its scan, page 12.
        app.tapTo(R.string.eea_document_selector_id_card, EeaMrzMandatoryFragment.class)
                .tapTo(R.string.yes, EeaChipInstructionFragment.class)
                .tapTo(R.string.yes, IDCardMRZFragment.class);
        // Answering yes to the chip question leaves hasError false; answering no sets it, and the
        // card's scan page is still reached through the post-your-card page's button.
        assertFalse(app.main.state.hasError);
        up(EeaChipInstructionFragment.class);
        app.tapTo(R.string.no, EeaPostYourCardFragment.class);
        assertTrue(app.main.state.hasError);
        app.tapTo(R.string.eea_post_your_card_use_this_card_button, IDCardMRZFragment.class);
        // Up retraces 12, 7, 6, 4, 2, 1.
        up(EeaPostYourCardFragment.class);
        up(EeaChipInstructionFragment.class);
        up(EeaMrzMandatoryFragment.class);
        up(EeaDocumentSelectorFragment.class);
        up(DocumentSelectorFragment.class);
        // Not from the EEA: residence card, residence permit holder living in the UK, not eligible.
        app.tapTo(R.string.no, BrDocumentSelectorFragment.class)
                .tapTo(R.string.document_selector_brc_option, VerifyMrzFragment.class)
                .tapTo(R.string.yes, IDCardMRZFragment.class);
        // The residence card reaches the same card scan page as the EEA card, but without hasChip.
        assertFalse(app.main.state.result.hasChip);
        up(VerifyMrzFragment.class);
        up(BrDocumentSelectorFragment.class);
        // A permit holder not living in the UK is sent to the not-eligible page, whose option
        // leads back to the residence document choice; answering yes to living in the UK reaches
        // the MRZ check.
        app.tapTo(R.string.document_selector_brc_option2, ResideUkFragment.class)
                .tapTo(R.string.no, BrNotEligibleFragment.class)
                .tapTo(R.string.br_not_eligible_option, BrDocumentSelectorFragment.class)
                .tapTo(R.string.document_selector_brc_option2, ResideUkFragment.class)
                .tapTo(R.string.yes, VerifyMrzFragment.class);
    }

    @Test
    public void menuOpensAboutHelpAndTermsWithTheirTexts() {
        app = new FlowDriver(local).toDocumentChoice();
        // The shadow fires the menu item; nextActivity waits for the started intent and checks its
        // class, and building the activity from that same intent gives it the extras the app sent.
        shadowOf(app.main).clickMenuItem(R.id.menu_about);
        AboutBoxActivity about = Robolectric.buildActivity(AboutBoxActivity.class, app.nextActivity(AboutBoxActivity.class)).setup().get();
        assertEquals("Version 1.64.7026", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        shadowOf(app.main).clickMenuItem(R.id.menu_help);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, app.nextActivity(HelpActivity.class)).setup().get();
        assertTrue(((TextView) help.findViewById(R.id.help_guidance_content)).getText().toString().startsWith("This app checks your identity document"));
        assertTrue(((TextView) help.findViewById(R.id.contactus_content1)).getText().toString().contains("Contact us by phone"));

        shadowOf(app.main).clickMenuItem(R.id.menu_tos);
        // The terms screen is not built; its text is read straight from the intent extra the app
        // set.
        String terms = app.nextActivity(TermsOfServiceActivity.class).getStringExtra("PARAMETER_IN_TOS_TEXT");
        assertTrue(terms, terms.contains("This local test service checks an identity document"));
    }

    @Test
    public void timeoutWarnsThenReturnsToWelcome() {
        app = new FlowDriver(local);
        app.backend.setSessionTimeout(300);
        app.toDocumentChoice();
        // The warning comes SessionTimeoutWarning (60 s) before the timeout; "Yes" starts the time again.
        app.advance(239);
        assertEquals(null, app.dialog());
        app.advance(2);
        assertTrue(app.texts(), app.texts().contains("Your session is about to end"));
        app.tap("Yes");
        app.advance(241);
        assertTrue(app.texts().contains("Your session is about to end"));
        app.advance(60);
        app.nextActivity(WelcomeActivity.class);
        assertTrue(app.main.isFinishing());
    }

    @Test
    public void exitAsksThenBroadcastsAndCloses() {
        app = new FlowDriver(local).toDocumentChoice();
        List<String> heard = new ArrayList<>();
        // Records every action sent on the local broadcast manager with the exit action, so the
        // test can see the broadcast independently of the activity finishing.
        LocalBroadcastManager.getInstance(app.main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("com.fenrotec.VerifyID.ACTION_APPLICATION_EXITING"));
        // Back on the document choice asks to close rather than leaving; No keeps the activity and
        // its page.
        app.main.onBackPressed();
        assertTrue(app.texts().contains("Do you want to close the app?"));
        app.tap("No");
        assertFalse(app.main.isFinishing());
        assertTrue(app.page() instanceof DocumentSelectorFragment);

        app.main.onBackPressed();
        app.tap("Yes");
        // The broadcast has already been sent when Yes returns, while the activity only finishes
        // after the clock moves on by a second.
        assertEquals("com.fenrotec.VerifyID.ACTION_APPLICATION_EXITING", heard.get(0));
        app.advance(1);
        assertTrue(app.main.isFinishing());
    }

    /** A flow made again from its saved state (after a rotation or a restore) goes back to the welcome screen. */
    @Test
    public void aFlowMadeAgainFromItsSavedStateGoesBackToWelcome() {
        app = new FlowDriver(local).toDocumentChoice();
        // A second MainActivity is built from the same intent and recreated; only this new
        // activity is recreated, and it must start the welcome screen.
        Robolectric.buildActivity(MainActivity.class, app.main.getIntent()).setup().recreate();
        app.nextActivity(WelcomeActivity.class);
    }

    /**
     * Clicks the toolbar's home item and waits until the page shown is of the expected class,
     * failing through waitFor if it never appears.
     */
    private void up(Class<?> expected) {
        shadowOf(app.main).clickMenuItem(android.R.id.home);
        app.waitFor(() -> expected.isInstance(app.page()));
    }
}
