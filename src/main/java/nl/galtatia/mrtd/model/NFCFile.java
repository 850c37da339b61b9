package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * One file read from the chip: its file identifier and its bytes (null when reading it failed).
 */
public class NFCFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int fid;
    private final byte[] content;

    public NFCFile(int fid, byte[] content) {
        this.fid = fid;
        this.content = content;
    }

    public int getFid() {
        return fid;
    }

    public byte[] getContent() {
        return content;
    }
}
