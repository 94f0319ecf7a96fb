package com.example.streamindia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * What the tab screens written for Home and Schedule share, as AnimeActivity does it for itself:
 * the header buttons, the bell's badge kept current by "BADGE_UPDATE", the bottom navigation,
 * Back's exit confirmation, the idle restart and the offline check on resume.
 */
abstract class TabActivity extends AppCompatActivity {

    private BroadcastReceiver badgeReceiver;
    private boolean isDestroyed = false;

    /** Call after setContentView. */
    protected void setupTabScreen(TextView badge, int activeNav) {
        getWindow().setStatusBarColor(Color.parseColor("#0e0e0e"));
        getWindow().setNavigationBarColor(Color.parseColor("#0e0e0e"));
        Screens.setupHeader(this, badge);
        badgeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Screens.updateBadge(TabActivity.this, badge);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(badgeReceiver, new IntentFilter("BADGE_UPDATE"));
        Screens.updateBadge(this, badge);
        Screens.setupBottomNav(this, activeNav);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Screens.showExitConfirmation(TabActivity.this);
            }
        });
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
