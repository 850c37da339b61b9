package app.allavo.remote.api.http.writer;

import multipart.writer.BodyPart;

/**
 * A whole request body: the session's JSON, or the multipart body of a batch.
 */
public interface RequestBody extends BodyPart {
}
