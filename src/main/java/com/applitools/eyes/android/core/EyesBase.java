package com.applitools.eyes.android.core;

import com.applitools.eyes.android.common.AppEnvironment;
import com.applitools.eyes.android.common.AppOutput;
import com.applitools.eyes.android.common.BatchInfo;
import com.applitools.eyes.android.common.EyesScreenshot;
import com.applitools.eyes.android.common.ImageMatchSettings;
import com.applitools.eyes.android.common.MatchData;
import com.applitools.eyes.android.common.MatchLevel;
import com.applitools.eyes.android.common.MatchResult;
import com.applitools.eyes.android.common.Properties;
import com.applitools.eyes.android.common.RectangleSize;
import com.applitools.eyes.android.common.Region;
import com.applitools.eyes.android.common.RunningSession;
import com.applitools.eyes.android.common.SessionStartInfo;
import com.applitools.eyes.android.common.SessionType;
import com.applitools.eyes.android.common.TestResults;
import com.applitools.eyes.android.common.exceptions.EyesException;
import com.applitools.eyes.android.common.logger.Logger;
import com.applitools.eyes.android.common.network.ConnectionFactory;
import com.applitools.eyes.android.common.network.RestClient;
import com.applitools.eyes.android.common.utils.ArgumentGuard;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Applitools Eyes Api for Android devices/emulators.
 */
@SuppressWarnings({"unused", "UnusedReturnValue"})
public abstract class EyesBase {

    @SuppressWarnings("SpellCheckingInspection")
    private static final String DEFAULT_EYES_SERVER = "https://eyessdk.applitools.com";

    private boolean mIsDisabled; // Use to disable Eyes for android tests.
    private boolean mIsOpen;
    private RestClient mRestClient;
    private BatchInfo mBatchInfo;
    private RunningSession mRunningSession;
    private ImageMatchSettings mDefaultMatchSettings;
    private FailureReports mFailureReports;

    // Will be set by the SDK user.
    private String mAgentId;

    private String mAppName;
    private String mTestName;
    private SessionType mSessionType;
    private String mBaselineName;

    protected Logger mLogger;
    protected RectangleSize mViewportSize;

    // Indicates whether new tests should automatically be saved.
    private boolean mSaveNewTests;

    // Indicates whether failed tests should automatically be saved.
    private boolean mSaveFailedTests;

    // Will hold information related to this particular test session.
    private SessionStartInfo mSessionStartInfo;

    // Will allow to override the name of the actual application being tested (e.g. if the
    // SUT this eyes-selenium points to is just a proxy to the real application).
    private String mCurrentAppName;

    protected Properties mProperties;

    // Used to recognize previous runs of the current test.
    private String mBranchName;

    // Used to recognize previous runs of the current test.
    private String mParentBranchName;

    protected EyesScreenshot mLastScreenshot;

    public EyesBase(URI serverUrl) {
        // see if Eyes is disabled from the code. Useful for android tests, that uses Eyes with some other tools.
        if (mIsDisabled) {
            // mIsDisabled is still false while the constructor runs, since fields are only set
            // after construction, so this early return never happens here.
            return;
        }
        ArgumentGuard.notNull(serverUrl, "serverUrl");

        mLogger = new Logger();
        // All server calls, the API key and the server URL go through this client, so setApiKey
        // and setServerUrl depend on it existing.
        mRestClient = ConnectionFactory.create(serverUrl);
        mRunningSession = null;
        mViewportSize = null;
        mProperties = new Properties();
        mDefaultMatchSettings = new ImageMatchSettings();
        // Mismatches are reported from close() by default; IMMEDIATE makes checkWindowBase throw
        // on the first mismatch instead.
        mFailureReports = FailureReports.ON_CLOSE;
        // A new test is saved as the baseline on close by default, while a failed one is not saved
        // unless asked.
        mSaveNewTests = true;
        mSaveFailedTests = false;
        mAgentId = null;
        mLastScreenshot = null;
    }

    public void setAgentId(String value) {
        mAgentId = value;
    }

    public String getAgentId() {
        return mAgentId;
    }

    public void setApiKey(String apiKey) {
        ArgumentGuard.notNull(apiKey, "apiKey");
        mRestClient.setApiKey(apiKey);
    }

    public String getApiKey() {
        return mRestClient.getApiKey();
    }

    public static URI getDefaultServerUrl() {
        try {
            return new URI(DEFAULT_EYES_SERVER);
        } catch (URISyntaxException e) {
            throw new EyesException(e.getMessage(), e);
        }
    }

