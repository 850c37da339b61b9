package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityLauncher {

    public static Intent createIntent(final Context context, final Class<?> activity) {
        final Intent intent = new Intent(context, activity);

        // Start the activity in a new, cleared task without animation
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TASK only takes effect together with NEW_TASK. The new activity becomes the root
        // of an emptied task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    /**
     * Wrapper to launch an activity making it a root activity.
     *
     * This clears the current task before the activity is started
     */
    public static void startActivity(final Activity currentActivity, final Context context, final Class<?> toClass) {
        // context builds the intent and currentActivity starts it. Both may be the same activity.
        final Intent intent = createIntent(context, toClass);
        currentActivity.startActivity(intent);
    }

    /**
     * Same as startActivity.
     */
    public static void launchActivity(final Activity currentActivity, final Context context, final Class<?> toClass) {
        startActivity(
                currentActivity,
                context,
                toClass
        );
    }
}
