package com.applitools.eyes.android.common;

import com.applitools.eyes.android.common.utils.ArgumentGuard;

/**
 * A rectangle defined by its size and the position of its upper-left corner.
 */
public class Region {

    /**
     * Indicates that the full width of the image should be used.
     */
    public static final int FULL_WIDTH = 0;

    /** The singular instance representing an empty region. */
    public static final Region EMPTY = new Region(0, 0, 0, 0);

    private int mWidth;
    private int mHeight;
    private int mTop;
    private int mLeft;

    /**
     * Resets to EMPTY's bounds, all zero, so isEmpty() returns true afterwards.
     */
    void makeEmpty() {
        mLeft = EMPTY.getLeft();
        mTop = EMPTY.getTop();
        mWidth = EMPTY.getWidth();
        mHeight = EMPTY.getHeight();
    }

    /**
     * Leaves every bound at zero, which isEmpty() treats as empty.
     */
    private Region() {
    }

    /**
     * Creates a {@link Region} instance with the same bounds as the given region.
     *
     * @param other An existing region instance.
     */
    public Region(Region other) {
        // Fails before any field is copied, so a null source never yields a half-built region.
        ArgumentGuard.notNull(other, "other");
        mLeft = other.getLeft();
        mTop = other.getTop();
        mWidth = other.getWidth();
        mHeight = other.getHeight();
    }

    /**
     * Creates a new {@link Region} instance for the given bounds.
     *
     * @param width  The width of the bounding rectangle.
     * @param height The height of the bounding rectangle.
     * @param top    The y-coordinate of the upper-left corner of the rectangle.
     * @param left   The x-coordinate of the upper-left corner of the rectangle.
     */
    public Region(int width, int height, int top, int left) {
        // Only size is checked for negatives; top and left may be negative, as for a region above
        // or left of the origin.
        ArgumentGuard.greaterThanOrEqualToZero(width, "width");
        ArgumentGuard.greaterThanOrEqualToZero(height, "height");

        mWidth = width;
        mHeight = height;
        mTop = top;
        mLeft = left;
    }

    /**
     * Gets a value indicating whether the region is empty.
     *
     * @return True if the region is empty; false otherwise.
     */
    public boolean isEmpty() {
        // All four bounds must equal EMPTY's. A zero-size region at (5, 5) is therefore not empty.
        return getLeft() == EMPTY.getLeft() && getTop() == EMPTY.getTop()
                && getWidth() == EMPTY.getWidth()
                && getHeight() == EMPTY.getHeight();
    }

    /**
     * @return The width of the bounding rectangle.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * @return The height of the bounding rectangle.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * @return The y-coordinate of the upper-left corner of the rectangle.
     */
    public int getTop() {
        return mTop;
    }

    /**
     * @return The x-coordinate of the upper-left corner of the rectangle.
     */
    public int getLeft() {
        return mLeft;
    }
}