    public void setServerUrl(URI url) {
        if (url == null) {
            // A null URL falls back to the default server instead of being stored as null.
            mRestClient.setServerUrl(getDefaultServerUrl());
        } else {
            mRestClient.setServerUrl(url);
        }
    }

    /**
     * @return The URI of the eyes server.
     */
    public URI getServerUrl() {
        return mRestClient.getServerUrl();
    }

    /**
     * Allows to disable Eyes
     */
    public void setIsDisabled(boolean isDisabled) {
        mIsDisabled = isDisabled;
    }

    /**
     * @return Whether Applitools Eyes is disabled for all tests..
     */
    public boolean getIsDisabled() {
        return mIsDisabled;
    }

    protected String getFullAgentId() {
        String agentId = getAgentId();
        if (agentId == null) {
            return getBaseAgentId();
        }
        // A user agent id is prefixed to the base one, e.g. "myAgent [base]"; without it only the
        // base id is sent.
        return String.format("%s [%s]", agentId, getBaseAgentId());
    }

    protected abstract String getBaseAgentId();

    // Only records the test settings and marks Eyes open; the server session starts lazily on the
    // first check.
    protected void openBase(String appName, String testName,
                            RectangleSize viewportSize, SessionType sessionType) {
        try {
            // If Eyes is disabled, we do not do anything.
            if (mIsDisabled) {
                mLogger.verbose("Ignored");
                return;
            }

            // A null appName is accepted only when a default name was set through setAppName.
            if (mAppName == null) {
                ArgumentGuard.notNull(appName, "appName");
            }

            ArgumentGuard.notNull(testName, "testName");

            mLogger.log("Agent = " + getFullAgentId());
            mLogger.verbose(String.format("openBase('%s', '%s', '%s')",
                    appName, testName, viewportSize));

            String failureMessage;
            // Fails before any state changes, so a missing key leaves Eyes closed and reusable.
            if (getApiKey() == null) {
                failureMessage = "API key is missing! Please set it using setApiKey()";
                mLogger.log(failureMessage);
                throw new EyesException(failureMessage);
            }

            mLogger.log(String.format("Eyes server URL is '%s'", getServerUrl()));

            if (mIsOpen) {
                // Opening twice aborts the running test first, so the second open throws with Eyes
                // already closed.
                abortIfNotClosed();
                failureMessage = "A test is already running";
                mLogger.log(failureMessage);
                throw new EyesException(failureMessage);
            }

            mCurrentAppName = (appName == null) ? mAppName : appName;
            mTestName = testName;
            mViewportSize = viewportSize;
            // A null session type means SEQUENTIAL.
            mSessionType = (sessionType == null) ? SessionType.SEQUENTIAL : sessionType;
            mIsOpen = true;

        } catch (EyesException e) {
            mLogger.log(String.format("%s", e.getMessage()));
            throw e;
        }
    }

    // Called from checkWindowBase only when no server session exists yet.
    protected void startSession() {
        mLogger.verbose("startSession()");

        // Without a given viewport size the current one is used, otherwise the given one is applied.
        if (mViewportSize == null) {
            // With no size given, the current viewport is recorded; a given size is applied to the
            // device instead.
            mViewportSize = getViewportSize();
        } else {
            setViewportSize(mViewportSize);
        }

        BatchInfo testBatch;
        if (mBatchInfo == null) {
            mLogger.verbose("No batch set");
            // Without a batch set, a new BatchInfo is built for each session, so sessions are not
            // grouped together.
            testBatch = new BatchInfo(null);
        } else {
            mLogger.verbose("Batch is " + mBatchInfo);
            testBatch = mBatchInfo;
        }

        AppEnvironment appEnv = getAppEnvironment();
        mLogger.verbose("Application environment is " + appEnv);

        mSessionStartInfo = new SessionStartInfo(getFullAgentId(), mSessionType, getAppName(), null,
                mTestName, testBatch, mBaselineName, appEnv, mDefaultMatchSettings, mBranchName,
                mParentBranchName, mProperties);

        mLogger.verbose("Starting server session...");
        // The session is started only after the viewport is settled, since the environment sent
        // with it includes the display size.
        mRunningSession = mRestClient.startSession(mSessionStartInfo);

        //noinspection RedundantStringFormatCall
        mLogger.verbose(String.format("Server session ID is %s", mRunningSession.getId()));

        String sessionIdForMessage = "'" + mTestName + "' of '" + getAppName() + "' " + appEnv;
        if (mRunningSession.getIsNewSession()) {
            mLogger.log("--- New test started - " + sessionIdForMessage);
        } else {
            mLogger.log("--- Test started - " + sessionIdForMessage);
        }
    }

