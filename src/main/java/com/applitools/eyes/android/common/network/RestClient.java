package com.applitools.eyes.android.common.network;

import com.applitools.eyes.android.common.MatchData;
import com.applitools.eyes.android.common.MatchResult;
import com.applitools.eyes.android.common.RunningSession;
import com.applitools.eyes.android.common.SessionStartInfo;
import com.applitools.eyes.android.common.TestResults;
import com.applitools.eyes.android.common.exceptions.EyesException;
import com.applitools.eyes.android.common.utils.ArgumentGuard;
import com.applitools.eyes.android.common.utils.GeneralUtils;

import java.io.IOException;
import java.net.URI;
import java.util.Calendar;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Contains methods that allow interaction with the Eyes server.
 */
public class RestClient {

    private URI mServerUrl;
    private String mApiKey;

    /**
     * Constructor.
     */
    RestClient(URI serverUrl) {
        mServerUrl = serverUrl;
    }

    /**
     * Set the API key for communication with the server.
     *
     * @param apiKey The API key to set.
     */
    public void setApiKey(String apiKey) {
        ArgumentGuard.notNull(apiKey, "apiKey");
        mApiKey = apiKey;
    }

    /**
     * Set a different server URL.
     *
     * @param url The new server URL.
     */
    public void setServerUrl(URI url) {
        mServerUrl = url;
    }

    /**
     * @return The URI of the rest server to connect to.
     */
    public URI getServerUrl() {
        return mServerUrl;
    }

    /**
     * @return The API key for communication with the server.
     */
    public String getApiKey() {
        return mApiKey;
    }

    /**
     * Starts a new running session in the eyes server. Based on the given parameters, this running
     * session will either be linked to an existing session, or to a completely new session.
     *
     * @param sessionStartInfo Session start info parameters.
     * @return RunningSession object which represents the current running session
     */
    public RunningSession startSession(final SessionStartInfo sessionStartInfo) throws
            EyesException {
        ArgumentGuard.notNull(sessionStartInfo, "sessionStartInfo");

        // Single-element arrays let the worker thread hand its result or failure back to this
        // thread.
        final RunningSession[] result = {null};
        final EyesException[] error = {null};

        // The request runs on a separate thread, and this thread blocks on join, so the network
        // call stays off the calling thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Call<RunningSession> call = ServiceGenerator.createService(mServerUrl.toString(), SessionService.class)
                        .startSession(getApiKey(), sessionStartInfo);
                try {
                    Response<RunningSession> response = call.execute();
                    if (response.isSuccessful()) {
                        // Status 201 marks a newly created session; any other success code means
                        // an existing one was joined.
                        response.body().setIsNewSession(response.code() == 201);
                        result[0] = response.body();
                    } else {
                        error[0] = new EyesException(response.message());
                    }
                } catch (IOException e) {
                    error[0] = new EyesException("Failed to connect to server ", e);
                }
            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw new EyesException("", e);
        }

        // A failure on the worker thread is thrown here, to the caller.
        if (error[0] != null) {
            throw error[0];
        }
        return result[0];
    }

    /**
     * Stops a running session with the server.
     *
     * @param runningSession  The running session to be stopped.
     * @param isAborted       If true, the running session will not be saved in the eyes server.
     * @param save            If true, the test results will save as an updated baseline.
     * @return TestResults object for the stopped running session.
     */
    public TestResults stopSession(final RunningSession runningSession, final boolean isAborted, final boolean save)
            throws EyesException {

        ArgumentGuard.notNull(runningSession, "runningSession");

        final TestResults[] result = {null};
        final EyesException[] error = {null};
        // Sent as the Eyes-Date header, in RFC 1123 form and UTC.
        final String currentTime = GeneralUtils.toRfc1123(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Call<TestResults> call = ServiceGenerator.createService(mServerUrl.toString(), SessionService.class)
                        .stopSession(
                                currentTime,
                                runningSession.getId(),
                                getApiKey(),
                                String.valueOf(isAborted),
                                String.valueOf(save));
                try {
                    Response<TestResults> response = call.execute();
                    if (response.isSuccessful()) {
                        result[0] = response.body();
                    } else {
                        error[0] = new EyesException(response.message());
                    }
                } catch (IOException e) {
                    error[0] = new EyesException("Failed to connect to server ", e);
                }
            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (error[0] != null) {
            throw error[0];
        }
        return result[0];
    }

    /**
     * Sends match data for the given running session to the server.
     *
     * @param runningSession  The running session to match against.
     * @param data            The match data to send.
     * @return MatchResult object returned by the server.
     */
    public MatchResult matchWindow(final RunningSession runningSession, final MatchData data) throws EyesException {

        ArgumentGuard.notNull(runningSession, "runningSession");
        ArgumentGuard.notNull(data, "data");

        final MatchResult[] result = {null};
        final EyesException[] error = {null};
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Call<MatchResult> call = ServiceGenerator.createService(mServerUrl.toString(), MatchService.class)
                        .matchWindow(runningSession.getId(), getApiKey(), data);
                try {
                    Response<MatchResult> response = call.execute();
                    if (response.isSuccessful()) {
                        result[0] = response.body();
                    } else {
                        error[0] = new EyesException(response.message());
                    }
                } catch (IOException e) {
                    error[0] = new EyesException("Failed to connect to server ", e);
                }
            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (error[0] != null) {
            throw error[0];
        }
        return result[0];
    }
}
