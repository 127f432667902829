/*
 * EyesException subtype with only message and cause constructors, so callers can catch it
 * separately.
 */
package com.applitools.eyes.android.common.exceptions;

public class OutOfBoundsException extends EyesException {
    public OutOfBoundsException(String s) {
        super(s);
    }

    public OutOfBoundsException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
