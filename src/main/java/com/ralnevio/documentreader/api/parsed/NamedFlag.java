/*
 * Pairs a string name with a boolean enabled flag.
 */
package com.ralnevio.documentreader.api.parsed;

public class NamedFlag {
    public String name;
    public boolean enabled;
}
