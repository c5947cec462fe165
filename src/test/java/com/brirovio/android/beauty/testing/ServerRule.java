/*
 * A JUnit rule that starts a StubServer on its default port before each test and stops it
 * afterwards, retrying while the port is busy. Tests reach the server through server(). waitFor is
 * the shared polling helper that runs the main looper until a condition holds.
 */
package com.brirovio.android.beauty.testing;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * Starts the stand-in server (stubs/server) on the port that src/main/assets/config names, with
 * fresh data for each test, and waits for the app's callbacks on the main looper.
 */
public class ServerRule extends ExternalResource {

    private StubServer server;

    @Override
    protected void before() throws Throwable {
        // Retries every 200 ms for up to two minutes. After that the last IOException is rethrown
        // and the test fails before it runs.
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                server = StubServer.start(StubServer.DEFAULT_PORT);
                return;
            } catch (IOException busy) {
                // another build on this machine holds the port for its own run
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
                Thread.sleep(200);
            }
        }
    }

    @Override
    protected void after() {
        StubServer.stop();
    }

    public StubServer server() {
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            // The condition is checked before any idle, so a condition that is already true
            // returns at once without running the looper.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    // fail throws AssertionError, which is an Error, so the catch below lets it
                    // through unwrapped. Only exceptions from the condition or an interrupted
                    // sleep are wrapped.
                    fail("timed out");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
