package com.applitools.eyes.android.espresso;

import android.graphics.Bitmap;

import com.applitools.eyes.android.common.EyesScreenshot;
import com.applitools.eyes.android.common.Region;
import com.applitools.eyes.android.common.exceptions.OutOfBoundsException;
import com.applitools.eyes.android.common.logger.Logger;
import com.applitools.eyes.android.espresso.utils.ImageUtils;

/**
 * A screenshot held as a Base64 PNG string.
 */
class ImageScreenshot extends EyesScreenshot {

    private final Logger mLogger;

    ImageScreenshot(Logger logger, String image) {
        super(image);
        mLogger = logger;
    }

    /**
     * Crops the image to the region. A width of Region.FULL_WIDTH takes the image's full width.
     *
     * @throws OutOfBoundsException If the region does not lie inside the image.
     */
    @Override
    public EyesScreenshot getSubScreenshot(Region region) {
        // The Base64 string is decoded again on every call.
        Bitmap bitmap = ImageUtils.stringToBitmap(mImage);
        // For example a FULL_WIDTH region on a 1080x1857 image gets a width of 1080.
        int width = region.getWidth() == Region.FULL_WIDTH ? bitmap.getWidth() : region.getWidth();
        mLogger.verbose(String.format("(%d, %d) %dx%d of %dx%d", region.getLeft(), region.getTop(),
                width, region.getHeight(), bitmap.getWidth(), bitmap.getHeight()));
        // For example left 100 and width 1000 on a 1080-wide image fails, because 1100 > 1080.
        if (region.getLeft() < 0 || region.getTop() < 0 || region.getHeight() == 0
                || region.getLeft() + width > bitmap.getWidth()
                || region.getTop() + region.getHeight() > bitmap.getHeight()) {
            throw new OutOfBoundsException("Region is outside the screenshot");
        }
        // The crop is encoded as a new PNG and keeps the same logger.
        Bitmap sub = Bitmap.createBitmap(bitmap, region.getLeft(), region.getTop(), width, region.getHeight());
        return new ImageScreenshot(mLogger, ImageUtils.bitmapToString(sub));
    }
}
