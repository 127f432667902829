package com.applitools.eyes.android.espresso.exceptions;

import com.applitools.eyes.android.common.exceptions.EyesException;

/**
 * Thrown when a GoogleMap gives no snapshot within the time limit.
 */
public class GoogleMapScreenshotTimeoutException extends EyesException {
    /**
     * The message is passed unchanged to EyesException.
     */
    public GoogleMapScreenshotTimeoutException(String s) {
        super(s);
    }
}
