/*
 * Robolectric tests drive the anime list and the anime detail screen against data from the stub
 * rule. They check what the screens render: adapter counts, view texts, toasts and the next
 * started intent. Each test builds an activity and waits through TestSupport.waitFor for a loader
 * to hide or a list to reach a size. Only then does it click or type. The details helper returns
 * only once the loading overlay is GONE, so every assertion after it sees finished loading.
 */
package com.example.streamindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnimeTest {
    @Rule
    public final TestSupport.Stub stub = new TestSupport.Stub();

    /**
     * Counts items through the adapter rather than child views, so items not yet laid out still
     * count; it throws NullPointerException while the RecyclerView has no adapter.
     */
    private static int count(View screen, int recyclerId) {
        return ((RecyclerView) screen.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    private static String text(AnimeInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * setup() runs create, start and resume, and then the wait for the overlay keeps the caller
     * from racing the fetch; an id that never hides the overlay makes waitFor, and so the test,
     * fail.
     */
    private static AnimeInfoActivity details(String id) {
        Intent intent = new Intent().putExtra("animeId", id);
        AnimeInfoActivity screen = Robolectric.buildActivity(AnimeInfoActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> screen.findViewById(R.id.loadingOverlay).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void languageTabsLoadTheirOwnPagedLists() throws Exception {
        // visible() attaches the decor view to a window, which the scrolling below relies on.
        ActivityController<AnimeActivity> controller = Robolectric.buildActivity(AnimeActivity.class).setup().visible();
        AnimeActivity anime = controller.get();
        View root = anime.getWindow().getDecorView();
        // Counts of 6, then 12, then 14 mean pages of 6, 6 and 2 items.
        TestSupport.waitFor(() -> count(root, R.id.animeRecycler) == 6);
        RecyclerView grid = anime.findViewById(R.id.animeRecycler);
        // The pause before each scroll lets time pass between fetches, and scrolling by 20000
        // pixels jumps far past the list's end, where the next page is requested.
        Thread.sleep(600);
        grid.scrollBy(0, 20000);
        TestSupport.waitFor(() -> count(root, R.id.animeRecycler) == 12);
        Thread.sleep(600);
        grid.scrollBy(0, 20000);
        TestSupport.waitFor(() -> count(root, R.id.animeRecycler) == 14);
        // Page 4 is empty: paging ends there.
        Thread.sleep(600);
        grid.scrollBy(0, 20000);
        // Together with the waitFor after it, this gives a stray fifth request time to land before
        // the count is checked to still be 14.
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertEquals(14, count(root, R.id.animeRecycler));

        // Tabs switch at once, however soon after the last fetch.
        anime.findViewById(R.id.tabTamil).performClick();
        // Both must hold: the list is back to one page of 6, and the Tamil label shows while the
        // Hindi label is GONE, so only the chosen tab's label is visible.
        TestSupport.waitFor(() -> count(root, R.id.animeRecycler) == 6 && anime.findViewById(R.id.textTamil).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, anime.findViewById(R.id.textHindi).getVisibility());
        anime.findViewById(R.id.tabHindi).performClick();
        TestSupport.waitFor(() -> count(root, R.id.animeRecycler) == 6 && anime.findViewById(R.id.textHindi).getVisibility() == View.VISIBLE);

        // Recreated, as on rotation, the screen loads its list again.
        AnimeActivity recreated = controller.recreate().get();
        // recreate() yields a new activity instance, so the count is read from its own decor view,
        // not from root, which belongs to the old one.
        TestSupport.waitFor(() -> count(recreated.getWindow().getDecorView(), R.id.animeRecycler) == 6);
    }

    @Test
    public void detailsShowTheAnimeWithSeasonsInNumberOrder() {
        AnimeInfoActivity screen = details("series/shadow-blade");
        assertEquals("Shadow Blade", text(screen, R.id.animeTitle));
        // The totals cover both seasons: 120 episodes in season 1 plus 30 in season 2 gives 150.
        assertEquals("2 Seasons", text(screen, R.id.textSeasons));
        assertEquals("150 Episodes", text(screen, R.id.textEpisodesCount));
        // The data lists season 2 first; the screen opens on season 1, 120 episodes in ranges of 50.
        assertEquals("Season 1", text(screen, R.id.textSeason));
        // Ranges are 1-based, zero-padded to three digits and joined by an en dash.
        assertEquals("001\u2013050", text(screen, R.id.textEpisodeRange));
        assertEquals(50, count(screen.getWindow().getDecorView(), R.id.episodesRecycler));
        screen.findViewById(R.id.btnNextRange).performClick();
        // Two clicks go from 001–050 through 051–100 to 101–120; the last range is cut at the
        // season's 120 episodes, so it holds 20.
        screen.findViewById(R.id.btnNextRange).performClick();
        assertEquals("101\u2013120", text(screen, R.id.textEpisodeRange));
        assertEquals(20, count(screen.getWindow().getDecorView(), R.id.episodesRecycler));
        // Season 2's 30 episodes fit in one range under the limit of 50.
        screen.findViewById(R.id.btnNextSeason).performClick();
        assertEquals("Season 2", text(screen, R.id.textSeason));
        assertEquals(30, count(screen.getWindow().getDecorView(), R.id.episodesRecycler));
    }

    @Test
    public void episodeSearchJumpsRangesByNumberAndMatchesTitlesLoosely() {
        AnimeInfoActivity screen = details("series/shadow-blade");
        EditText search = screen.findViewById(R.id.searchEpisode);
        // A number jumps to the range holding that episode: 77 lies in 051–100, and the list
        // narrows to that one episode.
        search.setText("77");
        assertEquals("051\u2013100", text(screen, R.id.textEpisodeRange));
        assertEquals(1, count(screen.getWindow().getDecorView(), R.id.episodesRecycler));
        // "strom" is two edits from "storm": episodes 2, 12, … 42 of the first range.
        search.setText("strom");
        assertEquals(5, count(screen.getWindow().getDecorView(), R.id.episodesRecycler));
        // Text that is neither a number nor near any title leaves the list empty and shows the
        // no-episodes message.
        search.setText("zzzz qqqq");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textNoEpisodes).getVisibility());
    }

    @Test
    public void tappingAnEpisodePlaysItAndARecommendationOpensInPlace() {
        AnimeInfoActivity screen = details("series/sky-pirates");
        RecyclerView episodes = screen.findViewById(R.id.episodesRecycler);
        // Without a measure and layout pass no view holder exists, and
        // findViewHolderForAdapterPosition would return null.
        episodes.measure(0, 0);
        episodes.layout(0, 0, 1000, 3000);
        episodes.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Playing an episode only shows a toast naming it.
        assertEquals("Play Episode 1: The Journey Begins 1", ShadowToast.getTextOfLatestToast());

        RecyclerView recommendations = screen.findViewById(R.id.recommendationsRecycler);
        recommendations.measure(0, 0);
        recommendations.layout(0, 0, 3000, 1000);
        recommendations.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A recommendation starts a fresh detail screen with the picked id and finishes this one,
        // so back does not return to it.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("series/ninja-academy", next.getStringExtra("animeId"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareTrailerAndPlay() {
        AnimeInfoActivity screen = details("movies/dragon-quest-tales");
        screen.findViewById(R.id.btnPlayNow).performClick();
        // Play Now only toasts; no activity is started, so the next started intent below is the
        // trailer.
        assertEquals("Upcoming Feature (Support us)", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btnTrailer).performClick();
        Intent trailer = shadowOf(screen).getNextStartedActivity();
        // The trailer opens as a view of a youtube.com address.
        assertTrue(trailer.getDataString().contains("youtube.com"));
        screen.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        // Share is wrapped in a chooser, so the started intent's action is ACTION_CHOOSER rather
        // than that of the share intent inside it.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }

    @Test
    public void unknownOrMissingIdEndsTheLoader() {
        // An unknown id still hides the overlay, or details would never return, and the title
        // stays empty.
        AnimeInfoActivity unknown = details("series/no-such-anime");
        assertEquals("", text(unknown, R.id.animeTitle));

        // Without an animeId extra the screen toasts and finishes during setup itself, with no
        // wait.
        AnimeInfoActivity missing = Robolectric.buildActivity(AnimeInfoActivity.class).setup().get();
        assertEquals("Anime not found", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }
}
