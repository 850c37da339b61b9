/*
 * Tests the telemetry log queues against the local backend from the LocalService rule. In the
 * first test, a built AboutBoxActivity flushes the navigation queue and logs an app message; the
 * test then polls the server's recorded calls for successful requests carrying the traveller ID
 * from the intent. The other two tests check that a MrzLogTask with no activity puts its batch
 * back into MrzLogQueue, and that NavigationLogQueue round-trips through JSON unchanged. The
 * queues come from getInstance and are shared across tests, so tests empty them with
 * loadFromJson("[]") when done.
 */
package app.logging;

import static api.client.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fenrotec.VerifyID.AboutBoxActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import api.client.LocalService;
import app.scan.result.ScanSession;
import device.telemetry.FlowEvent;

/** A screen's navigation log and an app log reach the server. */
@RunWith(RobolectricTestRunner.class)
public class LogQueueTest {
    @Rule
    public final LocalService local = new LocalService();

    @Test
    public void navigationAndAppLogsReachTheServer() {
        Intent intent = new Intent().putExtra("PARAMETER_IN_TITLE", "About").putExtra("PARAMETER_IN_TRAVELLER_ID", "0b7c5e1e-traveller");
        AboutBoxActivity activity = Robolectric.buildActivity(AboutBoxActivity.class, intent).setup().get();
        // A fresh ScanSession is set before the flush and the log call below.
        activity.state = new ScanSession();

        NavigationLogQueue.getInstance().flush(activity);
        activity.logLevel1("about", "opened from the menu");

        // The path must begin with the Navigation endpoint followed by the traveller ID from the
        // intent extra, and the body must name the view from the title extra.
        waitFor(() -> local.server().calls().stream().anyMatch(c -> c.path().startsWith("TelemetryLog.svc/Navigation/0b7c5e1e-traveller")
                && c.status() == 200 && c.body().contains("\"ViewName\":\"About\"")));
        waitFor(() -> local.server().calls().stream().anyMatch(c -> c.path().startsWith("AppLog.svc/2.1.0")
                && c.status() == 200 && c.body().contains("opened from the menu") && c.body().contains("0b7c5e1e-traveller")));
    }

    @Test
    public void batchReturnsToItsQueueWhenTheActivityIsGone() {
        MrzLogQueue queue = MrzLogQueue.getInstance();

        // The task runs after its activity was collected; the batch waits in the queue for the next flush
        new MrzLogTask(null).execute(new ArrayList<>(Collections.singletonList(new FlowEvent("mrzStart", "Asking for permission", 1L))));

        // The event's text shows up in the queue's JSON once the task has returned its batch.
        waitFor(() -> queue.toJson().contains("Asking for permission"));
        // Empties the shared queue, so the returned batch does not leak into other tests.
        queue.loadFromJson("[]");
    }

    @Test
    public void aQueueSavedAndRestoredHoldsItsEntriesAsTheyWere() {
        NavigationLogQueue queue = NavigationLogQueue.getInstance();
        queue.loadFromJson("[]");
        // addNavigation returns the queue itself, so the JSON saved here holds exactly the one new
        // entry.
        String saved = queue.addNavigation("About", "opened from the menu").toJson();

        queue.loadFromJson(saved);

        assertEquals(saved, queue.toJson());
        queue.loadFromJson("[]");
    }
}
