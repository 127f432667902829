/*
 * Retrofit interface for opening and closing running sessions on the server.
 */
package com.applitools.eyes.android.common.network;

import com.applitools.eyes.android.common.RunningSession;
import com.applitools.eyes.android.common.SessionStartInfo;
import com.applitools.eyes.android.common.TestResults;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface SessionService {

    /**
     * Sends the start info as a JSON body; RestClient treats a 201 reply as a new session.
     */
    @POST(WebMethod.START_SESSION)
    Call<RunningSession> startSession(@Query("apiKey") String apiKey, @Body SessionStartInfo body);

    /**
     * DELETE on the session's path. Both flags travel as "true"/"false" strings, and Eyes-Date
     * carries the RFC 1123 UTC time that RestClient computes before the request. The fixed
     * Eyes-Expect header is sent on every stop call.
     */
    @DELETE(WebMethod.STOP_SESSION)
    @Headers("Eyes-Expect: 202-accepted")
    Call<TestResults> stopSession(@Header("Eyes-Date") String eyesDate,
                                  @Path("session_id") String sessionId,
                                  @Query("apiKey") String apiKey,
                                  @Query("aborted") String isAborted,
                                  @Query("updateBaseline") String updateBaseline);
}
