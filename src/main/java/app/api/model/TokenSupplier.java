/*
 * Serializable token source; HttpRequest calls it when the stored token fails validation.
 */
package app.api.model;

import java.io.Serializable;

@Deprecated
public interface TokenSupplier extends Serializable {
    String getToken();
}
