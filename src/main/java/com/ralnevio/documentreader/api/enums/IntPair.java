/*
 * Mutable holder for two int values, both starting at zero.
 */
package com.ralnevio.documentreader.api.enums;

public class IntPair {
    public int first;
    public int second;
}
