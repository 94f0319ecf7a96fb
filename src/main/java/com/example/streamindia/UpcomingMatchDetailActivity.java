package com.example.streamindia;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/** A scheduled match, handed whole in the extra "match". */
public class UpcomingMatchDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App.checkAndRestartApp(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upcoming_match_detail);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        UpcomingMatch match = (UpcomingMatch) getIntent().getSerializableExtra("match");
        if (match == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.matchName)).setText(match.matchName);
        ((TextView) findViewById(R.id.eventName)).setText(match.eventName);
        ((TextView) findViewById(R.id.matchType)).setText(match.sport);
        ((TextView) findViewById(R.id.team1Name)).setText(match.team1Name);
        ((TextView) findViewById(R.id.team2Name)).setText(match.team2Name);
        ((TextView) findViewById(R.id.startTime)).setText(match.startTime);
        Glide.with(this).load(match.team1Flag).placeholder(R.drawable.placeholder_poster)
                .into((ImageView) findViewById(R.id.team1Flag));
        Glide.with(this).load(match.team2Flag).placeholder(R.drawable.placeholder_poster)
                .into((ImageView) findViewById(R.id.team2Flag));
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        App.touch();
    }
}
