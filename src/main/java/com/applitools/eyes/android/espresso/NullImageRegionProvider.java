/*
 * Region provider base whose getImage returns null, leaving subclasses to supply only the region.
 */
package com.applitools.eyes.android.espresso;

import com.applitools.eyes.android.core.RegionProvider;

abstract class NullImageRegionProvider implements RegionProvider {
    @Override
    public String getImage() {
        return null;
    }
}
