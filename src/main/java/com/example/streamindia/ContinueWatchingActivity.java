/*
 * Shows a titled screen with a back button and a pull-to-refresh that just ends its spinner, since
 * nothing is loaded. Like the other screens, it checks the idle limit before super.onCreate and
 * reports each user interaction to App.
 */
package com.example.streamindia;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.streamindia.databinding.ActivityContinueWatchingBinding;

/** The continue-watching list; playback, which would fill it, is not in the app. */
public class ContinueWatchingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App.checkAndRestartApp(this);
        super.onCreate(savedInstanceState);
        ActivityContinueWatchingBinding binding = ActivityContinueWatchingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.title.setText("Continue Watching");
        binding.btnBack.setOnClickListener(v -> finish());
        // Ends the spinner at once; without this call the refresh indicator would keep turning.
        binding.swipeRefresh.setOnRefreshListener(() -> binding.swipeRefresh.setRefreshing(false));
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        App.touch();
    }
}
