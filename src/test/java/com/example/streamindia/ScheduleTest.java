/*
 * Checks the schedule screen against a fresh local server per test. Its list and the shared
 * SearchCache must fill from the server's reply. Tapping a match must start the detail screen with
 * that match's data. With the server down, the empty text must show and nothing may be cached.
 * Every test goes through loadedSchedule, so its assertions run only after the loading bubble has
 * hidden.
 */
package com.example.streamindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    @Rule
    public final TestSupport.Stub stub = new TestSupport.Stub();

    private ScheduleActivity loadedSchedule() {
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        // The reply is handled on the main looper, so waitFor keeps running that looper until the
        // loader hides. The screen has to hide it after a failed load too, or the test fails after
        // 10 s.
        TestSupport.waitFor(() -> schedule.findViewById(R.id.bubbleLoader).getVisibility() == View.GONE);
        return schedule;
    }

    @Test
    public void scheduleFillsFromServerAndSearchCache() {
        ScheduleActivity schedule = loadedSchedule();
        RecyclerView list = schedule.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(3, SearchCache.upcomingEvents.size());
        assertEquals(3, SearchCache.upcomingEvents.get(0).matches.size());
        assertEquals(View.GONE, schedule.findViewById(R.id.txtNoMatches).getVisibility());
    }

    @Test
    public void tappingAMatchOpensItsDetailScreen() {
        ScheduleActivity schedule = loadedSchedule();
        RecyclerView list = schedule.findViewById(R.id.recyclerView);
        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would give null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        View event = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("3 matches", ((TextView) event.findViewById(R.id.eventCount)).getText().toString());
        ((ViewGroup) event.findViewById(R.id.matchesContainer)).getChildAt(1).performClick();
        // Robolectric records the started intent instead of opening the screen. The detail screen
        // is then built from that same intent so its extras reach it.
        Intent intent = shadowOf(schedule).getNextStartedActivity();
        assertEquals(UpcomingMatchDetailActivity.class.getName(), intent.getComponent().getClassName());

        UpcomingMatchDetailActivity detail = Robolectric.buildActivity(UpcomingMatchDetailActivity.class, intent).setup().get();
        assertEquals("India vs England, 2nd Test", ((TextView) detail.findViewById(R.id.matchName)).getText().toString());
        assertEquals("2026-12-28 09:30", ((TextView) detail.findViewById(R.id.startTime)).getText().toString());
        assertEquals("England", ((TextView) detail.findViewById(R.id.team2Name)).getText().toString());
    }

    @Test
    public void serverDownShowsTheEmptyText() {
        // Stopped before the screen is built, so its very first request finds nothing listening.
        stub.stopNow();
        ScheduleActivity schedule = loadedSchedule();
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.txtNoMatches).getVisibility());
        assertTrue(SearchCache.upcomingEvents.isEmpty());
    }
}
