/*
 * Stand-in host: the Android device for the README's start command. It starts the local replacement servers
 * on loopback, points the app at them through the app's own setting (RestClient.setServiceUrl), and launches
 * the app under Robolectric as Android would: the manifest, the Application class, the launcher intent.
 * It starts each activity that the app asks for, lets the main looper and the clock run, prints the texts of
 * every screen that the app shows and saves a PNG screenshot of it under target/screens/. It plays no part of
 * the app: it takes a user's taps from standard input (a line "tap TEXT", "type TEXT", "back"), if any are given,
 * and stops when the input ends and the app has settled.
 */
package local.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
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
            screens.mkdirs();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
            launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            start(launcher);
            settle();
            BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
            System.out.println("> tap TEXT | type TEXT | back | quit");
            String line;
            while ((line = input.readLine()) != null && !line.trim().equals("quit")) {
                act(line.trim());
                settle();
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
            if (next != null) {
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
        if (root == null) {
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
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(screens, String.format("%02d-%s.png", ++shot, top().getClass().getSimpleName()));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot " + file.getPath());
        }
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
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** A user's touch: a tap on the view showing TEXT, typing into the focused field, or the back key. */
    private void act(String command) {
        View root = screenView();
        if (command.equals("back")) {
            top().onBackPressed();
        } else if (command.startsWith("tap ") && root != null) {
            View target = find(root, command.substring(4));
            if (target != null) {
                target.performClick();
            }
        } else if (command.startsWith("type ") && root != null && root.findFocus() instanceof EditText) {
            ((EditText) root.findFocus()).setText(command.substring(5));
        }
    }

    private View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
