/*
 * Tracks, for the whole process, the application context and the elapsed-realtime moment of the
 * last user interaction. Screens call touch from onUserInteraction and call checkAndRestartApp at
 * the start of onCreate. A screen opened after more than IDLE_LIMIT of quiet therefore relaunches
 * the launcher in a fresh task instead. openTelegram sends the channel link to the Telegram
 * package when the package manager finds it, and to any app otherwise.
 */
package com.example.streamindia;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;

/**
 * The Application. Holds the application context for code without one (ApiClient) and the time
 * of the last user interaction, after which an idle app restarts at its launcher.
 */
public class App extends Application {

    /**
     * Milliseconds without any user interaction after which the next screen start or resume
     * restarts the app.
     */
    static final long IDLE_LIMIT = 30 * 60 * 1000;
    private static final String TELEGRAM_PACKAGE = "org.telegram.messenger";

    private static App instance;
    /**
     * Set when the class loads, so the first check measures from then. elapsedRealtime keeps
     * counting in deep sleep and ignores wall-clock changes, so changing the device clock cannot
     * trigger or block a restart.
     */
    private static long lastInteraction = SystemClock.elapsedRealtime();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        touch();
    }

    /**
     * Valid only after onCreate has stored instance; before that, instance is null.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /** Records a user interaction now. */
    public static void touch() {
        lastInteraction = SystemClock.elapsedRealtime();
    }

    /**
     * Restarts the app at its launcher, clearing the task, when the last interaction is older
     * than IDLE_LIMIT; does nothing otherwise.
     */
    public static void checkAndRestartApp(Activity activity) {
        // Example: 31 idle minutes is 1,860,000 ms, above the 1,800,000 ms limit, so the restart
        // runs; exactly 30 minutes does not.
        if (SystemClock.elapsedRealtime() - lastInteraction <= IDLE_LIMIT) return;
        // Resetting the clock first keeps the relaunched launcher's own check from restarting it
        // again.
        touch();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // With no launch intent the activity stays as it is, though the clock is already reset.
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Opens the channel link in the Telegram app when it is installed, else in any app. */
    public static void openTelegram(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.TELEGRAM));
        try {
            // Only the lookup's exception matters here; when it throws, setPackage is skipped and
            // the system picks the handler for the link.
            activity.getPackageManager().getPackageInfo(TELEGRAM_PACKAGE, 0);
            intent.setPackage(TELEGRAM_PACKAGE);
        } catch (PackageManager.NameNotFoundException ignored) {
            // Not installed: any app that takes the link opens it.
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No app takes the link.
        }
    }
}
