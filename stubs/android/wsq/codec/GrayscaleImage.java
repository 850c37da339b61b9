/*
 * Stand-in: the decoded image of the WSQ decoder that multipart.parser.BitmapPart calls (not served).
 * It holds what the served com.github.mhshams:jnbis decoder returns: one gray byte per pixel.
 */
package wsq.codec;

public class GrayscaleImage {

    private final byte[] pixels;
    private final int width;
    private final int height;

    public GrayscaleImage(byte[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    public byte[] getPixels() {
        return pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
