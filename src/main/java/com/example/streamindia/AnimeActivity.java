/*
 * Shows a two-column grid of anime titles for one of six languages, fetched page by page from a
 * JSON endpoint, with a language tab strip, pull-to-refresh, a notification badge and a bottom
 * navigation bar. Choosing a language through loadLanguage, or pulling to refresh, resets the
 * shared paging state (currentPage, allLoaded, animeList, loadedIds, loadedPages) and calls
 * fetchAnime; scrolling near the end calls loadMoreItems, which asks fetchAnime for the next page.
 * fetchAnime runs the request on OkHttp's background thread, parses and de-duplicates items there,
 * then posts the list update and stopLoading to the main thread through ui(). stopLoading clears
 * isLoading, the flag each entry point checks before it starts a fetch, and decides whether the
 * loader and grid fade or simply switch.
 */
package com.example.streamindia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.util.Log;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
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

public class AnimeActivity extends AppCompatActivity {

    // API
    private static final String API_BASE = Config.ANIME_BASE + "/api/category/language/";

    // HTTP Client
    private static OkHttpClient httpClient;

    // UI Components
    private ImageView iconHome, iconSchedule, iconAnime, iconMovies, iconProfile;
    private RecyclerView animeRecycler;
    private BubbleLoader bubbleLoader;
    private SwipeRefreshLayout swipeRefresh;
    private TextView notificationBadge;

    // Tabs
    private LinearLayout tabHindi, tabTamil, tabTelugu, tabKannada, tabMalayalam, tabBengali;
    private FrameLayout iconBgHindi, iconBgTamil, iconBgTelugu, iconBgKannada, iconBgMalayalam, iconBgBengali;
    private TextView textHindi, textTamil, textTelugu, textKannada, textMalayalam, textBengali;

    /**
     * Kept as a field because the scroll listener reads its child count, item count and first
     * visible position to decide when to load more.
     */
    private GridLayoutManager layoutManager;
    private AnimeAdapter adapter;
    /**
     * Backing list for the adapter; it is only changed on the main thread, inside ui() posts or UI
     * callbacks, so adapter notifications match its contents.
     */
    private final List<AnimeItem> animeList = new ArrayList<>();
    /**
     * Ids already added for the current language, used in onResponse to skip items that repeat on
     * later pages; cleared together with animeList on refresh and language change.
     */
    private final Set<String> loadedIds = new HashSet<>();

    /**
     * Listens for local "BADGE_UPDATE" broadcasts to refresh the badge; registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver badgeReceiver;
    /**
     * Wall-clock time of the last fetchAnime call that passed the cooldown check; it is updated
     * even when a later guard in fetchAnime then drops the call.
     */
    private long lastPageFetchTime = 0;
    /**
     * Milliseconds. A next-page fetch call within 500 ms of the last accepted one is dropped
     * without any callback. Page 1, after a refresh or a language change, is always fetched.
     */
    private static final long PAGE_FETCH_COOLDOWN = 500;

    // Pagination
    private int currentPage = 1;
    /**
     * True from the moment a request is enqueued until stopLoading runs; blocks refresh, language
     * changes, loadMoreItems and new fetches meanwhile.
     */
    private boolean isLoading = false;
    /**
     * Set when a page comes back empty or adds no new ids; stops the scroll listener from asking
     * for more until a refresh or language change clears it.
     */
    private boolean allLoaded = false;
    /**
     * Set first thing in onDestroy; ui() and the network callbacks check it so no work is posted
     * to a destroyed screen.
     */
    private boolean isDestroyed = false;
    /**
     * False until the first stopLoading after a language change; together with isTabChange it
     * makes stopLoading fade the loader out and the grid in.
     */
    private boolean firstLoadDone = false;
    /**
     * Set by loadLanguage and cleared by stopLoading once the fade-in has started.
     */
    private boolean isTabChange = false;

