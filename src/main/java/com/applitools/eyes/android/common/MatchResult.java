package com.applitools.eyes.android.common;

/**
 * The server's answer to a match: whether the screenshot agreed with the baseline.
 */
public class MatchResult {

    /**
     * A boolean field starts as false, so a reply without this value reads as a mismatch.
     */
    private boolean asExpected;

    /**
     * Not sent by the server, so it stays null unless set here.
     */
    private EyesScreenshot screenshot;

    public boolean getAsExpected() {
        return asExpected;
    }

    public void setAsExpected(boolean asExpected) {
        this.asExpected = asExpected;
    }

    public EyesScreenshot getScreenshot() {
        return screenshot;
    }
}
