package com.example.streamindia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * What the tab screens written for Home and Schedule share, as AnimeActivity does it for itself:
 * the header buttons, the bell's badge kept current by "BADGE_UPDATE", the bottom navigation,
 * Back's exit confirmation, the idle restart and the offline check on resume.
 */
abstract class TabActivity extends AppCompatActivity {

    private BroadcastReceiver badgeReceiver;
    private TextView badge;
    private boolean isDestroyed = false;

    /** Call after setContentView. */
    protected void setupTabScreen(TextView notificationBadge, int activeNav) {
        badge = notificationBadge;
        getWindow().setStatusBarColor(Color.parseColor("#0e0e0e"));
        getWindow().setNavigationBarColor(Color.parseColor("#0e0e0e"));

        findViewById(R.id.btnSearch).setOnClickListener(v -> startActivity(new Intent(this, SearchActivity.class)));
        findViewById(R.id.btnNotification).setOnClickListener(v -> {
            NotificationCounter.resetCount(this);
            updateBadge();
            startActivity(new Intent(this, NotificationActivity.class));
        });
        findViewById(R.id.btnTelegram).setOnClickListener(v -> App.openTelegram(this));

        badgeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateBadge();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(badgeReceiver, new IntentFilter("BADGE_UPDATE"));
        updateBadge();
        setupBottomNav(activeNav);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showExitConfirmation();
            }
        });
    }

    private void updateBadge() {
        runOnUiThread(() -> {
            int unread = NotificationCounter.getUnreadCount(this);
            badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            badge.setText(unread > 9 ? "9+" : String.valueOf(unread));
        });
    }

    /** Highlights this screen's item and has the others replace this screen. */
    private void setupBottomNav(int activeNav) {
        int[] navs = {R.id.navHome, R.id.navSchedule, R.id.navAnime, R.id.navMovies, R.id.navProfile};
        int[] icons = {R.id.iconHome, R.id.iconSchedule, R.id.iconAnime, R.id.iconMovies, R.id.iconProfile};
        Class<?>[] screens = {MainActivity.class, ScheduleActivity.class, AnimeActivity.class,
                MoviesActivity.class, ProfileActivity.class};
        for (int i = 0; i < navs.length; i++) {
            boolean active = navs[i] == activeNav;
            View nav = findViewById(navs[i]);
            nav.setBackgroundResource(active ? R.drawable.nav_active_bg : 0);
            ((ImageView) findViewById(icons[i])).setColorFilter(Color.parseColor(active ? "#000000" : "#777777"));
            if (active) continue;
            Class<?> screen = screens[i];
            nav.setOnClickListener(v -> {
                startActivity(new Intent(this, screen));
                overridePendingTransition(0, 0);
                finish();
            });
        }
    }

    private void showExitConfirmation() {
        if (isFinishing()) return;
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.exit_confirmation))
                .setPositiveButton(getString(R.string.yes), (d, which) -> {
                    finishAffinity();
                    System.exit(0);
                })
                .setNegativeButton(getString(R.string.no), (d, which) -> d.dismiss())
                .create();
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_background);
        }
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        if (title != null) title.setTextColor(ContextCompat.getColor(this, R.color.dialog_text));
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null) button.setTextColor(ContextCompat.getColor(this, R.color.playing_text));
        }
    }

    /** Runs the action on the main thread unless the screen is gone by then. */
    protected void ui(Runnable action) {
        if (!isDestroyed) new Handler(Looper.getMainLooper()).post(() -> {
            if (!isDestroyed) action.run();
        });
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        App.touch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.checkAndRestartApp(this);
        if (Screens.isNetworkUnavailable(this)) Screens.redirectToNoInternet(this);
    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        if (badgeReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(badgeReceiver);
        super.onDestroy();
    }
}
