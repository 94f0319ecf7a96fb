/*
 * Robolectric tests cover the notification list and the route through NoInternetActivity when the
 * device is offline. setOnline fakes connectivity through Robolectric's shadows: null capabilities
 * on the active network mean offline, and a cellular transport means online. The offline test
 * first lets MainActivity and ScheduleActivity send the user to NoInternetActivity. It then feeds
 * the captured intent back into NoInternetActivity, offline once and online once.
 */
package com.example.streamindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NotificationsAndOfflineTest {
    @Rule
    public final TestSupport.Stub stub = new TestSupport.Stub();

    /**
     * Capabilities are replaced on whatever network getActiveNetwork reports; passing null clears
     * them, which the app's check treats as offline.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = null;
        if (online) {
            caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void notificationsListNewestFirstAndTheBadgeIsZero() {
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The stub serves 3 notifications.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Position 0 holds the newest notification.
        assertEquals("India vs Australia is live",
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nTitle)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.emptyState).getVisibility());
        // Opening the list marks all as seen.
        assertEquals(0, NotificationCounter.getUnreadCount(screen));
    }

    @Test
    public void offlineScreenLandsOnNoInternetAndRetryReturnsOnlyWhenOnline() {
        setOnline(false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).create().get(); // finished in onCreate: no onResume follows
        // The offline check starts NoInternetActivity once; the second call returning null shows
        // home started nothing else, not even the ad screen.
        assertEquals(NoInternetActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        Intent offline = shadowOf(schedule).getNextStartedActivity();
        assertEquals(NoInternetActivity.class.getName(), offline.getComponent().getClassName());
        // SOURCE_ACTIVITY carries the simple class name of the screen to return to.
        assertEquals("ScheduleActivity", offline.getStringExtra("SOURCE_ACTIVITY"));

        // Leftover started intents are cleared so the retry checks see only what
        // NoInternetActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        NoInternetActivity noInternet = Robolectric.buildActivity(NoInternetActivity.class, offline).setup().get();
        noInternet.findViewById(R.id.ok_button).performClick();
        // Retrying while offline starts nothing and changes the message to one starting "Still
        // offline".
        assertNull(shadowOf(noInternet).getNextStartedActivity());
        assertTrue(((TextView) noInternet.findViewById(R.id.tvMessage)).getText().toString().startsWith("Still offline"));

        setOnline(true);
        // A fresh screen from the same intent, now online, returns to the ScheduleActivity named
        // in SOURCE_ACTIVITY and finishes.
        noInternet = Robolectric.buildActivity(NoInternetActivity.class, offline).setup().get();
        noInternet.findViewById(R.id.ok_button).performClick();
        assertEquals(ScheduleActivity.class.getName(), shadowOf(noInternet).getNextStartedActivity().getComponent().getClassName());
        assertTrue(noInternet.isFinishing());
    }
}
