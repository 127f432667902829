/*
 * Returns the current activity's screen as a string from ImageUtils.bitmapToString. It captures
 * without full screen mode but with the action bar kept, so only the status bar is cropped. Any
 * capture failure is wrapped in a RuntimeException.
 */
package com.applitools.eyes.android.espresso;

import android.app.Activity;
import android.graphics.Bitmap;

import com.applitools.eyes.android.core.ScreenshotProvider;
import com.applitools.eyes.android.espresso.utils.ImageUtils;

class FullPageScreenshotProvider implements ScreenshotProvider {

    public FullPageScreenshotProvider() {}

    @Override
    public String getImage() {
        Activity currentActivity = EspressoHelper.getCurrentActivity();
        Bitmap bitmap;
        try {
            bitmap = EspressoHelper.captureScreenshot(currentActivity, false, true);
        } catch (Exception e) {
            throw new RuntimeException("Unable to capture screenshot.", e);
        }
        return ImageUtils.bitmapToString(bitmap);
    }
}
