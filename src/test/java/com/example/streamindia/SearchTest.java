/*
 * Checks the search screen over matches that the home and schedule screens put into the static
 * SearchCache. Typing must narrow the results at once, and the filter dialog must combine a status
 * and a sport with the text. Taps must open live or upcoming detail screens, and an empty cache or
 * a match with missing fields must give the right empty state without failing. Each test starts
 * with a cleared cache and a fresh server, and any loading is finished before the search screen is
 * built.
 */
package com.example.streamindia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public final TestSupport.Stub stub = new TestSupport.Stub();

    @Before
    public void emptyCache() {
        SearchCache.liveMatches.clear();
        SearchCache.upcomingEvents.clear();
    }

    /** Home and Schedule load from the stub, as the app fills SearchCache; then Search opens. */
    private SearchActivity searchAfterLoading() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> home.findViewById(R.id.bubbleLoader).getVisibility() == View.GONE);
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        TestSupport.waitFor(() -> schedule.findViewById(R.id.bubbleLoader).getVisibility() == View.GONE);
        return openSearch();
    }

    private static SearchActivity openSearch() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Advances the paused main looper's clock by one second and runs whatever falls due, so
        // work the screen posts with a delay at start has run before the first assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return search;
    }

    private static int results(SearchActivity search) {
        // Counts adapter items, so it needs no layout pass, unlike reading view holders.
        return ((RecyclerView) search.findViewById(R.id.resultsRecycler)).getAdapter().getItemCount();
    }

    private static String emptyTitle(SearchActivity search) {
        return ((TextView) search.findViewById(R.id.txt_empty_title)).getText().toString();
    }

    @Test
    public void typingFiltersTheLoadedMatchesAndClearBringsThemBack() {
        SearchActivity search = searchAfterLoading();
        // With no text and no filter every loaded match is listed, 12 in all.
        assertEquals(12, results(search));
        EditText field = search.findViewById(R.id.etSearch);
        field.setText("india");
        // India vs Australia, the two India vs England Tests and the Indian Super League's three.
        assertEquals(6, results(search));
        // Pulled to refresh (or back on the screen), the list reloads with the text still applied.
        TestSupport.pull(search.findViewById(R.id.swipeRefresh));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(6, results(search));
        // Clear empties the field, and the full 12 come back with no looper run in between.
        search.findViewById(R.id.btnClear).performClick();
        assertEquals(12, results(search));
        field.setText("zzz");
        assertEquals(0, results(search));
        assertEquals(View.VISIBLE, search.findViewById(R.id.emptyContainer).getVisibility());
        // Twelve loaded but none matching gives this title; nothing loaded at all gives the one
        // nothingLoadedAsksToSearch expects.
        assertEquals("No results found", emptyTitle(search));
    }

    @Test
    public void nothingLoadedAsksToSearch() {
        SearchActivity search = openSearch();
        assertEquals(0, results(search));
        assertEquals("Search your matches", emptyTitle(search));
    }

    @Test
    public void filterDialogNarrowsByStatusAndSportWithTheTextAndClearAllResets() {
        SearchActivity search = searchAfterLoading();
        ((EditText) search.findViewById(R.id.etSearch)).setText("league");
        search.findViewById(R.id.btnFilter).performClick();
        // getLatestDialog returns the dialog the filter button just showed. The radio choices are
        // made on it before its positive button applies them.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radioUpcoming)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.radioFootball)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button posted, so the list is updated before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Upcoming football with "league": the Indian Super League's two and the Premier League's two.
        assertEquals(4, results(search));

        // Reopening the dialog and pressing its neutral button drops status and sport, while the
        // text "league" stays in the field.
        search.findViewById(R.id.btnFilter).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Live Indian Super League comes back too.
        assertEquals(5, results(search));
    }

    @Test
    public void tappingResultsOpensTheirDetailScreens() {
        SearchActivity search = searchAfterLoading();
        RecyclerView list = search.findViewById(R.id.resultsRecycler);
        list.measure(0, 0);
        // Tall enough that all 12 rows get view holders, so the last position can be reached.
        list.layout(0, 0, 1000, 10000);
        // Live matches come first: position 0 must open the live detail screen and the last, 11,
        // the upcoming one.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(LiveMatchDetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        list.findViewHolderForAdapterPosition(11).itemView.performClick();
        assertEquals(UpcomingMatchDetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyTextFieldNeverMatchesNorFails() throws Exception {
        // A live match built with only a title and a sport. It must match its own word and must
        // neither match other text nor throw.
        SearchCache.liveMatches.add(new LiveMatch(new JSONObject("{\"title\":\"Kochi derby\",\"sport\":\"Football\"}")));
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.etSearch)).setText("derby");
        assertEquals(1, results(search));
        ((EditText) search.findViewById(R.id.etSearch)).setText("mumbai");
        assertEquals(0, results(search));
    }
}
