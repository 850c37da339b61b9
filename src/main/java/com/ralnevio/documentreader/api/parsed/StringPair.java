/*
 * Holds two strings, first and second, with no other rules.
 */
package com.ralnevio.documentreader.api.parsed;

public class StringPair {
    public String first;
    public String second;
}
