package com.applitools.eyes.android.espresso;

import com.applitools.eyes.android.common.Region;

/**
 * Matches the whole screenshot: Region.EMPTY and no image of its own.
 */
abstract class DefaultCheckTarget extends NullImageRegionProvider {

    @Override
    public Region getRegion() {
        // Region.EMPTY means no crop, so the check covers the full screenshot.
        return Region.EMPTY;
    }
}
