/*
 * Holds left, right, top and bottom edges as plain ints.
 */
package com.ralnevio.documentreader.api.parsed;

public class Region {
    public int left,right,top,bottom;
}
