/*
 * Records a method string, a bit string and a length from one data group read, each set through
 * its own setter and layered on WithDuration. The three values are read only by equals, hashCode
 * and toString. Each of those handles the fields in declaration order after first deferring to
 * canEqual and the superclass.
 */
package nl.galtatia.logging.data.lds;

import nl.galtatia.logging.data.WithDuration;

public class Dg12Info extends WithDuration<Dg12Info> {
    private static final long serialVersionUID = 1L;
    private String method;
    private String saiBitString;
    /**
     * Boxed so that an unset length stays null rather than 0. Nothing in this class checks it
     * against saiBitString.
     */
    private Integer saiLength;

    public Dg12Info()
    {
        super(Dg12Info.class);
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof Dg12Info;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setSaiBitString(String saiBitString) {
        this.saiBitString = saiBitString;
    }

    public void setSaiLength(Integer saiLength) {
        this.saiLength = saiLength;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Dg12Info)) return false;
        final Dg12Info other = (Dg12Info) o;
        // Both sides must accept each other through canEqual before superclass state and fields
        // are compared.
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        final Object this$method = this.method;
        final Object other$method = other.method;
        if (this$method == null ? other$method != null : !this$method.equals(other$method))
            return false;
        final Object this$saiBitString = this.saiBitString;
        final Object other$saiBitString = other.saiBitString;
        if (this$saiBitString == null ? other$saiBitString != null : !this$saiBitString.equals(other$saiBitString))
            return false;
        final Object this$saiLength = this.saiLength;
        final Object other$saiLength = other.saiLength;
        if (this$saiLength == null ? other$saiLength != null : !this$saiLength.equals(other$saiLength))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Integer hashes to its own value. With a seed h, a null method, a null saiBitString and a
        // length of 8, the result is ((h*59+43)*59+43)*59+8.
        int result = super.hashCode();
        final Object $method = this.method;
        result = result * 59 + ($method == null ? 43 : $method.hashCode());
        final Object $saiBitString = this.saiBitString;
        result = result * 59 + ($saiBitString == null ? 43 : $saiBitString.hashCode());
        final Object $saiLength = this.saiLength;
        result = result * 59 + ($saiLength == null ? 43 : $saiLength.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "EDLDG12(method=" + this.method + ", saiBitString=" + this.saiBitString + ", saiLength=" + this.saiLength + ")";
    }
}
