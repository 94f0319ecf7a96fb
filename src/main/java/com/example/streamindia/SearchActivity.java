/*
 * Shows a searchable list of live and upcoming matches copied from SearchCache, narrowed by the
 * search text plus a status filter and a sport filter. loadDataFromCache copies the cache into
 * allData after a short delay. applyFilters then rebuilds filteredData, which SearchAdapter reads
 * by reference, and updateEmptyState and notifyDataSetChanged refresh the screen. Typing, the
 * filter dialog and every reload all end in applyFilters, so the text and both filters are
 * combined each time. Create, resume and swipe-to-refresh each check connectivity first and, when
 * it is missing, replace the task with NoInternetActivity.
 */
package com.example.streamindia;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchActivity extends AppCompatActivity {

    private SearchAdapter searchAdapter;
    private EditText etSearch;
    private RecyclerView resultsRecycler;
    private View emptyContainer;
    private ImageView btnClear;
    private BubbleLoader bubbleLoader;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Set in onDestroy and read by the posted Handler callbacks and the refresh listener, so
     * delayed work stops touching views once the activity is gone.
     */
    private boolean isActivityDestroyed = false;

    /**
     * Every loaded item: the LiveMatch objects first, then the UpcomingMatch entries of each
     * UpcomingEvent; it is cleared and refilled on each load.
     */
    private final List<Object> allData = new ArrayList<>();

    /**
     * Status filter value, one of "all", "live" or "upcoming". Only the filter dialog changes it,
     * and applyFilters compares it as a literal string.
     */
    private String currentFilterStatus = "all";
    /**
     * Sport filter value, one of "all", "football" or "cricket", compared against each item's
     * sport ignoring case.
     */
    private String currentFilterSport = "all";

    /**
     * The same list instance the adapter reads, so it is only cleared and refilled in place and
     * then followed by notifyDataSetChanged; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private final List<Object> filteredData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App.checkAndRestartApp(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        getWindow().setStatusBarColor(android.graphics.Color.parseColor("#0e0e0e"));
        getWindow().setNavigationBarColor(android.graphics.Color.parseColor("#0e0e0e"));

        // Views and the adapter must exist before loadDataFromCache runs, because showLoader and
        // the delayed reload use them, and setupSearch needs etSearch.
        initViews();
        loadDataFromCache();
        setupSearch();
        setupSwipeRefresh();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Runs on each touch, key or trackball event the activity receives and reports it to
        // App.touch.
        App.touch();
    }

    // ─────────────────────────────────────────────
    //  ON RESUME  –  re-check internet
    // ─────────────────────────────────────────────

    @Override
    protected void onResume() {
        super.onResume();
        App.checkAndRestartApp(this);

        // Re-check internet when screen becomes active again
        if (isNetworkUnavailable()) {
            redirectToNoInternet();
            return;
        }

        // Refresh data on resume if we have internet
        loadDataFromCache();
    }

    // ─────────────────────────────────────────────
    //  VIEWS
    // ─────────────────────────────────────────────

    private void initViews() {
        etSearch          = findViewById(R.id.etSearch);
        ImageView btnBack  = findViewById(R.id.btnBack);
        btnClear          = findViewById(R.id.btnClear);
        ImageView btnFilter = findViewById(R.id.btnFilter);
        resultsRecycler   = findViewById(R.id.resultsRecycler);
        emptyContainer    = findViewById(R.id.emptyContainer);
        swipeRefresh      = findViewById(R.id.swipeRefresh);
        bubbleLoader      = findViewById(R.id.bubbleLoader);

        btnBack.setOnClickListener(v -> finish());
        // Setting empty text fires onTextChanged, which refilters the list and also hides this
        // button.
        btnClear.setOnClickListener(v -> {
            etSearch.setText("");
            btnClear.setVisibility(View.GONE);
        });

        btnFilter.setOnClickListener(v -> showFilterDialog());

        resultsRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets filteredData itself, so later in-place edits to that list are what it
        // displays.
        searchAdapter = new SearchAdapter(filteredData);
        resultsRecycler.setAdapter(searchAdapter);
    }

    // ─────────────────────────────────────────────
    //  SWIPE REFRESH
    // ─────────────────────────────────────────────

    private void setupSwipeRefresh() {
        if (swipeRefresh == null) return;
        swipeRefresh.setColorSchemeColors(
                android.graphics.Color.parseColor("#A6D928"));
        swipeRefresh.setProgressBackgroundColorSchemeColor(
                android.graphics.Color.parseColor("#151515"));

        swipeRefresh.setOnRefreshListener(() -> {
            // Once the activity is finishing or destroyed, the spinner is stopped and no reload is
            // started.
            if (isActivityDestroyed || isFinishing()) {
                swipeRefresh.setRefreshing(false);
                return;
            }
            refreshData();
        });
    }

    private void refreshData() {
        // Check internet first
        if (isNetworkUnavailable()) {
            // The spinner is stopped before the redirect so it does not keep turning.
            runOnUiThread(() -> {
                if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                redirectToNoInternet();
            });
            return;
        }

        showLoader();
        // After 500 ms this calls loadDataFromCache, which posts its own 300 ms step. The swipe
        // spinner is cleared at the 500 ms mark, and the list refills about 300 ms after that.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isActivityDestroyed || isFinishing()) return;

            loadDataFromCache();

            hideLoader();
            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }, 500);
    }

    // ─────────────────────────────────────────────
    //  LOADERS
    // ─────────────────────────────────────────────

    private void showLoader() {
        // Hides the list and the empty view while the loader runs. hideLoader brings the list
        // back, and updateEmptyState decides the empty view.
        runOnUiThread(() -> {
            if (bubbleLoader != null) {
                bubbleLoader.setVisibility(View.VISIBLE);
                bubbleLoader.start();
            }
            if (resultsRecycler   != null) resultsRecycler.setVisibility(View.GONE);
            if (emptyContainer    != null) emptyContainer.setVisibility(View.GONE);
        });
    }

    // ─────────────────────────────────────────────
    //  INTERNET HELPERS
    // ─────────────────────────────────────────────

    private boolean isNetworkUnavailable() {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing manager, network or capabilities object, or any exception, counts as
            // offline, so failure leads to the no-internet screen rather than a load.
            if (cm == null) return true;
            Network network = cm.getActiveNetwork();
            if (network == null) return true;
            NetworkCapabilities nc = cm.getNetworkCapabilities(network);
            if (nc == null) return true;
            // The network counts as usable only with a Wi-Fi, cellular or Ethernet transport. A
            // network reporting only some other transport returns true, meaning unavailable.
            return !(nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
        } catch (Exception e) {
            return true;
        }
    }

    private void redirectToNoInternet() {
        Intent intent = new Intent(SearchActivity.this, NoInternetActivity.class);
        // Tags the intent with this class's simple name, "SearchActivity".
        intent.putExtra("SOURCE_ACTIVITY", getClass().getSimpleName());
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back cannot
        // return here; finish() also ends this instance.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK |
                android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // ─────────────────────────────────────────────
    //  HIDE LOADER
    // ─────────────────────────────────────────────

    private void hideLoader() {
        runOnUiThread(() -> {
            if (bubbleLoader != null) {
                // Fades out over 500 ms, then stops, hides it and resets alpha to 1 so the next
                // showLoader starts fully visible.
                bubbleLoader.animate()
                        .alpha(0f)
                        .setDuration(500)
                        .withEndAction(() -> {
                            if (bubbleLoader != null) {
                                bubbleLoader.stop();
                                bubbleLoader.setVisibility(View.GONE);
                                bubbleLoader.setAlpha(1f);
                            }
                        })
                        .start();
            }

            if (resultsRecycler != null) {
                resultsRecycler.setVisibility(View.VISIBLE);
                // The list starts transparent and fades in over 800 ms. The empty view keeps
                // whatever updateEmptyState set just before.
                resultsRecycler.setAlpha(0f);
                resultsRecycler.animate()
                        .alpha(1f)
                        .setDuration(800)
                        .start();
            }
        });
    }

    // ─────────────────────────────────────────────
    //  FILTER DIALOG
    // ─────────────────────────────────────────────

    private void showFilterDialog() {
        // Inflated with a null parent because the AlertDialog supplies the container.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_search_filter, null);
        RadioGroup radioStatus = dialogView.findViewById(R.id.radioStatus);
        RadioGroup radioSport  = dialogView.findViewById(R.id.radioSport);

        // Preselects the radios from the current filters; any unrecognised value falls back to the
        // "All" button.
        switch (currentFilterStatus) {
            case "live":
                radioStatus.check(R.id.radioLive);
                break;
            case "upcoming":
                radioStatus.check(R.id.radioUpcoming);
                break;
            default:
                radioStatus.check(R.id.radioAll);
                break;
        }

        switch (currentFilterSport) {
            case "football":
                radioSport.check(R.id.radioFootball);
                break;
            case "cricket":
                radioSport.check(R.id.radioCricket);
                break;
            default:
                radioSport.check(R.id.radioAllSports);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView)
                .setPositiveButton("Apply", (dialog, which) -> {
                    int statusId = radioStatus.getCheckedRadioButtonId();
                    if (statusId == R.id.radioLive) {
                        currentFilterStatus = "live";
                    } else if (statusId == R.id.radioUpcoming) {
                        currentFilterStatus = "upcoming";
                    } else {
                        currentFilterStatus = "all";
                    }

                    int sportId = radioSport.getCheckedRadioButtonId();
                    if (sportId == R.id.radioCricket) {
                        currentFilterSport = "cricket";
                    } else if (sportId == R.id.radioFootball) {
                        currentFilterSport = "football";
                    } else {
                        currentFilterSport = "all";
                    }

                    applyFilters();
                })
                .setNegativeButton("Cancel", null)
                .setNeutralButton("Clear All", (dialog, which) -> {
                    currentFilterStatus = "all";
                    currentFilterSport = "all";
                    applyFilters();
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        // Button views are fetched only after show(), because AlertDialog creates them then; the
        // button bar's parent then gets a fixed background color.
        View parent =
                (View) dialog.getButton(AlertDialog.BUTTON_POSITIVE).getParent();
        if (parent != null) {
            parent.setBackgroundColor(android.graphics.Color.parseColor("#1E1E1E"));
        }
    }

    private void applyFilters() {
        // Rebuilds filteredData from scratch out of allData on each call, so the result depends
        // only on the current text, status and sport, not on what the list held before.
        String query = etSearch.getText().toString().trim();
        filteredData.clear();
        for (Object obj : allData) {
            // Status is decided by type alone: "live" keeps LiveMatch items and "upcoming" keeps
            // UpcomingMatch items.
            boolean matchesStatus = currentFilterStatus.equals("all") ||
                    (currentFilterStatus.equals("live")     && obj instanceof LiveMatch) ||
                    (currentFilterStatus.equals("upcoming") && obj instanceof UpcomingMatch);

            boolean matchesSport;
            // Sport is compared ignoring case, so an item sport of "Cricket" matches the filter
            // "cricket". Items of neither type fail any sport filter except "all".
            if (currentFilterSport.equals("all")) {
                matchesSport = true;
            } else {
                if (obj instanceof LiveMatch) {
                    matchesSport = ((LiveMatch) obj).sport.equalsIgnoreCase(currentFilterSport);
                } else if (obj instanceof UpcomingMatch) {
                    matchesSport = ((UpcomingMatch) obj).sport.equalsIgnoreCase(currentFilterSport);
                } else {
                    matchesSport = false;
                }
            }

            boolean matchesQuery = true;
            // The query is a case-insensitive substring test over five fields per type. For
            // example, with status "live", sport "cricket" and query "Ind", a LiveMatch with sport
            // "Cricket" and team1Name "India" is kept, while every UpcomingMatch fails the status
            // test.
            if (!query.isEmpty()) {
                String lowerQuery = query.toLowerCase(Locale.getDefault()).trim();
                if (obj instanceof LiveMatch) {
                    LiveMatch item = (LiveMatch) obj;
                    matchesQuery = item.title.toLowerCase().contains(lowerQuery) ||
                            item.sport.toLowerCase().contains(lowerQuery)   ||
                            item.eventName.toLowerCase().contains(lowerQuery) ||
                            item.team1Name.toLowerCase().contains(lowerQuery) ||
                            item.team2Name.toLowerCase().contains(lowerQuery);
                } else if (obj instanceof UpcomingMatch) {
                    UpcomingMatch item = (UpcomingMatch) obj;
                    matchesQuery = item.matchName.toLowerCase().contains(lowerQuery) ||
                            item.eventName.toLowerCase().contains(lowerQuery) ||
                            item.sport.toLowerCase().contains(lowerQuery)     ||
                            item.team1Name.toLowerCase().contains(lowerQuery) ||
                            item.team2Name.toLowerCase().contains(lowerQuery);
                }
            }
            if (matchesStatus && matchesSport && matchesQuery) {
                filteredData.add(obj);
            }
        }

        // The empty view is updated after the list is rebuilt, then the adapter is told the whole
        // list changed.
        updateEmptyState();
        searchAdapter.notifyDataSetChanged();
    }

    // ─────────────────────────────────────────────
    //  DATA LOADING
    // ─────────────────────────────────────────────

    private void loadDataFromCache() {
        // When offline, the loader and spinner are stopped and the user is redirected; allData
        // keeps its old contents.
        if (isNetworkUnavailable()) {
            runOnUiThread(() -> {
                if (bubbleLoader != null) { bubbleLoader.stop();
                    bubbleLoader.setVisibility(View.GONE); }
                if (swipeRefresh != null) { swipeRefresh.setRefreshing(false); }
                redirectToNoInternet();
            });
            return;
        }

        showLoader();

        // The copy runs 300 ms later on the main thread and is skipped if the activity has been
        // destroyed or is finishing.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isActivityDestroyed || isFinishing()) return;

            allData.clear();
            filteredData.clear();

            // Holds each cache list's monitor while copying. This only excludes other code that
            // locks the same list object.
            synchronized (SearchCache.liveMatches) {
                allData.addAll(SearchCache.liveMatches);
            }

            synchronized (SearchCache.upcomingEvents) {
                // Flattens events into their matches, so allData holds UpcomingMatch items and no
                // UpcomingEvent objects.
                for (UpcomingEvent event : SearchCache.upcomingEvents) {
                    allData.addAll(event.matches);
                }
            }

            // The search text and the filters still set apply to the reloaded items.
            applyFilters();

            // The loader hides only after applyFilters has filled the list and set the empty
            // state.
            hideLoader();

            Log.d("SearchActivity",
                    "Loaded " + allData.size() + " items from cache");

        }, 300);
    }

    // ─────────────────────────────────────────────
    //  SEARCH
    // ─────────────────────────────────────────────

    private void setupSearch() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refilters the list, and the clear button is shown only while the
                // text is non-empty.
                filter(s.toString());
                btnClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Builds a text-matched list, treating null fields as empty strings. applyFilters then clears
     * filteredData and rebuilds it from allData using the field's text and both filters, so the
     * list shown is the one applyFilters produces.
     */
    private void filter(String query) {
        filteredData.clear();
        if (query.isEmpty()) {
            filteredData.addAll(allData);
        } else {
            String lowerQuery = query.toLowerCase(Locale.getDefault()).trim();
            for (Object obj : allData) {
                boolean match = false;
                if (obj instanceof LiveMatch) {
                    LiveMatch item = (LiveMatch) obj;
                    String title      = item.title     != null ? item.title.toLowerCase(Locale.getDefault()) : "";
                    String sport      = item.sport     != null ? item.sport.toLowerCase(Locale.getDefault()) : "";
                    String event      = item.eventName != null ? item.eventName.toLowerCase(Locale.getDefault()) : "";
                    String team1Name  = item.team1Name != null ? item.team1Name.toLowerCase(Locale.getDefault()) : "";
                    String team2Name  = item.team2Name != null ? item.team2Name.toLowerCase(Locale.getDefault()) : "";
                    if (title.contains(lowerQuery)     || sport.contains(lowerQuery)    ||
                            event.contains(lowerQuery)     || team1Name.contains(lowerQuery) ||
                            team2Name.contains(lowerQuery)) {
                        match = true;
                    }
                } else if (obj instanceof UpcomingMatch) {
                    UpcomingMatch item = (UpcomingMatch) obj;
                    String matchName  = item.matchName != null ? item.matchName.toLowerCase(Locale.getDefault()) : "";
                    String event      = item.eventName != null ? item.eventName.toLowerCase(Locale.getDefault()) : "";
                    String sport      = item.sport     != null ? item.sport.toLowerCase(Locale.getDefault()) : "";
                    String team1Name  = item.team1Name != null ? item.team1Name.toLowerCase(Locale.getDefault()) : "";
                    String team2Name  = item.team2Name != null ? item.team2Name.toLowerCase(Locale.getDefault()) : "";
                    if (matchName.contains(lowerQuery) || event.contains(lowerQuery)    ||
                            sport.contains(lowerQuery)     || team1Name.contains(lowerQuery) ||
                            team2Name.contains(lowerQuery)) {
                        match = true;
                    }
                }
                if (match) filteredData.add(obj);
            }
        }

        applyFilters();
        updateEmptyState();
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * With no search text, the empty view appears only when nothing is loaded and shows the search
     * prompt. With search text, it appears when filteredData is empty and shows the no-results
     * message.
     */
    private void updateEmptyState() {
        if (emptyContainer != null) {
            String query = etSearch.getText().toString().trim();
            if (query.isEmpty()) {
                if (!allData.isEmpty()) {
                    emptyContainer.setVisibility(View.GONE);
                } else {
                    emptyContainer.setVisibility(View.VISIBLE);
                    TextView title    = emptyContainer.findViewById(R.id.txt_empty_title);
                    TextView subtitle = emptyContainer.findViewById(R.id.txt_empty_subtitle);
                    if (title    != null) title.setText("Search your matches");
                    if (subtitle != null) subtitle.setText("Find live matches, teams, or players");
                }
            } else {
                if (filteredData.isEmpty()) {
                    emptyContainer.setVisibility(View.VISIBLE);
                    TextView title    = emptyContainer.findViewById(R.id.txt_empty_title);
                    TextView subtitle = emptyContainer.findViewById(R.id.txt_empty_subtitle);
                    if (title    != null) title.setText("No results found");
                    if (subtitle != null) subtitle.setText("Try different keywords");
                } else {
                    emptyContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so any callback still queued sees the flag and returns early.
        isActivityDestroyed = true;
        super.onDestroy();
    }
}
