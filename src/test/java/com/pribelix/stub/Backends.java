/*
 * Test helper for BackendStub. start makes a stub, points the endpoints at it and records it in
 * running, which ShadowPribelixEndpoints reads whenever endpoints are configured. stop clears
 * running only if it holds that stub. await drives the main looper so that queued answers get
 * delivered.
 */
package com.pribelix.stub;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the backend stand-in pointed at by PribelixEndpoints, and waits for answers. */
public final class Backends {

    /** The stand-in last started here, until stopped with stop(). */
    static BackendStub running;

    private Backends() {
    }

    public static BackendStub start() throws Exception {
        BackendStub stub = new BackendStub();
        stub.pointEndpoints();
        running = stub;
        return stub;
    }

    public static void stop(BackendStub stub) {
        stub.stop();
        // Stopping an older stub leaves a newer running one in place.
        if (running == stub) {
            running = null;
        }
    }

    /** Runs the main looper (where HttpClient delivers answers) until done is true; fails after 5 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        // Each pass idles and then checks, so a condition already met after queued work returns
        // without sleeping. The check comes before the deadline test, so a condition met at the
        // deadline still passes. Passes are about 10 ms apart.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("backend answer not seen in 5 s");
            }
            Thread.sleep(10);
        }
    }
}
