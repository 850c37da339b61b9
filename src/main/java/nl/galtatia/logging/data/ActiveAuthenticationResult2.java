/*
 * Records an active-authentication exchange on top of the Timestamped base: an AAConfig2, a
 * challenge and a response byte array. Its equals and hashCode compare the array contents rather
 * than the array references.
 */
package nl.galtatia.logging.data;

/**
 * ActiveAuthenticationResult class for logging.
 */
public class ActiveAuthenticationResult2 extends Timestamped<ActiveAuthenticationResult2> {

    /**
     * SerialVersionUid for this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Active Authentication config instance.
     */
    private AAConfig2 AAConfig;

    /**
     * Challenge.
     */
    private byte[] challenge;

    /**
     * Response.
     */
    private byte[] response;

    /**
     * ActiveAuthenticationResult constructor.
     */
    public ActiveAuthenticationResult2() {
        super(ActiveAuthenticationResult2.class);
    }

    public void setAAConfig(AAConfig2 AAConfig) {
        this.AAConfig = AAConfig;
    }

    public void setChallenge(byte[] challenge) {
        // The array reference is kept as given, so later writes to the caller's array change this
        // object and its hash.
        this.challenge = challenge;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof ActiveAuthenticationResult2;
    }

    public void setResponse(byte[] response) {
        this.response = response;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ActiveAuthenticationResult2)) return false;
        ActiveAuthenticationResult2 other = (ActiveAuthenticationResult2) o;
        // Asking the other object keeps equals symmetric with subclasses that narrow canEqual; the
        // base state is compared next.
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        Object this$AAConfig = this.AAConfig;
        Object other$AAConfig = other.AAConfig;
        // AAConfig2 comparison goes through its own equals, which compares its key bytes by
        // content.
        if (this$AAConfig == null ? other$AAConfig != null : !this$AAConfig.equals(other$AAConfig)) return false;
        // Arrays.equals compares byte by byte, so two distinct arrays holding the same bytes are
        // equal, and two null arrays are equal too.
        if (!java.util.Arrays.equals(this.challenge, other.challenge)) return false;
        if (!java.util.Arrays.equals(this.response, other.response)) return false;
        return true;
    }

    public int hashCode() {
        int PRIME = 59;
        int result = super.hashCode();
        Object $AAConfig = this.AAConfig;
        result = result * PRIME + ($AAConfig == null ? 43 : $AAConfig.hashCode());
        // Arrays.hashCode matches Arrays.equals above and gives 0 for a null array, unlike the 43
        // used for a null config.
        result = result * PRIME + java.util.Arrays.hashCode(this.challenge);
        result = result * PRIME + java.util.Arrays.hashCode(this.response);
        return result;
    }

    public String toString() {
        // Arrays.toString prints bytes as signed decimals such as [1, -128]; the inherited state
        // is not printed.
        return "ActiveAuthenticationResult(AAConfig=" + this.AAConfig + ", challenge=" + java.util.Arrays.toString(this.challenge) + ", response=" + java.util.Arrays.toString(this.response) + ")";
    }
}
