/*
 * Gives the tests three shared pieces. A JUnit rule runs a fresh server around each test and
 * resets the managers' singletons. A login drives the real sign-in screen, so the app's client
 * holds the session. A wait runs the paused main looper until a condition holds. get and pull let
 * a test read the server's state and start a refresh as a user would.
 */
package com.example.streamindia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.Request;
import okhttp3.Response;
import stub.StubServer;

/** The stub server for one test, fresh each time, and a wait that runs the main looper. */
final class TestSupport {
    private TestSupport() {}

    static final class Stub extends ExternalResource {
        private StubServer server;

        @Override
        protected void before() throws Throwable {
            // The server binds a fixed port, so after() has to stop it before the next test starts
            // another.
            server = StubServer.start();
            // Each test is a fresh start of the app: the managers' singletons go with the old one.
            for (Class<?> manager : new Class<?>[]{WatchlistManager.class, FavoriteManager.class, LikeManager.class}) {
                // Each manager must declare a static field named exactly instance; otherwise
                // getDeclaredField throws and the test fails before its body runs.
                Field instance = manager.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        }

        @Override
        protected void after() {
            stopNow();
        }

        /** Takes the server down, as when it cannot be reached. */
        void stopNow() {
            // Nulling the field makes a second call do nothing, since after() always follows any
            // stopNow a test made.
            if (server != null) server.stop();
            server = null;
        }
    }

    /** Signs in through LoginActivity as a user would; returns the screen it opens next. */
    static Intent login(String identifier, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.identifierInput)).setText(identifier);
        ((EditText) login.findViewById(R.id.passwordInput)).setText(password);
        login.findViewById(R.id.signInButton).performClick();
        // Waits up to 10 s for the sign-in screen to finish itself once the reply has been
        // handled.
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** A GET on the stub with the app's own client and session, for what the server now holds. */
    static JSONObject get(String path) throws Exception {
        try (Response response = ApiClient.getClient().newCall(new Request.Builder().url(Config.MAIN_API + path).build()).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Pulls to refresh: as the user's gesture does, shows the spinner and calls the listener. */
    static void pull(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        try {
            // mListener is the private field that holds SwipeRefreshLayout's listener.
            // setRefreshing(true) alone does not call it.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (the app's HTTP replies arrive on it). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // The main looper is paused under Robolectric, so replies posted to it run only when
            // it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                // The pause gives the HTTP threads time to post their replies before the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }
}
