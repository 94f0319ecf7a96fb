package com.example.streamindia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import stub.StubServer;

/** The stub server for one test, fresh each time, and a wait that runs the main looper. */
final class TestSupport {
    private TestSupport() {}

    static final class Stub extends ExternalResource {
        private StubServer server;

        @Override
        protected void before() throws Throwable {
            server = StubServer.start();
        }

        @Override
        protected void after() {
            stopNow();
        }

        /** Takes the server down, as when it cannot be reached. */
        void stopNow() {
            if (server != null) server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds (the app's HTTP replies arrive on it). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }
}
