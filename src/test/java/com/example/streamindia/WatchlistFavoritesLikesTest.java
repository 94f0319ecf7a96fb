/*
 * Covers watchlist, favorites and likes end to end against the in-memory server. It exercises
 * toggles on the movie details screen, the quick add on recommendations, the logged-out prompts,
 * the watchlist and favorites screens, and the managers' caching and callback threads. Most tests
 * sign in through TestSupport.login first. Results are then checked two ways: by the drawable
 * resource an icon was created from, and by counts and flags read straight from the server with
 * TestSupport.get. Every wait goes through TestSupport.waitFor, since replies are handled on the
 * paused main looper.
 */
package com.example.streamindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WatchlistFavoritesLikesTest {
    @Rule
    public final TestSupport.Stub stub = new TestSupport.Stub();

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static int icon(android.app.Activity screen, int id) {
        // Gives the resource id the icon's drawable was loaded from, so it can be compared with
        // R.drawable values. It works only for drawables loaded from a resource.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static MovieInfoActivity movie(String id) {
        // The content id travels in the movieId extra; the wait ends when the loading overlay
        // hides.
        MovieInfoActivity screen = Robolectric.buildActivity(MovieInfoActivity.class, new Intent().putExtra("movieId", id)).setup().get();
        TestSupport.waitFor(() -> screen.findViewById(R.id.loadingOverlay).getVisibility() == View.GONE);
        return screen;
    }

    /** Adds through the app's own manager, as the details screens do. */
    private static void addToWatchlist(String id, String title) {
        // A holder the anonymous callback can set; null means no answer has come yet.
        AtomicReference<JSONObject> done = new AtomicReference<>();
        WatchlistManager.getInstance(context()).addToWatchlist(id, title, "", new WatchlistManager.WatchlistCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                done.set(result);
            }

            @Override
            public void onError(String error) {
                // An error also sets a value, so the wait ends either way. A failed add shows up
                // only in later counts.
                done.set(new JSONObject());
            }
        });
        TestSupport.waitFor(() -> done.get() != null);
    }

    @Test
    public void detailsTogglesReachTheServerAndAreShownOnReopening() throws Exception {
        TestSupport.login("demo", "demo123");
        MovieInfoActivity screen = movie("movie/golden-hour-1006");
        // The three taps go out together, without waiting for each reply.
        screen.findViewById(R.id.btnAddToList).performClick();
        screen.findViewById(R.id.btnFavorite).performClick();
        screen.findViewById(R.id.btnLike).performClick();
        TestSupport.waitFor(() -> icon(screen, R.id.iconAddToList) == R.drawable.ic_bookmark_filled
                && icon(screen, R.id.iconFavorite) == R.drawable.ic_favorite_filled
                && icon(screen, R.id.iconLike) == R.drawable.ic_rate_filled);
        // The server itself must now hold one watchlist entry, read through the app's own session.
        assertEquals(1, TestSupport.get("/api/watchlist.php?action=count").getJSONObject("data").getInt("count"));
        assertTrue(TestSupport.get("/api/likes.php?action=check&content_id=movie/golden-hour-1006").getJSONObject("data").getBoolean("liked"));

        // A second screen for the same id has to show all three as set.
        MovieInfoActivity again = movie("movie/golden-hour-1006");
        TestSupport.waitFor(() -> icon(again, R.id.iconAddToList) == R.drawable.ic_bookmark_filled
                && icon(again, R.id.iconFavorite) == R.drawable.ic_favorite_filled
                && icon(again, R.id.iconLike) == R.drawable.ic_rate_filled);
        again.findViewById(R.id.btnFavorite).performClick();
        TestSupport.waitFor(() -> icon(again, R.id.iconFavorite) == R.drawable.ic_favorite);
        // Unfavoriting on the reopened screen must reach the server too, leaving no favorites.
        assertEquals(0, TestSupport.get("/api/favorites.php?action=count").getJSONObject("data").getInt("count"));
    }

    @Test
    public void recommendationQuickAddTogglesItsIcon() {
        TestSupport.login("demo", "demo123");
        MovieInfoActivity screen = movie("movie/night-shift-1007");
        RecyclerView recommendations = screen.findViewById(R.id.recommendationsRecycler);
        recommendations.measure(0, 0);
        // Laid out wide enough for the first recommendation's view holder to exist.
        recommendations.layout(0, 0, 3000, 1000);
        ImageView quickAdd = recommendations.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnQuickAdd);
        // Starting from ic_add, each tap must flip the icon to ic_check and back.
        TestSupport.waitFor(() -> shadowOf(quickAdd.getDrawable()).getCreatedFromResId() == R.drawable.ic_add);
        quickAdd.performClick();
        TestSupport.waitFor(() -> shadowOf(quickAdd.getDrawable()).getCreatedFromResId() == R.drawable.ic_check);
        quickAdd.performClick();
        TestSupport.waitFor(() -> shadowOf(quickAdd.getDrawable()).getCreatedFromResId() == R.drawable.ic_add);
    }

    @Test
    public void loggedOutTogglesAskToLogin() {
        // No login, and the Stub rule has reset the managers, so nothing from a signed-in test
        // carries over.
        MovieInfoActivity screen = movie("movie/iron-heart-1009");
        screen.findViewById(R.id.btnAddToList).performClick();
        // Each of the three buttons must show its own login toast.
        TestSupport.waitFor(() -> "Please login to add".equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.btnFavorite).performClick();
        TestSupport.waitFor(() -> "Please login to add favorites".equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.btnLike).performClick();
        TestSupport.waitFor(() -> "Please login to like".equals(ShadowToast.getTextOfLatestToast()));

        WatchlistActivity watchlist = Robolectric.buildActivity(WatchlistActivity.class).setup().get();
        // Checked right after setup with no wait: the logged-out watchlist shows its empty state
        // and login prompt at once.
        assertEquals(View.VISIBLE, watchlist.findViewById(R.id.emptyState).getVisibility());
        assertEquals(View.VISIBLE, watchlist.findViewById(R.id.txtLoginPrompt).getVisibility());
    }

    @Test
    public void watchlistScreenListsRemovesRoutesAndClears() throws Exception {
        TestSupport.login("demo", "demo123");
        addToWatchlist("series/shadow-blade", "Shadow Blade");
        addToWatchlist("movie/paper-boats-1008", "Paper Boats");
        // Three ids of different kinds, series/, movie/ and tv/, added in this order.
        addToWatchlist("tv/code-red-1016", "Code Red");
        WatchlistActivity screen = Robolectric.buildActivity(WatchlistActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        // Counts adapter items only. The rows' views exist only after the layout below.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 3);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 3000);
        // Newest first: Code Red, Paper Boats, Shadow Blade.
        assertEquals("Code Red", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contentTitle)).getText().toString());
        // The server lists entries newest first, so position 1 is Paper Boats. Its tap must start
        // a screen with its id in the movieId extra.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("movie/paper-boats-1008", shadowOf(screen).getNextStartedActivity().getStringExtra("movieId"));
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Shadow Blade, a series/ id, is answered with this toast instead of a new screen.
        assertEquals("Content type not supported", ShadowToast.getTextOfLatestToast());

        // Two removals in a row, the second tapped before the first reply is shown: each reply
        // takes away its own card.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnRemove).performClick();
        // Sleeping without idling the looper lets the first reply come back while its main-thread
        // handling stays queued. The next tap therefore lands on a list that still shows the first
        // card.
        Thread.sleep(1000);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnRemove).performClick();
        // Code Red and Paper Boats gone from the list leaves one card.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 1);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 3000);
        assertEquals("Shadow Blade", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contentTitle)).getText().toString());
        assertEquals(1, TestSupport.get("/api/watchlist.php?action=count").getJSONObject("data").getInt("count"));

        // Clear all asks first; the positive button of that dialog confirms it.
        screen.findViewById(R.id.btnClearAll).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> screen.findViewById(R.id.emptyState).getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(0, TestSupport.get("/api/watchlist.php?action=count").getJSONObject("data").getInt("count"));
    }

    @Test
    public void favoritesScreenListsAndRemoves() {
        TestSupport.login("demo", "demo123");
        MovieInfoActivity movie = movie("movie/kingdom-come-1010");
        movie.findViewById(R.id.btnFavorite).performClick();
        TestSupport.waitFor(() -> icon(movie, R.id.iconFavorite) == R.drawable.ic_favorite_filled);

        FavoritesActivity screen = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        // Waits for the one favorite added on the movie screen.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 1);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 3000);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnRemove).performClick();
        // Removing the only card must bring up the empty state.
        TestSupport.waitFor(() -> screen.findViewById(R.id.emptyState).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRepeatedFavoriteAddCountsAsSuccessAndTheStatusIsCached() throws Exception {
        TestSupport.login("demo", "demo123");
        FavoriteManager favorites = FavoriteManager.getInstance(context());
        // Records each answer in order: "ok" for success, or the error text.
        List<String> results = new ArrayList<>();
        FavoriteManager.FavoriteCallback record = new FavoriteManager.FavoriteCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                results.add("ok");
            }

            @Override
            public void onError(String error) {
                results.add(error);
            }
        };
        favorites.addFavorite("tv/hill-station-1015", "Hill Station", "", record);
        TestSupport.waitFor(() -> results.size() == 1);
        // The server answers a repeated favorite add with success false and "Item already in
        // favorites". The manager has to report it through onSuccess all the same.
        favorites.addFavorite("tv/hill-station-1015", "Hill Station", "", record);
        TestSupport.waitFor(() -> results.size() == 2);
        assertEquals("ok", results.get(1));

        // The cached status answers with the server down; invalidation sends the check to it.
        stub.stopNow();
        AtomicReference<String> status = new AtomicReference<>();
        FavoriteManager.FavoriteCheckCallback check = new FavoriteManager.FavoriteCheckCallback() {
            @Override
            public void onCheckComplete(boolean isFavorited, FavoriteManager.FavoriteItem item) {
                status.set(String.valueOf(isFavorited));
            }

            @Override
            public void onError(String error) {
                status.set("error");
            }
        };
        favorites.checkIfFavorited("tv/hill-station-1015", check);
        TestSupport.waitFor(() -> status.get() != null);
        // With the server down, only the status cached from the adds can give true.
        assertEquals("true", status.get());
        favorites.invalidateCache();
        status.set(null);
        favorites.checkIfFavorited("tv/hill-station-1015", check);
        TestSupport.waitFor(() -> status.get() != null);
        // After invalidateCache the check goes to the stopped server, so it must give false or an
        // error, anything but true.
        assertFalse("true".equals(status.get()));
    }

    @Test
    public void likeErrorsArriveOnTheMainThreadLikeItsAnswers() {
        TestSupport.login("demo", "demo123");
        stub.stopNow();
        LikeManager likes = LikeManager.getInstance(context());
        // A thread-safe list, since an error callback could run on any thread. Each entry says
        // whether it ran on the main looper.
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        likes.checkIfLiked("movie/iron-heart-1009", new LikeManager.LikeCheckCallback() {
            @Override
            public void onCheckComplete(boolean isLiked, String likedAt) {
            }

            @Override
            public void onError(String message) {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        likes.addLike("movie/iron-heart-1009", new LikeManager.LikeCallback() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onError(String message) {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        // With the server down, both the check and the add must fail, adding one entry each.
        TestSupport.waitFor(() -> onMainThread.size() == 2);
        assertEquals(Arrays.asList(true, true), onMainThread);
    }

    @Test
    public void continueWatchingOpensFromProfileAndCloses() {
        TestSupport.login("demo", "demo123");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Waits until the profile screen shows its signed-in layout.
        TestSupport.waitFor(() -> profile.findViewById(R.id.loggedInLayout).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.continueWatchingItem).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        // The screen is then built from the very intent the tap produced.
        assertEquals(ContinueWatchingActivity.class.getName(), intent.getComponent().getClassName());
        ContinueWatchingActivity screen = Robolectric.buildActivity(ContinueWatchingActivity.class, intent).setup().get();
        assertEquals("Continue Watching", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        screen.findViewById(R.id.btnBack).performClick();
        // The back button finishes the screen instead of opening another.
        assertTrue(screen.isFinishing());
    }
}
