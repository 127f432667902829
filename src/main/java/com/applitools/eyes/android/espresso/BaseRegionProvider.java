/*
 * Region provider base that reports Region.EMPTY, so subclasses need only supply the image through
 * getImage.
 */
package com.applitools.eyes.android.espresso;

import com.applitools.eyes.android.common.Region;
import com.applitools.eyes.android.core.RegionProvider;

abstract class BaseRegionProvider implements RegionProvider {

    @Override
    public Region getRegion() {
        return Region.EMPTY;
    }
}
