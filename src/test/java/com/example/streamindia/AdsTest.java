package com.example.streamindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public final TestSupport.Stub stub = new TestSupport.Stub();

    private static ActivityController<AdWebViewActivity> ad(int type) {
        Intent intent = AdWebViewActivity.createIntent(RuntimeEnvironment.getApplication(), type, "mandatory_" + type, "MainActivity");
        return Robolectric.buildActivity(AdWebViewActivity.class, intent).setup();
    }

    /** The page's outbound link, followed through the WebView's own client as a tap would. */
    private static void clickAdLink(AdWebViewActivity screen) {
        WebView web = screen.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("http://example.com/ad"); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    private static String status(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tvStatus)).getText().toString();
    }

    @Test
    public void homeStartsPendingAdsInTurnAndStopsOnAnIncompleteOne() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent first = shadowOf(home).getNextStartedActivity();
        assertEquals(AdWebViewActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(AdWebViewActivity.AD_TYPE_MANDATORY_1, first.getIntExtra(AdWebViewActivity.EXTRA_AD_TYPE, 0));

        shadowOf(home).receiveResult(first, Activity.RESULT_OK, new Intent().putExtra("completed", true));
        Intent second = shadowOf(home).getNextStartedActivity();
        assertEquals(AdWebViewActivity.AD_TYPE_MANDATORY_2, second.getIntExtra(AdWebViewActivity.EXTRA_AD_TYPE, 0));

        shadowOf(home).receiveResult(second, Activity.RESULT_CANCELED, new Intent().putExtra("completed", false));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void fiveSecondsAwayCompletesTheAdForTheDay() {
        ActivityController<AdWebViewActivity> controller = ad(AdWebViewActivity.AD_TYPE_MANDATORY_1);
        AdWebViewActivity screen = controller.get();
        clickAdLink(screen);
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        controller.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        TestSupport.waitFor(() -> status(screen).contains("AD COMPLETED"));
        assertFalse(AdWebViewActivity.isAdPending(screen, "mandatory_1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Not shown again today: Home starts with the second.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(AdWebViewActivity.AD_TYPE_MANDATORY_2,
                shadowOf(home).getNextStartedActivity().getIntExtra(AdWebViewActivity.EXTRA_AD_TYPE, 0));
    }

    @Test
    public void comingBackEarlyNeedsMoreSecondsAndBackIsRefused() {
        ActivityController<AdWebViewActivity> controller = ad(AdWebViewActivity.AD_TYPE_MANDATORY_3);
        AdWebViewActivity screen = controller.get();
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("You must complete the ad", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        clickAdLink(screen);
        controller.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        controller.restart().resume();
        assertTrue(status(screen).contains("NEED 3 MORE SEC"));
        assertTrue(AdWebViewActivity.isAdPending(screen, "mandatory_3"));
    }

    @Test
    public void adSenseCanBeLeftAtOnceAndShowsCloseAfterThePage() {
        AdWebViewActivity screen = ad(AdWebViewActivity.AD_TYPE_MANDATORY_2).get();
        WebView web = screen.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageFinished(web, Config.AD2);
        assertEquals(View.GONE, screen.findViewById(R.id.btnClose).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnClose).getVisibility());
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("completed", false));
    }

    @Test
    public void aTypeWithoutAPageIsRefused() {
        AdWebViewActivity screen = ad(0).get();
        assertEquals("Invalid ad URL", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
