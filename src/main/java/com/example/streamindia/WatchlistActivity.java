/*
 * Shows the signed-in user's watchlist as a two-column grid and lets them open, remove or clear
 * entries. The login flag is read once from shared preferences when the activity is created. It
 * picks between a login prompt and a server load through WatchlistManager. Every manager callback
 * hops back to the UI thread with runOnUiThread before touching views or the shared list. The
 * isLoading flag keeps two loads from overlapping. Every load, refresh or resume first checks
 * connectivity. A load, refresh or resume with no connection hands control to NoInternetActivity.
 * A remove or clear with no connection only shows a toast.
 */
package com.example.streamindia;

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

public class WatchlistActivity extends AppCompatActivity {

    private static final String TAG = "WatchlistActivity";

    // UI Components
    private ImageView btnBack, btnClearAll;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayout emptyState;
    private BubbleLoader bubbleLoader;
    private TextView txtLoginPrompt;

    // Data
    private WatchlistManager watchlistManager;
    private WatchlistAdapter adapter;
    /**
     * Backing list handed to the adapter at setup and refilled in place on each successful load,
     * so the adapter is built with this same list instance.
     */
    private final List<WatchlistManager.WatchlistItem> watchlistItems = new ArrayList<>();

    // States
    private boolean isLoggedIn = false;
    /**
     * True from the moment a watchlist request is sent until either of its callbacks runs, so a
     * second load attempt in between is dropped.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any view exists.
        App.checkAndRestartApp(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchlist);

        // Views must be bound before the setup calls below, which dereference these fields.
        initViews();
        getWindow().setStatusBarColor(Color.parseColor("#0e0e0e"));
        getWindow().setNavigationBarColor(Color.parseColor("#0e0e0e"));

        watchlistManager = WatchlistManager.getInstance(this);
        // Must precede the branch below and the refresh listener, both of which read isLoggedIn.
        checkLoginStatus();
        setupClickListeners();
        setupRecyclerView();
        setupSwipeRefresh();

        if (isLoggedIn) {
            // The grid starts hidden so that showLoading(false) fades it in once the first load
            // finishes. onResume also calls loadWatchlist right after this. If that first request
            // is still pending, the isLoading guard drops the second call.
            recyclerView.setVisibility(View.GONE);
            loadWatchlist();
        } else {
            showEmptyState(true);
        }
    }

    /**
     * Reports no connection when the manager, active network or capabilities are null, or when any
     * exception is thrown. Only Wi-Fi, cellular and Ethernet transports count as connected. A
     * network reporting none of those three is treated as offline.
     */
    private boolean isNetworkUnavailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (cm == null) return true;
            Network net = cm.getActiveNetwork();
            if (net == null) return true;
            NetworkCapabilities caps = cm.getNetworkCapabilities(net);
            if (caps == null) return true;
            return !(caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
        } catch (Exception e) {
            return true;
        }
    }

    private void redirectToNoInternet() {
        Intent i = new Intent(this, NoInternetActivity.class);
        i.putExtra("SOURCE_ACTIVITY", getClass().getSimpleName());
        // NEW_TASK with CLEAR_TASK empties the task's back stack, and finish() ends this activity
        // as well. The extra carries the simple name "WatchlistActivity".
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    private void initViews() {
        btnBack = findViewById(R.id.btnBack);
        btnClearAll = findViewById(R.id.btnClearAll);
        TextView title = findViewById(R.id.title);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.recyclerView);
        emptyState = findViewById(R.id.emptyState);
        txtLoginPrompt = findViewById(R.id.txtLoginPrompt);
        bubbleLoader = findViewById(R.id.bubbleLoader);
    }

    private void checkLoginStatus() {
        SharedPreferences prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        // Defaults to false when the key is absent. The flag is read only here, so it is not
        // re-read in onResume.
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);
    }

    private void setupClickListeners() {
        btnBack.setOnClickListener(v -> onBackPressed());
        btnClearAll.setOnClickListener(v -> showClearAllConfirmationDialog());
    }

    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new WatchlistAdapter(this, watchlistItems);
        adapter.setOnItemClickListener(item -> navigateToContentDetails(item.getContentId()));
        // The tapped position is passed along, but removal matches on content id instead.
        adapter.setOnRemoveClickListener((item, position) -> removeFromWatchlist(item, position));

        recyclerView.setAdapter(adapter);
    }

    private void setupSwipeRefresh() {
        swipeRefresh.setColorSchemeColors(Color.parseColor("#A6D928"));
        swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor("#151515"));
        // The listener reads isLoggedIn when the swipe happens. When logged out, the spinner is
        // stopped at once, because nothing is fetched.
        swipeRefresh.setOnRefreshListener(() -> {
            if (isLoggedIn) {
                if (isNetworkUnavailable()) { swipeRefresh.setRefreshing(false); redirectToNoInternet(); return; }
                // Passing true skips the bubble loader, since the swipe spinner already shows
                // progress.
                loadWatchlist(true);
            } else {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    // ------------------------- Loading/Refresh -------------------------

    private void loadWatchlist() {
        loadWatchlist(false);
    }

    private void loadWatchlist(boolean isRefresh) {
        if (isLoading) return;

        if (isNetworkUnavailable()) {
            runOnUiThread(() -> {
                // Runs through runOnUiThread. The spinner is stopped before the activity finishes.
                if (isRefresh) swipeRefresh.setRefreshing(false);
                redirectToNoInternet();
            });
            return;
        }

        // Set before the asynchronous request so that a call arriving before either callback
        // returns early.
        isLoading = true;

        if (!isRefresh) {
            // A refresh leaves the bubble loader hidden. Both callbacks still call
            // showLoading(false), which fades the grid in if it is hidden.
            showLoading(true);
        }

        watchlistManager.getWatchlistItems(new WatchlistManager.WatchlistItemsCallback() {
            @Override
            public void onItemsLoaded(List<WatchlistManager.WatchlistItem> items, int totalCount) {
                runOnUiThread(() -> {
                    isLoading = false;
                    showLoading(false);
                    swipeRefresh.setRefreshing(false);

                    watchlistItems.clear();
                    // The list is replaced, not appended, so a refresh never duplicates entries.
                    watchlistItems.addAll(items);

                    if (items.isEmpty()) {
                        // showLoading(false) above may have made the grid visible. This call runs
                        // afterwards and hides it again, along with the clear-all button, so an
                        // empty result ends on the empty view without the login prompt.
                        showEmptyState(false);
                    } else {
                        hideEmptyState();
                        adapter.updateData(watchlistItems);
                        btnClearAll.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    isLoading = false;
                    showLoading(false);
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(WatchlistActivity.this, error, Toast.LENGTH_SHORT).show();

                    // Items from an earlier successful load stay on screen after a failed refresh.
                    // The empty view appears only if nothing was loaded before.
                    if (watchlistItems.isEmpty()) {
                        showEmptyState(false);
                    }
                });
            }
        });
    }

    private void removeFromWatchlist(WatchlistManager.WatchlistItem item, int position) {
        // Unlike a load, an offline removal only shows a toast and keeps the user on this screen.
        if (isNetworkUnavailable()) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading(true);

        watchlistManager.removeFromWatchlist(item.getContentId(), new WatchlistManager.WatchlistCallback() {
            @Override
            public void onSuccess(org.json.JSONObject result) {
                runOnUiThread(() -> {
                    showLoading(false);
                    // The card is found by its content id once the server confirms the removal:
                    // the position tapped may be stale by then.
                    adapter.removeItem(item.getContentId());

                    // This check reads the activity's own list after the adapter has removed the
                    // card.
                    if (watchlistItems.isEmpty()) {
                        showEmptyState(false);
                        btnClearAll.setVisibility(View.GONE);
                    }

                    Toast.makeText(WatchlistActivity.this, "Removed from Watchlist", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    showLoading(false);
                    Toast.makeText(WatchlistActivity.this, error, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * Clears on the server first. The grid is emptied and the empty view shown only after
     * onSuccess. On error, the items stay as they were.
     */
    private void clearAllWatchlist() {
        if (isNetworkUnavailable()) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading(true);

        watchlistManager.clearWatchlist(new WatchlistManager.WatchlistCallback() {
            @Override
            public void onSuccess(org.json.JSONObject result) {
                runOnUiThread(() -> {
                    showLoading(false);
                    adapter.clearAll();
                    showEmptyState(false);
                    btnClearAll.setVisibility(View.GONE);
                    Toast.makeText(WatchlistActivity.this, "Watchlist Cleared", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    showLoading(false);
                    Toast.makeText(WatchlistActivity.this, error, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void showClearAllConfirmationDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Clear Watchlist")
                .setMessage("Are you sure you want to clear your entire watchlist? This action cannot be undone.")
                .setPositiveButton("Clear All", (dialogInterface, which) -> clearAllWatchlist())
                .setNegativeButton("Cancel", null)
                .setCancelable(true)
                .create();

        dialog.show();

        // Styling is applied after show(), once the dialog has built its views. Each view is
        // null-checked, and any exception is printed so the dialog stays usable with its default
        // look.
        try {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_background);
            }

            TextView dialogTitle = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (dialogTitle != null) {
                dialogTitle.setTextColor(Color.WHITE);
                dialogTitle.setTypeface(getResources().getFont(R.font.poppins_semibold));
                // setTextSize with one argument uses scaled pixels, so 16 here means 16sp.
                dialogTitle.setTextSize(16);
            }

            TextView dialogMessage = dialog.findViewById(android.R.id.message);
            if (dialogMessage != null) {
                dialogMessage.setTextColor(Color.WHITE);
                dialogMessage.setTypeface(getResources().getFont(R.font.poppins_medium));
                dialogMessage.setTextSize(14);
            }

            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setTextColor(getResources().getColor(R.color.playing_text));
                positiveButton.setTypeface(getResources().getFont(R.font.poppins_semibold));
                positiveButton.setTextSize(14);
            }

            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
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
        if (contentId == null || contentId.isEmpty()) return;
        // The lowercased copy is used only for prefix matching, and the id is passed on unchanged.
        // For example, "Movie/42" becomes "movie/42", which matches the second branch, so
        // MovieInfoActivity receives "Movie/42". "series/7" matches the first branch and only
        // shows a toast. A null or empty id is ignored silently.
        String contentType = contentId.toLowerCase();
        if (contentType.startsWith("movies") || contentType.startsWith("series")) {
            Toast.makeText(this, "Content type not supported", Toast.LENGTH_SHORT).show();
        } else if (contentType.startsWith("tv/") || contentType.startsWith("movie/")) {
            Intent intent = new Intent(this, MovieInfoActivity.class);
            intent.putExtra("movieId", contentId);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Cannot open this content", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always hides the grid and the clear-all button. promptLogin is true only on the logged-out
     * path in onCreate. Every other caller passes false so that the login prompt stays hidden.
     */
    private void showEmptyState(boolean promptLogin) {
        recyclerView.setVisibility(View.GONE);
        emptyState.setVisibility(View.VISIBLE);
        btnClearAll.setVisibility(View.GONE);

        if (promptLogin) {
            txtLoginPrompt.setVisibility(View.VISIBLE);
        } else {
            txtLoginPrompt.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the clear-all button untouched. The caller decides whether to show it.
     */
    private void hideEmptyState() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyState.setVisibility(View.GONE);
    }

    /**
     * Does nothing if the loader view is missing from the layout, and then the grid fade-in below
     * is skipped as well.
     */
    private void showLoading(boolean show) {
        if (bubbleLoader != null) {
            if (show) {
                // Cancelling drops a pending fade's end action, which would hide this loader.
                bubbleLoader.animate().cancel();
                bubbleLoader.setVisibility(View.VISIBLE);
                bubbleLoader.setAlpha(1f);
                bubbleLoader.start();
            } else {
                bubbleLoader.animate()
                        .alpha(0f)
                        .setDuration(500)
                        .withEndAction(() -> {
                            bubbleLoader.stop();
                            bubbleLoader.setVisibility(View.GONE);
                            // Alpha is reset to 1 after hiding so the next show starts fully
                            // opaque.
                            bubbleLoader.setAlpha(1f);
                        })
                        .start();

                // This reveals the grid that onCreate hid, fading it in over 800 ms. It does
                // nothing when the grid is already visible.
                if (recyclerView != null && recyclerView.getVisibility() != View.VISIBLE) {
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setAlpha(0f);
                    recyclerView.animate().alpha(1f).setDuration(800).start();
                }
            }
        }
    }

    // ------------------------- Idle/Resume Handling -------------------------

    @Override
    public void onUserInteraction() {
        // Android invokes this for each key, touch or trackball event dispatched to the activity.
        super.onUserInteraction();
        App.touch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.checkAndRestartApp(this);
        // An offline resume leaves for NoInternetActivity before any reload is tried.
        if (isNetworkUnavailable()) {
            redirectToNoInternet();
            return;
        }
        // Refresh data if logged in
        if (isLoggedIn) {
            // Reloads on every resume while logged in, including the first resume right after
            // onCreate. It shows the bubble loader, not the swipe spinner.
            loadWatchlist();
        }
    }
}
