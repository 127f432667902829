/*
 * Abstract screenshot holding a non-null string image, where each subclass decides how to cut out
 * a Region.
 */
package com.applitools.eyes.android.common;

import com.applitools.eyes.android.common.utils.ArgumentGuard;

public abstract class EyesScreenshot {
    protected String mImage;

    public EyesScreenshot(String image) {
        // Null is rejected before the image is stored.
        ArgumentGuard.notNull(image, "image");
        this.mImage = image;
    }

    public String getImage() {
        return mImage;
    }

    public abstract EyesScreenshot getSubScreenshot(Region region);
}
