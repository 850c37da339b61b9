/*
 * Empty interface with no members; it declares nothing for implementers to provide.
 */
package app.verification;

public interface Marker {
}