    // Selected language
    private String currentLanguage = "hindi";
    /**
     * Sent as the "type" query parameter; every path shown here sets it to "all".
     */
    private String currentType = "all";
    /**
     * Keys are "language_page", e.g. "tamil_3". A page is requested at most once (again only after
     * it failed) until this set is cleared by a refresh or a language change.
     */
    private final Set<String> loadedPages = new HashSet<>();

    // Data Model
    static class AnimeItem {
        /**
         * Fields are filled from the JSON item's "id", "title", "type" (upper-cased, "SERIES" when
         * absent) and "image" keys.
         */
        String id, title, type, image;
    }

    /**
     * Converts 14 dp to pixels for the active tab's right padding, e.g. a density of 2.0 gives 28
     * px; the int cast truncates any fraction.
     */
    private int getTabPadding() {
        return (int) (14 * getResources().getDisplayMetrics().density);
    }

    // ================= LIFECYCLE METHODS =================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so anything it does happens before the activity is set up;
        // it is called again in onResume.
        App.checkAndRestartApp(this);
        super.onCreate(savedInstanceState);
        // Zero resources turn off the enter transition; finish() does the same for the exit.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_anime);
        getWindow().setStatusBarColor(Color.parseColor("#0e0e0e"));
        getWindow().setNavigationBarColor(Color.parseColor("#0e0e0e"));

        initViews();

        // Broadcasts may arrive off the UI thread's timing, so updateNotificationBadge wraps its
        // work in runOnUiThread.
        badgeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotificationBadge();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(
                badgeReceiver,
                new IntentFilter("BADGE_UPDATE")
        );
        // Shows the current unread count at once instead of waiting for the first broadcast.
        updateNotificationBadge();

