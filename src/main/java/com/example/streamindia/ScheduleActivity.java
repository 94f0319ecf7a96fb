package com.example.streamindia;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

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
 * The Schedule tab: the upcoming events with their matches. Each load replaces
 * SearchCache.upcomingEvents.
 */
public class ScheduleActivity extends TabActivity {

    private final List<UpcomingEvent> events = new ArrayList<>();
    private final EventAdapter adapter = new EventAdapter();
    private BubbleLoader bubbleLoader;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyText;
    private TextView notificationBadge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App.checkAndRestartApp(this);
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_schedule);
        notificationBadge = findViewById(R.id.notificationBadge);
        bubbleLoader = findViewById(R.id.bubbleLoader);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyText = findViewById(R.id.txtNoMatches);
        RecyclerView recycler = findViewById(R.id.recyclerView);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        setupTabScreen(notificationBadge, R.id.navSchedule);

        swipeRefresh.setColorSchemeColors(Color.parseColor("#A6D928"));
        swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor("#151515"));
        swipeRefresh.setOnRefreshListener(this::loadSchedule);
        bubbleLoader.setVisibility(View.VISIBLE);
        bubbleLoader.start();
        loadSchedule();
    }

    private void loadSchedule() {
        if (Screens.isNetworkUnavailable(this)) {
            Screens.redirectToNoInternet(this);
            return;
        }
        Request request = new Request.Builder().url(Config.MAIN_API + "/api/schedule").build();
        ApiClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                ui(() -> showEvents(new ArrayList<>()));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                List<UpcomingEvent> loaded = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    JSONArray data = json.getBoolean("success") ? json.getJSONArray("data") : new JSONArray();
                    for (int i = 0; i < data.length(); i++) loaded.add(new UpcomingEvent(data.getJSONObject(i)));
                } catch (Exception e) {
                    loaded.clear();
                }
                ui(() -> showEvents(loaded));
            }
        });
    }

    private void showEvents(List<UpcomingEvent> loaded) {
        synchronized (SearchCache.upcomingEvents) {
            SearchCache.upcomingEvents.clear();
            SearchCache.upcomingEvents.addAll(loaded);
        }
        events.clear();
        events.addAll(loaded);
        adapter.notifyDataSetChanged();
        bubbleLoader.stop();
        bubbleLoader.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        emptyText.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }


    /** An event row (name, match count) holding a row per match. */
    class EventAdapter extends RecyclerView.Adapter<EventAdapter.VH> {
        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VH(getLayoutInflater().inflate(R.layout.item_upcoming_event, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            UpcomingEvent event = events.get(position);
            holder.eventName.setText(event.eventName);
            holder.eventCount.setText(event.matches.size() + (event.matches.size() == 1 ? " match" : " matches"));
            holder.matches.removeAllViews();
            LayoutInflater inflater = getLayoutInflater();
            for (UpcomingMatch match : event.matches) {
                View row = inflater.inflate(R.layout.item_upcoming_match, holder.matches, false);
                ((TextView) row.findViewById(R.id.team1Name)).setText(match.team1Name);
                ((TextView) row.findViewById(R.id.team2Name)).setText(match.team2Name);
                String[] start = match.startTime.split(" ", 2);
                ((TextView) row.findViewById(R.id.startDate)).setText(start[0]);
                ((TextView) row.findViewById(R.id.startTime)).setText(start.length > 1 ? start[1] : "");
                Glide.with(row).load(match.team1Flag).placeholder(R.drawable.placeholder_poster).into((ImageView) row.findViewById(R.id.team1Flag));
                Glide.with(row).load(match.team2Flag).placeholder(R.drawable.placeholder_poster).into((ImageView) row.findViewById(R.id.team2Flag));
                row.setOnClickListener(v -> {
                    Intent intent = new Intent(ScheduleActivity.this, UpcomingMatchDetailActivity.class);
                    intent.putExtra("match", match);
                    startActivity(intent);
                });
                holder.matches.addView(row);
            }
        }

        @Override
        public int getItemCount() {
            return events.size();
        }

        class VH extends RecyclerView.ViewHolder {
            final TextView eventName, eventCount;
            final LinearLayout matches;

            VH(View view) {
                super(view);
                eventName = view.findViewById(R.id.eventName);
                eventCount = view.findViewById(R.id.eventCount);
                matches = view.findViewById(R.id.matchesContainer);
            }
        }
    }



}
