/*
 * Stand-in host: the Android device for the README's start command. It starts the local replacement servers
 * on loopback, points the app at them through the app's own setting (RestClient.setServiceUrl), and launches
 * the app under Robolectric as Android would: the manifest, the Application class, the launcher intent.
 * It starts each activity that the app asks for, lets the main looper and the clock run, prints the texts of
 * every screen that the app shows and saves a PNG screenshot of it under target/screens/. It plays no part of
 * the app: it takes a user's touches from standard input (a line "tap TEXT", "type TEXT", "back", "up",
 * "menu TITLE"), if any are given, and stops at "quit" or the end of the input once the app has settled, or
 * when the app has closed.
 * It answers a permission request as a user who taps Allow, and prints an intent for another app (a link, a
 * settings screen) as what the device would open, without starting it.
 */
package local.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import api.client.RestClient;
import local.backend.BackendServer;
import local.liveness.LivenessServer;
import local.logsink.LogSink;
import local.nfcsession.NfcSessionServer;
import nl.galtatia.logging.android.LoggerConfiguration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {
    private static final String NFC_ACCESS_KEY = "local-nfc-access-key";
    private static final String LIVENESS_API_KEY = "local-liveness-key";
    private static final long LIVENESS_IDLE_MS = 5000;
    private final File screens = new File("target/screens");
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private String lastScreen = "";
    private int shot;

    @Test
    public void run() throws Exception {
        BackendServer backend = new BackendServer(0).start();
        NfcSessionServer nfcSessions = new NfcSessionServer(0, NFC_ACCESS_KEY);
        LivenessServer liveness = new LivenessServer(LIVENESS_IDLE_MS);
        LogSink logSink = new LogSink();
        try {
            // The NFC-session and liveness servers reach the app through the backend's config answer.
            backend.setNfcServer(nfcSessions.getBaseUrl(), NFC_ACCESS_KEY, false);
            backend.setLivenessServer(liveness.url(), LIVENESS_API_KEY);
            LoggerConfiguration.getInstance().setUrl(logSink.getUrl());
            RestClient.setServiceUrl(backend.url());
            // The device's browser, so that the app finds one for its web links (printed, not started).
            ComponentName browser = new ComponentName("device.browser", "device.browser.Browser");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
            IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
            web.addCategory(Intent.CATEGORY_DEFAULT);
            web.addDataScheme("http");
            web.addDataScheme("https");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
            screens.mkdirs();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
            launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            start(launcher);
            settle();
            BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
            System.out.println("> tap TEXT | type TEXT | back | up | menu TITLE | quit");
            String line;
            while (top() != null && (line = input.readLine()) != null && !line.trim().equals("quit")) {
                act(line.trim());
                settle();
            }
            if (top() == null) {
                System.out.println("== the app has closed");
            }
        } finally {
            backend.stop();
            nfcSessions.close();
            liveness.stop();
            logSink.stop();
        }
    }

    /** Lets the app run until its screen has stayed the same for two seconds: the looper, the clock, new activities. */
    private void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 60000;
        while (System.currentTimeMillis() - quietSince < 2000 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                allow(top());
            } else if (next != null && next.getComponent() == null) {
                System.out.println("== open " + (next.getData() != null ? next.getData() : next.getAction()));
            } else if (next != null) {
                start(next);
            }
            if (show()) {
                quietSince = System.currentTimeMillis();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("== start " + type.getName());
        activities.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** The user taps Allow: the permissions are granted and the answer goes to the activity that asked. */
    private void allow(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        System.out.println("== allow " + String.join(", ", asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
    }

    private Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    private View screenView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        Activity activity = top();
        return activity == null ? null : activity.getWindow().getDecorView();
    }

    /** Prints the screen's texts and saves a screenshot when they changed; says whether they did. */
    private boolean show() throws Exception {
        View root = screenView();
        if (root == null || root.getWidth() == 0 || root.getHeight() == 0) {
            // A window that is not laid out yet (a dialog just opened) is shown once it is.
            return false;
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        String screen = top().getClass().getSimpleName() + "\n" + texts;
        if (screen.equals(lastScreen)) {
            return false;
        }
        lastScreen = screen;
        System.out.println("== screen " + screen);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, top().getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + file.getPath());
        return true;
    }

    private void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            // No web engine runs here: the page's HTML is printed as text and stays blank in the screenshot.
            texts.append("[web] ").append(Html.fromHtml(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("(?s)<style.*?</style>", ""), 0)
                    .toString().trim()).append('\n');
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(view instanceof EditText ? "[field] " : view.isClickable() ? "[button] " : "")
                    .append(((TextView) view).getText()).append('\n');
            for (ClickableSpan link : links(view)) {
                texts.append("[link] ").append(linkText(view, link)).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * A user's touch: a tap on the text TEXT, which reaches the nearest clickable view that holds it; typing into
     * the focused field; the back key; the action bar's Up arrow; or the item of its options menu titled TITLE.
     */
    private void act(String command) {
        View root = screenView();
        // The action bar, which a finger reaches while no dialog covers it.
        Toolbar bar = root == top().getWindow().getDecorView() ? root.findViewById(androidx.appcompat.R.id.action_bar) : null;
        if (command.equals("back")) {
            top().onBackPressed();
        } else if (command.equals("up") && bar != null && bar.isShown() && bar.getNavigationIcon() != null) {
            for (int i = 0; i < bar.getChildCount(); i++) {
                if (bar.getChildAt(i) instanceof ImageButton && ((ImageButton) bar.getChildAt(i)).getDrawable() == bar.getNavigationIcon()) {
                    bar.getChildAt(i).performClick();
                }
            }
        } else if (command.startsWith("menu ") && bar != null && bar.isShown()) {
            Menu menu = bar.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible() && String.valueOf(menu.getItem(i).getTitle()).equalsIgnoreCase(command.substring(5))) {
                    menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                }
            }
        } else if (command.startsWith("tap ") && root != null) {
            Runnable tap = find(root, command.substring(4));
            if (tap != null) {
                tap.run();
            }
        } else if (command.startsWith("type ") && root != null && root.findFocus() instanceof EditText) {
            ((EditText) root.findFocus()).setText(command.substring(5));
        }
    }

    /** The links in a view's text. */
    private static ClickableSpan[] links(View view) {
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
    }

    private static String linkText(View view, ClickableSpan link) {
        Spanned text = (Spanned) ((TextView) view).getText();
        return text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
    }

    /** A tap on TEXT: it reaches the nearest clickable view that holds the text, or follows the link of those words. */
    private Runnable find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            View target = view;
            while (target != null && !target.isClickable()) {
                target = target.getParent() instanceof View ? (View) target.getParent() : null;
            }
            if (target != null) {
                return target::performClick;
            }
        }
        for (ClickableSpan link : links(view)) {
            if (linkText(view, link).equalsIgnoreCase(text)) {
                return () -> link.onClick(view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Runnable found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
