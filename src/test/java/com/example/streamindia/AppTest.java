/*
 * Robolectric tests cover app-wide pieces: the launcher entry, App's idle restart, cookie storage
 * in CookieUtils and the cookie jar of ApiClient's client. The launcher test follows the
 * manifest's launch intent into MainActivity and reads back the intents it starts. The idle test
 * moves the shadow clock to just past App.IDLE_LIMIT. The cookie tests save and reload cookies by
 * host name through CookieUtils. The jar is shown to write to that same store.
 */
package com.example.streamindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Rule
    public final TestSupport.Stub stub = new TestSupport.Stub();

    @Test
    public void launcherStartsHomeWithHeaderAndBottomNav() {
        // The manifest's application class must be App for App's static state below to be the
        // running app's.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.streamindia");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.header).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottomNav).getVisibility());
        // Home starts the ad screen during setup, before any click; getNextStartedActivity removes
        // it from the queue, so the next call sees the nav click.
        assertEquals(AdWebViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.navAnime).performClick();
        assertEquals(AnimeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void idleAppRestartsAtLauncherOnlyPastTheLimit() {
        ScheduleActivity screen = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        // After touch, an idle span of exactly IDLE_LIMIT does not restart, but one second more
        // does, so only time strictly past the limit counts.
        App.touch();
        ShadowSystemClock.advanceBy(Duration.ofMillis(App.IDLE_LIMIT));
        App.checkAndRestartApp(screen);
        assertNull(shadowOf(screen).getNextStartedActivity());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        App.checkAndRestartApp(screen);
        // The restart is a MAIN intent for MainActivity with CLEAR_TASK, dropping the back stack,
        // and the current screen finishes.
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, restart.getAction());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cookiesSurviveARestartUntilTheyExpire() {
        HttpUrl url = HttpUrl.get("http://127.0.0.1:8642/");
        // Expiry is set against the real clock: lasting ends a minute from now, and expired ended
        // a second ago.
        long now = System.currentTimeMillis();
        // Parsed with no Expires or Max-Age, this is a session cookie, yet it still comes back
        // from storage.
        Cookie session = Cookie.parse(url, "SID=abc; Path=/; HttpOnly");
        Cookie lasting = new Cookie.Builder().name("keep").value("1").hostOnlyDomain("127.0.0.1").expiresAt(now + 60_000).build();
        Cookie expired = new Cookie.Builder().name("old").value("1").hostOnlyDomain("127.0.0.1").expiresAt(now - 1_000).build();
        // A host with nothing stored gives null, not an empty list.
        assertNull(CookieUtils.loadCookies(RuntimeEnvironment.getApplication(), "127.0.0.1"));

        CookieUtils.saveCookies(RuntimeEnvironment.getApplication(), "127.0.0.1", Arrays.asList(session, lasting, expired));
        // Three are saved and two come back: the expired one is dropped, and the rest keep their
        // saved order.
        List<Cookie> loaded = CookieUtils.loadCookies(RuntimeEnvironment.getApplication(), "127.0.0.1");
        assertEquals(Arrays.asList("SID=abc", "keep=1"), Arrays.asList(loaded.get(0).name() + "=" + loaded.get(0).value(),
                loaded.get(1).name() + "=" + loaded.get(1).value()));
        assertEquals(2, loaded.size());
    }

    @Test
    public void aNewCookieJoinsTheSessionCookieRatherThanReplacingIt() {
        HttpUrl url = HttpUrl.get("http://localhost:8642/");
        CookieJar jar = ApiClient.getClient().cookieJar();
        jar.loadForRequest(url);
        jar.saveFromResponse(url, Arrays.asList(Cookie.parse(url, "SID=abc; Path=/"), Cookie.parse(url, "theme=dark; Path=/")));
        // Same name, domain and path as before, so theme=light replaces theme=dark while SID
        // stays; the jar holds 2 cookies, not 1.
        jar.saveFromResponse(url, Arrays.asList(Cookie.parse(url, "theme=light; Path=/")));
        assertEquals("[SID=abc; path=/, theme=light; path=/]", jar.loadForRequest(url).toString());
        // The jar's merged state reaches CookieUtils' store for the host with the same 2 cookies.
        assertEquals(2, CookieUtils.loadCookies(RuntimeEnvironment.getApplication(), "localhost").size());
    }
}
