/*
 * Endpoint paths; stop and match share one path, told apart by HTTP method.
 */
package com.applitools.eyes.android.common.network;

interface WebMethod {

    String START_SESSION = "/api/sessions/running.json";
    String STOP_SESSION = "/api/sessions/running/{session_id}.json";
    String MATCH_WINDOW = "/api/sessions/running/{session_id}.json";
}
