/*
 * Selects whether a failed check throws at once or only on close.
 */
package com.applitools.eyes.android.core;

public enum FailureReports {
    IMMEDIATE,
    ON_CLOSE;
}
