/*
 * Robolectric tests drive the home screen: the live match list, its sport tabs, the match detail
 * screen and the notification badge fed by NotificationCounter. loadedHome builds MainActivity and
 * waits until the bubble loader is GONE. The loader hides both after a load and after a failed
 * one, which the server-down test depends on. The stub's data gives 5 live matches, 2 of them
 * football, and 3 notifications. stopNow turns the requests into failures for the empty and
 * offline paths.
 */
package com.example.streamindia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public final TestSupport.Stub stub = new TestSupport.Stub();

    private MainActivity loadedHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> home.findViewById(R.id.bubbleLoader).getVisibility() == View.GONE);
        return home;
    }

    private static int rows(MainActivity home) {
        return ((RecyclerView) home.findViewById(R.id.liveRecycler)).getAdapter().getItemCount();
    }

    @Test
    public void liveMatchesLoadFilterBySportAndFillSearchCache() {
        MainActivity home = loadedHome();
        assertEquals(5, rows(home));
        // A load also stores the same 5 matches in the static SearchCache.liveMatches.
        assertEquals(5, SearchCache.liveMatches.size());
        home.findViewById(R.id.tabFootball).performClick();
        // The counts are asserted right after the clicks with no wait, so tabs filter the already
        // loaded list at once: Football keeps 2, All restores 5.
        assertEquals(2, rows(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.textFootball).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.textAll).getVisibility());
        home.findViewById(R.id.tabAll).performClick();
        assertEquals(5, rows(home));
    }

    @Test
    public void tappingAMatchOpensItsDetailScreen() {
        MainActivity home = loadedHome();
        RecyclerView list = home.findViewById(R.id.liveRecycler);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // A measure and layout pass is needed first, or no view holder exists for position 0.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveMatchDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The match fields travel as intent extras, here id m101 with Australia as TEAM_2.
        assertEquals("m101", intent.getStringExtra("MATCH_ID"));
        assertEquals("Australia", intent.getStringExtra("TEAM_2"));

        // The detail screen built from the captured intent shows India and Cricket right after
        // setup, with no wait.
        LiveMatchDetailActivity detail = Robolectric.buildActivity(LiveMatchDetailActivity.class, intent).setup().get();
        assertEquals("India", ((TextView) detail.findViewById(R.id.team1Name)).getText().toString());
        assertEquals("Cricket", ((TextView) detail.findViewById(R.id.matchType)).getText().toString());
        detail.findViewById(R.id.btnBack).performClick();
        assertEquals(true, detail.isFinishing());
    }

    @Test
    public void badgeCountsNewNotificationsUntilTheBellIsTapped() {
        MainActivity home = loadedHome();
        TextView badge = home.findViewById(R.id.notificationBadge);
        // The badge appears once the notifications load; all 3 count as new because none has been
        // seen.
        TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());

        // Tapping the bell zeroes the unread count, hides the badge and opens
        // NotificationActivity.
        home.findViewById(R.id.btnNotification).performClick();
        TestSupport.waitFor(() -> badge.getVisibility() == View.GONE);
        assertEquals(0, NotificationCounter.getUnreadCount(home));
        assertEquals(NotificationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadCountIsWhatIsNewerThanTheLastSeenAndShowsNinePlus() throws Exception {
        // With the stub stopped, home cannot reload notifications, so the badge reflects only the
        // counter state built below.
        stub.stopNow();
        android.content.Context context = RuntimeEnvironment.getApplication();
        org.json.JSONArray first = new org.json.JSONArray("[{\"id\":2},{\"id\":1}]");
        NotificationCounter.update(context, first);
        // Reading ids 2 and 1, then resetting, makes id 2 the last seen.
        NotificationCounter.resetCount(context);
        StringBuilder twelveNewer = new StringBuilder("[");
        for (int id = 14; id >= 1; id--) twelveNewer.append("{\"id\":").append(id).append("},");
        NotificationCounter.update(context, new org.json.JSONArray(twelveNewer.append("]").toString()));
        // Unread counts ids above the last seen: 3 to 14 gives 12.
        assertEquals(12, NotificationCounter.getUnreadCount(context));

        MainActivity home = loadedHome();
        // Counts above 9 show as 9+.
        assertEquals("9+", ((TextView) home.findViewById(R.id.notificationBadge)).getText().toString());
    }

    @Test
    public void serverDownEndsTheLoaderOnTheEmptyState() {
        stub.stopNow();
        MainActivity home = loadedHome();
        // loadedHome returning proves the loader hid despite the failure; the list stays empty and
        // the no-matches text shows.
        assertEquals(0, rows(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtNoMatches).getVisibility());
    }
}
