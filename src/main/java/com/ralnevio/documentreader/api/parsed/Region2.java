package com.ralnevio.documentreader.api.parsed;

/**
 * Plain edge holder; no ordering of left, right, top or bottom is enforced.
 */
public class Region2 {
    public int left,right,top,bottom;
}
