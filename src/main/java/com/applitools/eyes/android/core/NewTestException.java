package com.applitools.eyes.android.core;

import com.applitools.eyes.android.common.TestResults;

/**
 * Indicates a new test was run.  New tests are considered failing.
 */
@SuppressWarnings("WeakerAccess")
public class NewTestException extends TestFailedException {

    /**
     * @param result  The result of the run (which is "new" in this case).
     * @param message Message to be displayed to the user.
     */
    public NewTestException(TestResults result, String message) {
        super(result, message);
    }
}
