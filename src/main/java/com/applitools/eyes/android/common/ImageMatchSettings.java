package com.applitools.eyes.android.common;

/**
 * The match settings a session starts with. The match level is STRICT unless set.
 */
public class ImageMatchSettings {

    private MatchLevel matchLevel = MatchLevel.STRICT;

    public MatchLevel getMatchLevel() {
        return matchLevel;
    }

    /**
     * Null is stored as given; nothing here restores the STRICT default.
     */
    public void setMatchLevel(MatchLevel matchLevel) {
        this.matchLevel = matchLevel;
    }
}
