package com.beldavia.bean;

/**
 * A point of a stroke, in pixels of the paint view.
 */
public class PaintPoint {
    public float x;
    public float y;
}
