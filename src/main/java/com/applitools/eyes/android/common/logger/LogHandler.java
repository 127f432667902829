/*
 * Receives each log line; Logger passes true from verbose() and false from log().
 */
package com.applitools.eyes.android.common.logger;

public interface LogHandler {
    void onMessage(boolean verbose, String message);
}
