/*
 * Verification outcome holding a verdict and reason string for each of AA, CS, DS, EACCA and HT,
 * plus the certificate chain and the inherited timestamp. Every field has a setter, but only the
 * two nested result objects have getters, and toString reads those through the getters.
 */
package nl.galtatia.logging.data;

import java.util.Arrays;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@EqualsAndHashCode(callSuper = true)
@Setter
public class VerificationStatus2 extends Timestamped<VerificationStatus2> {
	private static final long serialVersionUID = 1L;
	
	private String AAReason;
	/**
	 * Starts as a fresh object, so the getter returns non-null unless a setter later stores null;
	 * the EACCA result below works the same way.
	 */
	@Getter
	private ActiveAuthenticationResult2 AAResult = new ActiveAuthenticationResult2();
	private String AAVerdict;
	private Certificate2[] certificateChain;
	private String CSReason;
	private String CSVerdict;
	private String DSReason;
	private String DSVerdict;
	private String EACCAReason;
	@Getter
	private EACCAResult2 EACCAResult = new EACCAResult2();
	private String EACCAVerdict;
	private String HTReason;
	private String HTVerdict;

	public VerificationStatus2() {
		super(VerificationStatus2.class);
	}

	@Override
	public String toString() {
		return "VerificationStatus(AAReason=" + AAReason + ", AAResult=" + getAAResult() + ", AAVerdict=" + AAVerdict
				+ ", certificateChain=" + Arrays.deepToString(certificateChain) + ", CSReason=" + CSReason
				+ ", CSVerdict=" + CSVerdict + ", DSReason=" + DSReason + ", DSVerdict=" + DSVerdict + ", EACCAReason="
				+ EACCAReason + ", EACCAResult=" + getEACCAResult() + ", EACCAVerdict=" + EACCAVerdict
				+ ", HTReason=" + HTReason + ", HTVerdict=" + HTVerdict + ")";
	}
}
