package com.applitools.eyes.android.core;

import com.applitools.eyes.android.common.TestResults;

/**
 * Indicates the test has failed and contains the test result.
 */
@SuppressWarnings("WeakerAccess")
public class TestFailedException extends AssertionError {

    /**
     * Stays null when it is built with a message only, as on an immediate mismatch.
     */
    private TestResults testResults = null;

    /**
     * @param testResults The test results.
     * @param message     Message to be displayed to the user.
     */
    public TestFailedException(TestResults testResults, String message) {
        super(message);
        this.testResults = testResults;
    }

    /**
     * @param message Message to be displayed to the user.
     */
    public TestFailedException(String message) {
        this(null, message);
    }

    /**
     * @return The test results.
     */
    public TestResults getTestResults() {
        return testResults;
    }
}
