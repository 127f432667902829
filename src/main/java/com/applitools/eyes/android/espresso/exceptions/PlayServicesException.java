package com.applitools.eyes.android.espresso.exceptions;

import com.applitools.eyes.android.common.exceptions.EyesException;

/**
 * Thrown when the Google Play services maps classes are missing at run time.
 */
public class PlayServicesException extends EyesException {
    /**
     * The message is passed unchanged to EyesException.
     */
    public PlayServicesException(String s) {
        super(s);
    }
}
