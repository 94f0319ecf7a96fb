package com.example.streamindia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/** The notifications from the server, newest first as it sends them. */
public class NotificationActivity extends AppCompatActivity {

    private JSONArray notifications = new JSONArray();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.item_notification, parent, false)) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            JSONObject item = notifications.optJSONObject(position);
            ((TextView) holder.itemView.findViewById(R.id.nTitle)).setText(item.optString("title"));
            ((TextView) holder.itemView.findViewById(R.id.nBody)).setText(item.optString("body"));
        }

        @Override
        public int getItemCount() {
            return notifications.length();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App.checkAndRestartApp(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        RecyclerView recycler = findViewById(R.id.recyclerView);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        if (Screens.isNetworkUnavailable(this)) {
            Screens.redirectToNoInternet(this);
            return;
        }
        Request request = new Request.Builder().url(Config.MAIN_API + "/api/notifications").build();
        ApiClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                show(new JSONArray());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    show(json.getBoolean("success") ? json.getJSONArray("data") : new JSONArray());
                } catch (Exception e) {
                    show(new JSONArray());
                }
            }
        });
    }

    private void show(JSONArray loaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isDestroyed()) return;
            notifications = loaded;
            adapter.notifyDataSetChanged();
            findViewById(R.id.emptyState).setVisibility(loaded.length() == 0 ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        App.touch();
    }
}