    /**
     * Ends the currently running test session.
     *
     * @return The test results.
     * @throws TestFailedException Thrown if the test failed or is a new test.
     * @see #close(boolean)
     */
    public TestResults close() {
        return close(true);
    }

    /**
     * Ends the currently running test session. If {@code throwOnDiff} is {@code true},
     * an appropriate exception will be thrown if the test failed or is a new. If
     * {@code throwOnDiff} is {@code false} then no exception will be thrown and the caller
     * can assume the test to have succeeded.
     *
     * @param throwOnDiff Whether to throw a {@link TestFailedException} if there is a mismatch
     *                    or if this is a new test.
     * @return The test results.
     * @throws TestFailedException Thrown if the test failed or is a new test and
     *                             {@code throwOnDiff} is {@code true}.
     */
    public TestResults close(boolean throwOnDiff) {

        TestResults results;
        try {
            // If Eyes is disabled, we do not do anything.
            if (mIsDisabled) {
                mLogger.verbose("Ignored");
                return null;
            }

            mLogger.verbose(String.format("close(%b)", throwOnDiff));
            ArgumentGuard.isValidState(mIsOpen, "Eyes not open");

            // Eyes is marked closed before any server call, so a failing stop still leaves Eyes
            // closed.
            mIsOpen = false;

            // in case another check is set later.
            mLastScreenshot = null;

            // If a session wasn't started, no need to stop it to begin with.
            // (This check is for when Eyes has been aborted before the session
            // was started)
            if (mRunningSession == null) {
                mLogger.verbose("Server session was not started");
                mLogger.log("--- Empty test ended.");
                return new TestResults();
            }

            boolean isNewSession = mRunningSession.getIsNewSession();
            //noinspection DuplicateStringLiteralInspection
            String sessionResultsUrl = mRunningSession.getUrl();

            mLogger.verbose("Ending server session...");
            // New sessions are saved only if mSaveNewTests is set, and existing ones only if
            // mSaveFailedTests is set.
            boolean save = (isNewSession && mSaveNewTests) || (!isNewSession && mSaveFailedTests);
            mLogger.verbose(String.format("Automatically save test? %s", String.valueOf(save)));
            // The session is stopped without aborting, keeping its results.
            results = mRestClient.stopSession(mRunningSession, false, save);
            results.setNew(isNewSession);
            results.setUrl(sessionResultsUrl);

            mLogger.verbose(results.toString());

            // Mismatches or missing steps fail only a session that already has a baseline; a new
            // session is handled by the next branch.
            if (!isNewSession && (results.getMismatches() > 0 || results.getMissing() > 0)) {
                final String message = "--- Failed test ended. See details at " + sessionResultsUrl;
                mLogger.log(message);
                if (throwOnDiff) {
                    String scenarioIdOrName = mSessionStartInfo.getScenarioIdOrName();
                    String appIdOrName = mSessionStartInfo.getAppIdOrName();
                    throw new TestFailedException(results, "'" + scenarioIdOrName + "' of '" +
                            appIdOrName + "'. " + "See details at " + sessionResultsUrl);
                }
            } else if (isNewSession) {
                String instructions = "Please approve the new baseline at " + sessionResultsUrl;
                mLogger.log("--- New test ended. " + instructions);

                if (throwOnDiff) {
                    // Test passed but is new, throw new test exception.
                    String scenarioIdOrName = mSessionStartInfo.getScenarioIdOrName();
                    String appIdOrName = mSessionStartInfo.getAppIdOrName();
                    throw new NewTestException(results,
                            "'" + scenarioIdOrName + "' of '" + appIdOrName + "'. " + instructions);
                }
            } else {
                // Test passed
                mLogger.log("--- Test passed. See details at " + sessionResultsUrl);
            }
        } finally {
            // Always cleared, even when an exception is thrown, so the next open starts a fresh
            // session.
            mRunningSession = null;
            mCurrentAppName = null;
        }
        return results;
    }

    /**
     * @return Whether a session is open.
     */
    public boolean getIsOpen() {
        return mIsOpen;
    }

