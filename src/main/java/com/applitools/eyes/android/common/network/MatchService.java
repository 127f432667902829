/*
 * Retrofit interface for the match call. It POSTs the match data as a JSON body to the running
 * session's path, passes the API key as a query parameter, and returns the parsed MatchResult.
 */
package com.applitools.eyes.android.common.network;

import com.applitools.eyes.android.common.MatchData;
import com.applitools.eyes.android.common.MatchResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface MatchService {

    @POST(WebMethod.MATCH_WINDOW)
    Call<MatchResult> matchWindow(@Path("session_id") String sessionId, @Query("apiKey") String apiKey, @Body MatchData body);
}
