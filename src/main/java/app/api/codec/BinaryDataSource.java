package app.api.codec;

/**
 * Source of binary data.
 */
public interface BinaryDataSource {
    /**
     * The caller gets the whole payload at once as one array.
     */
    public byte[] getBytes();
}