    /**
     * Sets the current batch for the tests.
     *
     * @param batchInfo The batch info for the tests.
     */
    public void setBatch(BatchInfo batchInfo) {
        // If Eyes is disabled, we do not do anything.
        if (mIsDisabled) {
            mLogger.verbose("Ignored");
            return;
        }

        mLogger.verbose("setBatch(" + batchInfo + ")");
        mBatchInfo = batchInfo;
    }

    protected abstract EyesScreenshot getScreenshot();

    protected abstract EyesScreenshot getScreenshot(String base64ImageString);

    protected abstract String getTitle();

    protected abstract RectangleSize getViewportSize();

    protected abstract void setViewportSize(RectangleSize size);

    /**
     * @return Application environment information.
     */
    protected AppEnvironment getAppEnvironment() {
        AppEnvironment appEnv = new AppEnvironment();
        appEnv.setOs("Android");
        // The hosting app reported is the current app name, which may override the default one.
        appEnv.setHostingApp(getAppName());
        appEnv.setDisplaySize(mViewportSize);
        return appEnv;
    }

    /**
     * @return The full name of the AUT (Application under test).  This is the name
     * as it is displayed in the Applitools web console.
     */
    public String getAppName() {
        // An app name passed to open wins over the default, until close clears it.
        return (mCurrentAppName != null) ? mCurrentAppName : mAppName;
    }

    /**
     * Set the name of the AUT (Application under test).  This is the name
     * as it is displayed in the Applitools web console.
     */
    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setBaselineName(String baselineName) {
        mLogger.log("Baseline name: " + baselineName);
        // An empty or null name clears the baseline name, and other names are trimmed. A name of
        // only spaces becomes an empty string.
        if ((baselineName != null) && (!baselineName.isEmpty())) {
            mBaselineName = baselineName.trim();
        } else {
            mBaselineName = null;
        }
    }

    public String getBaselineName() {
        return mBaselineName;
    }

    /**
     * @param level The default match level setting to be used in the
     *              session.
     */
    public void setMatchLevel(MatchLevel level) {
        mDefaultMatchSettings.setMatchLevel(level);
    }

    /**
     * @return The default match level setting used for the session.
     */
    public MatchLevel getMatchLevel() {
        return mDefaultMatchSettings.getMatchLevel();
    }

    /**
     * Sets the failure report mode.
     * By default, the failure is reported only when closing the eyes.
     *
     * @param mode {@code FailureReports.ON_CLOSE} to report failures only on close,
     *             {@code FailureReports.IMMEDIATE} to report failures immediately.
     */
    public void setFailureReports(FailureReports mode) {
        mFailureReports = mode;
    }


    public FailureReports getFailureReports() {
        return mFailureReports;
    }


    public void setDefaultMatchSettings(ImageMatchSettings defaultMatchSettings) {
        ArgumentGuard.notNull(defaultMatchSettings, "defaultMatchSettings");
        // Null is rejected, because the settings are later changed in place by setMatchLevel.
        mDefaultMatchSettings = defaultMatchSettings;
    }

    /**
     * @param value The branch name.
     */
    public void setBranchName(String value) {
        mBranchName = value;
    }

    /**
     * @return The branch name.
     */
    public String getBranchName() {
        return mBranchName;
    }

    /**
     * @return The default match settings used for the session.
     */
    public ImageMatchSettings getDefaultMatchSettings() {
        return mDefaultMatchSettings;
    }

    /**
     * @param parentBranchName The name of the parent branch of the branch specified by
     *                         {@link #setBranchName(String)}.
     */
    public void setParentBranchName(String parentBranchName) {
        mParentBranchName = parentBranchName;
    }

    /**
     * @return The name of the parent branch of the branch specified by
     * {@link #setBranchName(String)}.
     */
    public String getParentBranchName() {
        return mParentBranchName;
    }

    /**
     * Sets whether new tests should automatically be saved.
     */
    public void setSaveNewTests(boolean saveNewTests) {
        mSaveNewTests = saveNewTests;
    }

    /**
     * @return Whether new tests should automatically be saved.
     */
    public boolean getSaveNewTests() {
        return mSaveNewTests;
    }

    /**
     * Sets whether failed tests should automatically be saved.
     */
    public void setSaveFailedTests(boolean saveFailedTests) {
        mSaveFailedTests = saveFailedTests;
    }

    /**
     * @return Whether failed tests should automatically be saved.
     */
    public boolean getSaveFailedTests() {
        return mSaveFailedTests;
    }

