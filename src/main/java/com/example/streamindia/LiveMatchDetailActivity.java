/*
 * Fills the detail layout straight from the launching Intent's string extras: the two team names,
 * the sport as the match type, and two flag images loaded by Glide. Nothing is fetched, so the
 * screen shows only what the sender put in the Intent. The idle check and the interaction tracking
 * work as on the other screens.
 */
package com.example.streamindia;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * A live match: both teams with their flags and the sport, from the extras Home and Search send.
 */
public class LiveMatchDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App.checkAndRestartApp(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_match_detail);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.team1Name)).setText(intent.getStringExtra("TEAM_1"));
        ((TextView) findViewById(R.id.team2Name)).setText(intent.getStringExtra("TEAM_2"));
        ((TextView) findViewById(R.id.matchType)).setText(intent.getStringExtra("SPORT"));
        // A missing flag extra gives a null model, and since no error or fallback drawable is set,
        // Glide keeps showing the placeholder.
        Glide.with(this).load(intent.getStringExtra("TEAM_1_FLAG")).placeholder(R.drawable.placeholder_poster)
                .into((ImageView) findViewById(R.id.team1Flag));
        Glide.with(this).load(intent.getStringExtra("TEAM_2_FLAG")).placeholder(R.drawable.placeholder_poster)
                .into((ImageView) findViewById(R.id.team2Flag));
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        App.touch();
    }
}
