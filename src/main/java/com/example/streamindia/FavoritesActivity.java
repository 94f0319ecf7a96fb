/*
 * Shows the signed-in user's favorites in a two-column grid and lets them open one, remove one, or
 * clear all of them. onCreate reads the login flag, wires the views and, if logged in, calls
 * loadFavorites, which fetches through FavoriteManager into favoriteItems, the list handed to
 * FavoritesAdapter. Removal and clear-all also go through FavoriteManager and change the adapter
 * only after the server succeeds. Each network action checks connectivity first: loads and resumes
 * leave for NoInternetActivity when offline, while removals only show a toast. The isLoading flag
 * keeps the swipe refresh, onCreate and onResume from starting overlapping fetches.
 */
package com.example.streamindia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FavoritesActivity extends AppCompatActivity {

    private static final String TAG = "FavoritesActivity";

    private ImageView btnBack, btnClearAll;
    private TextView title;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayout emptyState;
    private TextView txtLoginPrompt;
    private BubbleLoader bubbleLoader;

    private FavoritesAdapter adapter;
    /**
     * Passed to the adapter at construction and refilled in place by each successful load; its
     * emptiness decides the empty state after errors and removals, and whether onResume reloads.
     */
    private List<FavoriteManager.FavoriteItem> favoriteItems = new ArrayList<>();

    /**
     * Cached from UserPrefs and read again on every resume, so logging in elsewhere takes effect
     * when the user returns.
     */
    private boolean isLoggedIn = false;
    /**
     * True only while a fetch is pending; the offline early exit in loadFavorites never sets it.
     */
    private boolean isLoading = false;

    private FavoriteManager favoriteManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App.checkAndRestartApp(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        // Must run before the setup calls below, which dereference the view fields it assigns.
        initViews();

        getWindow().setStatusBarColor(Color.parseColor("#0e0e0e"));
        getWindow().setNavigationBarColor(Color.parseColor("#0e0e0e"));

        favoriteManager = FavoriteManager.getInstance(this);

        checkLoginStatus();
        setupClickListeners();
        setupRecyclerView();
        setupSwipeRefresh();

        // When logged in, the grid stays hidden until the load ends; showLoading(false) then fades
        // it back in.
        if (isLoggedIn) {
            recyclerView.setVisibility(View.GONE);
            loadFavorites();
        } else {
            showEmptyState(true);
        }
    }

    private void initViews() {
        btnBack = findViewById(R.id.btnBack);
        btnClearAll = findViewById(R.id.btnClearAll);
        title = findViewById(R.id.title);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.recyclerView);
        emptyState = findViewById(R.id.emptyState);
        txtLoginPrompt = findViewById(R.id.txtLoginPrompt);
        bubbleLoader = findViewById(R.id.bubbleLoader);
    }

    private void checkLoginStatus() {
        SharedPreferences prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        // A missing key counts as logged out.
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
    }

    private void setupClickListeners() {
        btnBack.setOnClickListener(v -> onBackPressed());
        btnClearAll.setOnClickListener(v -> showClearAllConfirmationDialog());
    }

    private void setupRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new FavoritesAdapter(this, favoriteItems);
        // Taps pass only the content id on; the remove callback also receives a position, but
        // removal matches by content id.
        adapter.setOnItemClickListener(item -> navigateToContentDetails(item.getContentId()));
        adapter.setOnRemoveClickListener((item, position) ->
                removeFromFavorites(item, position));

        recyclerView.setAdapter(adapter);
    }

    private void setupSwipeRefresh() {
        swipeRefresh.setColorSchemeColors(Color.parseColor("#A6D928"));
        swipeRefresh.setProgressBackgroundColorSchemeColor(
                Color.parseColor("#151515"));
        // A logged-out refresh just stops the spinner, and an offline one stops it before leaving.
        // Otherwise loadFavorites(true) skips the bubble loader because the swipe indicator
        // already shows progress.
        swipeRefresh.setOnRefreshListener(() -> {
            if (isLoggedIn) {
                if (isNetworkUnavailable()) {
                    swipeRefresh.setRefreshing(false);
                    redirectToNoInternet();
                    return;
                }
                loadFavorites(true);
            } else {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Any doubt counts as offline: a null manager, no active network, missing capabilities or an
     * exception all return true. A network offering none of Wi-Fi, cellular or Ethernet, such as
     * Bluetooth only, also counts as unavailable.
     */
    private boolean isNetworkUnavailable() {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return true;
            Network active = cm.getActiveNetwork();
            if (active == null) return true;
            NetworkCapabilities caps = cm.getNetworkCapabilities(active);
            if (caps == null) return true;
            return !(caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
        } catch (Exception e) {
            return true;
        }
    }

    private void redirectToNoInternet() {
        Intent intent = new Intent(this, NoInternetActivity.class);
        intent.putExtra("SOURCE_ACTIVITY", getClass().getSimpleName());
        // Clearing the task and finishing means Back cannot return to this screen; SOURCE_ACTIVITY
        // carries "FavoritesActivity".
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void loadFavorites() {
        loadFavorites(false);
    }

    private void loadFavorites(boolean isRefresh) {
        // A call made while a fetch is pending is dropped; a swipe spinner started meanwhile is
        // still stopped by that fetch's callback.
        if (isLoading) return;

        if (isNetworkUnavailable()) {
            runOnUiThread(() -> {
                showLoading(false);
                swipeRefresh.setRefreshing(false);
                redirectToNoInternet();
            });
            return;
        }

        isLoading = true;
        if (!isRefresh) {
            showLoading(true);
        }

        // Requests one page of up to 100 items at offset 0, so favorites past the hundredth are
        // not shown; the total, limit and offset passed back are unused.
        favoriteManager.getFavorites(100, 0, new FavoriteManager.FavoriteItemsCallback() {
            @Override
            public void onItemsLoaded(List<FavoriteManager.FavoriteItem> items, int totalCount, int limit, int offset) {
                isLoading = false;
                showLoading(false);
                swipeRefresh.setRefreshing(false);
                // Clearing and refilling keeps the same list object the adapter was built with
                // rather than replacing it.
                favoriteItems.clear();
                favoriteItems.addAll(items);

                // An empty result shows the empty state without the login prompt, which also hides
                // the clear-all button.
                if (items.isEmpty()) {
                    showEmptyState(false);
                } else {
                    hideEmptyState();
                    adapter.updateData(favoriteItems);
                    btnClearAll.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String errorMessage) {
                runOnUiThread(() -> {
                    isLoading = false;
                    showLoading(false);
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(FavoritesActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    // A failed refresh keeps any cards already shown; the empty state appears only
                    // when nothing was loaded before.
                    if (favoriteItems.isEmpty()) {
                        showEmptyState(false);
                    }
                });
            }
        });
    }

    private void removeFromFavorites(FavoriteManager.FavoriteItem item, int position) {
        if (isNetworkUnavailable()) {
            Toast.makeText(this, "No internet connection",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The loader is hidden again on both success and error.
        showLoading(true);

        favoriteManager.removeFavorite(item.getContentId(), new FavoriteManager.FavoriteCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                runOnUiThread(() -> {
                    showLoading(false);

                    // The list may have changed between the tap and the server reply, so the card
                    // is found by its content id rather than the position tapped.
                    adapter.removeItem(item.getContentId());

                    // Hides clear-all once the last card is removed, so it cannot be offered for
                    // an empty list.
                    if (favoriteItems.isEmpty()) {
                        showEmptyState(false);
                        btnClearAll.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                runOnUiThread(() -> {
                    showLoading(false);
                    Toast.makeText(FavoritesActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void clearAllFavorites() {
        if (isNetworkUnavailable()) {
            Toast.makeText(this, "No internet connection",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading(true);

        favoriteManager.clearAllFavorites(new FavoriteManager.FavoriteCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                runOnUiThread(() -> {
                    showLoading(false);
                    // Local cards are cleared only after the server confirms; on error the grid is
                    // left unchanged.
                    adapter.clearAll();
                    showEmptyState(false);
                    btnClearAll.setVisibility(View.GONE);
                    Toast.makeText(FavoritesActivity.this, "Favorites Cleared", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onError(String errorMessage) {
                runOnUiThread(() -> {
                    showLoading(false);
                    Toast.makeText(FavoritesActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void showClearAllConfirmationDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Clear Favorites")
                .setMessage("Are you sure you want to clear all your favorites? This action cannot be undone.")
                .setPositiveButton("Clear All", (dialogInterface, which) -> clearAllFavorites())
                .setNegativeButton("Cancel", null)
                .setCancelable(true)
                .create();

        // Styling happens after show() because the dialog's title, message and button views are
        // only created once it is shown; before that, lookups such as getButton return null.
        dialog.show();

        // Any styling failure is caught and logged, leaving the dialog working with its default
        // look.
        try {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_background);
            }

            TextView titleView = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (titleView != null) {
                titleView.setTextColor(Color.WHITE);
                titleView.setTypeface(getResources().getFont(R.font.poppins_semibold));
                titleView.setTextSize(16);
            }

            TextView messageView = dialog.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setTextColor(Color.WHITE);
                messageView.setTypeface(getResources().getFont(R.font.poppins_medium));
                messageView.setTextSize(14);
            }

            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setTextColor(getResources().getColor(R.color.playing_text));
                positiveButton.setTypeface(getResources().getFont(R.font.poppins_semibold));
                positiveButton.setTextSize(14);
            }

            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(getResources().getColor(R.color.playing_text));
                negativeButton.setTypeface(getResources().getFont(R.font.poppins_semibold));
                negativeButton.setTextSize(14);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void navigateToContentDetails(String contentId) {
        // A null or empty id is ignored without feedback.
        if (contentId == null || contentId.isEmpty()) {
            return;
        }

        // Lowercase is used only for the prefix tests; the original id is what gets passed on.
        String lowerId = contentId.toLowerCase();

        // This test runs before the "movie/" test: "movies/12" starts with "movies" and is
        // rejected, while "movie/12" has "/" where "movies" has "s", so it goes on to open
        // details.
        if (lowerId.startsWith("movies") || lowerId.startsWith("series")) {
            Toast.makeText(this, "Content type not supported", Toast.LENGTH_SHORT).show();
            return;
        }

        // Both "tv/" and "movie/" ids open MovieInfoActivity under the same "movieId" extra; any
        // other prefix gets the toast below.
        if (lowerId.startsWith("tv/") || lowerId.startsWith("movie/")) {
            Intent intent = new Intent(this, MovieInfoActivity.class);
            intent.putExtra("movieId", contentId);
            startActivity(intent);
            return;
        }

        Toast.makeText(this, "Cannot open this content", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only onCreate passes true, for a logged-out user; every other caller shows the plain empty
     * message.
     */
    private void showEmptyState(boolean isLoginPrompt) {
        recyclerView.setVisibility(View.GONE);
        emptyState.setVisibility(View.VISIBLE);
        btnClearAll.setVisibility(View.GONE);

        if (isLoginPrompt) {
            txtLoginPrompt.setVisibility(View.VISIBLE);
        } else {
            txtLoginPrompt.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the clear-all button alone; the caller shows it when there are cards.
     */
    private void hideEmptyState() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyState.setVisibility(View.GONE);
    }

    private void showLoading(boolean show) {
        if (bubbleLoader != null) {
            if (show) {
                // Cancelling drops a pending fade's end action, which would hide this loader.
                bubbleLoader.animate().cancel();
                bubbleLoader.setVisibility(View.VISIBLE);
                bubbleLoader.setAlpha(1f);
                bubbleLoader.start();
            } else {
                // Fades out over 500 ms, then stops the loader, hides it and restores full alpha
                // so the next show starts opaque.
                bubbleLoader.animate()
                        .alpha(0f)
                        .setDuration(500)
                        .withEndAction(() -> {
                            bubbleLoader.stop();
                            bubbleLoader.setVisibility(View.GONE);
                            bubbleLoader.setAlpha(1f);
                        })
                        .start();

                // Fades the grid in over 800 ms if it was hidden. Callers that then want the empty
                // state call showLoading(false) first, so showEmptyState hides the grid again
                // afterwards.
                if (recyclerView != null && recyclerView.getVisibility() != View.VISIBLE) {
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setAlpha(0f);
                    recyclerView.animate().alpha(1f).setDuration(800).start();
                }
            }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        App.touch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.checkAndRestartApp(this);
        // Checked before anything else so an offline resume leaves before reading prefs or
        // loading.
        if (isNetworkUnavailable()) {
            redirectToNoInternet();
            return;
        }
        checkLoginStatus();
        // Reloads only when logged in, nothing is listed and no fetch is pending; the first resume
        // after onCreate usually skips this because that load has already set isLoading.
        if (isLoggedIn && favoriteItems.isEmpty() && !isLoading) {
            loadFavorites();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (favoriteItems != null) {
            favoriteItems.clear();
        }
    }
}
