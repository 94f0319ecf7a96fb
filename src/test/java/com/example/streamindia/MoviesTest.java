/*
 * Robolectric tests drive the movie list screen with its Movies and TV Series tabs and the movie
 * detail screen. The list test scrolls past the end to pull pages 1 to 3 and checks that a swipe
 * refresh during a page load is refused. Page 3's hasNextPage false ends the paging. The details
 * helper builds MovieInfoActivity from a movieId extra and returns once the loading overlay is
 * GONE. The overlay hides on a failed load too, which the server-down test relies on.
 */
package com.example.streamindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoviesTest {
    @Rule
    public final TestSupport.Stub stub = new TestSupport.Stub();

    private static int count(View root, int recyclerId) {
        return ((RecyclerView) root.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    private static MovieInfoActivity details(String id) {
        MovieInfoActivity screen = Robolectric.buildActivity(MovieInfoActivity.class, new Intent().putExtra("movieId", id)).setup().get();
        TestSupport.waitFor(() -> screen.findViewById(R.id.loadingOverlay).getVisibility() == View.GONE);
        return screen;
    }

    private static String text(MovieInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Scrolls to the end and waits for the list to reach the expected size. */
    private static void scrollUntil(RecyclerView list, int expected) throws InterruptedException {
        list.scrollBy(0, 20000);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == expected);
    }

    @Test
    public void typeTabsFilterAndPagingEndsWithTheLastPage() throws Exception {
        ActivityController<MoviesActivity> controller = Robolectric.buildActivity(MoviesActivity.class).setup().visible();
        MoviesActivity movies = controller.get();
        RecyclerView list = movies.findViewById(R.id.moviesRecycler);
        // Page 1 holds 8 movies.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 8);
        // A pull while the next page loads is refused: page 2 still follows page 1.
        list.scrollBy(0, 20000);
        // The count reaching 16 shows the refresh neither replaced the list nor broke the page 2
        // append.
        TestSupport.pull(movies.findViewById(R.id.swipeRefresh));
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 16);
        // Page 3 adds only 2, giving 18.
        scrollUntil(list, 18);
        // Page 3 says hasNextPage false: no further request is made.
        list.scrollBy(0, 20000);
        // Gives a stray fourth request time to land before the count is checked to still be 18.
        TestSupport.waitFor(() -> true);
        assertEquals(18, list.getAdapter().getItemCount());

        movies.findViewById(R.id.tabTvSeries).performClick();
        // Page 1 holds no series, so page 2's five follow.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 5);
        movies.findViewById(R.id.tabMovies).performClick();
        // Back on Movies, the list is page 1's 8 again.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 8);

        // Recreated, as on rotation, the screen loads again.
        RecyclerView recreated = controller.recreate().get().findViewById(R.id.moviesRecycler);
        // The recreated activity has its own RecyclerView, read from the new instance rather than
        // the old list.
        TestSupport.waitFor(() -> recreated.getAdapter().getItemCount() == 8);
    }

    @Test
    public void movieDetailsShowYearDurationAndHideUnknownCountry() {
        MovieInfoActivity movie = details("movie/city-of-lights-1002");
        assertEquals("City of Lights", text(movie, R.id.movieTitle));
        assertEquals("2014", text(movie, R.id.movieYear));
        // The duration in minutes gets a " min" suffix.
        assertEquals("125 min", text(movie, R.id.movieDuration));
        assertEquals("India", text(movie, R.id.textCountry));
        // A movie id has no episode section.
        assertEquals(View.GONE, movie.findViewById(R.id.episodesSection).getVisibility());

        // The info grid is the first child of infoContainer; here its first cell is hidden and its
        // third shown, so cells hide one at a time.
        ViewGroup grid = (ViewGroup) ((ViewGroup) details("movie/desert-storm-1003").findViewById(R.id.infoContainer)).getChildAt(0);
        assertEquals(View.GONE, grid.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(2).getVisibility());
        // For this movie the whole infoContainer is GONE.
        assertEquals(View.GONE, details("movie/the-last-train-1000").findViewById(R.id.infoContainer).getVisibility());
    }

    @Test
    public void seriesShowsItsEpisodesAndRecommendationsOpenOnTop() {
        MovieInfoActivity series = details("tv/crime-files-1012");
        assertEquals(View.VISIBLE, series.findViewById(R.id.episodesSection).getVisibility());
        // A tv/ id shows the episode section, here with 14 episodes.
        assertEquals(14, count(series.getWindow().getDecorView(), R.id.episodesRecycler));

        RecyclerView recommendations = series.findViewById(R.id.recommendationsRecycler);
        recommendations.measure(0, 0);
        recommendations.layout(0, 0, 3000, 1000);
        // Unlike the anime screen, a recommendation opens on top: the new screen gets the picked
        // id and this one does not finish.
        recommendations.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("tv/palace-secrets-1013", shadowOf(series).getNextStartedActivity().getStringExtra("movieId"));
        assertFalse(series.isFinishing());

        series.findViewById(R.id.btnPlayNow).performClick();
        assertEquals("Upcoming Feature (Support us)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingIdOrServerDownEndWithTheirMessages() {
        // Without a movieId extra the screen toasts and finishes during setup.
        MovieInfoActivity missing = Robolectric.buildActivity(MovieInfoActivity.class).setup().get();
        assertEquals("Movie not found", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());

        stub.stopNow();
        // After stopNow the detail load fails with the connection toast; details still returns
        // because the overlay hides on failure.
        details("movie/city-of-lights-1002");
        assertEquals("Failed to connect. Check internet.", ShadowToast.getTextOfLatestToast());
        MoviesActivity movies = Robolectric.buildActivity(MoviesActivity.class).setup().get();
        // The list screen also hides its loader after a failed load; waitFor returning is the
        // check.
        TestSupport.waitFor(() -> movies.findViewById(R.id.bubbleLoader).getVisibility() == View.GONE);
    }
}
