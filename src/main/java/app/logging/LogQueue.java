/*
 * Buffers log entries in memory until flush hands a snapshot of them to a background task built by
 * the subclass's createTask. Each read and write of the list locks on the list itself, so entries
 * can be added from any thread. toJson and loadFromJson save and restore the buffer, and flush
 * runs only for an activity whose state and UUID are set.
 */
package app.logging;

import android.os.AsyncTask;

import app.strings.BaseActivity;
import app.util.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public abstract class LogQueue<T> {
    private final List<T> entries = new ArrayList<>();

    LogQueue() { }

    private boolean hasValidActivity(BaseActivity activity) {
        // An empty reason means every check passed; the first check that fails sets the reason.
        String reason = "";
        if (activity == null) {
            reason = "activity is null";
        } else if (activity.state == null) {
            reason = "activity.State is null";
        } else {
            String uuid = activity.getUuid();
            // The all-zero UUID means no traveller has been assigned yet
            if (uuid == null ||
                    uuid.isEmpty() ||
                    uuid.equals("00000000-0000-0000-0000-000000000000")) {
                reason = "travellerId is empty";
            }
        }

        if (!reason.isEmpty()) {
            Logger.getInstance().logInfo(getQueueName(), reason);
            return false;
        }

        return true;
    }

    protected LogQueue<T> add(T entry) {
        synchronized (this.entries) {
            this.entries.add(entry);
        }

        return this;
    }

    public String toJson() {
        Gson gson = new Gson();

        synchronized (this.entries) {
            return gson.toJson(this.entries);
        }
    }

    public void loadFromJson(String json) {
        if (json == null || json.isEmpty()) {
            return;
        }

        // T is read from the subclass's declaration, so the entries come back as that type and not
        // as Gson's maps.
        Class<?> queueType = getClass();
        // Walks up from the concrete class to the class whose direct superclass is LogQueue. For
        // example, LivenessLogQueue stops at EventLogQueue, whose parent LogQueue<FlowEvent>
        // yields FlowEvent as the entry type.
        while (queueType.getSuperclass() != LogQueue.class) {
            queueType = queueType.getSuperclass();
        }
        java.lang.reflect.Type entryType = ((java.lang.reflect.ParameterizedType) queueType.getGenericSuperclass()).getActualTypeArguments()[0];
        java.lang.reflect.Type listType = TypeToken.getParameterized(List.class, entryType).getType();

        Gson gson = new Gson();

        List<T> fromJson = gson.fromJson(json, listType);

        synchronized (this.entries) {
            // Clearing first means a load replaces, rather than merges with, anything queued
            // before it.
            this.entries.clear();
            this.addAll(fromJson);
        }
    }

    public void addAll(List<T> fromJson) {
        synchronized (this.entries) {
            this.entries.addAll(fromJson);
        }
    }

    public void flush(BaseActivity activity) {
        if (!this.hasValidActivity(activity)) {
            return;
        }

        synchronized (this.entries) {
            // A copy is taken so the task owns its own list while new entries keep collecting. An
            // empty queue starts no task.
            List<T> entriesToAdd = this.entries.size() != 0 ? new ArrayList<>(this.entries) : null;
            this.entries.clear();

            if (entriesToAdd != null) {
                // Started inside the lock. Because the list was cleared first, entries that a
                // failed task re-adds end up after any entries logged since.
                this.createTask(activity).execute(entriesToAdd);
            }
        }
    }

    abstract String getQueueName();

    abstract AsyncTask<List<T>, Void, Void> createTask(BaseActivity activity);
}
