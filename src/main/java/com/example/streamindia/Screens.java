package com.example.streamindia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/** The offline check and the redirect to NoInternetActivity, as the first commit's screens do them. */
final class Screens {
    private Screens() {}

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
