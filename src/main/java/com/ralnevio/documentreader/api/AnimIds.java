/*
 * Four named compile-time int constants, copied into any code that reads them, so changing one
 * needs that code rebuilt.
 */
package com.ralnevio.documentreader.api;

public final class AnimIds {
    public static final int reg_flip_in = 2130837521;
    public static final int reg_flip_in_land = 2130837522;
    public static final int reg_flip_out = 2130837523;
    public static final int reg_flip_out_land = 2130837524;
}
