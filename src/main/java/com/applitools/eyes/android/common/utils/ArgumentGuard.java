package com.applitools.eyes.android.common.utils;

/**
 * Argument and state checks that throw at the first violation.
 */
public class ArgumentGuard {

    /**
     * @throws IllegalArgumentException If param is null.
     */
    public static void notNull(Object param, String paramName) {
        if (param == null) {
            // The message names the parameter, e.g. "calendar is null".
            throw new IllegalArgumentException(paramName + " is null");
        }
    }

    /**
     * @throws IllegalArgumentException If param is negative.
     */
    public static void greaterThanOrEqualToZero(int param, String paramName) {
        // Zero passes. For example -1 with paramName "count" throws "count < 0".
        if (param < 0) {
            throw new IllegalArgumentException(paramName + " < 0");
        }
    }

    /**
     * @throws IllegalStateException With the given message, if isValid is false.
     */
    public static void isValidState(boolean isValid, String errMsg) {
        if (!isValid) {
            throw new IllegalStateException(errMsg);
        }
    }
}
