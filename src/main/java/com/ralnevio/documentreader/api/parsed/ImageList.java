/*
 * Holds the FieldImage entries that DocumentResult.getBitmap searches in order.
 */
package com.ralnevio.documentreader.api.parsed;

import java.util.ArrayList;

@SuppressWarnings("UnusedDeclaration")
public class ImageList {
    public ArrayList<FieldImage> images = new ArrayList<>();
}
