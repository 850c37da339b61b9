package com.fenrotec.VerifyID;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import api.client.LocalService;
import api.client.MainLooper;
import app.scan.capture.MrzData;
import app.scan.capture.ReaderResults;
import local.backend.BackendServer;
import uk.gov.HomeOffice.ho1.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the app as its user would, from the launcher on the local backend, and reads what it shows.
 */
final class FlowDriver {
    final BackendServer backend;
    MainActivity main;

    FlowDriver(LocalService local) {
        backend = local.server();
    }

    /** Launcher, welcome screen (skip), terms (agree): the document choice, page 1. */
    FlowDriver toDocumentChoice() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.intro_skip_button).performClick();
        main = Robolectric.buildActivity(MainActivity.class, nextActivity(MainActivity.class)).setup().get();
        waitFor(() -> main.findViewById(R.id.tos_agree_button) != null && main.findViewById(R.id.tos_agree_button).isEnabled());
        main.findViewById(R.id.tos_agree_button).performClick();
        waitFor(() -> page() instanceof DocumentSelectorFragment);
        return this;
    }

    /**
     * Document choice, passport (page 3), the scanner's reading of the test's own passport handed over as the
     * scan's result (the reader's licence gate is not passed), page 14 once MRZ.svc has the document.
     */
    FlowDriver toNameCheck() {
        toDocumentChoice();
        tapTo(R.string.yes, EeaDocumentSelectorFragment.class).tapTo(R.string.eea_document_selector_passport, PassportMrzFragment.class);
        MrzData scanned;
        try {
            scanned = (MrzData) ReaderResults.scan(0, false, ReaderResults.side(ReaderResults.passport("123456789", "850101", "300101")));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ((PassportMrzFragment) page()).onCaptureComplete(scanned);
        waitFor(() -> dialog() != null);
        tap(R.string.btn_ok);
        waitFor(() -> page() instanceof ConfirmNameDobFragment);
        return this;
    }

    /** The next activity the app started, which must be of the given class. */
    Intent nextActivity(Class<?> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(type.getName()));
        return next[0];
    }

    void waitFor(BooleanSupplier condition) {
        MainLooper.waitFor(condition);
    }

    /** The page shown in the flow's container. */
    Fragment page() {
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the view showing the text, on the open dialog if there is one, else on the page. */
    FlowDriver tap(String text) {
        View[] found = new View[1];
        try {
            // A dialog or page may still be on its way (an answer from the server, a posted step).
            waitFor(() -> (found[0] = showing(text)) != null);
        } catch (AssertionError timedOut) {
            throw new AssertionError("no view shows " + text + " on: " + page() + " " + texts());
        }
        View view = found[0];
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
        return this;
    }

    private View showing(String text) {
        for (TextView shown : shown(screen(), new ArrayList<>())) {
            if (shown.getText().toString().equals(text)) {
                return shown;
            }
        }
        return null;
    }

    FlowDriver tap(int textId) {
        return tap(main.getString(textId));
    }

    /** Taps and waits until the page of the given class is shown. */
    FlowDriver tapTo(int textId, Class<? extends Fragment> type) {
        tap(textId);
        waitFor(() -> type.isInstance(page()));
        return this;
    }

    /** All the texts on the open dialog, or on the page. */
    String texts() {
        StringBuilder all = new StringBuilder();
        for (TextView shown : shown(screen(), new ArrayList<>())) {
            all.append(shown.getText()).append('\n');
        }
        return all.toString();
    }

    Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The open dialog, else the page shown (a page that is leaving may still be on screen). */
    private View screen() {
        if (dialog() != null) {
            return dialog().getWindow().getDecorView();
        }
        return page() != null && page().getView() != null ? page().getView() : main.getWindow().getDecorView();
    }

    /** The text views shown under the view, in layout order. */
    private static List<TextView> shown(View view, List<TextView> found) {
        if (view instanceof TextView && view.isShown()) {
            found.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** Moves the app's clock on. */
    void advance(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }
}
