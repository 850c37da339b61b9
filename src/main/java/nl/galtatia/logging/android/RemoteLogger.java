package nl.galtatia.logging.android;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.util.logging.Level;

import app.convert.SessionLogger;
import nl.galtatia.logging.data.LogMessage;
import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * The session logger of a chip read that also sends its log: after every change the log message
 * is stored as JSON and LogPoster posts it to the configured log server.
 */
public class RemoteLogger extends SessionLogger {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeHierarchyAdapter(Level.class,
                    (JsonSerializer<Level>) (level, type, context) -> new JsonPrimitive(level.getName()))
            .create();

    private static RemoteLogger instance;
    private static LogPoster poster;

    private final ReadIDSession session;

    private RemoteLogger(ReadIDSession session) {
        super(new LogMessage(), session);
        this.session = session;
    }

    /**
     * One logger per session: a call with another session starts a new log. The poster is made
     * from the first non-null context.
     */
    public static synchronized RemoteLogger getInstance(Context context, ReadIDSession session) {
        if (poster == null && context != null) {
            poster = new LogPoster(context.getApplicationContext());
        }
        if (instance == null || instance.session != session) {
            instance = new RemoteLogger(session);
        }
        return instance;
    }

    @Override
    protected LogMessage transformAfterChange(LogMessage logData) {
        if (poster != null && logData != null) {
            poster.addLog(logData.getIdentifier().toString(), GSON.toJson(logData));
        }
        return logData;
    }
}
