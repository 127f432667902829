package com.applitools.eyes.android.core;

import com.applitools.eyes.android.common.AppOutput;
import com.applitools.eyes.android.common.EyesScreenshot;

/**
 * The output sent to the server, kept with the screenshot it was made from.
 */
class AppOutputWithScreenshot {

    private final AppOutput mAppOutput;
    private final EyesScreenshot mScreenshot;

    /**
     * Both references are stored as given, without null checks.
     */
    AppOutputWithScreenshot(AppOutput appOutput, EyesScreenshot screenshot) {
        mAppOutput = appOutput;
        mScreenshot = screenshot;
    }

    AppOutput getAppOutput() {
        return mAppOutput;
    }
}
