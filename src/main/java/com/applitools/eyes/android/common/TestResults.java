/*
 * Carries the result counts of a stopped session. Jackson fills the fields through field access.
 * isNew and url have setters for values supplied after the object exists, and toString joins
 * everything into one line.
 */
package com.applitools.eyes.android.common;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * The counts the server returns when a session stops. Whether the test was new and its URL are
 * set by the client.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class TestResults {

    private int steps;
    private int matches;
    private int mismatches;
    private int missing;
    private boolean isNew;
    private String url;

    public int getSteps() {
        return steps;
    }

    public int getMatches() {
        return matches;
    }

    public int getMismatches() {
        return mismatches;
    }

    public int getMissing() {
        return missing;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // For example, a new test with 3 steps, 2 matches, 1 mismatch and no url set prints
        // "TestResults: new test, steps: 3, matches: 2, mismatches: 1, missing: 0, URL: null".
        return String.format("TestResults: %s test, steps: %d, matches: %d, mismatches: %d, missing: %d, URL: %s",
                isNew ? "new" : "existing", steps, matches, mismatches, missing, url);
    }
}
