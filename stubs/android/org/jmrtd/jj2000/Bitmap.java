/*
 * Stand-in: the decoded-image holder of the JPEG 2000 decoder that multipart.parser.BitmapPart calls
 * (an older jmrtd's JJ2000 bitmap, not in the served jmrtd 0.7.42). Pixels are packed ARGB rows.
 */
package org.jmrtd.jj2000;

public class Bitmap {

    private final int[] pixels;
    private final int width;
    private final int height;

    public Bitmap(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    /** The pixels, width * height packed ARGB values. */
    public int[] getPixels() {
        return pixels;
    }

    /** The width. */
    public int getWidth() {
        return width;
    }

    /** The height. */
    public int getHeight() {
        return height;
    }
}
