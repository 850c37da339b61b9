package com.ralnevio.documentreader.api.elements;

import java.util.ArrayList;

/*!
    \brief List of detailed result elements.
*/
public class ElementList {
    /**
     * No initialiser, so this stays null until it is assigned.
     */
    public ArrayList<Element> elements;

}
