package app.mrz;

import org.jmrtd.AccessKeySpec;

/**
 * Key material for establishing a session with ePassports that have BAC or PACE access control.
 */
public interface MrzAccessKeySpec extends AccessKeySpec {
}
