/*
 * Shows the detail screen for one anime whose id arrives as an intent extra. After a connectivity
 * check it fetches the info JSON with a shared, cached OkHttp client, parses it on the worker
 * thread and fills the views on the UI thread behind a loading overlay. Series episodes are
 * grouped by season into episodesBySeason, cut into 50-episode ranges and filtered by a fuzzy
 * search into filteredEpisodeList, which one adapter shows in either a grid or a list. Season,
 * range and search changes all pass through filterEpisodes, so seasonNumbers, currentSeasonIndex
 * and currentRangeIndex must be set before it runs. Watchlist, like and favorite states are read
 * and toggled through manager singletons, with local fallbacks on error.
 */
package com.example.streamindia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.media3.common.util.Log;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnimeInfoActivity extends AppCompatActivity {

    private static final String TAG = "AnimeInfoActivity";

    /**
     * Required intent extra. onCreate finishes the screen when it is null or empty, and the info
     * request and every manager call are keyed on it.
     */
    private String animeId;
    private String animeTitleText = "";
    /**
     * Poster URL from the last parsed response. It is reused for the hero background and passed to
     * the watchlist and favorite toggles, and stays empty until the info request succeeds.
     */
    private String currentPosterUrl = "";

    private FrameLayout listViewContainer;


    // Views
    private ImageView btnBack, animePoster, iconRate, heroBackground;
    private ImageView btnPrevSeason, btnNextSeason, btnPrevRange, btnNextRange;
    private ImageView btnRangeDropdown, btnToggleView;
    private TextView animeTitle, animeYear, animeDuration, animeType;
    private TextView animeDescription, textSeasons, textEpisodesCount;
    private TextView textGenres, textLanguages, textRecommendations;
    private TextView textSeason, textEpisodeRange, textNoEpisodes;
    private LinearLayout episodesSection, infoContainer, rangeSelector;
    private LinearLayout gridViewContainer;
    private CardView btnPlayNow;
    private LinearLayout btnTrailer;
    private View btnAddToList, btnFavorite, btnRate, btnShare;
    private ImageView iconAddToList, iconFavorite;
    private EditText searchEpisode;
    private RecyclerView episodesRecycler, recommendationsRecycler, episodesRecyclerList;
    private FlexboxLayout genresContainer, languagesContainer;
    private FavoriteManager favoriteManager;

    // Loading screen
    private BubbleLoader loader;
    /**
     * loadingOverlay covers the screen while mainContent stays GONE, until hideLoading fades the
     * two in opposite directions.
     */
    private View loadingOverlay, mainContent;

    // Popup for range selection
    private PopupWindow rangePopupWindow;
    /**
     * Mirrors whether rangePopupWindow is on screen so updateRangeDropdownIcon can pick the caret.
     * Both the toggle in showRangePopup and the popup's dismiss listener clear it.
     */
    private boolean isRangePopupShowing = false;
    /**
     * Selects which RecyclerView holds episodeAdapter, and through getItemViewType which item
     * layout EpisodeAdapter inflates.
     */
    private boolean isListView = false; // Default to grid view

    // Data
    private boolean isInWatchlist = false;

    /**
     * Episodes of the season being shown. prepareEpisodesData first fills it with every kept
     * episode of all seasons so parseAndDisplayAnimeInfo can test for emptiness; loadCurrentSeason
     * then replaces it with a single season.
     */
    private final List<EpisodeItem> episodeList = new ArrayList<>();
    /**
     * What episodeAdapter displays: the current season cut to the current range and the search
     * text. filterEpisodes clears and rebuilds it on every call.
     */
    private final List<EpisodeItem> filteredEpisodeList = new ArrayList<>();
    /**
     * Filled from the response's recommendations array; entries lacking an id or a title are never
     * added.
     */
    private final List<RecommendationItem> recommendationList = new ArrayList<>();
    /**
     * Maps a season number to that season's kept episodes. A season with a missing or empty
     * episodes array is never put here.
     */
    private final Map<Integer, List<EpisodeItem>> episodesBySeason = new HashMap<>();
    /**
     * Season numbers in ascending order once prepareEpisodesData sorts them. currentSeasonIndex
     * indexes this list, not the season numbers themselves.
     */
    private final List<Integer> seasonNumbers = new ArrayList<>();
    /**
     * Index into seasonNumbers. The navigation methods keep it between 0 and size - 1.
     */
    private int currentSeasonIndex = 0;
    /**
     * Windows of at most 50 display numbers over the current season, rebuilt by initializeRanges
     * whenever a season loads.
     */
    private final List<RangeItem> rangeItems = new ArrayList<>();
    /**
     * Index into rangeItems of the window filterEpisodes shows. It resets to 0 on each season load
     * and moves with the arrows, the popup or a numeric search.
     */
    private int currentRangeIndex = 0;

    private EpisodeAdapter episodeAdapter;
    private RecommendationAdapter recommendationAdapter;
    private WatchlistManager watchlistManager;
    private LikeManager likeManager;

    // HTTP Client
    private static OkHttpClient httpClient;

    // ================= HTTP CLIENT =================
    private OkHttpClient getHttpClient() {
        // Built lazily on first use and then kept in a static field, so later instances of this
        // screen share one client and its disk cache under the app cache directory. The cache size
        // is 30 * 1024 * 1024 = 31,457,280 bytes.
        if (httpClient == null) {
            File cacheDir = new File(getCacheDir(), "anime_info_http_cache");
            Cache cache = new Cache(cacheDir, 30 * 1024 * 1024);
            httpClient = new OkHttpClient.Builder()
                    .cache(cache)
                    .retryOnConnectionFailure(true)
                    .build();
        }
        return httpClient;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and runs again from onResume.
        App.checkAndRestartApp(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_info);

        animeId = getIntent().getStringExtra("animeId");
        if (animeId == null || animeId.isEmpty()) {
            Toast.makeText(this, "Anime not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Initialize managers
        watchlistManager = WatchlistManager.getInstance(this);
        likeManager = LikeManager.getInstance(this);
        favoriteManager = FavoriteManager.getInstance(this);

        getWindow().setStatusBarColor(Color.parseColor("#0e0e0e"));
        getWindow().setNavigationBarColor(Color.parseColor("#0e0e0e"));

        // Order matters here. setupClickListeners and setupRecyclers dereference the views found
        // by initViews, and episodeAdapter must exist before loadAnimeInfo reaches
        // parseAndDisplayAnimeInfo, which notifies it.
        initViews();
        setupClickListeners();
        setupRecyclers();
        setupEpisodeFilter();

        // Load data
        loadAnimeInfo();
        // These three status checks start alongside the info request. Each one updates only its
        // own icon when its callback arrives, independent of the loading overlay.
        checkWatchlistStatus();
        checkLikeStatus();
        checkFavoriteStatus();
    }

    /**
     * Binds every view field to the activity_anime_info layout. iconRate and btnRate are bound to
     * the iconLike and btnLike ids.
     */
    private void initViews() {
        btnBack = findViewById(R.id.btnBack);
        animePoster = findViewById(R.id.animePoster);
        animeTitle = findViewById(R.id.animeTitle);
        iconRate = findViewById(R.id.iconLike);
        animeYear = findViewById(R.id.animeYear);
        animeDuration = findViewById(R.id.animeDuration);
        animeType = findViewById(R.id.animeType);
        episodesSection = findViewById(R.id.episodesSection);
        animeDescription = findViewById(R.id.animeDescription);
        textSeasons = findViewById(R.id.textSeasons);
        textEpisodesCount = findViewById(R.id.textEpisodesCount);
        textRecommendations = findViewById(R.id.textRecommendations);
        textGenres = findViewById(R.id.textGenres);
        textLanguages = findViewById(R.id.textLanguages);
        heroBackground = findViewById(R.id.heroBackground);

        btnPlayNow = findViewById(R.id.btnPlayNow);
        btnTrailer = findViewById(R.id.btnTrailer);
        btnAddToList = findViewById(R.id.btnAddToList);
        btnFavorite = findViewById(R.id.btnFavorite);
        btnRate = findViewById(R.id.btnLike);
        btnShare = findViewById(R.id.btnShare);

        iconAddToList = findViewById(R.id.iconAddToList);
        iconFavorite = findViewById(R.id.iconFavorite);

        genresContainer = findViewById(R.id.genresContainer);
        languagesContainer = findViewById(R.id.languagesContainer);

        episodesRecycler = findViewById(R.id.episodesRecycler);
        recommendationsRecycler = findViewById(R.id.recommendationsRecycler);

        infoContainer = findViewById(R.id.infoContainer);

        loader = findViewById(R.id.loader);
        loadingOverlay = findViewById(R.id.loadingOverlay);
        mainContent = findViewById(R.id.mainContent);

        // Episode controls
        searchEpisode = findViewById(R.id.searchEpisode);
        btnToggleView = findViewById(R.id.btnToggleView);
        btnPrevSeason = findViewById(R.id.btnPrevSeason);
        btnNextSeason = findViewById(R.id.btnNextSeason);
        textSeason = findViewById(R.id.textSeason);
        textEpisodeRange = findViewById(R.id.textEpisodeRange);
        btnPrevRange = findViewById(R.id.btnPrevRange);
        btnNextRange = findViewById(R.id.btnNextRange);
        btnRangeDropdown = findViewById(R.id.btnRangeDropdown);
        rangeSelector = findViewById(R.id.rangeSelector);
        textNoEpisodes = findViewById(R.id.textNoEpisodes);

        // Episode containers
        gridViewContainer = findViewById(R.id.gridViewContainer);
        listViewContainer = findViewById(R.id.listViewContainer);
        episodesRecyclerList = findViewById(R.id.episodesRecyclerList);

    }

    private void setupClickListeners() {
        // Goes through the back dispatcher so any registered back callbacks run, just as for the
        // system back gesture.
        btnBack.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        btnShare.setOnClickListener(v -> shareAnime());
        btnPlayNow.setOnClickListener(v -> playAnime());
        btnTrailer.setOnClickListener(v -> watchTrailer());
        btnAddToList.setOnClickListener(v -> toggleWatchlist());
        btnFavorite.setOnClickListener(v -> toggleFavorite());
        btnRate.setOnClickListener(v -> toggleLike());

        // Season navigation
        btnPrevSeason.setOnClickListener(v -> navigateToPrevSeason());
        btnNextSeason.setOnClickListener(v -> navigateToNextSeason());

        // Range navigation
        btnPrevRange.setOnClickListener(v -> navigateToPrevRange());
        btnNextRange.setOnClickListener(v -> navigateToNextRange());

        // The caret and the whole selector both open the same popup; showRangePopup closes it if
        // it is already open.
        btnRangeDropdown.setOnClickListener(v -> showRangePopup());
        rangeSelector.setOnClickListener(v -> showRangePopup());

        // Toggle view button
        btnToggleView.setOnClickListener(v -> toggleViewMode());
    }

    /**
     * Flips between grid and list. The single episodeAdapter is detached from both RecyclerViews
     * and then attached to the visible one, so only one RecyclerView holds it at a time.
     * getItemViewType reads isListView, so the notify at the end makes the adapter rebind its rows
     * with the matching layout.
     */
    private void toggleViewMode() {
        isListView = !isListView;

        // Clear adapters from both RecyclerViews first
        episodesRecycler.setAdapter(null);
        episodesRecyclerList.setAdapter(null);

        if (isListView) {
            btnToggleView.setImageResource(R.drawable.ic_grid_view);
            listViewContainer.setVisibility(View.VISIBLE);
            gridViewContainer.setVisibility(View.GONE);

            // Set adapter to list RecyclerView
            episodesRecyclerList.setAdapter(episodeAdapter);
            // The list recycler scrolls on its own, while the grid recycler has nested scrolling
            // off and scrolls with its parent.
            episodesRecyclerList.setNestedScrollingEnabled(true);
        } else {
            btnToggleView.setImageResource(R.drawable.ic_list_view);
            gridViewContainer.setVisibility(View.VISIBLE);
            listViewContainer.setVisibility(View.GONE);

            // Set adapter to grid RecyclerView
            episodesRecycler.setAdapter(episodeAdapter);
            episodesRecycler.setNestedScrollingEnabled(false);
        }

        // Notify data changed
        episodeAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the shared episodeAdapter and attaches it only to the grid recycler, matching
     * isListView being false at start. The list recycler gets its vertical LinearLayoutManager
     * now, so toggleViewMode only has to swap adapters.
     */
    private void setupRecyclers() {
        int columns = calculateGridColumns();
        episodeAdapter = new EpisodeAdapter();

        // Setup grid RecyclerView
        GridLayoutManager gridManager = new GridLayoutManager(this, columns);
        episodesRecycler.setLayoutManager(gridManager);
        episodesRecycler.setAdapter(episodeAdapter);

        // Setup list RecyclerView
        LinearLayoutManager linearManager = new LinearLayoutManager(this);
        episodesRecyclerList.setLayoutManager(linearManager);
        // Initially set adapter to null since we start with grid view
        episodesRecyclerList.setAdapter(null);
        episodesRecyclerList.setNestedScrollingEnabled(true); // Only for list view

        // Setup recommendations RecyclerView
        recommendationAdapter = new RecommendationAdapter();
        recommendationsRecycler.setLayoutManager(
                new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        );
        recommendationsRecycler.setAdapter(recommendationAdapter);
    }

    // ================= NETWORK CHECK =================
    private boolean isNetworkUnavailable() {
        // Returns true unless the active network has Wi-Fi, cellular or Ethernet transport. A
        // missing ConnectivityManager, no active network, null capabilities or any exception also
        // count as unavailable. Only transports are checked, not whether the network actually
        // reaches the internet.
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return true;

            Network network = cm.getActiveNetwork();
            if (network == null) return true;

            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            return caps == null || (
                    !caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            && !caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            && !caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            );
        } catch (Exception e) {
            return true;
        }
    }

    // ================= REDIRECT =================
    private void redirectToNoInternet() {
        // Opens NoInternetActivity with this class's simple name as SOURCE_ACTIVITY. NEW_TASK plus
        // CLEAR_TASK drops the current back stack, and finish ends this screen as well.
        Intent i = new Intent(this, NoInternetActivity.class);
        i.putExtra("SOURCE_ACTIVITY", getClass().getSimpleName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Fits one column per 48 dp of screen width, with a floor of 4. Example: 1080 px at density
     * 2.75 is about 392.7 dp, which gives 8 columns; a 160 dp width would give 3 and is raised to
     * 4. setupRecyclers fixes the count once.
     */
    private int calculateGridColumns() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float dp = dm.widthPixels / dm.density;
        int columns = (int) (dp / 48); // 48 for dense grid
        return Math.max(4, columns);
    }

    /**
     * Every keystroke refilters the current season through filterEpisodes, so the grid or list
     * follows the search box as the user types.
     */
    private void setupEpisodeFilter() {
        searchEpisode.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterEpisodes();
            }
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Both season arrows do nothing at the ends of seasonNumbers; the dimmed alpha from
     * updateSeasonNavigation is only a visual hint.
     */
    private void navigateToPrevSeason() {
        if (currentSeasonIndex > 0) {
            currentSeasonIndex--;
            loadCurrentSeason();
        }
    }

    private void navigateToNextSeason() {
        if (currentSeasonIndex < seasonNumbers.size() - 1) {
            currentSeasonIndex++;
            loadCurrentSeason();
        }
    }

    /**
     * Shows the season at currentSeasonIndex: copies its episodes into episodeList, updates the
     * label and arrows, rebuilds 50-episode ranges from the episode count and returns to the first
     * range. loadCurrentRange already calls filterEpisodes, so the later call runs the filter a
     * second time with the same result. A season number with no map entry leaves everything
     * unchanged.
     */
    private void loadCurrentSeason() {
        if (seasonNumbers.isEmpty()) return;

        int seasonNum = seasonNumbers.get(currentSeasonIndex);
        List<EpisodeItem> seasonEpisodes = episodesBySeason.get(seasonNum);

        if (seasonEpisodes != null) {
            episodeList.clear();
            episodeList.addAll(seasonEpisodes);

            textSeason.setText(getString(R.string.season_number, seasonNum));
            updateSeasonNavigation();

            // Initialize ranges for current season
            initializeRanges(seasonEpisodes.size());
            currentRangeIndex = 0;
            loadCurrentRange();

            // Apply filter to update the display
            filterEpisodes();
            episodeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both arrows stay visible and only their alpha changes. With zero or one season both are
     * dimmed to 0.3; otherwise the first season dims the back arrow and the last season dims the
     * forward arrow.
     */
    private void updateSeasonNavigation() {
        btnPrevSeason.setVisibility(View.VISIBLE);
        btnNextSeason.setVisibility(View.VISIBLE);

        if (seasonNumbers.size() <= 1) {
            btnPrevSeason.setAlpha(0.3f);
            btnNextSeason.setAlpha(0.3f);
        } else {
            btnPrevSeason.setAlpha(currentSeasonIndex == 0 ? 0.3f : 1f);
            btnNextSeason.setAlpha(currentSeasonIndex == seasonNumbers.size() - 1 ? 0.3f : 1f);
        }
    }

    /**
     * Splits display numbers 1..totalEpisodes into windows of 50. Example: 120 episodes gives
     * 1–50, 51–100 and 101–120, and exactly 50 gives a single 1–50. Zero or a negative count
     * leaves rangeItems empty, which updateRangeNavigation shows as no episodes.
     */
    private void initializeRanges(int totalEpisodes) {
        rangeItems.clear();

        if (totalEpisodes <= 0) return;

        int start = 1;
        while (start <= totalEpisodes) {
            // start + 49 makes each window 50 long, and min clips the last one to the episode
            // count.
            int end = Math.min(start + 49, totalEpisodes);
            rangeItems.add(new RangeItem(start, end));
            start += 50;
        }

        currentRangeIndex = 0;
        updateRangeNavigation();
    }

    /**
     * Writes the label of the current window and dims the range arrows at either end. With no
     * ranges it shows the no-episodes string and dims both arrows.
     */
    private void updateRangeNavigation() {
        if (rangeItems.isEmpty()) {
            textEpisodeRange.setText(getString(R.string.no_episodes));
            btnPrevRange.setAlpha(0.3f);
            btnNextRange.setAlpha(0.3f);
            return;
        }

        RangeItem current = rangeItems.get(currentRangeIndex);
        textEpisodeRange.setText(current.display);

        btnPrevRange.setAlpha(currentRangeIndex == 0 ? 0.3f : 1f);
        btnNextRange.setAlpha(currentRangeIndex == rangeItems.size() - 1 ? 0.3f : 1f);
    }

    private void navigateToPrevRange() {
        if (currentRangeIndex > 0) {
            currentRangeIndex--;
            loadCurrentRange();
        }
    }

    private void navigateToNextRange() {
        if (currentRangeIndex < rangeItems.size() - 1) {
            currentRangeIndex++;
            loadCurrentRange();
        }
    }

    /**
     * Shared by the range arrows and the popup rows after they move currentRangeIndex; it
     * refreshes the label and refilters. It returns early when there are no ranges.
     */
    private void loadCurrentRange() {
        if (rangeItems.isEmpty()) return;

        updateRangeNavigation();
        filterEpisodes();
        episodeAdapter.notifyDataSetChanged();
    }

    /**
     * Works as a toggle: a popup that is showing is dismissed and cleared, otherwise a fresh one
     * is inflated. The popup takes the selector's width and is focusable, and the transparent
     * background drawable lets a touch outside close it, which runs the dismiss listener.
     */
    private void showRangePopup() {
        if (rangeItems.isEmpty()) return;

        if (rangePopupWindow != null && rangePopupWindow.isShowing()) {
            rangePopupWindow.dismiss();
            rangePopupWindow = null;
            isRangePopupShowing = false;
            updateRangeDropdownIcon();
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_episode_ranges, rangeSelector, false);

        // getWidth is 0 before the selector is laid out; here it is read in response to a click,
        // after layout has happened.
        int width = rangeSelector.getWidth();

        rangePopupWindow = new PopupWindow(
                popupView,
                width,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                true
        );

        rangePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Runs on every dismissal, whether from a row click, an outside touch or the toggle, so
        // the flag, the caret and the field are reset in one place.
        rangePopupWindow.setOnDismissListener(() -> {
            isRangePopupShowing = false;
            updateRangeDropdownIcon();
            rangePopupWindow = null;
        });

        RecyclerView rangeRecycler = popupView.findViewById(R.id.rangeRecycler);
        rangeRecycler.setLayoutManager(new LinearLayoutManager(this));
        rangeRecycler.setAdapter(new RangeAdapter());

        // Drops the popup 10 pixels below the selector's bottom edge, aligned to its left edge.
        rangePopupWindow.showAsDropDown(rangeSelector, 0, 10);

        isRangePopupShowing = true;
        updateRangeDropdownIcon();
    }

    /**
     * Picks the up caret while the popup is open and the down caret otherwise, with the same gray
     * tint in both cases. Does nothing if the view was not found.
     */
    private void updateRangeDropdownIcon() {
        if (btnRangeDropdown == null) return;

        if (isRangePopupShowing) {
            btnRangeDropdown.setImageResource(R.drawable.ic_caret_up);
            btnRangeDropdown.setColorFilter(Color.parseColor("#B0B0B0"));
        } else {
            btnRangeDropdown.setImageResource(R.drawable.ic_caret_down);
            btnRangeDropdown.setColorFilter(Color.parseColor("#B0B0B0"));
        }
    }

    /**
     * Shows the overlay at full opacity and starts the loader, keeping mainContent GONE until
     * hideLoading runs. Alpha is reset to 1 because hideLoading fades the overlay to 0.
     */
    private void showLoading() {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.VISIBLE);
            loadingOverlay.setAlpha(1f);
        }

        // Keep the content hidden until it is ready
        if (mainContent != null) {
            mainContent.setVisibility(View.GONE);
        }

        if (loader != null) {
            loader.start();
        }
    }

    /**
     * Stops the loader and fades the overlay out over 500 ms, setting it GONE only in the end
     * action. It also fades mainContent in from 0 over 800 ms. Every exit of the info request
     * calls this on the UI thread.
     */
    private void hideLoading() {
        if (loader != null) {
            loader.stop();
        }

        if (loadingOverlay != null) {
            // Fade out the loading screen
            loadingOverlay.animate()
                    .alpha(0f)
                    .setDuration(500)
                    .withEndAction(() -> loadingOverlay.setVisibility(View.GONE))
                    .start();
        }

        // Fade in the content
        if (mainContent != null) {
            mainContent.setVisibility(View.VISIBLE);
            mainContent.setAlpha(0f);
            mainContent.animate().alpha(1f).setDuration(800).start();
        }
    }

    // ================= LOAD ANIME INFO =================
    private void loadAnimeInfo() {
        // The overlay is raised before the network check, so on a redirect this screen finishes
        // while still covered.
        showLoading();

        if (isNetworkUnavailable()) {
            redirectToNoInternet();
            return;
        }

        String url = Config.ANIME_BASE + "/api/info?id=" + animeId;

        Request request = new Request.Builder()
                .url(url)
                .build();

        OkHttpClient client = getHttpClient();

        // enqueue runs the request on OkHttp's worker threads. Both callbacks post their UI work
        // through runOnUiThread, because views may only be touched on the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    hideLoading();
                    Log.e(TAG, "Network error: " + e.getMessage());
                    Toast.makeText(AnimeInfoActivity.this,
                            "Failed to load anime info. Check your connection.",
                            Toast.LENGTH_LONG).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String responseBody = null;
                try {
                    // A non-2xx status closes the response and throws; the catch below then shows
                    // the status line in a toast.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }

                    ResponseBody body = response.body();
                    if (body == null) {
                        runOnUiThread(() -> {
                            hideLoading();
                            Toast.makeText(AnimeInfoActivity.this,
                                    "Empty response from server",
                                    Toast.LENGTH_LONG).show();
                        });
                        return;
                    }

                    // string reads the whole body and closes it. Only the first 200 characters go
                    // to the debug log.
                    responseBody = body.string();
                    Log.d(TAG, "Response received: " + responseBody.substring(0, Math.min(200, responseBody.length())) + "...");

                    // Parsing happens on the worker thread, so malformed JSON is reported by the
                    // outer catch rather than by the UI block.
                    final JSONObject json = new JSONObject(responseBody);

                    runOnUiThread(() -> {
                        try {
                            // A failure while filling the views is only logged. finally still
                            // lifts the overlay, so the fields filled before the exception stay on
                            // screen and the rest keep their layout defaults.
                            parseAndDisplayAnimeInfo(json);
                        } catch (Exception e) {
                            Log.e(TAG, "Parse error in UI: " + e.getMessage(), e);
                        } finally {
                            hideLoading();
                        }
                    });

                } catch (Exception e) {
                    Log.e(TAG, "Response error: " + e.getMessage(), e);
                    Log.d(TAG, "Response body: " + (responseBody != null ? responseBody : "null"));

                    // Covers non-2xx codes, JSON syntax errors and read failures; the toast shows
                    // the exception message.
                    runOnUiThread(() -> {
                        hideLoading();
                        Toast.makeText(AnimeInfoActivity.this,
                                "Error loading anime info: " + e.getMessage(),
                                Toast.LENGTH_LONG).show();
                    });
                }
            }
        });
    }

    /**
     * Fills every section from the anime object and throws when that object is missing. The order
     * is text fields, genres, languages, counts, episodes, recommendations and then the hero
     * image, so an exception partway through leaves the later sections untouched.
     */
    private void parseAndDisplayAnimeInfo(JSONObject json) throws Exception {
        if (!json.has("anime")) {
            throw new Exception("Invalid API response: no anime object");
        }

        JSONObject anime = json.getJSONObject("anime");

        // Basic Info
        animeTitleText = anime.optString("title", "Unknown");
        String description = anime.optString("overview", "No description available.");
        String type = anime.optString("type", "Unknown");
        String year = anime.optString("year", "");

        String duration = anime.optString("duration", "");
        String episodeDuration = anime.optString("episodeDuration", "");

        // The text null is treated like an empty value. The duration field wins, episodeDuration
        // is the fallback, and then N/A. EpisodeAdapter later copies this label into each list
        // row.
        if (!duration.isEmpty() && !duration.equalsIgnoreCase("null")) {
            animeDuration.setText(duration);
        } else if (!episodeDuration.isEmpty() && !episodeDuration.equalsIgnoreCase("null")) {
            animeDuration.setText(episodeDuration);
        } else {
            animeDuration.setText("N/A");
        }

        String poster = anime.optString("image", "");
        String seasonsCount = anime.optString("seasons", "");
        String episodesCount = anime.optString("episodes", "");

        // Load poster
        currentPosterUrl = poster;
        // currentPosterUrl is set even when empty or null text, so the watchlist and favorite
        // toggles receive that value. The hero image load further down also uses it.
        try {
            if (!poster.isEmpty() && !poster.equalsIgnoreCase("null")) {
                Glide.with(this).load(currentPosterUrl)
                        .placeholder(R.drawable.placeholder_poster)
                        .error(R.drawable.placeholder_poster)
                        .into(animePoster);
            } else {
                animePoster.setImageResource(R.drawable.placeholder_poster);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error loading poster: " + e.getMessage());
            animePoster.setImageResource(R.drawable.placeholder_poster);
        }

        // Set texts
        animeTitle.setText(animeTitleText);
        animeDescription.setText(description);

        // Show type badge - Only show once based on the type field
        if (type.equalsIgnoreCase("series") || type.equalsIgnoreCase("tv")) {
            // series and tv map to the TV series string and movie maps to the movie string; any
            // other type is shown upper-cased, so ova becomes OVA.
            animeType.setText(getString(R.string.tv_series));
        } else if (type.equalsIgnoreCase("movie")) {
            animeType.setText(getString(R.string.movie));
        } else {
            animeType.setText(type.toUpperCase());
        }

        animeYear.setText(year.isEmpty() ? "N/A" : year);

        // Display genres
        JSONArray genresArray = anime.optJSONArray("genres");
        // Empty strings and the text null are skipped. Each kept genre gets its own TextView so
        // FlexboxLayout can wrap between them, and a comma view comes before every entry after
        // index 0.
        boolean hasValidGenres = false;

        if (genresArray != null && genresArray.length() > 0) {
            genresContainer.removeAllViews();

            for (int i = 0; i < genresArray.length(); i++) {
                String genre = genresArray.optString(i, "").trim();
                if (!genre.isEmpty() && !genre.equalsIgnoreCase("null")) {
                    hasValidGenres = true;

                    if (i > 0) {
                        TextView comma = new TextView(this);
                        comma.setText(", ");
                        comma.setTextColor(Color.parseColor("#CCCCCC"));
                        comma.setTextSize(14);
                        comma.setTypeface(getResources().getFont(R.font.poppins_regular));
                        genresContainer.addView(comma);
                    }

                    TextView genreView = new TextView(this);
                    genreView.setText(genre);
                    genreView.setTextColor(Color.parseColor("#CCCCCC"));
                    genreView.setTextSize(14);
                    genreView.setTypeface(getResources().getFont(R.font.poppins_regular));
                    genresContainer.addView(genreView);
                }
            }
        }

        // The label and the container hide together when nothing was added, including when the
        // genres key is missing.
        textGenres.setVisibility(hasValidGenres ? View.VISIBLE : View.GONE);
        genresContainer.setVisibility(hasValidGenres ? View.VISIBLE : View.GONE);

        // Display languages
        JSONArray languagesArray = anime.optJSONArray("languages");
        boolean hasValidLanguages = false;

        // Same pattern as genres, at 12 sp instead of 14.
        if (languagesArray != null && languagesArray.length() > 0) {
            languagesContainer.removeAllViews();

            for (int i = 0; i < languagesArray.length(); i++) {
                String language = languagesArray.optString(i, "").trim();
                if (!language.isEmpty() && !language.equalsIgnoreCase("null")) {
                    hasValidLanguages = true;

                    if (i > 0) {
                        TextView comma = new TextView(this);
                        comma.setText(", ");
                        comma.setTextColor(Color.parseColor("#CCCCCC"));
                        comma.setTextSize(12);
                        comma.setTypeface(getResources().getFont(R.font.poppins_regular));
                        languagesContainer.addView(comma);
                    }

                    TextView languageView = new TextView(this);
                    languageView.setText(language);
                    languageView.setTextColor(Color.parseColor("#CCCCCC"));
                    languageView.setTextSize(12);
                    languageView.setTypeface(getResources().getFont(R.font.poppins_regular));
                    languagesContainer.addView(languageView);
                }
            }
        }

        textLanguages.setVisibility(hasValidLanguages ? View.VISIBLE : View.GONE);
        languagesContainer.setVisibility(hasValidLanguages ? View.VISIBLE : View.GONE);

        // A missing count or the text 0 hides that line, and both absent hides the whole info
        // container. Example: seasons 2 and episodes 0 show only the seasons line.
        boolean hasSeasons = !seasonsCount.isEmpty() && !seasonsCount.equals("0");
        boolean hasEpisodes = !episodesCount.isEmpty() && !episodesCount.equals("0");

        // Show/hide info container based on available data
        if (!hasSeasons && !hasEpisodes) {
            infoContainer.setVisibility(View.GONE);
        } else {
            infoContainer.setVisibility(View.VISIBLE);

            if (hasSeasons) {
                // Integer.parseInt throws on a non-numeric count, which skips everything after
                // this point in the method.
                textSeasons.setText(getString(R.string.seasons_count, Integer.parseInt(seasonsCount)));
                textSeasons.setVisibility(View.VISIBLE);
            } else {
                textSeasons.setVisibility(View.GONE);
            }

            if (hasEpisodes) {
                textEpisodesCount.setText(getString(R.string.episodes_count, Integer.parseInt(episodesCount)));
                textEpisodesCount.setVisibility(View.VISIBLE);
            } else {
                textEpisodesCount.setVisibility(View.GONE);
            }
        }

        // Check whether it is a series
        boolean isSeries = type.equalsIgnoreCase("series") ||
                type.equalsIgnoreCase("tv") ||
                type.contains("series");

        // Episode data
        JSONArray seasonsList = anime.optJSONArray("seasonsList");

        // isSeries also accepts any type that contains the lower-case word series, because
        // contains is case-sensitive. A movie type never gets an episodes section, even with a
        // seasonsList.
        Log.d(TAG, "isSeries: " + isSeries);
        Log.d(TAG, "seasonsList: " + (seasonsList != null ? seasonsList.length() : 0));

        boolean hasEpisodeList = false;
        // Episode data is read only for a series with a non-empty seasonsList. hasEpisodeList checks
        // the combined list built by prepareEpisodesData.
        if (isSeries && seasonsList != null && seasonsList.length() > 0) {
            prepareEpisodesData(seasonsList);
            hasEpisodeList = !episodeList.isEmpty();
            Log.d(TAG, "hasEpisodes: " + hasEpisodeList);
            Log.d(TAG, "episodeList size: " + episodeList.size());
        }

        // Show/hide episodes section based on AVAILABLE DATA
        if (isSeries && hasEpisodeList) {
            episodesSection.setVisibility(View.VISIBLE);
            episodesRecycler.setVisibility(View.VISIBLE);
            if (!seasonNumbers.isEmpty()) {
                loadCurrentSeason();
            }
            Log.d(TAG, "Episodes section made VISIBLE");
        } else {
            episodesSection.setVisibility(View.GONE);
            episodesRecycler.setVisibility(View.GONE);
            Log.d(TAG, "Episodes section is GONE");
        }

        // Recommendations
        JSONArray recommendationsArray = anime.optJSONArray("recommendations");
        boolean hasRecommendations = false;

        if (recommendationsArray != null && recommendationsArray.length() > 0) {
            recommendationList.clear();

            for (int i = 0; i < recommendationsArray.length(); i++) {
                // getJSONObject throws if an entry is not an object, which ends the method before
                // the hero section.
                JSONObject rec = recommendationsArray.getJSONObject(i);

                RecommendationItem item = new RecommendationItem();
                item.id = rec.optString("id", "");
                item.title = rec.optString("title", "");
                item.image = rec.optString("image", "");

                // Determine type based on ID
                String idLower = item.id.toLowerCase();
                // The type label is inferred from the id. Example: series/abc contains series and
                // becomes TV SERIES, movies/abc contains movie and becomes MOVIE, and an id with
                // neither word also falls back to TV SERIES. The series test runs first, so an id
                // containing both words counts as a series.
                if (idLower.startsWith("series/") || idLower.contains("series")) {
                    item.type = "TV SERIES";
                } else if (idLower.startsWith("movies/") || idLower.contains("movie")) {
                    item.type = "MOVIE";
                } else {
                    item.type = "TV SERIES"; // Default to TV series
                }

                // Only add if we have valid ID and title
                if (!item.id.isEmpty() && !item.title.isEmpty()) {
                    recommendationList.add(item);
                }
            }

            hasRecommendations = !recommendationList.isEmpty();
            if (hasRecommendations) {
                // Force UI update
                recommendationAdapter.notifyItemRangeChanged(0, recommendationAdapter.getItemCount());
            }
        }

        // Show/hide recommendations
        textRecommendations.setVisibility(hasRecommendations ? View.VISIBLE : View.GONE);
        recommendationsRecycler.setVisibility(hasRecommendations ? View.VISIBLE : View.GONE);

        // Hero background logic
        FrameLayout heroFrame = findViewById(R.id.heroFrame);
        LinearLayout contentLayout = findViewById(R.id.contentLayout);

        // The poster URL doubles as the hero background, and Glide shows the placeholder on an
        // empty or failed load. contentLayout is pushed down by 100 dp (300 px at density 3) so it
        // starts over the hero image. The cast requires contentLayout to sit in a LinearLayout.
        try {
            // Ensure heroBackground is explicitly visible *before* setting data
            heroBackground.setVisibility(View.VISIBLE);

            // Use the poster as the background image
            Glide.with(this).load(currentPosterUrl)
                    .placeholder(R.drawable.placeholder_poster)
                    .error(R.drawable.placeholder_poster)
                    .into(heroBackground);

            LinearLayout.LayoutParams contentParams =
                    (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            contentParams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    100,
                    getResources().getDisplayMetrics()
            );
            contentLayout.setLayoutParams(contentParams);

            // Force layout updates so Glide picks up the ImageView size
            heroFrame.requestLayout();
            heroBackground.requestLayout();
            contentLayout.requestLayout();

        } catch (Exception e) {
            // Glide or layout failures fall back to the placeholder and the same 100 dp offset, so
            // the layout keeps its shape without the image.
            Log.e(TAG, "Error loading hero image (fallback to poster): " + e.getMessage(), e);
            // Fallback to static placeholder
            heroBackground.setVisibility(View.VISIBLE);
            heroBackground.setImageResource(R.drawable.placeholder_poster);

            LinearLayout.LayoutParams contentParams =
                    (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            contentParams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    100,
                    getResources().getDisplayMetrics()
            );
            contentLayout.setLayoutParams(contentParams);
            contentLayout.requestLayout();
        }
    }

    /**
     * Rebuilds all episode state from seasonsList. It clears the four collections, then for each
     * season with a non-empty episodes array it records the season number and its kept episodes.
     * Seasons without episodes are skipped entirely, so they never appear in navigation. It ends
     * by sorting seasonNumbers in ascending order.
     */
    private void prepareEpisodesData(JSONArray seasonsArray) throws Exception {
        episodesBySeason.clear();
        seasonNumbers.clear();
        filteredEpisodeList.clear();
        episodeList.clear();

        if (seasonsArray != null && seasonsArray.length() > 0) {
            for (int i = 0; i < seasonsArray.length(); i++) {
                JSONObject seasonObj = seasonsArray.getJSONObject(i);
                JSONArray episodes = seasonObj.optJSONArray("episodes");

                if (episodes == null || episodes.length() == 0) continue;

                int seasonNumber;
                try {
                    // Falls back to the 1-based array position when season is absent, so the third
                    // entry becomes season 3. If two entries share a number, the later episode
                    // list replaces the earlier one in the map while the number appears twice in
                    // seasonNumbers.
                    seasonNumber = seasonObj.optInt("season", i + 1);
                } catch (Exception e) {
                    seasonNumber = i + 1;
                }

                seasonNumbers.add(seasonNumber);
                List<EpisodeItem> seasonEpisodes = new ArrayList<>();

                // displayNumber counts the kept episodes within this season starting at 1, so the
                // last one matches the ranges built on their count.
                int displayNumber = 1;
                for (int j = 0; j < episodes.length(); j++) {
                    JSONObject ep = episodes.getJSONObject(j);

                    EpisodeItem item = new EpisodeItem();
                    item.id = ep.optString("id", "");
                    item.title = ep.optString("title", "");
                    // number keeps the API's own numbering, falling back to position + 1, and is
                    // used in toasts and toString. displayNumber drives the ranges, the search and
                    // the grid label.
                    item.number = ep.optInt("number", j + 1);
                    item.displayNumber = displayNumber;
                    item.season = seasonNumber;
                    item.image = ep.optString("image", "");

                    // A season-level link, when present, becomes the url of every episode in that
                    // season. Otherwise the url is built from the episode id with any episode/
                    // prefix removed.
                    String link = seasonObj.optString("link", "");
                    if (!link.isEmpty()) {
                        item.url = link;
                    } else {
                        String episodeId = item.id.replace("episode/", "");
                        item.url = "https://animesalt.top/episode/" + episodeId;
                    }

                    // An episode with neither an id nor a title is dropped and does not use up a
                    // display number. Example: entries A, blank, B get display numbers 1 and 2.
                    if (!item.id.isEmpty() || !item.title.isEmpty()) {
                        seasonEpisodes.add(item);
                        episodeList.add(item);
                        displayNumber++;
                    }
                }

                episodesBySeason.put(seasonNumber, seasonEpisodes);
            }
        }

        // Sorting after the loop makes index 0 the lowest season number, whatever order the API
        // listed the seasons in.
        seasonNumbers.sort((a, b) -> a.compareTo(b));
    }

    /**
     * Rebuilds filteredEpisodeList for the current season. A whole-number query first moves
     * currentRangeIndex to the window that holds that display number. Episodes must then fit the
     * current window and match the query, and if a non-empty query finds nothing in the window the
     * whole season is searched. Finally it shows either the no-episodes message or the container
     * for the current mode.
     */
    private void filterEpisodes() {
        filteredEpisodeList.clear();
        // Lower-casing here and again in matchesSearch makes the search case-insensitive.
        String searchQuery = searchEpisode.getText().toString().toLowerCase().trim();

        if (seasonNumbers.isEmpty()) {
            showNoEpisodesMessage("No episodes available");
            return;
        }

        int currentSeason = seasonNumbers.get(currentSeasonIndex);
        List<EpisodeItem> seasonEpisodes = episodesBySeason.get(currentSeason);

        if (seasonEpisodes == null) {
            showNoEpisodesMessage("No episodes available");
            return;
        }

        int searchEpisodeNum = -1;
        try {
            // An empty or non-numeric query throws NumberFormatException, which skips the range
            // jump.
            searchEpisodeNum = Integer.parseInt(searchQuery);
            if (!rangeItems.isEmpty()) {
                EpisodeItem foundEpisode = null;
                for (EpisodeItem episode : seasonEpisodes) {
                    if (episode.displayNumber == searchEpisodeNum) {
                        foundEpisode = episode;
                        break;
                    }
                }

                // Jump to the range that contains the searched episode
                if (foundEpisode != null) {
                    RangeItem currentRange = rangeItems.get(currentRangeIndex);
                    // Example: with ranges 1–50 and 51–100 and current index 0, the query 72 finds
                    // episode 72 and moves to index 1 so the filter below can include it. A number
                    // that no episode carries leaves the range unchanged.
                    if (currentRange == null ||
                            foundEpisode.displayNumber < currentRange.start ||
                            foundEpisode.displayNumber > currentRange.end) {
                        for (int i = 0; i < rangeItems.size(); i++) {
                            RangeItem range = rangeItems.get(i);
                            if (foundEpisode.displayNumber >= range.start &&
                                    foundEpisode.displayNumber <= range.end) {
                                currentRangeIndex = i;
                                updateRangeNavigation();
                                break;
                            }
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            // Not a number, will do regular search
        }

        // With no ranges, every episode passes the window test.
        RangeItem currentRange = rangeItems.isEmpty() ? null : rangeItems.get(currentRangeIndex);

        for (EpisodeItem episode : seasonEpisodes) {
            boolean matchesRange = true;
            if (currentRange != null) {
                int displayNum = episode.displayNumber;
                matchesRange = (displayNum >= currentRange.start && displayNum <= currentRange.end);
            }

            // An empty query lets everything in the window through without calling matchesSearch.
            boolean matchesSearch = searchQuery.isEmpty() || matchesSearch(episode, searchQuery);

            if (matchesRange && matchesSearch) {
                filteredEpisodeList.add(episode);
            }
        }

        // Nothing in the current range: search the whole season
        if (!searchQuery.isEmpty() && filteredEpisodeList.isEmpty() && !seasonEpisodes.isEmpty()) {
            // Example: in window 1–50 the query hero finds nothing, so titles from 51 onward are
            // searched as well; the range label still shows the current window.
            for (EpisodeItem episode : seasonEpisodes) {
                if (matchesSearch(episode, searchQuery)) {
                    filteredEpisodeList.add(episode);
                }
            }
        }

        if (filteredEpisodeList.isEmpty()) {
            if (!searchQuery.isEmpty()) {
                showNoEpisodesMessage("No episodes found for \"" + searchQuery + "\"");
            } else {
                showNoEpisodesMessage("No episodes available");
            }
        } else {
            hideNoEpisodesMessage();
        }

        episodeAdapter.notifyDataSetChanged();
        updateContainers();
    }

    /**
     * Shows the message view when nothing matched; otherwise it shows only the container for the
     * current mode. It runs after every full filter pass, so the visible container follows
     * isListView.
     */
    private void updateContainers() {
        if (filteredEpisodeList.isEmpty()) {
            textNoEpisodes.setVisibility(View.VISIBLE);
            gridViewContainer.setVisibility(View.GONE);
            listViewContainer.setVisibility(View.GONE);
        } else {
            textNoEpisodes.setVisibility(View.GONE);

            if (isListView) {
                listViewContainer.setVisibility(View.VISIBLE);
                gridViewContainer.setVisibility(View.GONE);
                // Enable nested scrolling for list view
                episodesRecyclerList.setNestedScrollingEnabled(true);
            } else {
                gridViewContainer.setVisibility(View.VISIBLE);
                listViewContainer.setVisibility(View.GONE);
                // Disable nested scrolling for grid view
                episodesRecycler.setNestedScrollingEnabled(false);
            }
        }
    }

    /**
     * Hides both containers while the message shows. The caller supplies the text, for example the
     * quoted query when a search finds nothing.
     */
    private void showNoEpisodesMessage(String message) {
        textNoEpisodes.setText(message);
        textNoEpisodes.setVisibility(View.VISIBLE);
        gridViewContainer.setVisibility(View.GONE);
        listViewContainer.setVisibility(View.GONE);
    }

    private void hideNoEpisodesMessage() {
        textNoEpisodes.setVisibility(View.GONE);
        updateContainers();
    }

    /**
     * A query made only of digits matches just the episode whose displayNumber equals it, so 7
     * does not match 17. Otherwise both strings are split on whitespace and punctuation, and each
     * query word must fuzzily match at least one title word. An episode without a title never
     * matches a text query.
     */
    private boolean matchesSearch(EpisodeItem episode, String query) {
        if (query == null || query.trim().isEmpty()) return true;

        query = query.trim().toLowerCase();

        if (query.matches("\\d+")) {
            int searchNum = Integer.parseInt(query);
            return episode.displayNumber == searchNum;
        }

        if (episode.title == null || episode.title.isEmpty()) return false;

        // Every query word must fuzzily match some title word
        String[] titleWords = episode.title.toLowerCase().split("[\\s\\p{Punct}]+");
        String[] queryWords = query.split("[\\s\\p{Punct}]+");

        // All query words must match, and a single unmatched word rejects the episode. Example:
        // one piece matches the title One Piece Begins, while piece zzzz does not.
        for (String queryWord : queryWords) {
            boolean wordFound = false;
            for (String titleWord : titleWords) {
                // A title starting with punctuation splits into a leading empty word, which
                // would be contained in every query word.
                if (!titleWord.isEmpty() && textMatch(titleWord, queryWord)) {
                    wordFound = true;
                    break;
                }
            }
            if (!wordFound) return false;
        }

        return true;
    }

    /**
     * Matches when either word contains the other, so dragon matches dragonball. Otherwise the
     * edit distance must be within a budget that grows with the pattern length: 1 for up to 4
     * characters, 2 for up to 7, and 3 beyond that. Example: dargon against dragon has length 6,
     * budget 2 and distance 2, so it matches.
     */
    private boolean textMatch(String text, String pattern) {
        if (text.contains(pattern) || pattern.contains(text)) return true;

        int maxDistance = pattern.length() <= 4 ? 1 : pattern.length() <= 7 ? 2 : 3;
        return levenshteinDistance(text, pattern) <= maxDistance;
    }

    /**
     * Two-row dynamic-programming edit distance counting insertions, deletions and substitutions,
     * in O(len1 × len2) time and O(len2) space. prev starts as the row for an empty s1, and the
     * arrays swap after each row, so prev holds the last finished row when the loop ends. Example:
     * kitten to sitting is 3. An empty s1 returns the length of s2.
     */
    private int levenshteinDistance(String s1, String s2) {
        int[] prev = new int[s2.length() + 1];
        int[] curr = new int[s2.length() + 1];

        for (int i = 0; i <= s2.length(); i++) prev[i] = i;

        for (int i = 1; i <= s1.length(); i++) {
            curr[0] = i;
            for (int j = 1; j <= s2.length(); j++) {
                int cost = s1.charAt(i-1) == s2.charAt(j-1) ? 0 : 1;
                // Left neighbour + 1 is an insertion, the cell above + 1 is a deletion, and the
                // diagonal plus cost is a match or a substitution.
                curr[j] = Math.min(Math.min(curr[j-1] + 1, prev[j] + 1), prev[j-1] + cost);
            }
            int[] temp = prev; prev = curr; curr = temp;
        }

        return prev[s2.length()];
    }

    /**
     * Asks WatchlistManager for the current state and repaints the bookmark. On error it falls
     * back to the local string set watchlist in app_prefs, assigning isInWatchlist on the
     * callback's thread before posting the icon update.
     */
    private void checkWatchlistStatus() {
        watchlistManager.checkInWatchlist(animeId, new WatchlistManager.WatchlistCheckCallback() {
            @Override
            public void onCheckComplete(boolean inWatchlist, WatchlistManager.WatchlistItem item) {
                runOnUiThread(() -> {
                    isInWatchlist = inWatchlist;
                    updateWatchlistIcon();
                });
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Watchlist check error: " + error);

                SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
                Set<String> localSet = prefs.getStringSet("watchlist", new HashSet<>());
                isInWatchlist = localSet.contains(animeId);

                runOnUiThread(() -> updateWatchlistIcon());
            }
        });
    }

    /**
     * On error, the like state comes from likeManager.isLikedWithFallback instead of a server
     * reply.
     */
    private void checkLikeStatus() {
        likeManager.checkIfLiked(animeId, new LikeManager.LikeCheckCallback() {
            @Override
            public void onCheckComplete(boolean liked, String likedAt) {
                runOnUiThread(() -> updateLikeIcon(liked));
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Like check error: " + error);

                boolean fallbackLiked = likeManager.isLikedWithFallback(animeId);
                runOnUiThread(() -> updateLikeIcon(fallbackLiked));
            }
        });
    }

    /**
     * Same shape as the like check, using favoriteManager.isFavoritedWithFallback when the check
     * fails.
     */
    private void checkFavoriteStatus() {
        favoriteManager.checkIfFavorited(animeId, new FavoriteManager.FavoriteCheckCallback() {
            @Override
            public void onCheckComplete(boolean favorited, FavoriteManager.FavoriteItem item) {
                runOnUiThread(() -> updateFavoriteIcon(favorited));
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "Favorite check error: " + error);
                boolean fallbackFavorited = favoriteManager.isFavoritedWithFallback(animeId);
                runOnUiThread(() -> updateFavoriteIcon(fallbackFavorited));
            }
        });
    }

    private void updateWatchlistIcon() {
        if (isInWatchlist) {
            iconAddToList.setImageResource(R.drawable.ic_bookmark_filled);
            iconAddToList.setColorFilter(Color.parseColor("#A6D928"));
        } else {
            iconAddToList.setImageResource(R.drawable.ic_bookmark);
            iconAddToList.setColorFilter(Color.parseColor("#FFFFFF"));
        }
    }

    private void updateLikeIcon(boolean liked) {
        if (liked) {
            iconRate.setImageResource(R.drawable.ic_rate_filled);
            iconRate.setColorFilter(Color.parseColor("#13a64b"));
        } else {
            iconRate.setImageResource(R.drawable.ic_rate);
            iconRate.setColorFilter(Color.parseColor("#FFFFFF"));
        }
    }

    private void updateFavoriteIcon(boolean favorited) {
        if (favorited) {
            iconFavorite.setImageResource(R.drawable.ic_favorite_filled);
            iconFavorite.setColorFilter(Color.parseColor("#FF5252"));
        } else {
            iconFavorite.setImageResource(R.drawable.ic_favorite);
            iconFavorite.setColorFilter(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Shares the installed app package rather than a link. It copies the APK at getPackageCodePath
     * into cache/share_apk, exposes the copy through the FileProvider authority
     * packageName.provider and grants the receiver read access. Any exception, including a failed
     * copy, falls back to sharing plain text with the title.
     */
    private void shareAnime() {
        try {
            String apkPath = getPackageCodePath();
            File sourceApk = new File(apkPath);

            File shareDir = new File(getCacheDir(), "share_apk");
            // A failed mkdirs is only logged; the FileOutputStream below then fails, and the catch
            // sends the text share instead.
            if (!shareDir.exists() && !shareDir.mkdirs()) {
                Log.e(TAG, "Failed to create directory: " + shareDir.getAbsolutePath());
            }

            File destApk = new File(shareDir, "Stream India.apk");

            try (InputStream in = new FileInputStream(sourceApk);
                 OutputStream out = new FileOutputStream(destApk)) {
                // Copies in 1 KB chunks until read returns -1 at end of file. The copy overwrites
                // any earlier file with the same name.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) > 0) out.write(buffer, 0, len);
            }

            // The authority must match a FileProvider declared for this package; otherwise
            // getUriForFile throws and the text share is used.
            Uri apkUri = FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".provider",
                    destApk
            );

            String shareTxt = "Stream India.apk - Watch \"" + animeTitleText + "\"";

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("application/vnd.android.package-archive");
            share.putExtra(Intent.EXTRA_STREAM, apkUri);
            share.putExtra(Intent.EXTRA_TEXT, shareTxt);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share Stream India APK"));

        } catch (Exception e) {
            Log.e(TAG, "Error sharing APK: " + e.getMessage());
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(
                    Intent.EXTRA_TEXT,
                    "Stream India.apk\nWatch: " + animeTitleText
            );
            startActivity(Intent.createChooser(share, "Share"));
        }
    }

    /**
     * The Play Now button only shows a toast.
     */
    private void playAnime() {
        Toast.makeText(this, "Upcoming Feature (Support us)", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a search for the title plus the word trailer, URL-encoded. It first targets the
     * YouTube app package; if starting that fails, the package is cleared so any app that handles
     * the web URL can open it.
     */
    private void watchTrailer() {
        String trailerUrl = "https://www.youtube.com/results?search_query="
                + Uri.encode(animeTitleText + " trailer");
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(trailerUrl));
        i.setPackage("com.google.android.youtube");
        try {
            startActivity(i);
        } catch (Exception e) {
            i.setPackage(null);
            startActivity(i);
        }
    }

    /**
     * The server reply is not read here. On success the local flag is flipped and the icon and
     * toast follow from it, so the result depends on what isInWatchlist held before the toggle.
     */
    private void toggleWatchlist() {
        watchlistManager.toggleWatchlist(animeId, animeTitleText, currentPosterUrl,
                new WatchlistManager.WatchlistCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        runOnUiThread(() -> {
                            isInWatchlist = !isInWatchlist;
                            updateWatchlistIcon();
                            String message = isInWatchlist ? "Added to Watchlist" : "Removed from Watchlist";
                            Toast.makeText(AnimeInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onError(String message) {
                        runOnUiThread(() ->
                                Toast.makeText(AnimeInfoActivity.this, message, Toast.LENGTH_SHORT).show());
                    }
                });
    }

    /**
     * Takes the new state from the reply's favorited key, defaulting to true when the key is
     * missing.
     */
    private void toggleFavorite() {
        favoriteManager.toggleFavorite(animeId, animeTitleText, currentPosterUrl,
                new FavoriteManager.FavoriteCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        runOnUiThread(() -> {
                            boolean favorited = response.optBoolean("favorited", true);
                            updateFavoriteIcon(favorited);
                        });
                    }

                    @Override
                    public void onError(String error) {
                        runOnUiThread(() ->
                                Toast.makeText(AnimeInfoActivity.this, error, Toast.LENGTH_SHORT).show());
                    }
                });
    }

    /**
     * Takes the new state from the reply's liked key, defaulting to true when the key is missing.
     */
    private void toggleLike() {
        likeManager.toggleLike(animeId, new LikeManager.LikeCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                runOnUiThread(() -> {
                    boolean liked = response.optBoolean("liked", true);
                    updateLikeIcon(liked);
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() ->
                        Toast.makeText(AnimeInfoActivity.this, error, Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * The toast uses the API episode number, not displayNumber.
     */
    private void playEpisode(EpisodeItem epItem) {
        Toast.makeText(this, "Play Episode "+epItem.number+": "+epItem.title,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key event reaches App.touch before it is handled.
        App.touch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume repeats the app check and the network check, so coming back to this screen
        // while offline redirects.
        App.checkAndRestartApp(this);

        if (isNetworkUnavailable()) {
            redirectToNoInternet();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears Glide's requests for the two image views once the activity is destroyed; errors
        // are only logged.
        super.onDestroy();
        try {
            Glide.with(this).clear(animePoster);
            Glide.with(this).clear(heroBackground);
        } catch (Exception e) {
            Log.e(TAG, "Error clearing Glide cache: " + e.getMessage());
        }
    }

    /**
     * Horizontal cards for recommendationList. Each bind sets the text and image, makes the card
     * open that title in a new AnimeInfoActivity, wires a quick-add watchlist toggle and asks the
     * watchlist manager for that title's current state.
     */
    class RecommendationAdapter extends RecyclerView.Adapter<RecommendationAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(
                    R.layout.item_recommendation, parent, false
            );
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            if (position < 0 || position >= recommendationList.size()) {
                Log.e(TAG, "Invalid position in RecommendationAdapter: " + position);
                return;
            }

            try {
                RecommendationItem item = recommendationList.get(position);

                holder.recommendationTitle.setText(item.title);
                holder.recommendationType.setText(item.type);

                // Safe loading of image with error handling
                if (item.image != null && !item.image.isEmpty() && !item.image.equalsIgnoreCase("null")) {
                    Glide.with(holder.recommendationImage.getContext())
                            .load(item.image)
                            .placeholder(R.drawable.placeholder_poster)
                            .error(R.drawable.placeholder_poster)
                            .into(holder.recommendationImage);
                } else {
                    holder.recommendationImage.setImageResource(R.drawable.placeholder_poster);
                }

                // A new instance with the recommendation's id replaces this screen, so back does
                // not return to the previous title.
                holder.itemView.setOnClickListener(v -> {
                    Intent i = new Intent(AnimeInfoActivity.this, AnimeInfoActivity.class);
                    i.putExtra("animeId", item.id);
                    startActivity(i);
                    finish();
                });

                // Quick add toggles this recommendation in the watchlist
                holder.btnQuickAdd.setOnClickListener(v -> {
                    // Unlike the main bookmark, this icon comes from the reply's inWatchlist
                    // value, and a missing key counts as removed.
                    watchlistManager.toggleWatchlist(item.id, item.title, item.image,
                            new WatchlistManager.WatchlistCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    runOnUiThread(() -> {
                                        boolean inWatchlist = response.optBoolean("inWatchlist", false);
                                        if (inWatchlist) {
                                            holder.btnQuickAdd.setImageResource(R.drawable.ic_check);
                                            Toast.makeText(AnimeInfoActivity.this,
                                                    "Added to Watchlist", Toast.LENGTH_SHORT).show();
                                        } else {
                                            holder.btnQuickAdd.setImageResource(R.drawable.ic_add);
                                            Toast.makeText(AnimeInfoActivity.this,
                                                    "Removed from Watchlist", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                @Override
                                public void onError(String message) {
                                    runOnUiThread(() ->
                                            Toast.makeText(AnimeInfoActivity.this, message, Toast.LENGTH_SHORT).show());
                                }
                            });
                });

                // Check watchlist status when binding. A reply for a holder since bound to another
                // position is dropped.
                watchlistManager.checkInWatchlist(item.id, new WatchlistManager.WatchlistCheckCallback() {
                    @Override
                    public void onCheckComplete(boolean inWatchlist, WatchlistManager.WatchlistItem watchlistItem) {
                        runOnUiThread(() -> {
                            // getBindingAdapterPosition changes once the holder is rebound while
                            // the check is in flight, so a stale reply cannot repaint another
                            // title's button.
                            if (holder.getBindingAdapterPosition() != position) return;
                            if (inWatchlist) {
                                holder.btnQuickAdd.setImageResource(R.drawable.ic_check);
                            } else {
                                holder.btnQuickAdd.setImageResource(R.drawable.ic_add);
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        runOnUiThread(() -> {
                            if (holder.getBindingAdapterPosition() != position) return;
                            SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
                            // Copied into a new set because the set returned by SharedPreferences
                            // must not be modified.
                            Set<String> localSet = new HashSet<>(prefs.getStringSet("watchlist", new HashSet<>()));
                            if (localSet.contains(item.id)) {
                                holder.btnQuickAdd.setImageResource(R.drawable.ic_check);
                            } else {
                                holder.btnQuickAdd.setImageResource(R.drawable.ic_add);
                            }
                        });
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, "Error in recommendation onBindViewHolder: " + e.getMessage(), e);
            }
        }

        @Override
        public int getItemCount() {
            return recommendationList.size();
        }

        static class VH extends RecyclerView.ViewHolder {
            ImageView recommendationImage;
            ImageView btnQuickAdd;
            TextView recommendationTitle, recommendationType;

            VH(View v) {
                super(v);
                recommendationImage = v.findViewById(R.id.recommendationImage);
                btnQuickAdd = v.findViewById(R.id.btnQuickAdd);
                recommendationTitle = v.findViewById(R.id.recommendationTitle);
                recommendationType = v.findViewById(R.id.recommendationType);
            }
        }
    }

    // Models
    static class RecommendationItem {
        String id = "", title = "", image = "", type = "";
    }

    static class EpisodeItem {
        String id, title, image;
        int number, season, displayNumber;
        String url;

        @Override
        public String toString() {
            return "S"+season+"E"+number+": "+title;
        }
    }

    static class RangeItem {
        int start, end;
        String display;

        RangeItem(int start, int end) {
            this.start = start;
            this.end = end;
            // Zero-padded to three digits with an en dash between, so 1 and 50 become 001–050;
            // numbers above 999 simply print wider.
            this.display = String.format(Locale.US, "%03d\u2013%03d", start, end);
        }
    }

    /**
     * Serves filteredEpisodeList to whichever RecyclerView holds it. The view type comes from
     * isListView rather than from the item, so a mode change needs a full notify, as
     * toggleViewMode does, before rows switch layout.
     */
    class EpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_GRID = 1;
        private static final int TYPE_LIST = 2;

        @Override
        public int getItemViewType(int position) {
            return isListView ? TYPE_LIST : TYPE_GRID;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // TYPE_LIST inflates item_episode with number, title and info; TYPE_GRID inflates
            // item_episode_grid, which shows only the number.
            if (viewType == TYPE_LIST) {
                // Use the item_episode layout for list view
                View view = inflater.inflate(R.layout.item_episode, parent, false);
                return new ListViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.item_episode_grid, parent, false);
                return new GridViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Out-of-range positions are logged and skipped instead of throwing.
            if (position < 0 || position >= filteredEpisodeList.size()) {
                Log.e(TAG, "Invalid position in EpisodeAdapter: " + position);
                return;
            }

            try {
                EpisodeItem item = filteredEpisodeList.get(position);

                if (holder instanceof GridViewHolder) {
                    GridViewHolder gridHolder = (GridViewHolder) holder;
                    gridHolder.episodeNumberGrid.setText(String.valueOf(item.displayNumber));
                    gridHolder.itemView.setOnClickListener(v -> playEpisode(item));
                } else if (holder instanceof ListViewHolder) {
                    ListViewHolder listHolder = (ListViewHolder) holder;
                    listHolder.episodeNumberList.setText(String.valueOf(item.displayNumber));
                    listHolder.episodeTitleList.setText(item.title);

                    // The info line combines the season number with the anime-level duration
                    // label, so every row shows the same duration.
                    listHolder.episodeInfoList.setText(
                            holder.itemView.getContext().getString(R.string.episode_info,
                                    item.season, animeDuration.getText())
                    );

                    listHolder.itemView.setOnClickListener(v -> playEpisode(item));
                }

            } catch (Exception e) {
                Log.e(TAG, "Error in onBindViewHolder: " + e.getMessage(), e);
            }
        }

        @Override
        public int getItemCount() {
            return filteredEpisodeList.size();
        }

        static class GridViewHolder extends RecyclerView.ViewHolder {
            TextView episodeNumberGrid;

            GridViewHolder(@NonNull View itemView) {
                super(itemView);
                episodeNumberGrid = itemView.findViewById(R.id.episodeNumberGrid);
            }
        }

        static class ListViewHolder extends RecyclerView.ViewHolder {
            TextView episodeNumberList, episodeTitleList, episodeInfoList;

            ListViewHolder(@NonNull View itemView) {
                super(itemView);
                episodeNumberList = itemView.findViewById(R.id.episodeNumber);
                episodeTitleList = itemView.findViewById(R.id.episodeTitle);
                episodeInfoList = itemView.findViewById(R.id.episodeInfo);
            }
        }
    }

    /**
     * Rows of the range popup, one per entry of rangeItems, read live. The popup is rebuilt on
     * each open, so it always lists the ranges of the current season.
     */
    class RangeAdapter extends RecyclerView.Adapter<RangeAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.item_episode_range, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            RangeItem range = rangeItems.get(position);
            holder.textRange.setText(range.display);

            // The active window gets the highlight. Other rows reset their background and colour
            // because rows are recycled.
            if (position == currentRangeIndex) {
                holder.textRange.setBackgroundResource(R.drawable.bg_range_item_active);
                holder.textRange.setTextColor(Color.BLACK);
            } else {
                // A recycled row may still carry the active background.
                holder.textRange.setBackground(null);
                holder.textRange.setTextColor(Color.parseColor("#B0B0B0"));
            }

            holder.itemView.setOnClickListener(v -> {
                // Reads the holder's current position instead of the bound one and ignores clicks
                // while the row has none. The dismiss then runs the popup's listener, which clears
                // rangePopupWindow.
                int adapterPos = holder.getBindingAdapterPosition();
                if (adapterPos != RecyclerView.NO_POSITION) {
                    currentRangeIndex = adapterPos;
                    loadCurrentRange();

                    if (rangePopupWindow != null) {
                        rangePopupWindow.dismiss();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return rangeItems.size();
        }

        static class VH extends RecyclerView.ViewHolder {
            TextView textRange;

            VH(View v) {
                super(v);
                textRange = v.findViewById(R.id.textRange);
            }
        }
    }
}
