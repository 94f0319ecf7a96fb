/*
 * Shows the detail page for one title, whose id comes in as the "movieId" intent extra. It takes
 * an API base URL from the "app_prefs" SharedPreferences, or fetches it from a config endpoint and
 * caches it there. It then requests the title's info JSON with OkHttp and, on the UI thread, fills
 * the poster, metadata, genre and cast rows, country and production cells, episode list and
 * recommendation carousel. Separately, onCreate asks three singleton managers whether the title is
 * watchlisted, liked or favorited; the action buttons call the same managers to toggle those
 * states. Network callbacks arrive off the main thread, so each one goes through runOnUiThread
 * before touching views, and both adapters read the shared list fields that parsing refills.
 */
package com.example.streamindia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.media3.common.util.Log;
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

/**
 * View fields stay null until initViews runs from onCreate; the click handlers, the loading
 * helpers and the parser all dereference them without null checks.
 */
public class MovieInfoActivity extends AppCompatActivity {

    // UI Components
    private ImageView btnBack, moviePoster, iconRate;
    private TextView movieTitle, movieYear, movieDuration, movieType;
    private LinearLayout episodesSection;
    private TextView movieRating, movieDescription, textCountry, textProduction;
    private TextView textEpisodes, textRecommendations, textGenres, textCast;
    private ImageView heroBackground;
    private CardView btnPlayNow;
    private LinearLayout btnTrailer;
    private View btnAddToList;
    private View btnFavorite;
    private View btnRate;
    private View btnShare;
    private ImageView iconAddToList, iconFavorite;
    private FlexboxLayout genresContainer, castContainer;
    private RecyclerView episodesRecycler, recommendationsRecycler;
    private View loadingOverlay, mainContent;
    /**
     * Its start and stop calls bracket the time the loading overlay is shown.
     */
    private BubbleLoader loader;
    private LinearLayout infoContainer;

    // Data
    private String apiBaseUrl = "";
    /**
     * Replaced by the intent extra in onCreate, which finishes early when it is null or empty, so
     * later methods can assume a non-empty id.
     */
    private String movieId = "";
    /**
     * Filled only once info parsing succeeds; until then the share text, trailer search and the
     * watchlist and favorite toggles all receive an empty title.
     */
    private String movieTitleText = "";
    /**
     * Holds the poster URL chosen during parsing (image first, else cover) and is handed to the
     * watchlist and favorite managers with each toggle.
     */
    private String currentPosterUrl = "";
    /**
     * Written by the initial watchlist check and flipped on each successful toggle;
     * updateWatchlistIcon reads it to choose the icon.
     */
    private boolean isInWatchlist = false;

    // Adapters
    private EpisodeAdapter episodeAdapter;
    private RecommendationAdapter recommendationAdapter;
    /**
     * Backing list for EpisodeAdapter; it is cleared and refilled only in
     * parseAndDisplayMovieInfo, followed by a full data-set refresh.
     */
    private final List<EpisodeItem> episodeList = new ArrayList<>();
    /**
     * Backing list for RecommendationAdapter, refilled the same way; its entries carry the ids
     * used to open further detail pages.
     */
    private final List<RecommendationItem> recommendationList = new ArrayList<>();

    // Managers
    private WatchlistManager watchlistManager;
    private LikeManager likeManager;
    private FavoriteManager favoriteManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App.checkAndRestartApp(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_info);




