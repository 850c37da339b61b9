/*
 * Holds integer width and height; DocumentResult keeps one as sizeInfo.
 */
package com.ralnevio.documentreader.api.parsed;

@SuppressWarnings("WeakerAccess")
public class Size {
    @SuppressWarnings({"unused"})
    public int width, height;
}
