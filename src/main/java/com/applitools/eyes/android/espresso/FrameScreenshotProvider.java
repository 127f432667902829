package com.applitools.eyes.android.espresso;

import android.app.Activity;
import android.graphics.Bitmap;

import com.applitools.eyes.android.core.ScreenshotProvider;
import com.applitools.eyes.android.espresso.utils.ImageUtils;

/**
 * Captures the current activity's whole window frame, status bar and action bar included.
 */
class FrameScreenshotProvider implements ScreenshotProvider {

    public FrameScreenshotProvider() {}

    @Override
    public String getImage() {
        Activity currentActivity = EspressoHelper.getCurrentActivity();
        Bitmap bitmap;
        try {
            // The arguments are isFullScreen=true and includeActionBar=true: nothing is cropped.
            bitmap = EspressoHelper.captureScreenshot(currentActivity, true, true);
        } catch (Exception e) {
            // The failure is rethrown unchecked with its cause kept.
            throw new RuntimeException("Unable to capture screenshot.", e);
        }
        // The result is a Base64 PNG string, the same form ImageScreenshot holds.
        return ImageUtils.bitmapToString(bitmap);
    }
}
