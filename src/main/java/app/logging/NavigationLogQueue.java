/*
 * Keeps the process-wide queue of ViewAction entries, created lazily by getInstance. Unlike the
 * FlowEvent queues, it extends LogQueue directly, so loadFromJson finds ViewAction without walking
 * up any superclasses. On flush, it starts a NavigationLogTask.
 */
package app.logging;

import android.os.AsyncTask;

import device.telemetry.ViewAction;
import app.strings.BaseActivity;

import java.util.List;

public class NavigationLogQueue extends LogQueue<ViewAction> {
    private static NavigationLogQueue instance;

    private NavigationLogQueue() { }

    public static NavigationLogQueue getInstance() {
        if (instance == null) {
            instance = new NavigationLogQueue();
        }
        return instance;
    }

    @Override
    AsyncTask<List<ViewAction>, Void, Void> createTask(BaseActivity activity) {
        return new NavigationLogTask(activity);
    }

    /**
     * Stamps the entry with the view name, the action and the current epoch milliseconds, and
     * returns this so calls can be chained.
     */
    public NavigationLogQueue addNavigation(String viewName, String action) {
        ViewAction navEntry = new ViewAction();
        navEntry.ViewName = viewName;
        navEntry.Action = action;
        navEntry.Epoch = System.currentTimeMillis();

        super.add(navEntry);

        return this;
    }

    @Override
    public String getQueueName() {
        return "NavigationLogQueue";
    }
}