        // A missing or empty id ends the screen at once; the return keeps the managers and network
        // calls below from running with no id.
        movieId = getIntent().getStringExtra("movieId");
        if (movieId == null || movieId.isEmpty()) {
            Toast.makeText(this, "Movie not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // All three managers are obtained as shared instances through getInstance, and both the
        // status checks and the toggles go through them.
        watchlistManager = WatchlistManager.getInstance(this);
        likeManager = LikeManager.getInstance(this);
        favoriteManager = FavoriteManager.getInstance(this);

        // Status bar color


        getWindow().setStatusBarColor(Color.parseColor("#0e0e0e"));
        getWindow().setNavigationBarColor(Color.parseColor("#0e0e0e"));

        // Order matters: initViews must run before listeners and recyclers are wired, because
        // those steps dereference the view fields. The adapters must also exist before parsing
        // calls notifyDataSetChanged. The three status checks run independently of the info
        // request, and their results can arrive before or after it.
        initViews();
        setupClickListeners();
        setupRecyclers();
        loadApiUrlAndMovieInfo();
        checkWatchlistStatus();
        checkLikeStatus();
        checkFavoriteStatus() ;
    }

    private void initViews() {
        btnBack = findViewById(R.id.btnBack);
        moviePoster = findViewById(R.id.moviePoster);
        movieTitle = findViewById(R.id.movieTitle);
        iconRate = findViewById(R.id.iconLike);
        movieYear = findViewById(R.id.movieYear);
        movieDuration = findViewById(R.id.movieDuration);
        movieType = findViewById(R.id.movieType);
        episodesSection = findViewById(R.id.episodesSection);
        movieRating = findViewById(R.id.movieRating);
        movieDescription = findViewById(R.id.movieDescription);
        textCountry = findViewById(R.id.textCountry);
        textProduction = findViewById(R.id.textProduction);
        textEpisodes = findViewById(R.id.textEpisodes);
        textRecommendations = findViewById(R.id.textRecommendations);
        textGenres = findViewById(R.id.textGenres);
        textCast = findViewById(R.id.textCast);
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
        castContainer = findViewById(R.id.castContainer);
        episodesRecycler = findViewById(R.id.episodesRecycler);
        recommendationsRecycler = findViewById(R.id.recommendationsRecycler);
        infoContainer = findViewById(R.id.infoContainer);
        loader = findViewById(R.id.loader);
        loadingOverlay = findViewById(R.id.loadingOverlay);
        mainContent = findViewById(R.id.mainContent);

    }

    private void setupClickListeners() {
        // Back goes through the dispatcher, so any registered back callbacks run before the
        // default finish.
        btnBack.setOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        btnShare.setOnClickListener(v->shareMovie());
        btnPlayNow.setOnClickListener(v -> playMovie());
        btnTrailer.setOnClickListener(v -> watchTrailer());
        btnAddToList.setOnClickListener(v -> toggleWatchlist());
        btnFavorite.setOnClickListener(v -> toggleFavorite());
        // The view with id btnLike is stored as btnRate, so this is the like toggle.
        btnRate.setOnClickListener(v -> toggleLike());
    }

    private void setupRecyclers() {
        episodeAdapter = new EpisodeAdapter();
        // The episodes list is vertical, and with nested scrolling disabled it does not claim
        // scroll gestures as a nested child.
        episodesRecycler.setLayoutManager(new LinearLayoutManager(this));
        episodesRecycler.setAdapter(episodeAdapter);
        episodesRecycler.setNestedScrollingEnabled(false);

        recommendationAdapter = new RecommendationAdapter();
        // The recommendations are a horizontal, non-reversed carousel.
        recommendationsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recommendationsRecycler.setAdapter(recommendationAdapter);
    }

    /**
     * Reports true whenever anything is missing: no connectivity service, no active network, no
     * capabilities, or a transport that is none of Wi-Fi, cellular or Ethernet. Any exception also
     * counts as unavailable. Example: an active network whose only transport is Bluetooth yields
     * true.
     */
    private boolean isNetworkUnavailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return true;
            Network network = cm.getActiveNetwork();
            if (network == null) return true;
            NetworkCapabilities nc = cm.getNetworkCapabilities(network);
            if (nc == null) return true;
            return !(nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Sends this class's simple name ("MovieInfoActivity") as SOURCE_ACTIVITY. NEW_TASK with
     * CLEAR_TASK empties the existing task, so Back from the no-internet screen cannot return
     * here; finish closes this instance as well.
     */
    private void redirectToNoInternet() {
        Intent intent = new Intent(this, NoInternetActivity.class);
        intent.putExtra("SOURCE_ACTIVITY", this.getClass().getSimpleName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // Show loading overlay
    private void showLoading() {
        // Content is removed from layout (GONE), not just covered, while the overlay shows.
        loadingOverlay.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.GONE);
        loader.start();  // Start the bubble animation
    }

    /**
     * The overlay fades over 400 ms and becomes GONE only when its animation ends. The content is
     * forced to alpha 0 before fading to 1 over 600 ms, so the fade always starts from transparent
     * even if an earlier fade left it opaque.
     */
    private void hideLoading() {
        loader.stop();
        loadingOverlay.animate().alpha(0f).setDuration(400).withEndAction(() ->
                loadingOverlay.setVisibility(View.GONE)
        );

        mainContent.setVisibility(View.VISIBLE);
        mainContent.setAlpha(0f);
        mainContent.animate().alpha(1f).setDuration(600).start();
    }

    /**
     * An empty default from the preferences means no URL has been cached yet, so the config
     * endpoint is asked for one; otherwise the cached URL is used directly.
     */
    private void loadApiUrlAndMovieInfo() {
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        apiBaseUrl = prefs.getString("api_base_url", "");

        if (apiBaseUrl.isEmpty()) {
            fetchApiUrl();
        } else {
            loadMovieInfo();
        }
    }

    /**
     * Runs on the main thread only for the network check and showLoading; the request itself is
     * enqueued and its callbacks run on an OkHttp worker thread.
     */
    private void fetchApiUrl() {
        // 1. Check for internet FIRST
        if (isNetworkUnavailable()) {
            hideLoading(); // Ensure loading is hidden
            redirectToNoInternet();
            return; // Stop execution here
        }

        // 2. If we have it, show loader
        showLoading();

        // The reply is expected to carry a boolean "active" and a string "baseurl".
        String url = Config.MAIN_API + "/api/check-api.json";
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();

        // enqueue returns at once, so onCreate continues to the status checks while this request
        // is in flight.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    hideLoading(); // Hide loading
                    Toast.makeText(MovieInfoActivity.this, "Failed to connect. Check internet.", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A null body makes requireNonNull throw, and a missing or non-boolean
                    // "active" makes getBoolean throw; both land in the catch below, which hides
                    // the loader and shows a toast.
                    String jsonData = Objects.requireNonNull(response.body()).string();
                    JSONObject jsonObject = new JSONObject(jsonData);
                    boolean active = jsonObject.getBoolean("active");
                    if (active) {
                        apiBaseUrl = jsonObject.getString("baseurl");
                        // apply writes in the background; once stored, later launches read the URL
                        // from preferences and skip this request.
                        getSharedPreferences("app_prefs", MODE_PRIVATE).edit()
                                .putString("api_base_url", apiBaseUrl).apply();
                        // loadMovieInfo is posted to the UI thread because it calls showLoading,
                        // which touches views.
                        runOnUiThread(() -> loadMovieInfo());
                    } else {
                        // When the service reports inactive, the loader is hidden and no info
                        // request is made, so the page keeps its unfilled views.
                        runOnUiThread(() -> {
                            hideLoading();
                            Toast.makeText(MovieInfoActivity.this, "Service temporarily unavailable", Toast.LENGTH_SHORT).show();
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        hideLoading();
                        Toast.makeText(MovieInfoActivity.this, "Error getting API info", Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }


    /**
     * Reached either directly with a cached base URL or after fetchApiUrl stores one; apiBaseUrl
     * must be set before this call.
     */
    private void loadMovieInfo() {
        // 1. Check for internet FIRST
        if (isNetworkUnavailable()) {
            hideLoading(); // Ensure loading is hidden
            redirectToNoInternet();
            return; // Stop execution here
        }

        // 2. If we have it, show loader
        showLoading();

        // The id is appended to the query as-is. Example: base B and id 42 give
        // B/movies/himovies/info?id=42.
        String url = apiBaseUrl + "/movies/himovies/info?id=" + movieId;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    hideLoading(); // Hide loading
                    Toast.makeText(MovieInfoActivity.this, "Failed to load movie info", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read and turned into JSON on the worker thread; a body that is
                    // not valid JSON throws here and is handled by the outer catch.
                    String jsonData = Objects.requireNonNull(response.body()).string();
                    JSONObject root = new JSONObject(jsonData);
                    // Parsing and view updates run on the UI thread; the finally block hides the
                    // loader whether parsing completes or throws partway.
                    runOnUiThread(() -> {
                        try {
                            parseAndDisplayMovieInfo(root);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MovieInfoActivity.this, "Error parsing movie info", Toast.LENGTH_SHORT).show();
                        } finally {
                            // Hide loading in finally
                            hideLoading();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        hideLoading();
                        Toast.makeText(MovieInfoActivity.this, "Error loading movie info", Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }



    /**
     * Missing keys fall back to defaults through the opt methods. getJSONObject on an episode or
     * recommendation entry throws when that entry is not an object, and the cast of the grid
     * layout can throw too. Such a throw stops the method, so the sections after it keep their
     * earlier state, and the caller shows a toast.
     */
    private void parseAndDisplayMovieInfo(JSONObject root) throws Exception {
        // On the Android JSON classes a JSON null comes back from optString as the text "null"
        // rather than the fallback, which is why later checks compare against "null".
        String title = root.optString("title", "Unknown");
        movieTitleText = title;

        String description = root.optString("description", "No description available.");
        String type = root.optString("type", "Unknown");
        String releaseDate = root.optString("releaseDate", "");
        String duration = root.optString("duration", "");
        double rating = root.optDouble("rating", 0.0);
        String country = root.optString("country", "");
        String production = root.optString("production", "");
        String image = root.optString("image", "");
        String cover = root.optString("cover", "");
        // Example: image "null" and cover "c.jpg" give "c.jpg"; if both are empty the result is
        // empty and the placeholder is shown below.
        currentPosterUrl = !image.isEmpty() && !image.equalsIgnoreCase("null") ? image : cover;

        // Set poster
        if (!currentPosterUrl.isEmpty() && !currentPosterUrl.equalsIgnoreCase("null")) {
            // Glide shows the placeholder while loading and again if the load fails.
            Glide.with(this)
                    .load(currentPosterUrl)
                    .placeholder(R.drawable.placeholder_poster)
                    .error(R.drawable.placeholder_poster)
                    .into(moviePoster);
        } else {
            moviePoster.setImageResource(R.drawable.placeholder_poster);
        }

        // Basic info
        movieTitle.setText(title);
        movieDescription.setText(description);
        movieType.setText(type);

        // Year
        if (releaseDate.length() >= 4) {
            // Example: "2019-05-01" shows "2019", "99" is shown unchanged, and an empty date shows
            // "N/A".
            movieYear.setText(releaseDate.substring(0, 4));
        } else if (!releaseDate.isEmpty()) {
            movieYear.setText(releaseDate);
        } else {
            movieYear.setText("N/A");
        }

        // Duration
        if (!duration.isEmpty()) {
            // A bare number gets a unit, so "120" becomes "120 min", while values that already
            // contain an m, such as "45 min" or "1h 30m", are shown unchanged.
            if (!duration.contains("min") && !duration.contains("m")) {
                movieDuration.setText(duration + " min");
            } else {
                movieDuration.setText(duration);
            }
        } else {
            movieDuration.setText("N/A");
        }

        // Rating
        movieRating.setText(String.format("%.1f", rating));

        // Genres
        JSONArray genres = root.optJSONArray("genres");
        // Turns true only when at least one entry is non-blank and not "null"; it decides whether
        // the label and the row are shown.
        boolean hasGenres = false;

        if (genres != null && genres.length() > 0) {
            // Old chips are cleared only when a non-empty array arrives; if the key is absent the
            // old children stay, but the container is hidden below.
            genresContainer.removeAllViews();

            for (int i = 0; i < genres.length(); i++) {
                String genre = genres.optString(i, "").trim();

                if (!genre.isEmpty() && !genre.equalsIgnoreCase("null")) {
                    hasGenres = true;

                    // Add comma separator
                    if (i > 0) {
                        TextView comma = new TextView(this);
                        comma.setText(", ");
                        comma.setTextColor(Color.parseColor("#CCCCCC"));
                        comma.setTextSize(14);
                        // Every chip and separator uses the bundled poppins_regular font at 14sp,
                        // in the same light grey.
                        comma.setTypeface(getResources().getFont(R.font.poppins_regular));
                        genresContainer.addView(comma);
                    }

                    // Add genre name
                    TextView genreText = new TextView(this);
                    genreText.setText(genre);
                    genreText.setTextColor(Color.parseColor("#CCCCCC"));
                    genreText.setTextSize(14);
                    genreText.setTypeface(getResources().getFont(R.font.poppins_regular));
                    genresContainer.addView(genreText);
                }
            }
        }
        textGenres.setVisibility(hasGenres ? View.VISIBLE : View.GONE);
        genresContainer.setVisibility(hasGenres ? View.VISIBLE : View.GONE);

        // Casts
        JSONArray casts = root.optJSONArray("casts");
        // Built exactly like the genres, but at 12sp and in castContainer with its own label.
        boolean hasCasts = false;

        if (casts != null && casts.length() > 0) {
            castContainer.removeAllViews();

            for (int i = 0; i < casts.length(); i++) {
                String castName = casts.optString(i, "").trim();

                if (!castName.isEmpty() && !castName.equalsIgnoreCase("null")) {
                    hasCasts = true;

                    // Add comma separator
                    if (i > 0) {
                        TextView comma = new TextView(this);
                        comma.setText(", ");
                        comma.setTextColor(Color.parseColor("#CCCCCC"));
                        comma.setTextSize(12);
                        comma.setTypeface(getResources().getFont(R.font.poppins_regular));
                        castContainer.addView(comma);
                    }

                    // Add cast name
                    TextView castText = new TextView(this);
                    castText.setText(castName);
                    castText.setTextColor(Color.parseColor("#CCCCCC"));
                    castText.setTextSize(12);
                    castText.setTypeface(getResources().getFont(R.font.poppins_regular));
                    castContainer.addView(castText);
                }
            }
        }
        textCast.setVisibility(hasCasts ? View.VISIBLE : View.GONE);
        castContainer.setVisibility(hasCasts ? View.VISIBLE : View.GONE);

        // Country & Production için ayrı kontrol
        final String finalCountry = country.trim();
        final String finalProduction = production.trim();

        // A value counts only if, after trimming, it is non-empty and is neither "null" nor
        // "unknown" in any case. Example: " Unknown " trims to "Unknown" and is hidden.
        boolean hasCountry = !finalCountry.isEmpty() &&
                !finalCountry.equalsIgnoreCase("null") &&
                !finalCountry.equalsIgnoreCase("unknown");

        boolean hasProduction = !finalProduction.isEmpty() &&
                !finalProduction.equalsIgnoreCase("null") &&
                !finalProduction.equalsIgnoreCase("unknown");

        // Assumes the layout's infoContainer has a GridLayout as its first child, with the country
        // column at child index 0 and the production column at index 2; any other structure throws
        // and stops parsing here.
        GridLayout gridLayout = (GridLayout) infoContainer.getChildAt(0);

// Country & Production yoksa containerı gizle
        if (!hasCountry && !hasProduction) {
            // With neither value present, the whole block is hidden and the per-cell visibility
            // below is skipped.
            infoContainer.setVisibility(View.GONE);
        } else {
            infoContainer.setVisibility(View.VISIBLE);

            // COUNTRY HÜCRESİ - sol üst
            if (hasCountry) {
                // Each cell's visibility and its text view are set together, so one present value
                // shows only its own column.
                gridLayout.getChildAt(0).setVisibility(View.VISIBLE); // Column Left
                textCountry.setText(finalCountry);
                textCountry.setVisibility(View.VISIBLE);
            } else {
                gridLayout.getChildAt(0).setVisibility(View.GONE); // Column Left gizle
                textCountry.setVisibility(View.GONE);
            }

            // PRODUCTION HÜCRESİ - sağ üst (index 2)
            if (hasProduction) {
                gridLayout.getChildAt(2).setVisibility(View.VISIBLE); // Column Right (index 2)
                textProduction.setText(finalProduction);
                textProduction.setVisibility(View.VISIBLE);
            } else {
                gridLayout.getChildAt(2).setVisibility(View.GONE); // Column Right gizle
                textProduction.setVisibility(View.GONE);
            }
        }

        // Episodes (only for TV series)
        boolean isSeries = type.equalsIgnoreCase("tv") ||
                type.equalsIgnoreCase("series") ||
                type.equalsIgnoreCase("tv series") ||
                type.toLowerCase().contains("series") ||
                type.toLowerCase().contains("season");

        // The series test above is case-insensitive and also matches on substrings. Examples: "TV"
        // and "TV Series" match, "Season 2" matches through "season", and "Movie" does not.
        JSONArray episodes = root.optJSONArray("episodes");
        boolean hasEpisodes = false;

        // For a non-series title the episode list is left untouched and the section is hidden
        // below.
        if (isSeries && episodes != null && episodes.length() > 0) {
            episodeList.clear();
            for (int i = 0; i < episodes.length(); i++) {
                JSONObject ep = episodes.getJSONObject(i);
                EpisodeItem item = new EpisodeItem();
                item.id = ep.optString("id", "");
                item.title = ep.optString("title", "");
                // Missing numbers default to the entry's position plus one, so a third entry
                // without "number" becomes episode 3; a missing season defaults to 1.
                item.number = ep.optInt("number", i + 1);
                item.season = ep.optInt("season", 1);
                item.url = ep.optString("url", "");

                // An entry is kept if any one of id, title or url is non-empty; entries with all
                // three empty are dropped.
                if (!item.id.isEmpty() || !item.title.isEmpty() || !item.url.isEmpty()) {
                    episodeList.add(item);
                }
            }
            hasEpisodes = !episodeList.isEmpty();
            if (hasEpisodes) {
                episodeAdapter.notifyDataSetChanged();
            }
        }

        // Show/hide episodes section
        if (isSeries && hasEpisodes) {
            // Show whole section (BG + Title + Recycler)
            episodesSection.setVisibility(View.VISIBLE);
            // hasEpisodes can only become true inside the series branch, so the section appears
            // only for a series with at least one kept episode.
            textEpisodes.setVisibility(View.VISIBLE);
            episodesRecycler.setVisibility(View.VISIBLE);
        } else {
            // Hide whole section (BG + Title + Recycler)
            episodesSection.setVisibility(View.GONE);
            textEpisodes.setVisibility(View.GONE);
            episodesRecycler.setVisibility(View.GONE);
            if (!isSeries) {
                episodesSection.setVisibility(View.GONE); // Bonus double-safety
            }
        }

        // Recommendations
        JSONArray recommendations = root.optJSONArray("recommendations");
        boolean hasRecommendations = false;

        // Same clear-and-refill pattern as the episodes, but applied to any type of title.
        if (recommendations != null && recommendations.length() > 0) {
            recommendationList.clear();
            for (int i = 0; i < recommendations.length(); i++) {
                JSONObject rec = recommendations.getJSONObject(i);
                RecommendationItem item = new RecommendationItem();
                item.id = rec.optString("id", "");
                item.title = rec.optString("title", "");
                item.image = rec.optString("image", "");
                item.type = rec.optString("type", "");

                // Both id and title are required here, unlike the any-of rule for episodes; the id
                // is what a tap passes to the next detail page.
                if (!item.id.isEmpty() && !item.title.isEmpty()) {
                    recommendationList.add(item);
                }
            }
            hasRecommendations = !recommendationList.isEmpty();
            if (hasRecommendations) {
                recommendationAdapter.notifyDataSetChanged();
            }
        }
        textRecommendations.setVisibility(hasRecommendations ? View.VISIBLE : View.GONE);
        recommendationsRecycler.setVisibility(hasRecommendations ? View.VISIBLE : View.GONE);

        // Hero background (cover if available)
        String heroImage = !cover.isEmpty() && !cover.equalsIgnoreCase("null") ? cover : image;
        // The hero image prefers cover and the poster prefers image, so image p and cover c show p
        // as the poster and c as the hero. When neither is usable, the hero view is left unchanged
        // with no placeholder.
        if (!heroImage.isEmpty() && !heroImage.equalsIgnoreCase("null")) {
            Glide.with(this)
                    .load(heroImage)
                    .placeholder(R.drawable.placeholder_poster)
                    .error(R.drawable.placeholder_poster)
                    .into(heroBackground);
        }
    }

    /**
     * The remote check decides the icon. On error, the check reads the local "watchlist" string
     * set from app_prefs and tests whether it contains this id.
     */
    private void checkWatchlistStatus() {
        watchlistManager.checkInWatchlist(movieId, new WatchlistManager.WatchlistCheckCallback() {
            @Override
            public void onCheckComplete(boolean inWatchlist, WatchlistManager.WatchlistItem item) {
                runOnUiThread(() -> {
                    isInWatchlist = inWatchlist;
                    updateWatchlistIcon();
                });
            }

            @Override
            public void onError(String error) {
                Log.e("MovieInfoActivity", "Watchlist check error: " + error);
                // Fallback to local storage
                SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
                Set<String> localSet = prefs.getStringSet("watchlist", new HashSet<>());
                isInWatchlist = localSet.contains(movieId);
                runOnUiThread(() -> updateWatchlistIcon());
            }
        });
    }
    /**
     * The play button shows only a toast; no playback starts from this screen.
     */
    private void playMovie(){
        Toast.makeText(this, "Upcoming Feature (Support us)", Toast.LENGTH_SHORT).show();
    }

    /**
     * The like state comes from the manager. If the remote check fails, isLikedWithFallback
     * supplies the value the icon shows.
     */
    private void checkLikeStatus() {
        likeManager.checkIfLiked(movieId, new LikeManager.LikeCheckCallback() {
            @Override
            public void onCheckComplete(boolean liked, String likedAt) {
                runOnUiThread(() -> updateLikeIcon(liked));
            }

            @Override
            public void onError(String error) {
                Log.e("MovieInfoActivity", "Like check error: " + error);
                // Fallback to local storage
                boolean localLiked = likeManager.isLikedWithFallback(movieId);
                runOnUiThread(() -> updateLikeIcon(localLiked));
            }
        });
    }

    /**
     * Works like the like check, with the favorite manager and its fallback.
     */
    private void checkFavoriteStatus() {
        favoriteManager.checkIfFavorited(movieId, new FavoriteManager.FavoriteCheckCallback() {
            @Override
            public void onCheckComplete(boolean favorited, FavoriteManager.FavoriteItem item) {
                runOnUiThread(() -> updateFavoriteIcon(favorited));
            }

            @Override
            public void onError(String error) {
                Log.e("MovieInfoActivity", "Favorite check error: " + error);
                boolean localFavorited = favoriteManager.isFavoritedWithFallback(movieId);
                runOnUiThread(() -> updateFavoriteIcon(localFavorited));
            }
        });
    }

    /**
     * The filled bookmark in green marks a watchlisted title; the outline in white marks one that
     * is not.
     */
    private void updateWatchlistIcon() {
        if (isInWatchlist) {
            iconAddToList.setImageResource(R.drawable.ic_bookmark_filled);
            iconAddToList.setColorFilter(Color.parseColor("#A6D928"));
        } else {
            iconAddToList.setImageResource(R.drawable.ic_bookmark);
            iconAddToList.setColorFilter(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Tints iconRate, the view with id iconLike; a liked title shows the filled icon in green.
     */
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
            iconFavorite.setColorFilter(Color.parseColor("#FF5252")); // red color
        } else {
            iconFavorite.setImageResource(R.drawable.ic_favorite);
            iconFavorite.setColorFilter(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Shares the installed app package itself rather than a link. A copy is made in the cache and
     * exposed through FileProvider with the authority packageName + ".provider", which must match
     * a provider declared with that authority. Any exception during the copy or the URI step falls
     * back to a plain-text share.
     */
    private void shareMovie() {
        try {
            // Copy APK to cache directory
            File apkFile = copyApkForSharing();

            // Create URI using FileProvider
            Uri apkUri = FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".provider",
                    apkFile
            );

            // The title is empty if info has not loaded yet, leaving empty quotes in the text.
            String shareTitle = "Stream India.apk - Watch \"" + movieTitleText + "\"";

            // Create share intent
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/vnd.android.package-archive");
            shareIntent.putExtra(Intent.EXTRA_STREAM, apkUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
            // The read grant lets the receiving app open the content URI for as long as the
            // granted intent's activity holds it.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(shareIntent, "Share Stream India APK"));

        } catch (Exception e) {
            // The fallback text carries only the package name and the title, with no file
            // attached.
            Log.e("MovieInfoActivity", "Error sharing APK: " + e.getMessage());
            // Fallback to text share
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Stream India.apk\nWatch: " + movieTitleText);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        }
    }

    /**
     * getPackageCodePath gives the path of this app's installed package file. It is copied to
     * cache/share_apk under a fixed name, so each share overwrites the previous copy.
     */
    private File copyApkForSharing() throws IOException {
        String sourceApkPath = getPackageCodePath();
        File sourceFile = new File(sourceApkPath);

        // Create a readable name
        String appName = "Stream India.apk";

        // Copy to cache directory for sharing
        File shareDir = new File(getCacheDir(), "share_apk");
        if (!shareDir.exists()) {
            // mkdirs also creates any missing parent folders; its result is not checked, and a
            // failure surfaces when the output stream cannot open.
            shareDir.mkdirs();
        }
        File destFile = new File(shareDir, appName);

        // Copy file
        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream out = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read returns -1 at end of file. The try-with-resources
            // closes both streams even when a read or write throws, and the IOException then
            // reaches shareMovie's fallback.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
        return destFile;
    }
    private void watchTrailer() {
        // Search YouTube for the movie trailer
        String query = Uri.encode(movieTitleText + " trailer");
        String youtubeSearchUrl = "https://www.youtube.com/results?search_query=" + query;

        // Try to open in YouTube app first
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeSearchUrl));
        // Pinning the package sends the search to the YouTube app. If that app is absent,
        // startActivity throws, and the intent is retried with the package cleared so any browser
        // can handle it.
        intent.setPackage("com.google.android.youtube");

        try {
            startActivity(intent);
        } catch (Exception e) {
            // If YouTube app not installed, open in browser
            intent.setPackage(null);
            startActivity(intent);
        }
    }

    /**
     * Checks connectivity first; when offline it shows a toast and then redirects to the
     * no-internet screen, which also finishes this screen.
     */
    private void toggleWatchlist() {
        // Fast check
        if (isNetworkUnavailable()) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            redirectToNoInternet();
            return;
        }

        watchlistManager.toggleWatchlist(movieId, movieTitleText, currentPosterUrl,
                new WatchlistManager.WatchlistCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        runOnUiThread(() -> {
                            // The new state is derived by flipping the local flag, not read from
                            // the response, so it relies on the flag having been correct
                            // beforehand.
                            isInWatchlist = !isInWatchlist;
                            updateWatchlistIcon();

                            String message = isInWatchlist ? "Added to Watchlist" : "Removed from Watchlist";
                            Toast.makeText(MovieInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onError(String error) {
                        runOnUiThread(() -> {
                            Toast.makeText(MovieInfoActivity.this, error, Toast.LENGTH_SHORT).show();
                        });
                    }
                });



    }

    private void toggleFavorite() {
        // Fast check
        if (isNetworkUnavailable()) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            redirectToNoInternet();
            return;
        }

        favoriteManager.toggleFavorite(movieId, movieTitleText, currentPosterUrl,
                new FavoriteManager.FavoriteCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        runOnUiThread(() -> {
                            // Unlike the watchlist toggle, the state is read from the response; if
                            // "favorited" is absent it is taken as true.
                            boolean favorited = response.optBoolean("favorited", true);
                            updateFavoriteIcon(favorited);

                        });
                    }

                    @Override
                    public void onError(String error) {
                        runOnUiThread(() -> {
                            Toast.makeText(MovieInfoActivity.this, error, Toast.LENGTH_SHORT).show();
                        });
                    }
                });
    }

    private void toggleLike() {
        // Fast check
        if (isNetworkUnavailable()) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            redirectToNoInternet();
            return;
        }

        likeManager.toggleLike(movieId, new LikeManager.LikeCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                runOnUiThread(() -> {
                    // The state is read from the response's "liked" value, which defaults to true
                    // when absent.
                    boolean liked = response.optBoolean("liked", true);
                    updateLikeIcon(liked);


                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    Toast.makeText(MovieInfoActivity.this, error, Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key interaction on this screen is also reported to App.touch.
        App.touch();
    }

    // ===== RecyclerView Adapters =====

    class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.VH> {
        /**
         * An inner class, so it reads the outer episodeList directly; the list must only be
         * changed on the UI thread, together with a notify call.
         */
        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_episode, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            EpisodeItem item = episodeList.get(position);
            // Zero-pads to two digits: 3 shows "03", 12 shows "12", and 120 shows "120".
            holder.episodeNumber.setText(String.format("%02d", item.number));
            holder.episodeTitle.setText(item.title);
            holder.episodeInfo.setText("Season " + item.season + " • Episode " + item.number);

            holder.itemView.setOnClickListener(v -> {
                // A tap only shows a toast with the number and title; the episode url is not read
                // here.
                Toast.makeText(MovieInfoActivity.this, "Play Episode " + item.number + ": " + item.title, Toast.LENGTH_SHORT).show();
            });
        }

        @Override
        public int getItemCount() {
            return episodeList.size();
        }

        static class VH extends RecyclerView.ViewHolder {
            TextView episodeNumber, episodeTitle, episodeInfo;
            VH(@NonNull View itemView) {
                super(itemView);
                episodeNumber = itemView.findViewById(R.id.episodeNumber);
                episodeTitle = itemView.findViewById(R.id.episodeTitle);
                episodeInfo = itemView.findViewById(R.id.episodeInfo);
            }
        }
    }

    /**
     * Each bind sets the text and image, wires the tap and quick-add handlers, and starts an
     * asynchronous watchlist check for that row.
     */
    class RecommendationAdapter extends RecyclerView.Adapter<RecommendationAdapter.VH> {
        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_recommendation, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            RecommendationItem item = recommendationList.get(position);
            holder.recommendationTitle.setText(item.title);
            // The type is uppercased, so "movie" shows as "MOVIE"; parsing gives it an empty
            // default, so it is never null here.
            holder.recommendationType.setText(item.type.toUpperCase());

            if (item.image != null && !item.image.isEmpty() && !item.image.equalsIgnoreCase("null")) {
                Glide.with(holder.recommendationImage.getContext())
                        .load(item.image)
                        .placeholder(R.drawable.placeholder_poster)
                        .error(R.drawable.placeholder_poster)
                        .into(holder.recommendationImage);
            } else {
                holder.recommendationImage.setImageResource(R.drawable.placeholder_poster);
            }

            holder.itemView.setOnClickListener(v -> {
                // Opens a new detail page stacked on this one with the recommended id; Back
                // returns here.
                Intent intent = new Intent(MovieInfoActivity.this, MovieInfoActivity.class);
                intent.putExtra("movieId", item.id);
                startActivity(intent);
            });

            // Quick add to watchlist
            holder.btnQuickAdd.setOnClickListener(v -> {
                // The quick-add icon follows the response's "inWatchlist" value, which defaults to
                // false. It changes only this row, not the page's own isInWatchlist flag.
                watchlistManager.toggleWatchlist(item.id, item.title, item.image,
                        new WatchlistManager.WatchlistCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                runOnUiThread(() -> {
                                    boolean inList = response.optBoolean("inWatchlist", false);
                                    if (inList) {
                                        holder.btnQuickAdd.setImageResource(R.drawable.ic_check);
                                        Toast.makeText(MovieInfoActivity.this, "Added to Watchlist", Toast.LENGTH_SHORT).show();
                                    } else {
                                        holder.btnQuickAdd.setImageResource(R.drawable.ic_add);
                                        Toast.makeText(MovieInfoActivity.this, "Removed from Watchlist", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onError(String error) {
                                runOnUiThread(() -> {
                                    Toast.makeText(MovieInfoActivity.this, error, Toast.LENGTH_SHORT).show();
                                });
                            }
                        });
            });




            // Check if in watchlist. A reply for a holder since bound to another position is
            // dropped.
            watchlistManager.checkInWatchlist(item.id, new WatchlistManager.WatchlistCheckCallback() {
                @Override
                public void onCheckComplete(boolean inWatchlist, WatchlistManager.WatchlistItem watchlistItem) {
                    runOnUiThread(() -> {
                        // The position is captured when the row is bound. If the holder is later
                        // rebound to another position or removed, which reports NO_POSITION, the
                        // two values differ and the reply is ignored.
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
                        // Fallback to local
                        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
                        // The stored set is copied into a fresh HashSet and only read, to test
                        // whether this row's id is in the local watchlist.
                        Set<String> localSet = new HashSet<>(prefs.getStringSet("watchlist", new HashSet<>()));
                        if (localSet.contains(item.id)) {
                            holder.btnQuickAdd.setImageResource(R.drawable.ic_check);
                        } else {
                            holder.btnQuickAdd.setImageResource(R.drawable.ic_add);
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            return recommendationList.size();
        }

        static class VH extends RecyclerView.ViewHolder {
            ImageView recommendationImage, btnQuickAdd;
            TextView recommendationTitle, recommendationType;
            VH(@NonNull View itemView) {
                super(itemView);
                recommendationImage = itemView.findViewById(R.id.recommendationImage);
                btnQuickAdd = itemView.findViewById(R.id.btnQuickAdd);
                recommendationTitle = itemView.findViewById(R.id.recommendationTitle);
                recommendationType = itemView.findViewById(R.id.recommendationType);
            }
        }
    }

    /**
     * Every field is assigned during parsing, with id, title and url defaulting to "" and number
     * and season to their computed defaults.
     */
    static class EpisodeItem {
        String id, title;
        int number, season;
        String url;
    }

    /**
     * Empty-string defaults keep the adapter's string calls, such as toUpperCase, clear of null.
     */
    static class RecommendationItem {
        String id = "";
        String title = "";
        String image = "";
        String type = "";
    }
    @Override
    protected void onResume() {
        // Runs every time the screen comes to the foreground, including right after onCreate, and
        // redirects if the network has dropped in the meantime.
        super.onResume();
        App.checkAndRestartApp(this);
        if (isNetworkUnavailable()) {
            redirectToNoInternet();
        }
    }
}
