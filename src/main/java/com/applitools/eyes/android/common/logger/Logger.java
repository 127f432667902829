package com.applitools.eyes.android.common.logger;

import com.applitools.eyes.android.common.utils.ArgumentGuard;

public class Logger {

    public static final String LOGGER_NAME = "EyesLog";
    /**
     * Never null after construction, since the setter rejects null.
     */
    private LogHandler mLogHandler = null;

    /**
     * Constructor.
     */
    public Logger() {
        mLogHandler = new NullLogHandler();
    }

    public LogHandler getLogHandler() {
        return mLogHandler;
    }

    public void setLogHandler(LogHandler handler) {
        ArgumentGuard.notNull(handler, "handler");
        mLogHandler = handler;
    }

    /**
     * Frame 3 is the caller of verbose() or log(): frames 0 to 2 are getStackTrace, getPrefix and
     * the public logging method.
     */
    private String getPrefix() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // With a short or missing stack the prefix is empty rather than throwing.
        return (stackTrace != null && stackTrace.length >= 4) ? stackTrace[3].getMethodName() + "():" : "";
    }

    /**
     * Prints a verbose message to the log, prefixed with the calling method's name.
     * @param message The message.
     */
    public void verbose(String message) {
        mLogHandler.onMessage(true, getPrefix() + message);
    }

    /**
     * Prints a non-verbose message to the log, prefixed with the calling method's name.
     * @param message The message.
     */
    public void log(String message) {
        mLogHandler.onMessage(false, getPrefix() + message);
    }
}
