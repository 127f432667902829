package com.applitools.eyes.android.common;

/**
 * The width and height of a viewport or a display, in pixels.
 */
public class RectangleSize {

    private final int width;
    private final int height;

    /**
     * Neither value is checked, so a zero or negative size is kept as given.
     */
    public RectangleSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * For example "1080x1857".
     */
    @Override
    public String toString() {
        return width + "x" + height;
    }
}