    /**
     * Stops the current test.
     */
    public void abortIfNotClosed() {
        try {

            // If Eyes is disabled, we do not do anything.
            if (mIsDisabled) {
                mLogger.verbose("Ignored");
                return;
            }

            mIsOpen = false;
            mLastScreenshot = null;

            if (mRunningSession == null) {
                mLogger.verbose("Closed");
                return;
            }

            mLogger.verbose("Aborting server session...");
            try {
                // Stops the session as aborted and never saves it; a server failure is logged and
                // not rethrown.
                mRestClient.stopSession(mRunningSession, true, false);
                mLogger.log("--- Test aborted.");
            } catch (EyesException e) {
                mLogger.log("Failed to abort server session: " + e.getMessage());
            }
        } finally {
            // Cleared in finally so a later close() sees no session and ends as an empty test.
            mRunningSession = null;
        }
    }


    /**
     * Takes a screenshot and matches it with the expected output.
     *
     * @param regionProvider Used for getting the region of interest from the screenshot.
     * @param tag            An optional tag to be associated with the snapshot.
     * @param ignoreMismatch Whether to ignore this check if the image displayed is
     *                       different from the baseline.
     * @return The results of the match process.
     */
    protected MatchResult checkWindowBase(
            RegionProvider regionProvider, String tag, boolean ignoreMismatch) {

        // If Eyes is disabled, we do not do anything.
        if (getIsDisabled()) {
            mLogger.verbose("Ignored");
            // When disabled, every check reports a match so tests keep running.
            MatchResult result = new MatchResult();
            result.setAsExpected(true);
            return result;
        }

        ArgumentGuard.isValidState(getIsOpen(), "Eyes not open");
        ArgumentGuard.notNull(regionProvider, "regionProvider");
        mLogger.verbose(String.format("CheckWindowBase(regionProvider, '%s', %b)", tag, ignoreMismatch));

        // A null tag is sent as an empty string.
        tag = (tag == null) ? "" : tag;

        // If there is no running session, we start a new one.
        if (mRunningSession == null) {
            mLogger.verbose("No running session, calling start session..");
            startSession();
            mLogger.verbose("Done!");
        }

        mLogger.verbose("Calling match window...");
        AppOutputWithScreenshot appOutputWithScreenshot = getAppOutputWithScreenshot(regionProvider, mLastScreenshot);
        MatchData data = new MatchData(tag, ignoreMismatch, appOutputWithScreenshot.getAppOutput());

        MatchResult result = mRestClient.matchWindow(mRunningSession, data);

        mLogger.verbose("MatchWindow Done!");

        if (!result.getAsExpected()) {

            // After an ignored mismatch the previous screenshot is kept.
            if (!ignoreMismatch) {
                mLastScreenshot = result.getScreenshot();
            }

            if (!mRunningSession.getIsNewSession()) {
                mLogger.log(String.format("Mismatch! (%s)", tag));
            }
            // Throws before returning, so in IMMEDIATE mode the caller never gets the failing
            // result.
            if (getFailureReports() == FailureReports.IMMEDIATE) {
                // Failure condition was just reached
                throw new TestFailedException("Mismatch found in '" + mSessionStartInfo.getScenarioIdOrName()
                        + "' of '" + mSessionStartInfo.getAppIdOrName() + "'");
            }
        } else {
            mLastScreenshot = result.getScreenshot();
        }

        mLogger.verbose("Done!");

        return result;
    }

    private AppOutputWithScreenshot getAppOutputWithScreenshot(
            RegionProvider regionProvider,
            EyesScreenshot lastScreenshot) {
        mLogger.verbose("getting screenshot...");
        EyesScreenshot screenshot = getScreenshot();
        mLogger.verbose("Done getting screenshot!");
        EyesScreenshot regionedScreenshot;
        Region imageRegion = regionProvider.getRegion();
        // An empty region means the whole screenshot is matched.
        if (!imageRegion.isEmpty()) {
            regionedScreenshot = screenshot.getSubScreenshot(imageRegion);
        } else {
            regionedScreenshot = screenshot;
        }
        // A provided image replaces the captured screenshot.
        if (regionProvider.getImage() != null){
            regionedScreenshot = getScreenshot(regionProvider.getImage());
        }

        mLogger.verbose("Done! Getting title...");
        String title = getTitle();
        mLogger.verbose("Done!");
        AppOutputWithScreenshot
                appOutputWithScreenshot = new AppOutputWithScreenshot(new AppOutput(title, regionedScreenshot.getImage()), regionedScreenshot);
        mLogger.verbose("Done!");
        return appOutputWithScreenshot;
    }
}
