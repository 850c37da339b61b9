/*
 * Holds two strings from one read, a version and a tag list, set through setters on top of the
 * WithDuration state. equals, hashCode and toString use both strings after first deferring to
 * canEqual and the superclass.
 */
package nl.galtatia.logging.data.lds;

import nl.galtatia.logging.data.WithDuration;

public class EfComInfo extends WithDuration<EfComInfo> {
    /**
     * The lowercase l suffix still makes this the long value 1.
     */
    private static final long serialVersionUID = 1l;

    /**
     * The uppercase field name carries through unchanged into the setter name and the toString
     * label.
     */
    private String LDSVersion;

    /**
     * Kept as one opaque String, and nothing here splits or parses it.
     */
    private String tagList;

    public EfComInfo()
    {
        super(EfComInfo.class);
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof EfComInfo;
    }

    public void setLDSVersion(String LDSVersion) {
        this.LDSVersion = LDSVersion;
    }

    public void setTagList(String tagList) {
        this.tagList = tagList;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof EfComInfo)) return false;
        final EfComInfo other = (EfComInfo) o;
        if (!other.canEqual(this)) return false;
        // Superclass state must match before either string is compared.
        if (!super.equals(o)) return false;
        final Object this$LDSVersion = this.LDSVersion;
        final Object other$LDSVersion = other.LDSVersion;
        if (this$LDSVersion == null ? other$LDSVersion != null : !this$LDSVersion.equals(other$LDSVersion))
            return false;
        final Object this$tagList = this.tagList;
        final Object other$tagList = other.tagList;
        if (this$tagList == null ? other$tagList != null : !this$tagList.equals(other$tagList))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Each string multiplies the running value by 59 and adds its String hash, or 43 when it
        // is null.
        int result = super.hashCode();
        final Object $LDSVersion = this.LDSVersion;
        result = result * 59 + ($LDSVersion == null ? 43 : $LDSVersion.hashCode());
        final Object $tagList = this.tagList;
        result = result * 59 + ($tagList == null ? 43 : $tagList.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "EDLEFCOM(LDSVersion=" + this.LDSVersion + ", tagList=" + this.tagList + ")";
    }
}
