/*
 * Plain holder for a NetworkCapabilities transport and a TelephonyManager type code.
 */
package device.telemetry;

public class NetworkInfo {
    public int transport;
    public int networkType;
}
