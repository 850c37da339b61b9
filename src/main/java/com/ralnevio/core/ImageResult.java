package com.ralnevio.core;

import androidx.annotation.Keep;

/**
 * One image passed to or returned by the native core. The API side mirrors these public fields by
 * name in ImageResultHolder.
 */
@Keep
public class ImageResult {
    public byte[] imgBytes;
    public int type;
    public int light;
    public int width;
    public int height;
    public int pageIndex;
}
