/*
 * Discards every message; Logger holds this handler until setLogHandler replaces it.
 */
package com.applitools.eyes.android.common.logger;

/**
 * Does nothing.
 */
class NullLogHandler implements LogHandler {

    @Override
    public void onMessage(boolean verbose, String message) {
        // Do nothing.
    }
}
