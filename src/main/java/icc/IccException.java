/*
 * Checked exception carrying only a message, base of InvalidIccProfileException.
 */
package icc;

public class IccException extends Exception {
    public IccException(String s) {
        super(s);
    }
}
