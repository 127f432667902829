/*
 * Unchecked base exception with a message and optional cause, extended by the SDK's other
 * exceptions.
 */
package com.applitools.eyes.android.common.exceptions;

public class EyesException extends RuntimeException {
    public EyesException(String s) {
        super(s);
    }

    public EyesException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
