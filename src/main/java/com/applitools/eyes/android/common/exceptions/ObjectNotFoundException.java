/*
 * EyesException subtype that adds no fields or behavior, so callers can catch it apart from other
 * failures.
 */
package com.applitools.eyes.android.common.exceptions;

public class ObjectNotFoundException extends EyesException {

    public ObjectNotFoundException(String message) {
        super(message);
    }

    public ObjectNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
