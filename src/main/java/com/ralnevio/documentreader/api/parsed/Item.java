/*
 * Wraps one int value; ItemList holds these in order.
 */
package com.ralnevio.documentreader.api.parsed;

public class Item {
    public int value;
}
