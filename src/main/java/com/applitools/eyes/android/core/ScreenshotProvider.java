/*
 * Supplies one image, as a string, through its single method.
 */
package com.applitools.eyes.android.core;

public interface ScreenshotProvider {
    String getImage();
}