        setupRecycler();
        setupTabs();
        setupSwipe();
        setupBottomNav();
        // Back never leaves the screen directly; it always goes through the exit dialog.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showExitConfirmationDialog();
            }
        });

        // The first load runs on every create: a screen recreated from saved state holds no list.
        animeRecycler.setVisibility(View.GONE);
        // The grid stays hidden behind the loader until the first page arrives and stopLoading
        // fades it in.
        bubbleLoader.setVisibility(View.VISIBLE);
        bubbleLoader.setAlpha(1f);
        bubbleLoader.start();
        // Proceeds even though currentLanguage already starts as "hindi", because animeList is
        // empty and the early return in loadLanguage needs both a matching language and a
        // non-empty list.
        loadLanguage("hindi");
    }

    private void showExitConfirmationDialog() {
        // Skips the dialog when the activity is already finishing, where showing it would have no
        // window to attach to.
        if (isFinishing()) return;

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.exit_confirmation))
                .setPositiveButton(getString(R.string.yes), (dialogInterface, which) -> {
                    // finishAffinity closes this task's activities and System.exit(0) then ends
                    // the whole process, not just this screen.
                    finishAffinity();
                    System.exit(0);
                })
                .setNegativeButton(getString(R.string.no), (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                })
                .setCancelable(true)
                .create();

        dialog.show();

        // Styling happens after show() so the title, message and buttons can be found; each view
        // is null-checked and any exception is only logged, leaving the default look.
        try {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_background);
            }

            TextView titleView = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (titleView != null) {
                titleView.setTextColor(ContextCompat.getColor(this, R.color.dialog_text));
                titleView.setTypeface(getResources().getFont(R.font.poppins_semibold));
                titleView.setTextSize(16);
            }

            TextView messageView = dialog.findViewById(androidx.appcompat.R.id.message);
            if (messageView != null) {
                messageView.setTextColor(ContextCompat.getColor(this, R.color.dialog_text));
                messageView.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_medium));
                messageView.setTextSize(14);
                messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }

            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setTextColor(ContextCompat.getColor(this, R.color.playing_text));
                positiveButton.setTypeface(getResources().getFont(R.font.poppins_semibold));
                positiveButton.setTextSize(14);
            }

            Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(ContextCompat.getColor(this, R.color.playing_text));
                negativeButton.setTypeface(getResources().getFont(R.font.poppins_semibold));
                negativeButton.setTextSize(14);
            }

        } catch (Exception e) {
            Log.e("AnimeActivity", "Error styling dialog", e);
        }
    }

    // ================= INITIALIZATION =================

    private void initViews() {
        // Search and notifications open on top of this screen without finishing it.
        findViewById(R.id.btnSearch).setOnClickListener(v -> startActivity(new Intent(AnimeActivity.this, SearchActivity.class)));
        // The counter is reset before the badge is refreshed, so the badge hides before the
        // notification list opens.
        findViewById(R.id.btnNotification).setOnClickListener(v -> {
            NotificationCounter.resetCount(AnimeActivity.this);
            updateNotificationBadge();
            startActivity(new Intent(AnimeActivity.this, NotificationActivity.class));
        });

        ImageView btnTelegram = findViewById(R.id.btnTelegram);
        if (btnTelegram != null) {
            btnTelegram.setOnClickListener(v -> {
                App.openTelegram(this);
            });
        }

        // Notification Badge, SwipeRefresh, list and loader
        notificationBadge = findViewById(R.id.notificationBadge);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        animeRecycler = findViewById(R.id.animeRecycler);
        bubbleLoader = findViewById(R.id.bubbleLoader);

        // Language tabs
        tabHindi = findViewById(R.id.tabHindi);
        tabTamil = findViewById(R.id.tabTamil);
        tabTelugu = findViewById(R.id.tabTelugu);
        tabKannada = findViewById(R.id.tabKannada);
        tabMalayalam = findViewById(R.id.tabMalayalam);
        tabBengali = findViewById(R.id.tabBengali);

        ImageView iconHindi = findViewById(R.id.iconHindi);
        ImageView iconTamil = findViewById(R.id.iconTamil);
        ImageView iconTelugu = findViewById(R.id.iconTelugu);
        ImageView iconKannada = findViewById(R.id.iconKannada);
        ImageView iconMalayalam = findViewById(R.id.iconMalayalam);
        ImageView iconBengali = findViewById(R.id.iconBengali);

        iconBgHindi = findViewById(R.id.iconBgHindi);
        iconBgTamil = findViewById(R.id.iconBgTamil);
        iconBgTelugu = findViewById(R.id.iconBgTelugu);
        iconBgKannada = findViewById(R.id.iconBgKannada);
        iconBgMalayalam = findViewById(R.id.iconBgMalayalam);
        iconBgBengali = findViewById(R.id.iconBgBengali);

        textHindi = findViewById(R.id.textHindi);
        textTamil = findViewById(R.id.textTamil);
        textTelugu = findViewById(R.id.textTelugu);
        textKannada = findViewById(R.id.textKannada);
        textMalayalam = findViewById(R.id.textMalayalam);
        textBengali = findViewById(R.id.textBengali);

        // Initialize bottom nav icons
        iconHome = findViewById(R.id.iconHome);
        iconSchedule = findViewById(R.id.iconSchedule);
        iconAnime = findViewById(R.id.iconAnime);
        iconMovies = findViewById(R.id.iconMovies);
        iconProfile = findViewById(R.id.iconProfile);

        // Each language tab icon is loaded by Glide from Config.ANIME_ICONS plus a fixed file
        // name.
        Glide.with(this).load(Config.ANIME_ICONS + "/hindi.webp").into(iconHindi);
        Glide.with(this).load(Config.ANIME_ICONS + "/tamil.webp").into(iconTamil);
        Glide.with(this).load(Config.ANIME_ICONS + "/telugu.webp").into(iconTelugu);
        Glide.with(this).load(Config.ANIME_ICONS + "/kannada.webp").into(iconKannada);
        Glide.with(this).load(Config.ANIME_ICONS + "/malyalam.webp").into(iconMalayalam);
        Glide.with(this).load(Config.ANIME_ICONS + "/bengali.webp").into(iconBengali);
    }

    // ================= HTTP CLIENT SETUP =================

    private OkHttpClient getHttpClient() {
        // Only the first call builds the client; later calls, from any instance, reuse it.
        if (httpClient == null) {
            File cacheDir = new File(getCacheDir(), "anime_http_cache");
            // 50 * 1024 * 1024 = 52,428,800 bytes of response cache kept under the app's cache
            // directory.
            Cache cache = new Cache(cacheDir, 50 * 1024 * 1024);

            httpClient = new OkHttpClient.Builder()
                    .cache(cache)
                    .retryOnConnectionFailure(true)
                    .build();
        }
        return httpClient;
    }

    // ================= RECYCLER SETUP =================

    private void setupRecycler() {
        layoutManager = new GridLayoutManager(this, 2);
        animeRecycler.setLayoutManager(layoutManager);
        // Tells RecyclerView that item changes never resize the list view itself, which lets it
        // skip a full relayout on inserts.
        animeRecycler.setHasFixedSize(true);

        adapter = new AnimeAdapter();
        animeRecycler.setAdapter(adapter);

        animeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Pull-to-refresh is enabled only while the grid is scrolled to the very top, so
                // an upward swipe mid-list scrolls instead of refreshing.
                swipeRefresh.setEnabled(!rv.canScrollVertically(-1));

                // Only downward scrolls can trigger a next page; upward or zero-distance scrolls
                // stop here after updating the refresh gesture.
                if (dy <= 0) return;

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();

                // Loads ahead when four or fewer items lie below the visible ones, e.g. first
                // visible 10, 6 visible, 20 total gives 20 <= 20 and loads; with 21 total it
                // waits.
                if (!isLoading && !allLoaded && totalItemCount <= (firstVisibleItemPos + visibleItemCount + 4)) {
                    loadMoreItems();
                }
            }
        });

        // Zero durations make inserts and full reloads appear at once instead of animating each
        // card.
        if (animeRecycler.getItemAnimator() != null) {
            animeRecycler.getItemAnimator().setChangeDuration(0);
            animeRecycler.getItemAnimator().setMoveDuration(0);
            animeRecycler.getItemAnimator().setAddDuration(0);
            animeRecycler.getItemAnimator().setRemoveDuration(0);
        }
    }

    private void setupTabs() {
        tabHindi.setOnClickListener(v -> loadLanguage("hindi"));
        tabTamil.setOnClickListener(v -> loadLanguage("tamil"));
        tabTelugu.setOnClickListener(v -> loadLanguage("telugu"));
        tabKannada.setOnClickListener(v -> loadLanguage("kannada"));
        tabMalayalam.setOnClickListener(v -> loadLanguage("malayalam"));
        tabBengali.setOnClickListener(v -> loadLanguage("bengali"));
    }

    private void resetTabs() {
        resetTab(tabHindi, iconBgHindi, textHindi);
        resetTab(tabTamil, iconBgTamil, textTamil);
        resetTab(tabTelugu, iconBgTelugu, textTelugu);
        resetTab(tabKannada, iconBgKannada, textKannada);
        resetTab(tabMalayalam, iconBgMalayalam, textMalayalam);
        resetTab(tabBengali, iconBgBengali, textBengali);
    }

    /**
     * Inactive look: plain tab background, no right padding, no icon circle and the label hidden,
     * so only the icon shows.
     */
    private void resetTab(View tab, FrameLayout icon, TextView text) {
        if (tab != null) {
            tab.setBackgroundResource(R.drawable.tab_inactive_bg);
            // Only the right padding is changed; the other three sides are read back so they stay
            // as set in the layout.
            tab.setPadding(tab.getPaddingLeft(), tab.getPaddingTop(), 0, tab.getPaddingBottom());
        }
        if (icon != null) icon.setBackground(null);
        if (text != null) text.setVisibility(View.GONE);
    }

    /**
     * Active look: highlighted background, the 14 dp right padding from getTabPadding, a circle
     * behind the icon and the label shown.
     */
    private void activateTab(View tab, FrameLayout icon, TextView text) {
        if (tab != null) {
            tab.setBackgroundResource(R.drawable.tab_active_bg);
            tab.setPadding(tab.getPaddingLeft(), tab.getPaddingTop(), getTabPadding(), tab.getPaddingBottom());
        }
        if (icon != null) icon.setBackgroundResource(R.drawable.tab_icon_circle);
        if (text != null) text.setVisibility(View.VISIBLE);
    }

    private void setupSwipe() {
        swipeRefresh.setColorSchemeColors(Color.parseColor("#A6D928"));
        swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor("#151515"));

        swipeRefresh.setOnRefreshListener(() -> {
            // A refresh while a fetch is in flight is cancelled at once instead of being queued.
            if (isLoading) {
                swipeRefresh.setRefreshing(false);
                return;
            }

            if (isNetworkUnavailable()) {
                swipeRefresh.setRefreshing(false);
                redirectToNoInternet();
                return;
            }

            // Same reset as a language change but without touching the tabs or the loader; the
            // swipe spinner serves as the progress indicator.
            allLoaded = false;
            currentPage = 1;
            animeList.clear();
            loadedIds.clear();
            loadedPages.clear();
            adapter.notifyDataSetChanged();
            // Passing false keeps the bubble loader hidden; page 1 is never subject to the
            // cooldown, and loadedPages was just cleared, so this call gets past both checks.
            fetchAnime(false);
        });
    }

    private void updateNotificationBadge() {
        // Wrapped in runOnUiThread so both the broadcast receiver and click handlers can call it.
        runOnUiThread(() -> {
            if (notificationBadge != null) {
                int unreadCount = NotificationCounter.getUnreadCount(this);
                if (unreadCount > 0) {
                    notificationBadge.setVisibility(View.VISIBLE);
                    // Counts above 9 show as "9+", e.g. 12 unread gives "9+", 7 gives "7".
                    notificationBadge.setText(unreadCount > 9 ? "9+" : String.valueOf(unreadCount));
                } else {
                    notificationBadge.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setupBottomNav() {
        // Each other destination starts its screen and finishes this one, so this screen does not
        // stay in the back stack.
        findViewById(R.id.navHome).setOnClickListener(v -> {
            setActiveTab("home");
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });

        findViewById(R.id.navSchedule).setOnClickListener(v -> {
            setActiveTab("schedule");
            // The loader is shown only as feedback while the next screen starts; it is never
            // stopped here because this activity is finishing.
            if (bubbleLoader != null) {
                bubbleLoader.setVisibility(View.VISIBLE);
                bubbleLoader.start();
            }
            startActivity(new Intent(this, ScheduleActivity.class));
            overridePendingTransition(0, 0);
            finish();
        });

        // This screen's own entry only re-highlights itself.
        findViewById(R.id.navAnime).setOnClickListener(v -> setActiveTab("anime"));

        findViewById(R.id.navMovies).setOnClickListener(v -> {
            setActiveTab("movies");
            if (bubbleLoader != null) {
                bubbleLoader.setVisibility(View.VISIBLE);
                bubbleLoader.start();
            }
            startActivity(new Intent(this, MoviesActivity.class));
            overridePendingTransition(0, 0);
            finish();
        });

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

        // Marks this screen's entry as active once all listeners are in place.
        setActiveTab("anime");
    }

    // ================= NETWORK CHECK =================

    private boolean isNetworkUnavailable() {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any missing piece (service, active network, capabilities) or thrown exception counts
            // as no network.
            if (cm == null) return true;

            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null) return true;

            NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
            if (caps == null) return true;

            // Only Wi-Fi, cellular or Ethernet transport counts as connected; the check looks at
            // transport type, not whether the network reaches the internet.
            return !(caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
        } catch (Exception e) {
            return true;
        }
    }

    private void redirectToNoInternet() {
        Intent intent = new Intent(this, NoInternetActivity.class);
        // Passes this class's simple name, "AnimeActivity", so the no-internet screen knows where
        // the user came from.
        intent.putExtra("SOURCE_ACTIVITY", getClass().getSimpleName());
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, leaving only the
        // no-internet screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // ================= BOTTOM NAV =================

    private void setActiveTab(String tab) {
        int activeColor = Color.parseColor("#000000");
        int inactiveColor = Color.parseColor("#777777");

        View[] tabs = {
                findViewById(R.id.navHome),
                findViewById(R.id.navSchedule),
                findViewById(R.id.navAnime),
                findViewById(R.id.navMovies),
                findViewById(R.id.navProfile)
        };

        // All five entries are cleared to the inactive look first, so exactly one is highlighted
        // afterwards; an unknown name leaves all five inactive.
        for (View v : tabs) v.setBackground(null);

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

    // ================= LANGUAGE LOADING =================

    private void loadLanguage(String lang) {
        // Tapping the already-selected language does nothing once it has items; with an empty list
        // it reloads.
        if (lang.equals(currentLanguage) && !animeList.isEmpty()) return;

        // These flags are set before the isLoading check, so even a language change that is then
        // refused makes the next stopLoading fade the loader and grid.
        isTabChange = true;
        firstLoadDone = false;

        // While a fetch runs the tab switch is ignored; the user has to tap again after it
        // completes.
        if (isLoading) return;

        currentLanguage = lang;
        // Clearing the page keys lets page 1 of the new language be requested, and of the old
        // language again later.
        loadedPages.clear();
        allLoaded = false;
        currentPage = 1;
        currentType = "all";

        resetTabs();
        switch (lang) {
            case "hindi":     activateTab(tabHindi, iconBgHindi, textHindi); break;
            case "tamil":     activateTab(tabTamil, iconBgTamil, textTamil); break;
            case "telugu":    activateTab(tabTelugu, iconBgTelugu, textTelugu); break;
            case "kannada":   activateTab(tabKannada, iconBgKannada, textKannada); break;
            case "malayalam": activateTab(tabMalayalam, iconBgMalayalam, textMalayalam); break;
            case "bengali":   activateTab(tabBengali, iconBgBengali, textBengali); break;
        }

        animeList.clear();
        loadedIds.clear();

        // The adapter is told about the cleared list before the grid is hidden, so no stale cards
        // remain bound.
        if (adapter != null) adapter.notifyDataSetChanged();

        animeRecycler.setVisibility(View.GONE);
        animeRecycler.setAlpha(1f);

        bubbleLoader.setVisibility(View.VISIBLE);
        bubbleLoader.setAlpha(1f);
        bubbleLoader.start();

        // Passing true, with currentPage 1, makes fetchAnime show and start the loader.
        fetchAnime(true);
    }

    // ================= LOAD MORE =================

    private void loadMoreItems() {
        // Repeats the in-flight guard, so a scroll that races a running fetch is dropped before
        // any cooldown or page-key bookkeeping.
        if (isLoading) return;
        fetchAnime(false);
    }

    // ================= FETCH ANIME =================

    private void fetchAnime(boolean isReload) {
        // Guards run in this order: cooldown (next pages only), page key, in-flight load, network.
        // A call dropped by the cooldown leaves the page key unrecorded.
        long currentTime = System.currentTimeMillis();
        if (currentPage > 1 && currentTime - lastPageFetchTime < PAGE_FETCH_COOLDOWN) {
            return;
        }
        // The timestamp moves forward for every call that passes the cooldown, including those
        // later dropped by the page-key, in-flight or network checks.
        lastPageFetchTime = currentTime;

        String pageKey = currentLanguage + "_" + currentPage;
        if (loadedPages.contains(pageKey)) {
            return;
        }
        // The key is recorded before the in-flight and network checks, so a call that stops at
        // either of them still leaves the key marked as requested.
        loadedPages.add(pageKey);

        if (isLoading) return;

        // With no network the loader is stopped and the user is sent to the no-internet screen,
        // both through ui() on the main thread.
        if (isNetworkUnavailable()) {
            ui(() -> {
                stopLoading();
                redirectToNoInternet();
            });
            return;
        }

        isLoading = true;

        // Only a language load on page 1 shows the bubble loader; refresh relies on the swipe
        // spinner and later pages show no loader.
        if (isReload && currentPage == 1) {
            bubbleLoader.setVisibility(View.VISIBLE);
            bubbleLoader.start();
        }

        // URL values are appended as they are; the language and type strings come from fixed
        // literals in this class.
        String url = API_BASE + currentLanguage + "?type=" + currentType + "&page=" + currentPage;

        Request request = new Request.Builder().url(url).build();

        getHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // The key is removed inside the posted action, so failures after onDestroy skip
                // cleanup entirely.
                if (isDestroyed || isFinishing()) return;
                ui(() -> { loadedPages.remove(pageKey); stopLoading(); });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    ResponseBody body = response.body();
                    // A null body stops loading but keeps the page key recorded, so that page is
                    // not asked for again until a refresh or language change.
                    if (body == null) {
                        ui(() -> stopLoading());
                        return;
                    }

                    String result = body.string();
                    JSONObject json = new JSONObject(result);

                    // A response whose "success" is false is treated like a network failure: the
                    // key is forgotten and the page can be retried.
                    if (!json.getBoolean("success")) {
                        ui(() -> { loadedPages.remove(pageKey); stopLoading(); });
                        return;
                    }

                    JSONArray data = json.getJSONArray("data");
                    // An empty "data" array marks the end of the list; the key stays recorded and
                    // currentPage is not advanced.
                    if (data.length() == 0) {
                        ui(() -> {
                            allLoaded = true;
                            stopLoading();
                        });
                        return;
                    }

                    List<AnimeItem> newItems = new ArrayList<>();

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        String id = item.optString("id");

                        // De-duplication runs here on the network thread, so an item already shown
                        // from an earlier page is dropped, e.g. a page of 20 with 3 known ids adds
                        // 17.
                        if (!loadedIds.contains(id)) {
                            AnimeItem anime = new AnimeItem();
                            anime.id = id;
                            anime.title = item.optString("title");
                            anime.image = item.optString("image");
                            // Missing types default to "SERIES"; all types are shown upper-cased
                            // on the card.
                            anime.type = item.optString("type", "SERIES").toUpperCase();
                            newItems.add(anime);
                            loadedIds.add(id);
                        }
                    }

                    // The list change, adapter notification and page advance run together in one
                    // main-thread post, keeping animeList and the adapter in step.
                    ui(() -> {
                        if (!newItems.isEmpty()) {
                            int startPos = animeList.size();
                            animeList.addAll(newItems);

                            // Page 1 replaces an emptied list, so a full refresh and a jump to the
                            // top are used; later pages insert only the new range, e.g. 20
                            // existing plus 18 new notifies positions 20 to 37.
                            if (currentPage == 1) {
                                adapter.notifyDataSetChanged();
                                animeRecycler.scrollToPosition(0);
                            } else {
                                adapter.notifyItemRangeInserted(startPos, newItems.size());
                            }
                            // The page number advances only when something was added, so the next
                            // scroll asks for the following page.
                            currentPage++;
                        } else {
                            // A non-empty page made up only of known ids also ends paging, the
                            // same as an empty one.
                            allLoaded = true;
                        }
                        stopLoading();
                    });

                } catch (Exception e) {
                    // A failed page forgets its key, so a later scroll asks for it again.
                    ui(() -> { loadedPages.remove(pageKey); stopLoading(); });
                }
            }
        });
    }

    // ================= UI HELPERS =================

    private void stopLoading() {
        // After a language change, or before the first load completes, the loader fades out over
        // 300 ms and is reset to full alpha for its next use; otherwise it is hidden at once.
        if (bubbleLoader != null && !isDestroyed && (isTabChange || !firstLoadDone)) {
            bubbleLoader.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .withEndAction(() -> {
                        if (!isDestroyed) {
                            bubbleLoader.stop();
                            bubbleLoader.setVisibility(View.GONE);
                            bubbleLoader.setAlpha(1f);
                        }
                    })
                    .start();
        } else if (bubbleLoader != null) {
            // Plain hide used for refreshes and next pages, where the loader was not shown by
            // fetchAnime.
            bubbleLoader.stop();
            bubbleLoader.setVisibility(View.GONE);
        }

        if (animeRecycler != null) {
            // The grid fades in over 400 ms from fully transparent only on the first load after a
            // language change; the flags are cleared here so later pages appear instantly.
            if (isTabChange || !firstLoadDone) {
                animeRecycler.setVisibility(View.VISIBLE);
                animeRecycler.setAlpha(0f);
                animeRecycler.animate()
                        .alpha(1f)
                        .setDuration(400)
                        .start();
                firstLoadDone = true;
                isTabChange = false;
            } else {
                animeRecycler.setVisibility(View.VISIBLE);
                animeRecycler.setAlpha(1f);
            }
        }

        // Runs last so the spinner and isLoading are reset however the fetch ended; clearing
        // isLoading re-enables refresh, tab switches and paging.
        swipeRefresh.setRefreshing(false);
        isLoading = false;
    }

    /**
     * Posts to the main thread even when already on it, so the action runs on a later loop turn;
     * nothing is posted once isDestroyed is set.
     */
    private void ui(Runnable action) {
        if (!isDestroyed) {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }

    // ================= ADAPTER =================

    class AnimeAdapter extends RecyclerView.Adapter<AnimeAdapter.VH> {

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_anime_card, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            // Out-of-range positions are ignored, leaving the holder showing whatever it held
            // before.
            if (position < 0 || position >= animeList.size()) return;

            AnimeItem item = animeList.get(position);
            holder.title.setText(item.title);
            holder.type.setText(item.type);

            // Each bind replaces the click listener, so a recycled card opens the item it now
            // shows, passing its id as "animeId".
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(AnimeActivity.this, AnimeInfoActivity.class);
                intent.putExtra("animeId", item.id);
                startActivity(intent);
            });
            // Glide is skipped once the screen is destroyed; the same placeholder is shown while
            // loading and when the image fails.
            if (!isDestroyed) {
                Glide.with(holder.image.getContext())
                        .load(item.image)
                        .placeholder(R.drawable.placeholder_poster)
                        .error(R.drawable.placeholder_poster)
                        .into(holder.image);
            }
        }

        @Override
        public int getItemCount() {
            return animeList.size();
        }

        /**
         * Looks up the card's image, title and type views once per holder so binding only sets
         * their content.
         */
        static class VH extends RecyclerView.ViewHolder {
            ImageView image;
            TextView title;
            TextView type;

            VH(View view) {
                super(view);
                image = view.findViewById(R.id.animeImage);
                title = view.findViewById(R.id.animeTitle);
                type  = view.findViewById(R.id.animeType);
            }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch, key or trackball event on this screen is passed to App.touch().
        App.touch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen as well as in onCreate; a lost connection on resume
        // sends the user to the no-internet screen.
        App.checkAndRestartApp(this);
        if (isNetworkUnavailable()) {
            redirectToNoInternet();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied to every finish, including the bottom-nav switches, so leaving this screen has
        // no exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Set before unregistering and before super.onDestroy, so network callbacks that arrive
        // after this point stop posting UI work.
        isDestroyed = true;
        if (badgeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(badgeReceiver);
        }
        super.onDestroy();
    }
}
