/*
 * Validates the two fields, posts them as a form to /api/login through the shared client, and
 * reads a JSON reply whose success flag decides the outcome. On success it stores the login flag,
 * username and email in UserPrefs and replaces itself with ProfileActivity. On any failure it
 * shows a message and enables the button again. OkHttp runs the callbacks off the main thread, so
 * every view change goes through ui.
 */
package com.example.streamindia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs in with a username or email and a password. The server's session cookie stays in
 * ApiClient's cookie jar; "UserPrefs" records the login, and the Profile tab opens again.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText identifierInput, passwordInput;
    private TextView errorMessage;
    private View signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App.checkAndRestartApp(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        identifierInput = findViewById(R.id.identifierInput);
        passwordInput = findViewById(R.id.passwordInput);
        errorMessage = findViewById(R.id.errorMessage);
        signInButton = findViewById(R.id.signInButton);
        signInButton.setOnClickListener(v -> signIn());
    }

    private void signIn() {
        // The identifier is trimmed, but the password is sent exactly as typed, since spaces may
        // be part of it.
        String identifier = identifierInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (identifier.isEmpty() || password.isEmpty()) {
            showError("Enter your username or email and your password");
            return;
        }
        errorMessage.setVisibility(View.GONE);
        // Stays disabled until a reply arrives, so repeated taps send a single request; showError
        // is the only path that enables it again.
        signInButton.setEnabled(false);
        Request request = new Request.Builder()
                .url(Config.MAIN_API + "/api/login")
                .post(new FormBody.Builder().add("identifier", identifier).add("password", password).build())
                .build();
        ApiClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                ui(() -> showError("Network error, please try again"));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // The body is read here on the callback thread, and a body that is not JSON
                    // throws into the catch below, which shows Login failed. The HTTP status is
                    // never checked, only the success field.
                    JSONObject json = new JSONObject(response.body().string());
                    if (!json.optBoolean("success")) {
                        // Uses the server's error text when present, otherwise the generic
                        // message.
                        String error = json.optString("error", "Login failed");
                        ui(() -> showError(error));
                        return;
                    }
                    // getJSONObject throws when data is missing, which also ends in the generic
                    // failure.
                    JSONObject data = json.getJSONObject("data");
                    SharedPreferences.Editor editor = getSharedPreferences("UserPrefs", MODE_PRIVATE).edit();
                    editor.putBoolean("isLoggedIn", true);
                    editor.putString("userName", data.optString("username"));
                    editor.putString("userEmail", data.optString("email"));
                    // apply writes to disk in the background but updates the in-memory preferences
                    // at once, so the ProfileActivity started next already reads the new values.
                    editor.apply();
                    ui(() -> {
                        startActivity(new Intent(LoginActivity.this, ProfileActivity.class));
                        // Zero animations make the switch to ProfileActivity instant.
                        overridePendingTransition(0, 0);
                        finish();
                    });
                } catch (Exception e) {
                    ui(() -> showError("Login failed"));
                }
            }
        });
    }

    private void showError(String message) {
        signInButton.setEnabled(true);
        errorMessage.setText(message);
        errorMessage.setVisibility(View.VISIBLE);
    }

    private void ui(Runnable action) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The reply can arrive after the screen is gone; skipping the action then keeps it
            // from touching the views of a destroyed activity.
            if (!isDestroyed()) action.run();
        });
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        App.touch();
    }
}
