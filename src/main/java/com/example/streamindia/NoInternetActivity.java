package com.example.streamindia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown when a screen finds no network. Retry, once online, reopens the screen named by the extra
 * SOURCE_ACTIVITY (Home when it names none or an unknown one) and closes this one.
 */
public class NoInternetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet);
        TextView message = findViewById(R.id.tvMessage);
        findViewById(R.id.ok_button).setOnClickListener(v -> {
            if (Screens.isNetworkUnavailable(this)) {
                message.setText("Still offline. Check your connection and try again.");
                return;
            }
            startActivity(new Intent(this, sourceScreen()));
            finish();
        });
    }

    private Class<?> sourceScreen() {
        String source = getIntent().getStringExtra("SOURCE_ACTIVITY");
        try {
            Class<?> screen = Class.forName(getPackageName() + "." + source);
            if (Activity.class.isAssignableFrom(screen)) return screen;
        } catch (ClassNotFoundException ignored) {
            // An unknown name falls back to Home.
        }
        return MainActivity.class;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        App.touch();
    }
}
