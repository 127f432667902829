package com.applitools.eyes.android.common;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * A session running on the server, read from its reply to the start request.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class RunningSession {

    /**
     * With no setters, Jackson fills id and url from the reply through field visibility ANY.
     */
    private String id;
    private String url;

    /**
     * Not part of the reply body: RestClient sets it from the status code (201 means new).
     */
    private boolean isNewSession;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean getIsNewSession() {
        return isNewSession;
    }

    public void setIsNewSession(boolean isNewSession) {
        this.isNewSession = isNewSession;
    }
}
