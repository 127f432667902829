/*
 * Tests the Eyes visual-check client under Robolectric against a local EyesServer stub. Each test
 * opens a session, checks the window or a region of a two-view layout, and closes it. The stub
 * keeps the first run, so later runs of the same test come back matching or mismatching. setUp
 * starts the stub and points the shared eyes instance at it, and every test that uses eyes relies
 * on that.
 */
package com.applitools.eyes.android.espresso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.applitools.eyes.android.common.Region;
import com.applitools.eyes.android.common.TestResults;
import com.applitools.eyes.android.common.exceptions.EyesException;
import com.applitools.eyes.android.core.FailureReports;
import com.applitools.eyes.android.core.TestFailedException;

import eyesstub.EyesServer;

import java.io.IOException;
import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EyesTest {

    private final EyesServer server = new EyesServer();
    private final Eyes eyes = new Eyes();
    private View top;
    private View bottom;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which port() then reports for the URL.
        server.start(0);
        eyes.setServerUrl(URI.create("http://127.0.0.1:" + server.port()));
        eyes.setApiKey("key");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        top = new View(activity);
        top.setBackgroundColor(Color.RED);
        bottom = new View(activity);
        bottom.setBackgroundColor(Color.BLUE);
        // Two 100×100 views stacked vertically, red over blue, so the top one can change without
        // touching the bottom one's pixels.
        layout.addView(top, 100, 100);
        layout.addView(bottom, 100, 100);
        activity.setContentView(layout);
        // Runs the tasks queued on the main looper, so the layout is measured and placed before
        // any check reads sizes or takes a screenshot.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs one whole session: open, the given check, then close. With throwOnDiff set, close
     * throws TestFailedException on a mismatch instead of returning the results.
     */
    private TestResults run(Runnable check, boolean throwOnDiff) {
        eyes.open("app", "test");
        check.run();
        return eyes.close(throwOnDiff);
    }

    @Test
    public void firstRunIsNewThenTheSameScreenPassesAndAChangedOneFails() {
        assertTrue(run(eyes::checkWindow, false).isNew());
        TestResults same = run(eyes::checkWindow, true);
        assertFalse(same.isNew());
        assertEquals(1, same.getMatches());
        top.setBackgroundColor(Color.GREEN);
        // Turning the top view green makes the third run differ from the stored one; the exception
        // still carries the results, with one mismatch.
        TestFailedException e = assertThrows(TestFailedException.class, () -> run(eyes::checkWindow, true));
        assertEquals(1, e.getTestResults().getMismatches());
    }

    @Test
    public void sessionCarriesTheUsersAgentIdAndPlainTextAppLabel() {
        // With no label resource, the application label comes from the plain nonLocalizedLabel
        // string.
        top.getContext().getApplicationInfo().labelRes = 0;
        top.getContext().getApplicationInfo().nonLocalizedLabel = "App";
        eyes.setAgentId("meuAgente");
        eyes.open("test");
        eyes.checkWindow();
        eyes.close(false);
        assertTrue(server.agentId().startsWith("meuAgente ["));
    }

    @Test
    public void serverFailuresReachTheCallerAsEyesException() throws IOException {
        // Starting and then stopping a second stub leaves a port with nothing listening. open is
        // expected to pass there, and the failure to come at checkWindow.
        EyesServer closed = new EyesServer();
        closed.start(0);
        int port = closed.port();
        closed.stop();
        Eyes unreachable = new Eyes();
        unreachable.setServerUrl(URI.create("http://127.0.0.1:" + port));
        unreachable.setApiKey("key");
        unreachable.open("app", "test");
        assertThrows(EyesException.class, unreachable::checkWindow);
        eyes.open("app", "test");
        eyes.checkWindow();
        // Stopping the main stub in the middle of a session makes close the call that fails.
        server.stop();
        assertThrows(EyesException.class, () -> eyes.close(false));
    }

    @Test
    public void disabledEyesIgnoresChecks() {
        Eyes disabled = new Eyes();
        // A disabled instance needs neither a server URL nor an API key, accepts even a null
        // region, and returns null from close.
        disabled.setIsDisabled(true);
        disabled.open("app", "test");
        disabled.checkWindow();
        disabled.checkRegion((Region) null);
        assertNull(disabled.close());
    }

    @Test
    public void openWithoutApiKeyIsRefused() {
        Eyes noKey = new Eyes();
        assertThrows(EyesException.class, () -> noKey.open("app", "test"));
        assertFalse(noKey.getIsOpen());
    }

    @Test
    public void immediateFailureReportsThrowAtTheMismatchingCheck() {
        run(eyes::checkWindow, false);
        top.setBackgroundColor(Color.GREEN);
        // After one stored run and a change, IMMEDIATE reports make the mismatching checkWindow
        // throw instead of waiting for close.
        eyes.setFailureReports(FailureReports.IMMEDIATE);
        eyes.open("app", "test");
        assertThrows(TestFailedException.class, eyes::checkWindow);
    }

    @Test
    public void checkRegionCropsTheScreenshotToTheRegion() {
        int[] at = new int[2];
        top.getLocationInWindow(at);
        // The region is built from the top view's size and window location, so only those pixels
        // are compared: greening the bottom view gives 0 mismatches, greening the top one gives 1.
        Region region = new Region(top.getWidth(), top.getHeight(), at[1], at[0]);
        Runnable check = () -> eyes.checkRegion(region);
        assertTrue(run(check, false).isNew());
        bottom.setBackgroundColor(Color.GREEN);
        assertEquals(0, run(check, true).getMismatches());
        top.setBackgroundColor(Color.GREEN);
        assertEquals(1, run(check, false).getMismatches());
    }
}
