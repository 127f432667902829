/*
 * Supplies the region to match, where empty means whole; a non-null base64 image replaces the
 * capture.
 */
package com.applitools.eyes.android.core;

import com.applitools.eyes.android.common.Region;

public interface RegionProvider {
    Region getRegion();

    String getImage();
}
