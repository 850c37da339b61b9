package com.ralnevio.documentreader.api.elements;

import java.util.ArrayList;

/*!
    \brief List of ElementList items.
*/
public class ElementLists {
    /**
     * Starts as an empty list, so it is non-null unless someone reassigns it.
     */
    public ArrayList<ElementList> elementLists = new ArrayList<>();
}
