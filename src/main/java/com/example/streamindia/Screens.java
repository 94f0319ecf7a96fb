package com.example.streamindia;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/**
 * What the tab screens written for Home and Schedule share, as AnimeActivity does it: the header
 * buttons, the bottom navigation, the bell's badge, the exit confirmation and the offline check.
 */
final class Screens {
    private Screens() {}

    /** Search, notifications (resetting the count) and Telegram. */
    static void setupHeader(Activity activity, TextView badge) {
        activity.findViewById(R.id.btnSearch).setOnClickListener(v ->
                activity.startActivity(new Intent(activity, SearchActivity.class)));
        activity.findViewById(R.id.btnNotification).setOnClickListener(v -> {
            NotificationCounter.resetCount(activity);
            updateBadge(activity, badge);
            activity.startActivity(new Intent(activity, NotificationActivity.class));
        });
        activity.findViewById(R.id.btnTelegram).setOnClickListener(v -> App.openTelegram(activity));
    }

    static void updateBadge(Activity activity, TextView badge) {
        activity.runOnUiThread(() -> {
            int unread = NotificationCounter.getUnreadCount(activity);
            badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            badge.setText(unread > 9 ? "9+" : String.valueOf(unread));
        });
    }

    /** Highlights this screen's item and has the others replace this screen. */
    static void setupBottomNav(Activity activity, int activeNav) {
        int[] navs = {R.id.navHome, R.id.navSchedule, R.id.navAnime, R.id.navMovies, R.id.navProfile};
        int[] icons = {R.id.iconHome, R.id.iconSchedule, R.id.iconAnime, R.id.iconMovies, R.id.iconProfile};
        Class<?>[] screens = {MainActivity.class, ScheduleActivity.class, AnimeActivity.class,
                MoviesActivity.class, ProfileActivity.class};
        for (int i = 0; i < navs.length; i++) {
            boolean active = navs[i] == activeNav;
            View nav = activity.findViewById(navs[i]);
            nav.setBackgroundResource(active ? R.drawable.nav_active_bg : 0);
            ((ImageView) activity.findViewById(icons[i]))
                    .setColorFilter(Color.parseColor(active ? "#000000" : "#777777"));
            if (active) continue;
            Class<?> screen = screens[i];
            nav.setOnClickListener(v -> {
                activity.startActivity(new Intent(activity, screen));
                activity.overridePendingTransition(0, 0);
                activity.finish();
            });
        }
    }

    static void showExitConfirmation(Activity activity) {
        if (activity.isFinishing()) return;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.exit_confirmation))
                .setPositiveButton(activity.getString(R.string.yes), (d, which) -> {
                    activity.finishAffinity();
                    System.exit(0);
                })
                .setNegativeButton(activity.getString(R.string.no), (d, which) -> d.dismiss())
                .create();
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_background);
        }
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        if (title != null) title.setTextColor(ContextCompat.getColor(activity, R.color.dialog_text));
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null) button.setTextColor(ContextCompat.getColor(activity, R.color.playing_text));
        }
    }

    /** Offline unless the active network is Wi-Fi, cellular or Ethernet. */
    static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps == null || !(caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    /** Replaces the task with NoInternetActivity, which names this screen in SOURCE_ACTIVITY. */
    static void redirectToNoInternet(Activity activity) {
        Intent intent = new Intent(activity, NoInternetActivity.class);
        intent.putExtra("SOURCE_ACTIVITY", activity.getClass().getSimpleName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
