/*
 * Declares a class with no fields or methods, so its instances carry no data.
 */
package app.config;

public class EmptyState {
}
