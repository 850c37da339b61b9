package com.ralnevio.documentreader.api.elements;

/*!
    \brief Base type of the parsed result elements.
*/
public class Element {
}
