/*
 * Builds the home tab: a live-match list filtered by a sport tab, a pull-to-refresh and a bubble
 * loader shown until the first reply. Each load requests /api/live-matches and, at the same time,
 * /api/notifications. The match reply is parsed in the callback and handed through ui to
 * showMatches, which replaces the shared search cache and allMatches. applyFilter then rebuilds
 * shownMatches for the adapter. On a fresh creation the screen also runs a chain of up to four
 * mandatory ad screens, each started only after the one before reports completion.
 */
package com.example.streamindia;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.streamindia.databinding.ActivityMainBinding;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Home, the launcher: the live matches with sport tabs and pull-to-refresh. Each load replaces
 * SearchCache.liveMatches and refreshes the bell's unread count from the notifications.
 */
public class MainActivity extends TabActivity {

    private ActivityMainBinding binding;
    /**
     * Every match from the last load; shownMatches is the filtered subset the adapter reads, so
     * both must be updated before notifyDataSetChanged.
     */
    private final List<LiveMatch> allMatches = new ArrayList<>();
    private final List<LiveMatch> shownMatches = new ArrayList<>();
    private final LiveMatchAdapter adapter = new LiveMatchAdapter();
    /** "All", "Cricket" or "Football". */
    private String currentSport = "All";
    /** The mandatory ad type last started. */
    private int currentAdType;
    /**
     * Registered as a field initializer because a launcher must be registered before the activity
     * is started; registering later, such as in a click handler, throws.
     */
    private final ActivityResultLauncher<Intent> adLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Only a result carrying completed set to true moves on; any other result,
                // including one with no data, ends the chain until the next fresh start.
                if (result.getData() != null && result.getData().getBooleanExtra("completed", false)) {
                    showNextAd(currentAdType + 1);
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate. When it restarts the app it finishes this activity, and the
        // isFinishing check below relies on that to skip the ads.
        App.checkAndRestartApp(this);
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupTabScreen(binding.notificationBadge, R.id.navHome);

        binding.liveRecycler.setLayoutManager(new LinearLayoutManager(this));
        binding.liveRecycler.setAdapter(adapter);
        binding.tabAll.setOnClickListener(v -> selectSport("All"));
        binding.tabCricket.setOnClickListener(v -> selectSport("Cricket"));
        binding.tabFootball.setOnClickListener(v -> selectSport("Football"));
        binding.swipeRefresh.setColorSchemeColors(Color.parseColor("#A6D928"));
        binding.swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor("#151515"));
        binding.swipeRefresh.setOnRefreshListener(this::loadMatches);

