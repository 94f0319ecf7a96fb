/*
 * Shows a two-column grid of titles for one country, with tabs that filter it to all, movies only
 * or TV series only, and loads more pages as the user scrolls near the end. On create it first
 * requests a check document, and only when that reports "active" does it keep "baseurl" and call
 * loadType, which resets the list and hands off to fetchMovies for paged requests. Network replies
 * arrive off the main thread and come back through ui(), which drops them once the activity is
 * destroyed. The scroll listener, swipe refresh, tab clicks and fetch callbacks share isLoading,
 * currentPage, allLoaded, movieList and loadedIds, and stopLoading must run after each request so
 * isLoading is cleared. It also keeps an unread-notification badge current and routes the bottom
 * navigation bar to the other screens.
 */
package com.example.streamindia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoviesActivity extends AppCompatActivity {

    /**
     * Part of every list URL, so each page requested is for this one country code, whatever tab is
     * selected.
     */
    private static final String COUNTRY = "in";
    /**
     * The reply must be JSON with a boolean "active" and, when true, a string "baseurl"; any other
     * shape ends in stopLoading and a logged error.
     */
    private static final String API_CHECK_URL =
            Config.MAIN_API + "/api/check-api.json";

    private ImageView iconHome, iconSchedule, iconAnime, iconMovies, iconProfile;
    private GridLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView moviesRecycler;
    private BubbleLoader bubbleLoader;
    private MovieAdapter adapter;

    private LinearLayout tabAll, tabMovies, tabTvSeries;
    private TextView tabAllText, tabMoviesText, tabTvSeriesText;

    /**
     * Backing data for MovieAdapter; it is cleared and appended only on the main thread, in click
     * handlers and in ui() callbacks.
     */
    private final List<MovieItem> movieList = new ArrayList<>();
    /**
     * Ids added since the last reset; a result whose id is already here is skipped, so an item
     * repeated on a later page shows once. Items without an "id" all share the empty id, so only
     * the first of them is kept.
     */
    private final Set<String> loadedIds = new HashSet<>();

    /**
     * One of "all", "movie" or "tv". The request URL carries no type, so this filters each page on
     * the client by matching the item's type text.
     */
    private String currentType = "all";
    /**
     * One-based number of the next page to request; it is advanced only after a page is parsed, so
     * a failed request repeats the same page next time.
     */
    private int currentPage = 1;

    /**
     * Blocks overlapping requests; fetchMovies sets it and only stopLoading clears it.
     */
    private boolean isLoading = false;
    /**
     * Set when the server says there is no next page or returns an empty page; it stops scroll
     * paging until loadType or a refresh clears it.
     */
    private boolean allLoaded = false;
    private boolean isDestroyed = false;
    /**
     * Chooses between the fade animations and an instant hide in stopLoading; it becomes true the
     * first time stopLoading finds items in the adapter.
     */
    private boolean firstLoadDone = false;

    /**
     * Empty until the check succeeds; fetchMovies returns at once while it is empty, and
     * MovieAdapter passes it on to the detail screen.
     */
    private String apiBaseUrl = "";
    private boolean apiChecked = false;

    private BroadcastReceiver badgeReceiver;
    private TextView notificationBadge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App.checkAndRestartApp(this);
        super.onCreate(savedInstanceState);
        // Zero resources turn off the enter animation; the finish() override does the same when
        // leaving.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_movies);

        getWindow().setStatusBarColor(Color.parseColor("#0e0e0e"));
        getWindow().setNavigationBarColor(Color.parseColor("#0e0e0e"));

        initViews();
        // Refreshes the badge whenever a local "BADGE_UPDATE" broadcast arrives; it is
        // unregistered in onDestroy.
        badgeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotificationBadge();
            }
        };

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(badgeReceiver,
                        new IntentFilter("BADGE_UPDATE"));

        updateNotificationBadge();
        // initViews must run before these setup calls, since they use the view fields it fills in.
        setupRecycler();
        setupTabs();
        setupSwipe();
        setupBottomNav();
        // Back presses open the confirmation dialog instead of closing the screen.
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        showExitConfirmationDialog();
                    }
                });

        // Every create starts the API check: a screen recreated from saved state holds no list and
        // no base URL.
        moviesRecycler.setVisibility(View.GONE);
        bubbleLoader.setVisibility(View.VISIBLE);
        bubbleLoader.setAlpha(1f);
        bubbleLoader.start();

        checkApiAndLoadData();
    }

    /**
     * Yes closes every activity in this task with finishAffinity and then ends the process; No
     * just dismisses. Nothing happens if the activity is already finishing.
     */
    private void showExitConfirmationDialog() {
        if (!isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.exit_confirmation))
                    .setPositiveButton(getString(R.string.yes), (dialogInterface, which) -> {
                        finishAffinity();
                        System.exit(0);
                    })
                    .setNegativeButton(getString(R.string.no), (dialogInterface, which) -> {
                        dialogInterface.dismiss();
                    })
                    .setCancelable(true)
                    .create();

            // Styling comes after show() because the title, message and buttons are only created
            // when the dialog is shown; before that the lookups below may return null.
            dialog.show();

            // Any failure while styling is printed and swallowed, and the dialog stays open with
            // its default look.
            try {
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_background);
                }

                TextView titleView = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
                if (titleView != null) {
                    titleView.setTextColor(ContextCompat.getColor(App.getContext(), R.color.dialog_text));
                    titleView.setTypeface(getResources().getFont(R.font.poppins_semibold));
                    titleView.setTextSize(16);
                }

                TextView messageView = dialog.findViewById(android.R.id.message);
                if (messageView != null) {
                    messageView.setTextColor(ContextCompat.getColor(App.getContext(), R.color.dialog_text));
                    messageView.setTypeface(getResources().getFont(R.font.poppins_medium));
                    messageView.setTextSize(14);
                    messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }

                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    positiveButton.setTextColor(ContextCompat.getColor(App.getContext(), R.color.playing_text));
                    positiveButton.setTypeface(getResources().getFont(R.font.poppins_semibold));
                    positiveButton.setTextSize(14);
                }

                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    negativeButton.setTextColor(ContextCompat.getColor(App.getContext(), R.color.playing_text));
                    negativeButton.setTypeface(getResources().getFont(R.font.poppins_semibold));
                    negativeButton.setTextSize(14);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        findViewById(R.id.btnSearch)
                .setOnClickListener(v ->
                        startActivity(new Intent(this, SearchActivity.class)));

        findViewById(R.id.btnNotification)
                .setOnClickListener(v -> {

                    // The count is reset before the badge update, so the badge is already hidden
                    // when the notification screen opens.
                    NotificationCounter.resetCount(this);

                    updateNotificationBadge();

                    startActivity(new Intent(this, NotificationActivity.class));
                });

        notificationBadge =
                findViewById(R.id.notificationBadge);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        moviesRecycler = findViewById(R.id.moviesRecycler);
        bubbleLoader = findViewById(R.id.bubbleLoader);

        tabAll = findViewById(R.id.tabAll);
        tabMovies = findViewById(R.id.tabMovies);
        tabTvSeries = findViewById(R.id.tabTvSeries);
        tabAllText = findViewById(R.id.tabAllText);
        tabMoviesText = findViewById(R.id.tabMoviesText);
        tabTvSeriesText = findViewById(R.id.tabTvSeriesText);

        ImageView btnTelegram = findViewById(R.id.btnTelegram);
        // The layout may not contain this button, hence the null check.
        if (btnTelegram != null)
            btnTelegram.setOnClickListener(v -> App.openTelegram(this));

        iconHome = findViewById(R.id.iconHome);
        iconSchedule = findViewById(R.id.iconSchedule);
        iconAnime = findViewById(R.id.iconAnime);
        iconMovies = findViewById(R.id.iconMovies);
        iconProfile = findViewById(R.id.iconProfile);
    }
    /**
     * Runs through runOnUiThread so the broadcast receiver can call it safely. Counts above nine
     * are capped, so 12 shows "9+" and 3 shows "3", and zero or less hides the badge.
     */
    private void updateNotificationBadge() {

        runOnUiThread(() -> {

            if (notificationBadge == null)
                return;

            int unread =
                    NotificationCounter.getUnreadCount(this);

            if (unread > 0) {

                notificationBadge.setVisibility(View.VISIBLE);

                notificationBadge.setText(
                        unread > 9 ? "9+" : String.valueOf(unread));

            } else {
                notificationBadge.setVisibility(View.GONE);
            }
        });
    }

    private void setupRecycler() {
        layoutManager = new GridLayoutManager(this, 2);
        moviesRecycler.setLayoutManager(layoutManager);
        moviesRecycler.setHasFixedSize(true);
        adapter = new MovieAdapter();
        moviesRecycler.setAdapter(adapter);
        moviesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Pull-to-refresh works only when the list cannot scroll further up, so a downward
                // pull in mid-list scrolls instead of reloading.
                swipeRefresh.setEnabled(!rv.canScrollVertically(-1));
                if (dy > 0) {
                    // Example: with 20 items loaded, the first visible at position 12 and 6
                    // children on screen, 12 + 6 + 4 = 22 ≥ 20, so the next page is requested.
                    int visible = layoutManager.getChildCount();
                    int total = layoutManager.getItemCount();
                    int pastVisible = layoutManager.findFirstVisibleItemPosition();
                    // Load the next page when within 4 items of the end
                    if (!isLoading && !allLoaded && apiChecked
                            && total <= pastVisible + visible + 4)
                        loadMoreItems();
                }
            }
        });
    }

    /**
     * All three tabs follow one pattern. Before the check has succeeded, a tap only retries the
     * check, and a successful check then loads "all" rather than the tab that was tapped.
     */
    private void setupTabs() {
        tabAll.setOnClickListener(v -> {

            if (isNetworkUnavailable()) {

                redirectToNoInternet();
                return;
            }

            if (apiChecked)
                loadType("all");

            else

                checkApiAndLoadData();
        });

        tabMovies.setOnClickListener(v -> {

            if (isNetworkUnavailable()) {

                redirectToNoInternet();
                return;
            }

            if (apiChecked)
                loadType("movie");

            else

                checkApiAndLoadData();
        });

        tabTvSeries.setOnClickListener(v -> {

            if (isNetworkUnavailable()) {

                redirectToNoInternet();
                return;
            }

            if (apiChecked)
                loadType("tv");

            else

                checkApiAndLoadData();
        });
    }

    /**
     * Sets every tab to the inactive background and translucent white text; activateTab calls it
     * before highlighting one tab.
     */
    private void resetTabs() {
        tabAll.setBackgroundResource(R.drawable.tab_not_active_bg);
        tabMovies.setBackgroundResource(R.drawable.tab_not_active_bg);
        tabTvSeries.setBackgroundResource(R.drawable.tab_not_active_bg);
        tabAllText.setTextColor(Color.parseColor("#CCFFFFFF"));
        tabMoviesText.setTextColor(Color.parseColor("#CCFFFFFF"));
        tabTvSeriesText.setTextColor(Color.parseColor("#CCFFFFFF"));
    }

    private void activateTab(LinearLayout tab, TextView text) {
        resetTabs();
        tab.setBackgroundResource(R.drawable.active_tab_bg);
        text.setTextColor(Color.parseColor("#0E0E0E"));
    }

    /**
     * During a load the pull is cancelled. Otherwise it clears all paging state and refetches page
     * 1 of the current type with firstLoad false, so the full-screen loader stays hidden and the
     * swipe spinner shows progress. Before the check has succeeded, it retries the check.
     */
    private void setupSwipe() {
        swipeRefresh.setColorSchemeColors(Color.parseColor("#A6D928"));
        swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor("#151515"));
        swipeRefresh.setOnRefreshListener(() -> {
            if (apiChecked) {
                if (isLoading) {
                    swipeRefresh.setRefreshing(false);
                    return;
                }
                if (isNetworkUnavailable()) {
                    swipeRefresh.setRefreshing(false);
                    redirectToNoInternet();
                    return;
                }
                allLoaded = false;
                currentPage = 1;
                movieList.clear();
                loadedIds.clear();
                // The grid is emptied at once, so it shows blank until the new page arrives.
                adapter.notifyDataSetChanged();
                fetchMovies(false);
            }
            else
                checkApiAndLoadData();
        });
    }

    /**
     * Judges the connection only by transport type: it returns true when there is no service, no
     * active network, no capabilities, none of Wi-Fi, cellular or Ethernet, or when any exception
     * is thrown.
     */
    private boolean isNetworkUnavailable() {

        try {

            android.net.ConnectivityManager cm =
                    (android.net.ConnectivityManager)
                            getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null)
                return true;

            android.net.Network network =
                    cm.getActiveNetwork();

            if (network == null)
                return true;

            android.net.NetworkCapabilities capabilities =
                    cm.getNetworkCapabilities(network);

            if (capabilities == null)
                return true;

            return !(capabilities.hasTransport(
                    android.net.NetworkCapabilities.TRANSPORT_WIFI)
                    ||

                    capabilities.hasTransport(
                            android.net.NetworkCapabilities.TRANSPORT_CELLULAR)
                    ||

                    capabilities.hasTransport(
                            android.net.NetworkCapabilities.TRANSPORT_ETHERNET)
            );

        } catch (Exception e) {

            return true;
        }
    }

    private void redirectToNoInternet() {

        Intent intent = new Intent(this, NoInternetActivity.class);

        // The simple class name, "MoviesActivity", tells the no-internet screen where the user
        // came from.
        intent.putExtra("SOURCE_ACTIVITY", getClass().getSimpleName());
        // Clearing the task leaves the no-internet screen as the only activity; finish() then
        // closes this one as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Every destination except Movies starts its activity and finishes this one; Movies only
     * re-highlights, since the user is already here. Home gets no explicit transition call, but
     * the finish() override still applies zero animations.
     */
    private void setupBottomNav() {
        findViewById(R.id.navHome).setOnClickListener(v -> {
            setActiveTab("home");
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
        findViewById(R.id.navSchedule).setOnClickListener(v -> {
            setActiveTab("schedule");
            if (bubbleLoader != null) {
                bubbleLoader.setVisibility(View.VISIBLE);
                bubbleLoader.start();
            }
            startActivity(new Intent(this, ScheduleActivity.class));
            overridePendingTransition(0, 0);
            finish();
        });
        findViewById(R.id.navAnime).setOnClickListener(v -> {
            setActiveTab("anime");
            if (bubbleLoader != null) {
                bubbleLoader.setVisibility(View.VISIBLE);
                bubbleLoader.start();
            }
            startActivity(new Intent(this, AnimeActivity.class));
            overridePendingTransition(0, 0);
            finish();
        });
        findViewById(R.id.navMovies).setOnClickListener(v -> setActiveTab("movies"));
        findViewById(R.id.navProfile).setOnClickListener(v -> {
            setActiveTab("profile");
            if (bubbleLoader != null) {
                bubbleLoader.setVisibility(View.VISIBLE);
                bubbleLoader.start();
            }
            startActivity(new Intent(this, ProfileActivity.class));
            overridePendingTransition(0, 0);
            finish();
        });
        setActiveTab("movies");
    }

    /**
     * Clears the background and tint of all five nav items and then highlights the one named; an
     * unknown name leaves all five inactive.
     */
    private void setActiveTab(String tab) {
        int activeColor = Color.parseColor("#000000");
        int inactiveColor = Color.parseColor("#777777");


        View[] navs = {findViewById(R.id.navHome), findViewById(R.id.navSchedule),
                findViewById(R.id.navAnime), findViewById(R.id.navMovies), findViewById(R.id.navProfile)};
        for (View nav : navs) nav.setBackground(null);
        iconHome.setColorFilter(inactiveColor);
        iconSchedule.setColorFilter(inactiveColor);
        iconAnime.setColorFilter(inactiveColor);
        iconMovies.setColorFilter(inactiveColor);
        iconProfile.setColorFilter(inactiveColor);

        switch (tab) {
            case "home":
                findViewById(R.id.navHome).setBackgroundResource(R.drawable.nav_active_bg);
                iconHome.setColorFilter(activeColor);
                break;
            case "schedule":
                findViewById(R.id.navSchedule).setBackgroundResource(R.drawable.nav_active_bg);
                iconSchedule.setColorFilter(activeColor);
                break;
            case "anime":
                findViewById(R.id.navAnime).setBackgroundResource(R.drawable.nav_active_bg);
                iconAnime.setColorFilter(activeColor);
                break;
            case "movies":
                findViewById(R.id.navMovies).setBackgroundResource(R.drawable.nav_active_bg);
                iconMovies.setColorFilter(activeColor);
                break;
            case "profile":
                findViewById(R.id.navProfile).setBackgroundResource(R.drawable.nav_active_bg);
                iconProfile.setColorFilter(activeColor);
                break;
        }
    }

    /**
     * With no connection it hides the loader and goes to the no-internet screen; otherwise it
     * shows the loader and requests the check document.
     */
    private void checkApiAndLoadData() {

        if (isNetworkUnavailable()) {
            stopLoading();
            redirectToNoInternet();
            return;
        }

        bubbleLoader.setVisibility(View.VISIBLE);
        bubbleLoader.start();
        // The callbacks run on an OkHttp worker thread. apiBaseUrl and apiChecked are written
        // there before loadType is posted to the main thread.
        new OkHttpClient().newCall(new Request.Builder().url(API_CHECK_URL).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        ui(() -> { stopLoading(); showApiError("Failed to connect to API. Please check your internet connection."); });
                    }
                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) {
                        try {
                            // A missing body makes requireNonNull throw. A missing or non-boolean
                            // "active", or a missing "baseurl", also throws, and every such case
                            // ends in the "Invalid API response" branch.
                            String json = Objects.requireNonNull(response.body()).string();
                            JSONObject obj = new JSONObject(json);
                            if (obj.getBoolean("active")) {
                                apiBaseUrl = obj.getString("baseurl");
                                apiChecked = true;
                                ui(() -> loadType("all"));
                            } else {
                                ui(() -> { stopLoading(); showApiError("API is currently inactive. Please try again later."); });
                            }
                        } catch (Exception e) {
                            ui(() -> { stopLoading(); showApiError("Invalid API response. Please try again."); });
                        }
                    }
                });
    }

    /**
     * Only writes to the log; nothing is shown on screen, and the grid is left visible and empty
     * by the stopLoading call that precedes it.
     */
    private void showApiError(String message) {
        Log.e("MoviesActivity", "API Error: " + message);
    }

    private void loadType(String type) {
        // Tab taps made while a request is in flight are ignored, so the selected tab does not
        // change.
        if (isLoading || !apiChecked) return;
        if (isNetworkUnavailable()) {
            redirectToNoInternet();
            return;
        }
        currentType = type;
        allLoaded = false;
        currentPage = 1;
        resetTabs();
        // Any type other than the three handled here leaves every tab inactive after resetTabs.
        switch (type) {
            case "movie":
                activateTab(tabMovies, tabMoviesText);
                break;
            case "tv":
                activateTab(tabTvSeries, tabTvSeriesText);
                break;
            case "all":
                activateTab(tabAll, tabAllText);
                break;
            default:
                break;
        }
        movieList.clear();
        loadedIds.clear();
        adapter.notifyDataSetChanged();
        // The grid is hidden and the full loader is shown while the first page of the new type
        // loads.
        moviesRecycler.setVisibility(View.GONE);
        bubbleLoader.setVisibility(View.VISIBLE);
        bubbleLoader.setAlpha(1f);
        bubbleLoader.start();
        fetchMovies(true);
    }

    private void loadMoreItems() {
        if (isLoading || !apiChecked) return;
        fetchMovies(false);
    }

    /**
     * firstLoad only decides whether the loader is shown for page 1; paging and refresh pass
     * false.
     */
    private void fetchMovies(boolean firstLoad) {
        // Returns silently, without touching isLoading, when a request is already running or the
        // check has not yet supplied a base URL.
        if (isLoading || !apiChecked || apiBaseUrl.isEmpty()) return;

        if (isNetworkUnavailable()) {
            // Posted through ui(), so nothing runs if the activity has been destroyed in the
            // meantime.
            ui(() -> {
                stopLoading();
                redirectToNoInternet();
            });
            return;
        }

        isLoading = true;
        if (firstLoad && currentPage == 1) {
            bubbleLoader.setVisibility(View.VISIBLE);
            bubbleLoader.start();
        }
        // For page 3 the URL is the base URL followed by "/movies/himovies/country/in?page=3".
        String url = apiBaseUrl + "/movies/himovies/country/" + COUNTRY + "?page=" + currentPage;
        new OkHttpClient().newCall(new Request.Builder().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        // The page is not advanced on failure, so the next scroll near the end
                        // retries the same page.
                        ui(() -> stopLoading());
                    }
                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) {
                        try {
                            String json = Objects.requireNonNull(response.body()).string();
                            JSONObject obj = new JSONObject(json);
                            JSONArray results = obj.getJSONArray("results");
                            // "results" and "hasNextPage" are required; if either is missing,
                            // getJSONArray or getBoolean throws and the catch stops loading with
                            // nothing added.
                            boolean hasNext = obj.getBoolean("hasNextPage");
                            if (results.length() > 0) {
                                List<MovieItem> newItems = new ArrayList<>();
                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject item = results.getJSONObject(i);
                                    String itemId = item.optString("id");
                                    // Lowercased for matching, so "TV Series" becomes "tv series",
                                    // which contains "tv". A missing type becomes "", which
                                    // matches only the "all" tab.
                                    String itemType = item.optString("type", "").toLowerCase();
                                    // "all" accepts every type, including ones that contain
                                    // neither word; the adapter labels those TV SERIES.
                                    boolean typeMatches = currentType.equals("all") || (currentType.equals("movie") && itemType.contains("movie")) || (currentType.equals("tv") && itemType.contains("tv"));
                                    if (typeMatches && !loadedIds.contains(itemId)) {
                                        MovieItem movieItem = new MovieItem();
                                        movieItem.id = itemId;
                                        movieItem.title = item.optString("title");
                                        movieItem.image = item.optString("image");
                                        movieItem.type = itemType;
                                        movieItem.url = item.optString("url");
                                        // Movie-like items get a release date and duration,
                                        // TV-like items a season and latest episode, each "N/A"
                                        // when absent. Items of any other type keep all four
                                        // fields null.
                                        if (itemType.contains("movie")) {
                                            movieItem.releaseDate = item.optString("releaseDate", "N/A");
                                            movieItem.duration = item.optString("duration", "N/A");
                                        } else if (itemType.contains("tv")) {
                                            movieItem.season = item.optString("season", "N/A");
                                            movieItem.latestEpisode = item.optString("latestEpisode", "N/A");
                                        }
                                        newItems.add(movieItem);
                                        loadedIds.add(itemId);
                                    }
                                }
                                // List changes are applied on the main thread, where the adapter
                                // reads movieList.
                                ui(() -> {
                                    if (!newItems.isEmpty()) {
                                        int oldSize = movieList.size();
                                        movieList.addAll(newItems);
                                        // Page 1 redraws everything and jumps to the top. Later
                                        // pages announce only the new range; for example 20
                                        // existing items plus 8 new ones gives an insertion at 20
                                        // with count 8.
                                        if (currentPage == 1) {
                                            adapter.notifyDataSetChanged();
                                            moviesRecycler.scrollToPosition(0);
                                        } else {
                                            adapter.notifyItemRangeInserted(oldSize, newItems.size());
                                        }
                                    }
                                    // The page counter advances past every page. A page whose
                                    // items were all filtered out or already seen adds nothing,
                                    // and the next one is fetched below.
                                    currentPage++;
                                    if (!hasNext) allLoaded = true;
                                    stopLoading();
                                    // Chained only after stopLoading has cleared isLoading, since
                                    // the guard at the top of fetchMovies would otherwise block
                                    // it. Pages keep being fetched until one adds items or
                                    // hasNextPage is false.
                                    if (newItems.isEmpty() && hasNext) fetchMovies(false);
                                });
                            } else {
                                // An empty page is treated as the end of the list, whatever
                                // hasNextPage says.
                                ui(() -> { allLoaded = true; stopLoading(); });
                            }
                        } catch (Exception ignored) {
                            // A parse failure stops loading without advancing the page or marking
                            // the list complete.
                            ui(() -> stopLoading());
                        }
                    }
                });
    }

    /**
     * On the first call the loader fades out over 300 ms, and its alpha is restored to 1 so a
     * later show is fully opaque; after that it is hidden at once. The grid fades in over 400 ms
     * the first time it has items. Every path must reach here, or isLoading stays true and blocks
     * all further requests.
     */
    private void stopLoading() {
        if (bubbleLoader != null) {
            if (!firstLoadDone) {
                bubbleLoader.animate().alpha(0f).setDuration(300)
                        .withEndAction(() -> { bubbleLoader.stop(); bubbleLoader.setVisibility(View.GONE); bubbleLoader.setAlpha(1f); })
                        .start();
            } else {
                bubbleLoader.stop();
                bubbleLoader.setVisibility(View.GONE);
            }
        }
        if (moviesRecycler != null) {
            moviesRecycler.setVisibility(View.VISIBLE);
            if (!firstLoadDone && adapter.getItemCount() > 0) {
                moviesRecycler.setAlpha(0f);
                moviesRecycler.animate().alpha(1f).setDuration(400).start();
                firstLoadDone = true;
            } else {
                moviesRecycler.setAlpha(1f);
            }
        }
        swipeRefresh.setRefreshing(false);
        isLoading = false;
    }

    /**
     * Posts to the main looper. isDestroyed is checked when the task is posted, not when it runs.
     */
    private void ui(Runnable r) {
        if (!isDestroyed) new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Holds the parsed fields of one result; releaseDate and duration are set only for movie
     * types, and season and latestEpisode only for TV types.
     */
    static class MovieItem {
        String id, title, image, type, url, duration;
        String releaseDate, season, latestEpisode;
    }

    /**
     * An inner class that reads the activity's movieList and apiBaseUrl directly, so its item
     * count always follows that list.
     */
    class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = getLayoutInflater()
                    .inflate(R.layout.item_movie_card, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH h, int pos) {
            MovieItem item = movieList.get(pos);
            h.title.setText(item.title);
            // Only types containing "movie" are labelled MOVIE; every other type shows as TV
            // SERIES. Season "1" with latest episode "5" renders as "S1 • E5", and missing values
            // render as "SN/A • EN/A".
            if (item.type.contains("movie")) {
                h.type.setText("MOVIE");
                h.extraInfo.setText(item.releaseDate + " • " + item.duration);
            } else {
                h.type.setText("TV SERIES");
                h.extraInfo.setText("S" + item.season + " • E" + item.latestEpisode);
            }
            // The same poster placeholder is used while the image loads and when it fails.
            Glide.with(h.image.getContext())
                    .load(item.image)
                    .placeholder(R.drawable.placeholder_poster)
                    .error(R.drawable.placeholder_poster)
                    .into(h.image);
            h.itemView.setOnClickListener(v -> {
                Intent i = new Intent(MoviesActivity.this, MovieInfoActivity.class);
                // The detail screen gets the base URL from the check along with the id, since it
                // makes its own requests.
                i.putExtra("movieId", item.id);
                i.putExtra("apiBaseUrl", apiBaseUrl);
                startActivity(i);
            });
        }

        @Override
        public int getItemCount() {
            return movieList.size();
        }

        /**
         * Looks up the card's four views once, so each bind only sets their contents.
         */
        static class VH extends RecyclerView.ViewHolder {
            ImageView image;
            TextView title, type, extraInfo;

            VH(@NonNull View v) {
                super(v);
                image = v.findViewById(R.id.movieImage);
                title = v.findViewById(R.id.movieTitle);
                type = v.findViewById(R.id.movieType);
                extraInfo = v.findViewById(R.id.movieExtraInfo);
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

        // Runs on every return to the screen, and the network test that follows sends the user to
        // the no-internet screen if the connection dropped while away.
        App.checkAndRestartApp(this);

        if (isNetworkUnavailable()) {
            redirectToNoInternet();
        }
    }

    @Override
    public void finish() { super.finish(); overridePendingTransition(0, 0); }

    @Override
    protected void onDestroy() {
        // Set first, so network callbacks that finish after this point are dropped by ui() instead
        // of touching destroyed views.
        isDestroyed = true;
        if (badgeReceiver != null)
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(badgeReceiver);
        super.onDestroy();

    }
}
