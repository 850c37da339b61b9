/*
 * Keeps Item entries; DocumentResult.clear empties the list in place.
 */
package com.ralnevio.documentreader.api.parsed;

import java.util.ArrayList;
import java.util.List;

public class ItemList {
    public List<Item> items = new ArrayList<>();
}