        // The loader stays visible until showMatches stops it on the first reply, success or
        // failure.
        binding.bubbleLoader.setVisibility(View.VISIBLE);
        binding.bubbleLoader.start();
        selectSport("All");
        loadMatches();
        // Only a fresh creation starts the ads, so a screen recreated with saved state, for
        // example after rotation, does not show them again.
        if (savedInstanceState == null && !isFinishing()) showNextAd(AdWebViewActivity.AD_TYPE_MANDATORY_1);
    }

    /**
     * Starts the first mandatory ad from fromType on that is still pending today and whose page is
     * set. A completed ad leads to the ones after it.
     */
    private void showNextAd(int fromType) {
        String[] urls = {Config.AD1, Config.AD2, Config.AD3, Config.AD4};
        // Types step by one and type minus AD_TYPE_MANDATORY_1 indexes urls, so the types are read
        // as consecutive numbers paired with AD1 to AD4 in order. Example: starting from the
        // second type, when the second ad is not pending and the third page is set and pending,
        // the third ad launches and the loop stops.
        for (int type = fromType; type <= AdWebViewActivity.AD_TYPE_MANDATORY_4; type++) {
            String adId = "mandatory_" + type;
            String url = urls[type - AdWebViewActivity.AD_TYPE_MANDATORY_1];
            // The id is "mandatory_" followed by the type number, and isAdPending decides from
            // that id whether the ad is still due; a null or empty page skips the ad.
            if (url != null && !url.isEmpty() && AdWebViewActivity.isAdPending(this, adId)) {
                currentAdType = type;
                adLauncher.launch(AdWebViewActivity.createIntent(this, type, adId, getClass().getSimpleName()));
                return;
            }
        }
    }

    /** Draws the chosen tab as AnimeActivity draws its language tabs and filters the list. */
    private void selectSport(String sport) {
        currentSport = sport;
        // Exactly one of the three tabs gets the active style; the filter then runs on the matches
        // already loaded, with no new request.
        setTab(binding.tabAll, binding.iconBgAll, binding.textAll, sport.equals("All"));
        setTab(binding.tabCricket, binding.iconBgCricket, binding.textCricket, sport.equals("Cricket"));
        setTab(binding.tabFootball, binding.iconBgFootball, binding.textFootball, sport.equals("Football"));
        applyFilter();
    }

    private void setTab(LinearLayout tab, FrameLayout icon, TextView text, boolean active) {
        // 14 dp converted to pixels and truncated: at density 2.75 that is 38.5, so 38 px.
        // Inactive tabs get no end padding because their label is hidden.
        int endPadding = active ? (int) (14 * getResources().getDisplayMetrics().density) : 0;
        tab.setBackgroundResource(active ? R.drawable.tab_active_bg : R.drawable.tab_inactive_bg);
        // Only the right padding changes; the other three sides keep their current values.
        tab.setPadding(tab.getPaddingLeft(), tab.getPaddingTop(), endPadding, tab.getPaddingBottom());
        if (active) icon.setBackgroundResource(R.drawable.tab_icon_circle); else icon.setBackground(null);
        text.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    private void applyFilter() {
        shownMatches.clear();
        for (LiveMatch match : allMatches) {
            // The tab name is compared with the match's sport ignoring case, so a server value of
            // cricket falls under the Cricket tab; All keeps every match.
            if (currentSport.equals("All") || match.sport.equalsIgnoreCase(currentSport)) shownMatches.add(match);
        }
        adapter.notifyDataSetChanged();
        // The empty message shows only when nothing passes the filter and the loader is not on
        // screen.
        binding.getRoot().findViewById(R.id.txtNoMatches)
                .setVisibility(shownMatches.isEmpty() && !binding.bubbleLoader.isShown() ? View.VISIBLE : View.GONE);
    }

    private void loadMatches() {
        // When offline, the screen redirects and neither request is sent.
        if (Screens.isNetworkUnavailable(this)) {
            Screens.redirectToNoInternet(this);
            return;
        }
        Request request = new Request.Builder().url(Config.MAIN_API + "/api/live-matches").build();
        ApiClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A network failure is shown as an empty list, which also clears the search cache
                // and ends the loader and the refresh spinner.
                ui(() -> showMatches(new ArrayList<>()));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                List<LiveMatch> loaded = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // A reply with success false counts as no matches rather than as an error.
                    JSONArray data = json.getBoolean("success") ? json.getJSONArray("data") : new JSONArray();
                    for (int i = 0; i < data.length(); i++) loaded.add(new LiveMatch(data.getJSONObject(i)));
                } catch (Exception e) {
                    // Any parse error drops the matches read so far, so a partly broken reply
                    // shows nothing instead of a partial list.
                    loaded.clear();
                }
                ui(() -> showMatches(loaded));
            }
        });
        // Sent as soon as the match request is queued, not after its reply, so both requests run
        // together and their replies can arrive in either order.
        loadNotifications();
    }

    private void showMatches(List<LiveMatch> loaded) {
        // The shared list is locked while it is cleared and refilled, so code that also locks it
        // never sees it half replaced.
        synchronized (SearchCache.liveMatches) {
            SearchCache.liveMatches.clear();
            SearchCache.liveMatches.addAll(loaded);
        }
        allMatches.clear();
        allMatches.addAll(loaded);
        binding.bubbleLoader.stop();
        binding.bubbleLoader.setVisibility(View.GONE);
        // Ends a pull-to-refresh spinner; when no refresh was running, the call changes nothing.
        binding.swipeRefresh.setRefreshing(false);
        applyFilter();
    }

    /** Counts the notifications newer than the last seen and tells every tab screen's badge. */
    private void loadNotifications() {
        Request request = new Request.Builder().url(Config.MAIN_API + "/api/notifications").build();
        ApiClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // A reply without success leaves the badge count alone and sends no broadcast.
                    if (!json.getBoolean("success")) return;
                    NotificationCounter.update(MainActivity.this, json.getJSONArray("data"));
                    // BADGE_UPDATE goes only to local receivers in this process, and it is not
                    // sent when update throws.
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("BADGE_UPDATE"));
                } catch (Exception ignored) {
                    // A bad reply leaves the count as it was.
                }
            }
        });
    }


    /**
     * An inner class that reads shownMatches directly and has no list of its own, so the
     * notifyDataSetChanged in applyFilter is what refreshes it.
     */
    class LiveMatchAdapter extends RecyclerView.Adapter<LiveMatchAdapter.VH> {
        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(getLayoutInflater().inflate(R.layout.item_live_match, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            LiveMatch match = shownMatches.get(position);
            holder.team1Name.setText(match.team1Name);
            holder.team2Name.setText(match.team2Name);
            // Example: sport Cricket with event T20 Cup shows "Cricket • T20 Cup", and an empty
            // event name shows the sport alone.
            holder.eventName.setText(match.eventName.isEmpty() ? match.sport : match.sport + " • " + match.eventName);
            // Tying Glide to the row's view makes each load follow that view's lifecycle.
            Glide.with(holder.itemView).load(match.team1Flag).placeholder(R.drawable.placeholder_poster).into(holder.team1Flag);
            Glide.with(holder.itemView).load(match.team2Flag).placeholder(R.drawable.placeholder_poster).into(holder.team2Flag);
            // Each tap builds a new Intent from the match bound to this row, via
            // LiveMatch.detailIntent.
            holder.itemView.setOnClickListener(v -> startActivity(match.detailIntent(MainActivity.this)));
        }

        @Override
        public int getItemCount() {
            return shownMatches.size();
        }

        class VH extends RecyclerView.ViewHolder {
            final TextView team1Name, team2Name, eventName;
            final ImageView team1Flag, team2Flag;

            VH(View view) {
                super(view);
                team1Name = view.findViewById(R.id.team1Name);
                team2Name = view.findViewById(R.id.team2Name);
                eventName = view.findViewById(R.id.eventName);
                team1Flag = view.findViewById(R.id.team1Flag);
                team2Flag = view.findViewById(R.id.team2Flag);
            }
        }
    }



}
