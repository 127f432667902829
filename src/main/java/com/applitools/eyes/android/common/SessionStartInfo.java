/*
 * Holds the values sent to the server to open a session. Every field is final and set once by the
 * constructor. Jackson reads the fields directly through the field-visibility setting, so each
 * field name becomes a JSON key. Only the scenario and app names have getters, for code that needs
 * them after the object is built.
 */
package com.applitools.eyes.android.common;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonRootName;

/**
 * Everything the server needs to start a session and find its baseline. Jackson wraps it under the
 * "startInfo" root name.
 */
@JsonRootName("startInfo")
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class SessionStartInfo {

    /**
     * There are no setters, so any change means building a new instance through the constructor.
     */
    private final String agentId;
    private final SessionType sessionType;
    private final String appIdOrName;
    private final String verId;
    private final String scenarioIdOrName;
    private final BatchInfo batchInfo;
    private final String baselineEnvName;
    private final AppEnvironment environment;
    private final ImageMatchSettings defaultMatchSettings;
    private final String branchName;
    private final String parentBranchName;
    private final Properties properties;

    /**
     * Stores each argument as given with no checks, so a null passed here is kept and handed to
     * serialization unchanged.
     */
    public SessionStartInfo(String agentId, SessionType sessionType, String appIdOrName,
                            String verId, String scenarioIdOrName, BatchInfo batchInfo,
                            String baselineEnvName, AppEnvironment environment,
                            ImageMatchSettings defaultMatchSettings, String branchName,
                            String parentBranchName, Properties properties) {
        this.agentId = agentId;
        this.sessionType = sessionType;
        this.appIdOrName = appIdOrName;
        this.verId = verId;
        this.scenarioIdOrName = scenarioIdOrName;
        this.batchInfo = batchInfo;
        this.baselineEnvName = baselineEnvName;
        this.environment = environment;
        this.defaultMatchSettings = defaultMatchSettings;
        this.branchName = branchName;
        this.parentBranchName = parentBranchName;
        this.properties = properties;
    }

    public String getScenarioIdOrName() {
        return scenarioIdOrName;
    }

    public String getAppIdOrName() {
        return appIdOrName;
    }
}
