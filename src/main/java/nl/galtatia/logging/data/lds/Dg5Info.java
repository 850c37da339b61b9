/*
 * Records an image length and a MIME type string from one data group read, on top of the
 * WithDuration state. Both values arrive only through setters and are read back only by equals,
 * hashCode and toString, which defer to canEqual and the superclass first.
 */
package nl.galtatia.logging.data.lds;

import nl.galtatia.logging.data.WithDuration;

public class Dg5Info extends WithDuration<Dg5Info> {
    private static final long serialVersionUID = 1L;
    /**
     * Boxed so that an unset length stays null, which hashCode counts as 43 rather than as 0.
     */
    private Integer imageLength;
    private String mimeType;

    public Dg5Info()
    {
        super(Dg5Info.class);
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof Dg5Info;
    }

    public void setImageLength(Integer imageLength) {
        this.imageLength = imageLength;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Dg5Info)) return false;
        final Dg5Info other = (Dg5Info) o;
        if (!other.canEqual(this)) return false;
        // A mismatch in superclass state ends the comparison before either field is read.
        if (!super.equals(o)) return false;
        final Object this$imageLength = this.imageLength;
        final Object other$imageLength = other.imageLength;
        if (this$imageLength == null ? other$imageLength != null : !this$imageLength.equals(other$imageLength))
            return false;
        final Object this$mimeType = this.mimeType;
        final Object other$mimeType = other.mimeType;
        if (this$mimeType == null ? other$mimeType != null : !this$mimeType.equals(other$mimeType))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // With seed h, a length of 1024 and a null mimeType, the result is (h*59+1024)*59+43.
        int result = super.hashCode();
        final Object $imageLength = this.imageLength;
        result = result * 59 + ($imageLength == null ? 43 : $imageLength.hashCode());
        final Object $mimeType = this.mimeType;
        result = result * 59 + ($mimeType == null ? 43 : $mimeType.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "EDLDG5(imageLength=" + this.imageLength + ", mimeType=" + this.mimeType + ")";
    }
}
