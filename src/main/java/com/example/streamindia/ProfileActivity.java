/*
 * Runs the profile screen. It reads a login flag from the "UserPrefs" preferences, fetches the
 * profile from the server with OkHttp, copies the fields into members and preferences, and then
 * shows either the logged-in or the logged-out layout. Edits from the dialogs, the language
 * picker, the hide-watchlist switch and the avatar picker are sent as form POSTs to the update
 * endpoint. A photo picked on the device is kept as one WebP file in the cache directory, and that
 * file is drawn in place of the avatar URL. Network callbacks run off the main thread and use
 * runOnUiThread before they touch views or members, and isLoading stops profile fetches from
 * overlapping.
 */
package com.example.streamindia;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every piece of state is an instance field shared by click handlers and OkHttp callbacks. The
 * callbacks write those fields only inside runOnUiThread blocks, so all writes happen on the main
 * thread, the same thread the listeners run on.
 */
public class ProfileActivity extends AppCompatActivity {
    private static final String TAG = "ProfileActivity";

    /**
     * These two request codes let onRequestPermissionsResult tell which step of the
     * camera-then-storage chain answered. They only need to differ from each other and from any
     * other request code this activity passes to requestPermissions.
     */
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 201;
    private static final int PERMISSION_REQUEST_CODE_STORAGE = 202;

    /**
     * Each endpoint is BASE_DOMAIN plus a path. Relative avatar paths are prefixed with
     * BASE_DOMAIN before loading, and removing BASE_DOMAIN with replace turns a full avatar URL
     * back into the relative form that is sent to the server.
     */
    private static final String BASE_DOMAIN = Config.MAIN_API;
    private static final String GET_USER_INFO_URL = BASE_DOMAIN + "/api/get-user-info";
    private static final String UPDATE_PROFILE_URL = BASE_DOMAIN + "/api/update-profile";
    private static final String LOGOUT_URL = BASE_DOMAIN + "/api/logout";
    private static final String AVATARS_JSON_URL = BASE_DOMAIN + "/profile-icons/icons.json";

    /**
     * The name is fixed, so each new photo overwrites the last one. updateUI,
     * showEditProfileDialog and updateProfile check whether this file exists to decide that a
     * local photo takes precedence over the avatar URL. clearCachedAvatar deletes it on logout and
     * when a predefined avatar is picked.
     */
    private static final String CACHE_AVATAR_FILE = "cached_avatar.webp";

    // Views
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Shown when a load or a navigation starts. stopLoaders fades it out and hides it, and onPause
     * calls stopLoaders, so a loader started before opening another screen is gone when the user
     * comes back.
     */
    private BubbleLoader bubbleLoader;
    private LinearLayout loggedOutLayout, loggedInLayout;
    private Button btnLogin, btnLogout;
    private TextView txtUserName, txtUserEmail, txtGreeting, txtCurrentTime, txtJoinedDate;
    private TextView txtVideoLanguage, txtAccountStatus;
    private Switch switchHideWatchlist;
    private ImageView userAvatar;
    private ImageView btnEditProfile;
    private LinearLayout watchlistItem, continueWatchingItem, favoritesItem;

    // Navigation views
    private ImageView btnSearch, btnNotification;
    private TextView notificationBadge;
    private View navHome, navSchedule, navAnime, navMovies, navProfile;
    private ImageView iconHome, iconSchedule, iconAnime, iconMovies, iconProfile;

    // Activity Result Launchers
    private ActivityResultLauncher<String> imagePickerLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;

    // Network client
    private OkHttpClient httpClient;

    // State management
    private BroadcastReceiver badgeReceiver;
    /**
     * Set only in onDestroy. The clock loop checks it to stop re-posting itself, and the click
     * handlers check it so they do not start activities from a destroyed screen.
     */
    private boolean isActivityDestroyed = false;
    /**
     * Copied from the "isLoggedIn" preference at the start of each loadProfileData. It is set to
     * false by clearLocalLoginState and clearLocalData. updateUI and stopLoaders choose which
     * layout to show from it.
     */
    private boolean isLoggedIn = false;
    /**
     * True from the moment a profile fetch starts until its response or failure handler finishes
     * on the main thread. A call to loadProfileData in that window returns at once, so onResume, a
     * swipe and the profile tab never stack requests.
     */
    private boolean isLoading = false;
    /**
     * The swipe listener sets this to true just before calling loadProfileData, and
     * loadProfileData sets it back to false once it passes its early returns. It stays true only
     * when that call returns early because a fetch is already running. The switch listener skips
     * the settings POST while it is true.
     */
    private boolean isRefreshingFromSwipe = false;

    // User data
    private String currentUsername = "";
    private String currentEmail = "";
    private String currentBio = "";
    /**
     * "both" is the default. getLanguageDisplayText and both language dialogs treat any value
     * other than "sub" or "dub" as "Sub & Dub", for example index 2.
     */
    private String currentVideoLanguage = "both";
    /**
     * Holds either a relative path or a full URL. Every reader adds BASE_DOMAIN when the value
     * does not start with "http", so both forms load the same image.
     */
    private String currentAvatar = "";
    private boolean hideWatchlist = false;
    private String joinDate = "";
    /**
     * These two flags record which image source the permission chain should open once every result
     * is in. startAvatarPermissionFlow sets exactly one of them, and
     * openImageSourceAfterPermission clears both after it launches.
     */
    private boolean pendingCamera = false;
    private boolean pendingGallery = false;

    // Avatar upload
    private ImageView dialogAvatarPreview;
    /**
     * The same list object is handed to the avatar adapters, and each avatar fetch clears and
     * refills it in place. An adapter built earlier therefore sees the newest contents.
     */
    private final List<String> avatarUrls = new ArrayList<>();
    private String selectedAvatarUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so it happens ahead of any layout inflation or state
        // restore.
        App.checkAndRestartApp(this);
        super.onCreate(savedInstanceState);
        // Zero animation ids turn off the enter transition. The finish override does the same on
        // exit, so screens swap without a slide.
        overridePendingTransition(0,0);

        // Any exception during setup reaches the catch below, which shows a dialog that cannot be
        // cancelled and finishes the activity when it is dismissed.
        try {
            setContentView(R.layout.activity_profile);

            getWindow().setStatusBarColor(Color.parseColor("#0e0e0e"));
            getWindow().setNavigationBarColor(Color.parseColor("#0e0e0e"));

            // One client instance serves every request made from this screen: user info, updates,
            // avatar lists and logout.
            httpClient = ApiClient.getClient();

            // registerForActivityResult must be called before the activity reaches STARTED, so the
            // launchers are created here in onCreate and not when a picker is first opened.
            setupActivityResultLaunchers();

            // The badge receiver is registered whether or not the views were found; on failure the
            // error dialog then finishes the activity. onDestroy unregisters it only if it was set.
            boolean viewsFound = initViews();
            badgeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateNotificationBadge();
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(badgeReceiver,
                    new IntentFilter("BADGE_UPDATE"));
            // The badge is drawn once here because no broadcast has arrived yet. Later redraws
            // come from the receiver and from the notification button.
            updateNotificationBadge();
            if (!viewsFound) {
                showErrorAndFinish("Failed to initialize profile. Please restart.");
                return;
            }

            // redirectToNoInternet clears the task and finishes this screen, so none of the setup
            // below runs while offline.
            if (isNetworkUnavailable()) {
                redirectToNoInternet();
                return;
            }

            setupClickListeners();
            setupSwipeRefresh();
            setupBottomNav();

            // Back asks whether to leave the whole app instead of returning to an earlier screen.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    showExitConfirmationDialog();
                }
            });

            // Both layouts start hidden. stopLoaders later reveals the one that matches isLoggedIn
            // with a fade, so the wrong layout never flashes while data loads.
            if (loggedOutLayout != null) loggedOutLayout.setVisibility(View.GONE);
            if (loggedInLayout != null) loggedInLayout.setVisibility(View.GONE);

            // The first load shows the bubble loader. onResume calls loadProfileData(false) right
            // after onCreate, and while this fetch is still running isLoading makes that second
            // call return without a request.
            loadProfileData(true);
            startTimeUpdater();

        } catch (Exception e) {
            e.printStackTrace();
            logError("onCreate Error", e);
            showErrorAndFinish("Profile initialization failed. Please restart.");
        }
    }

    /**
     * Exit confirmation. Yes closes every activity in the task with finishAffinity and then ends
     * the process with System.exit(0). No only dismisses the dialog.
     */
    private void showExitConfirmationDialog() {
        if (isFinishing()) return;

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.exit_confirmation))
                .setPositiveButton(getString(R.string.yes), (d, which) -> {
                    finishAffinity();
                    System.exit(0);
                })
                .setNegativeButton(getString(R.string.no), (d, which) -> {
                    d.dismiss();
                })
                .setCancelable(true)
                .create();

        // The dialog is shown first because AlertDialog creates its title, message and button
        // views only when it is shown. Before that, findViewById and getButton return null.
        dialog.show();

        // The styling is best effort. If a resource lookup throws, the dialog stays visible with
        // the default look and the stack trace is printed.
        try {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_background);
            }

            // alertTitle is the AppCompat view id that holds the title text, so the lookup depends
            // on AppCompat's dialog layout.
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (title != null) {
                title.setTextColor(getResources().getColor(R.color.dialog_text));
                title.setTypeface(getResources().getFont(R.font.poppins_semibold));
                title.setTextSize(16f);
            }

            // No message is set on this dialog, so this view may be missing or empty. The null
            // check covers both cases.
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null) {
                message.setTextColor(getResources().getColor(R.color.dialog_text));
                message.setTypeface(getResources().getFont(R.font.poppins_medium));
                message.setTextSize(14f);
                message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }

            Button btnYes = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (btnYes != null) {
                btnYes.setTextColor(getResources().getColor(R.color.playing_text));
                btnYes.setTypeface(getResources().getFont(R.font.poppins_semibold));
                btnYes.setTextSize(14f);
            }

            Button btnNo = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (btnNo != null) {
                btnNo.setTextColor(getResources().getColor(R.color.playing_text));
                btnNo.setTypeface(getResources().getFont(R.font.poppins_semibold));
                btnNo.setTextSize(14f);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses the bitmap to WebP at quality 90, writes it over the single cache file and
     * returns its absolute path. Any exception returns null, and both callers then skip the
     * preview update and the toast.
     */
    private String saveAvatarToCache(Bitmap bitmap) {
        try {
            File imageFile = new File(getCacheDir(), CACHE_AVATAR_FILE);
            FileOutputStream fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.WEBP, 90, fos);
            fos.flush();
            fos.close();
            return imageFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The result of delete is ignored. If the file cannot be removed, updateUI keeps preferring it
     * over the URL.
     */
    private void clearCachedAvatar() {
        File file = new File(getCacheDir(), CACHE_AVATAR_FILE);
        if (file.exists()) {
            file.delete();
        }
    }

    private void setupActivityResultLaunchers() {
        // GetContent gives back a content Uri, or null when the user backs out. Only a non-null
        // Uri goes on to decoding.
        imagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                uri -> {
                    if (uri != null) {
                        handleImageSelection(uri);
                    }
                }
        );

        // The camera intent is launched without an output Uri, so the camera app returns a small
        // thumbnail Bitmap under the "data" extra. Any other result code, or a missing extra, is
        // ignored.
        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        Bundle extras = result.getData().getExtras();
                        if (extras != null) {
                            Bitmap bitmap = (Bitmap) extras.get("data");
                            if (bitmap != null) {
                                handleCapturedImage(bitmap);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Returns false only when one of the four views that the loading flow needs is missing, or
     * when a lookup throws. All other views may be null, and every later use checks for that.
     */
    private boolean initViews() {
        try {
            loggedOutLayout = findViewById(R.id.loggedOutLayout);
            loggedInLayout = findViewById(R.id.loggedInLayout);
            swipeRefresh = findViewById(R.id.swipeRefresh);
            bubbleLoader = findViewById(R.id.bubbleLoader);

            // These four are required because loadProfileData, stopLoaders and updateUI toggle and
            // animate them directly during every load.
            if (loggedOutLayout == null || loggedInLayout == null ||
                    swipeRefresh == null || bubbleLoader == null) {
                return false;
            }

            ImageView btnTelegram = findViewById(R.id.btnTelegram);
            if (btnTelegram != null) {
                btnTelegram.setOnClickListener(v -> App.openTelegram(ProfileActivity.this));
            }

            btnLogin = findViewById(R.id.btnLogin);
            btnLogout = findViewById(R.id.btnLogout);
            btnEditProfile = findViewById(R.id.btnEditProfile);

            txtUserName = findViewById(R.id.txtUserName);
            txtUserEmail = findViewById(R.id.txtUserEmail);
            txtGreeting = findViewById(R.id.txtGreeting);
            txtCurrentTime = findViewById(R.id.txtCurrentTime);
            txtJoinedDate = findViewById(R.id.txtJoinedDate);
            txtVideoLanguage = findViewById(R.id.txtVideoLanguage);
            txtAccountStatus = findViewById(R.id.txtAccountStatus);

            userAvatar = findViewById(R.id.userAvatar);
            switchHideWatchlist = findViewById(R.id.switchHideWatchlist);

            btnSearch = findViewById(R.id.btnSearch);
            btnNotification = findViewById(R.id.btnNotification);
            notificationBadge = findViewById(R.id.notificationBadge);

            watchlistItem = findViewById(R.id.watchlistItem);
            continueWatchingItem = findViewById(R.id.continueWatchingItem);
            favoritesItem = findViewById(R.id.favoritesItem);

            navHome = findViewById(R.id.navHome);
            navSchedule = findViewById(R.id.navSchedule);
            navAnime = findViewById(R.id.navAnime);
            navMovies = findViewById(R.id.navMovies);
            navProfile = findViewById(R.id.navProfile);

            iconHome = findViewById(R.id.iconHome);
            iconSchedule = findViewById(R.id.iconSchedule);
            iconAnime = findViewById(R.id.iconAnime);
            iconMovies = findViewById(R.id.iconMovies);
            iconProfile = findViewById(R.id.iconProfile);

            return true;

        } catch (Exception e) {
            logError("initViews Error", e);
            return false;
        }
    }

    /**
     * Wires all buttons on the profile screen. The data actions are gated on isLoggedIn at click
     * time, not at wiring time, so a later login or logout changes what a click does without
     * rewiring.
     */
    private void setupClickListeners() {
        try {
            if (btnLogin != null) {
                btnLogin.setOnClickListener(v -> {
                    if (!isActivityDestroyed && !isFinishing()) {
                        if (bubbleLoader != null) {
                            bubbleLoader.setVisibility(View.VISIBLE);
                            bubbleLoader.start();
                        }
                        // Finishing after starting the login screen takes the profile screen off
                        // the back stack, so it is rebuilt, and onCreate runs again, the next time
                        // it is opened.
                        startActivity(new Intent(this, LoginActivity.class));
                        overridePendingTransition(0,0);
                        finish();
                    }
                });
            }

            if (btnLogout != null) {
                btnLogout.setOnClickListener(v -> logoutUser());
            }

            if (btnEditProfile != null) {
                btnEditProfile.setOnClickListener(v -> {
                    if (isLoggedIn) {
                        showEditProfileDialog();
                    }
                });
            }

            if (watchlistItem != null) {
                watchlistItem.setOnClickListener(v -> {
                    if (isLoggedIn) {
                        navigateToWatchlist();
                    } else {
                        Toast.makeText(this, "Please login to access your watchlist", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            if (continueWatchingItem != null) {
                continueWatchingItem.setOnClickListener(v -> {
                    if (isLoggedIn) {
                        navigateToContinueWatching();
                    } else {
                        Toast.makeText(this, "Please login to access continue watching", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            if (favoritesItem != null) {
                favoritesItem.setOnClickListener(v -> {
                    if (isLoggedIn) {
                        navigateToFavorites();
                    } else {
                        Toast.makeText(this, "Please login to access your favorites", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            CardView videoLanguageCard = findViewById(R.id.videoLanguageCard);
            if (videoLanguageCard != null) {
                videoLanguageCard.setOnClickListener(v -> {
                    if (isLoggedIn) {
                        showVideoLanguageDialog();
                    }
                });
            }

            // The same listener is installed again in updateUI after each programmatic setChecked.
            // Any change made by the user sends the full settings form through
            // updateProfileSettings.
            if (switchHideWatchlist != null) {
                switchHideWatchlist.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isLoggedIn && !isRefreshingFromSwipe) {
                        updateProfileSettings();
                    }
                });
            }

            if (btnSearch != null) {
                btnSearch.setOnClickListener(v -> {
                    if (!isActivityDestroyed && !isFinishing()) {
                        if (bubbleLoader != null) {
                            bubbleLoader.setVisibility(View.VISIBLE);
                            bubbleLoader.start();
                        }
                        startActivity(new Intent(this, SearchActivity.class));
                        overridePendingTransition(0, 0);
                    }
                });
            }

            if (btnNotification != null) {
                btnNotification.setOnClickListener(v -> {
                    if (!isActivityDestroyed && !isFinishing()) {
                        // The unread count is reset before the notification screen opens, and the
                        // badge is redrawn at once so it hides before the transition.
                        NotificationCounter.resetCount(this);
                        updateNotificationBadge();
                        if (bubbleLoader != null) {
                            bubbleLoader.setVisibility(View.VISIBLE);
                            bubbleLoader.start();
                        }
                        startActivity(new Intent(this, NotificationActivity.class));
                        overridePendingTransition(0, 0);
                    }
                });
            }

        } catch (Exception e) {
            logError("setupClickListeners Error", e);
        }
    }

    /**
     * runOnUiThread runs inline when already on the main thread, which is the case for
     * LocalBroadcastManager deliveries and clicks. For example, a count of 12 shows "9+", 3 shows
     * "3", and 0 hides the badge.
     */
    private void updateNotificationBadge() {
        runOnUiThread(() -> {
            if (notificationBadge != null) {
                int count = NotificationCounter.getUnreadCount(this);
                if (count > 0) {
                    notificationBadge.setVisibility(View.VISIBLE);
                    notificationBadge.setText(count > 9 ? "9+" : String.valueOf(count));
                } else {
                    notificationBadge.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * This helper and the two after it share one pattern: check that the screen is still alive,
     * start the loader, and open the target screen without animation. The loader keeps spinning
     * until onPause runs stopLoaders.
     */
    private void navigateToWatchlist() {
        if (!isActivityDestroyed && !isFinishing()) {
            if (bubbleLoader != null) {
                bubbleLoader.setVisibility(View.VISIBLE);
                bubbleLoader.start();
            }
            Intent intent = new Intent(this, WatchlistActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    private void navigateToContinueWatching() {
        if (!isActivityDestroyed && !isFinishing()) {
            if (bubbleLoader != null) {
                bubbleLoader.setVisibility(View.VISIBLE);
                bubbleLoader.start();
            }
            Intent intent = new Intent(this, ContinueWatchingActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    private void navigateToFavorites() {
        if (!isActivityDestroyed && !isFinishing()) {
            if (bubbleLoader != null) {
                bubbleLoader.setVisibility(View.VISIBLE);
                bubbleLoader.start();
            }
            Intent intent = new Intent(this, FavoritesActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * The Runnable posts itself again every 1000 ms on the main looper. The first tick runs right
     * away through a zero delay, and re-posting stops on the first tick after onDestroy sets
     * isActivityDestroyed.
     */
    private void startTimeUpdater() {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable updateTime = new Runnable() {
            @Override
            public void run() {
                updateCurrentTime();
                if (!isActivityDestroyed) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(updateTime, 0);
    }

    private void updateCurrentTime() {
        if (txtCurrentTime != null) {
            // A 12-hour clock with seconds and an AM/PM marker in the default locale. For example,
            // 14:05:09 renders as "02:05:09 PM" in an English locale.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
            String currentTime = sdf.format(new Date());
            txtCurrentTime.setText(currentTime);
        }
    }

    /**
     * The greeting is chosen from the hour of day in local time: 5–11 morning, 12–16 afternoon,
     * 17–20 evening, and everything else, including 21–23 and 0–4, night. For example, hour 4
     * gives "Good Night,". It is refreshed only when updateUI runs, not on each clock tick.
     */
    private void updateGreeting() {
        if (txtGreeting != null) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            String greeting;
            if (hour >= 5 && hour < 12) {
                greeting = "Good Morning,";
            } else if (hour >= 12 && hour < 17) {
                greeting = "Good Afternoon,";
            } else if (hour >= 17 && hour < 21) {
                greeting = "Good Evening,";
            } else {
                greeting = "Good Night,";
            }
            txtGreeting.setText(greeting);
        }
    }

    /**
     * Entry point for every profile refresh: from onCreate, onResume, a swipe and the profile tab.
     * showBubbleLoader is true only on the first load. Later refreshes rely on the swipe spinner
     * or on no indicator.
     */
    private void loadProfileData(boolean showBubbleLoader) {
        if (isLoading) return;

        if (isNetworkUnavailable()) {
            runOnUiThread(() -> {
                stopLoaders();
                redirectToNoInternet();
            });
            return;
        }

        isLoading = true;
        // This is cleared only after the isLoading and network checks pass, so a swipe that
        // arrives during a running fetch leaves the flag set until the next load starts.
        isRefreshingFromSwipe = false;

        runOnUiThread(() -> {
            if (showBubbleLoader && bubbleLoader != null) {
                bubbleLoader.setVisibility(View.VISIBLE);
                bubbleLoader.setAlpha(1f);
                bubbleLoader.start();
            }
        });

        SharedPreferences prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        // The login flag is read again on every load, so a login done on another screen shows up
        // when this one resumes.
        isLoggedIn = prefs.getBoolean("isLoggedIn", false);

        // A logged-out user causes no network call. updateUI shows the logged-out layout, and
        // isLoading is released inside the posted block, which runs inline on the main thread.
        if (!isLoggedIn) {
            runOnUiThread(() -> {
                updateUI();
                stopLoaders();
                isLoading = false;
            });
            return;
        }

        fetchUserInfoFromAPI();
    }

    /**
     * Sends a GET with no parameters, so the server has to recognise the user from whatever the
     * shared client sends with each request. Every outcome ends by releasing isLoading on the main
     * thread.
     */
    private void fetchUserInfoFromAPI() {
        if (isNetworkUnavailable()) {
            runOnUiThread(() -> {
                loadFromSharedPreferences();
                stopLoaders();
                isLoading = false;
                redirectToNoInternet();
            });
            return;
        }

        Request request = new Request.Builder()
                .url(GET_USER_INFO_URL)
                .get()
                .build();

        // enqueue runs the callbacks on an OkHttp worker thread. The body is read there because
        // string() blocks, and only the parsing and view work are moved back to the main thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "User info API failure: " + e.getMessage());
                runOnUiThread(() -> {
                    loadFromSharedPreferences();
                    stopLoaders();
                    isLoading = false;
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A missing body becomes "", which is handled as "no data" below and not as a JSON
                // error.
                final String responseBody = response.body() != null ? response.body().string() : "";
                Log.d(TAG, "User info response: " + responseBody);
                runOnUiThread(() -> {
                    try {
                        // Outcomes: an empty body, or success without a "data" object, falls back
                        // to the stored profile. Success with data is parsed and saved. The error
                        // "User not logged in", in any letter case, wipes the local session. Any
                        // other error keeps the session and uses the stored profile.
                        if (responseBody.isEmpty()) {
                            loadFromSharedPreferences();
                        } else {
                            JSONObject json = new JSONObject(responseBody);
                            if (json.optBoolean("success", false)) {
                                JSONObject userData = json.optJSONObject("data");
                                if (userData != null) {
                                    parseUserData(userData);
                                } else {
                                    loadFromSharedPreferences();
                                }
                            } else {
                                String error = json.optString("error", "");
                                if ("User not logged in".equalsIgnoreCase(error)) {
                                    clearLocalLoginState();
                                } else {
                                    // Load from local storage but don't clear login state
                                    loadFromSharedPreferences();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON parse error: " + e.getMessage());
                        loadFromSharedPreferences();
                    } finally {
                        updateUI();
                        stopLoaders();
                        isLoading = false;
                    }
                });
            }
        });
    }

    /**
     * Copies the server fields into the members and then writes them to "UserPrefs", so offline
     * fallbacks show the latest profile. Missing keys get defaults: empty text, "both" for the
     * language and false for hide_watchlist.
     */
    private void parseUserData(JSONObject userData) {
        try {
            currentUsername = userData.optString("username", "");
            currentEmail = userData.optString("email", "");
            String tempBio = userData.optString("bio", "");
            // Android's org.json optString returns the text "null" for a JSON null value, so that
            // text is treated as an empty bio like blank text is.
            if (tempBio.equals("null") || tempBio.trim().isEmpty()) {
                currentBio = "";
            } else {
                currentBio = tempBio.trim();
            }
            currentVideoLanguage = userData.optString("video_language", "both");
            currentAvatar = userData.optString("avatar", "");
            hideWatchlist = userData.optBoolean("hide_watchlist", false);

            String joinedDate = userData.optString("joined", "");
            // A join timestamp in "yyyy-MM-dd HH:mm:ss" is turned into an abbreviated month,
            // two-digit day and four-digit year. When the value is missing, "null" or not
            // parseable, a fixed label is used.
            if (!TextUtils.isEmpty(joinedDate) && !joinedDate.equals("null")) {
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date date = inputFormat.parse(joinedDate);
                    SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                    joinDate = outputFormat.format(date);
                } catch (ParseException e) {
                    joinDate = "Nov 15, 2025";
                }
            } else {
                joinDate = "Nov 15, 2025";
            }

            SharedPreferences.Editor editor = getSharedPreferences("UserPrefs", MODE_PRIVATE).edit();
            editor.putString("userName", currentUsername);
            editor.putString("userEmail", currentEmail);
            // The avatar is stored in full form. For example, "/x.png" is saved as BASE_DOMAIN +
            // "/x.png", while a value that already starts with "http" is saved unchanged.
            editor.putString("avatarUrl", currentAvatar.startsWith("http") ? currentAvatar : BASE_DOMAIN + currentAvatar);
            editor.putString("joinDate", joinDate);
            editor.putString("userBio", currentBio);
            editor.putString("videoLanguage", currentVideoLanguage);
            editor.putBoolean("hideWatchlist", hideWatchlist);
            editor.apply();

        } catch (Exception e) {
            Log.e(TAG, "Error parsing user data: " + e.getMessage());
        }
    }

    private void loadFromSharedPreferences() {
        SharedPreferences prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        // Preferences hold the profile as last fetched, so a settings change made now sends the
        // server's own bio and language back. Before any fetch they fall back to defaults.
        currentUsername = prefs.getString("userName", "User");
        currentEmail = prefs.getString("userEmail", "user@example.com");
        currentBio = prefs.getString("userBio", "");
        currentVideoLanguage = prefs.getString("videoLanguage", "both");
        // The stored URL is always in full form, so after this fallback currentAvatar starts with
        // BASE_DOMAIN, and later readers still handle it because it starts with "http".
        currentAvatar = prefs.getString("avatarUrl", "");
        joinDate = prefs.getString("joinDate", "Nov 15, 2025");
        hideWatchlist = prefs.getBoolean("hideWatchlist", false);
    }

    /**
     * Removes only the profile keys and turns off the login flag. Any other key in "UserPrefs"
     * survives, unlike clearLocalData, which clears the whole file. The cached photo is deleted as
     * well.
     */
    private void clearLocalLoginState() {
        SharedPreferences.Editor editor = getSharedPreferences("UserPrefs", MODE_PRIVATE).edit();
        editor.putBoolean("isLoggedIn", false);
        editor.remove("userName");
        editor.remove("userEmail");
        editor.remove("avatarUrl");
        editor.remove("joinDate");
        editor.remove("userBio");
        editor.remove("videoLanguage");
        editor.remove("hideWatchlist");
        editor.apply();
        // The next account must not see this one's photo.
        clearCachedAvatar();
        isLoggedIn = false;
        // Called from the main thread in the fetch handler, so this runs inline. The finally block
        // there then calls updateUI a second time.
        runOnUiThread(this::updateUI);
    }

    /**
     * Draws the screen from the members alone and reads nothing from the network. Any exception is
     * logged, and the views keep whatever they showed before.
     */
    private void updateUI() {
        try {
            if (isLoggedIn) {
                if (loggedOutLayout != null) loggedOutLayout.setVisibility(View.GONE);
                if (loggedInLayout != null) loggedInLayout.setVisibility(View.VISIBLE);
                if (watchlistItem != null) watchlistItem.setVisibility(View.VISIBLE);
                if (continueWatchingItem != null) continueWatchingItem.setVisibility(View.VISIBLE);
                if (favoritesItem != null) favoritesItem.setVisibility(View.VISIBLE);

                updateGreeting();

                if (txtUserName != null) {
                    txtUserName.setText(currentUsername);
                }

                if (txtUserEmail != null) {
                    txtUserEmail.setText(currentEmail);
                }

                if (txtJoinedDate != null) {
                    txtJoinedDate.setText("Joined " + joinDate);
                }

                if (txtVideoLanguage != null) {
                    String languageText = getLanguageDisplayText(currentVideoLanguage);
                    txtVideoLanguage.setText(languageText);
                }

                if (txtAccountStatus != null) {
                    // The account status text is fixed and does not come from the server.
                    txtAccountStatus.setText("● Active");
                }

                if (switchHideWatchlist != null) {
                    // The listener is detached before setChecked so that showing the stored value
                    // does not fire a settings POST. It is then attached again for changes made by
                    // the user.
                    switchHideWatchlist.setOnCheckedChangeListener(null);
                    switchHideWatchlist.setChecked(hideWatchlist);
                    switchHideWatchlist.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isLoggedIn && !isRefreshingFromSwipe) {
                            updateProfileSettings();
                        }
                    });
                }

                if (userAvatar != null) {
                    // The local photo takes precedence over the URL. Memory and disk caching are
                    // turned off because each new photo reuses the same file path, and Glide would
                    // otherwise serve the earlier image cached under that path.
                    File cachedFile = new File(getCacheDir(), CACHE_AVATAR_FILE);
                    if (cachedFile.exists()) {
                        Glide.with(this)
                                .load(cachedFile)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(userAvatar);
                    } else if (!TextUtils.isEmpty(currentAvatar)) {
                        // A relative path gets BASE_DOMAIN in front. The placeholder and error
                        // drawables cover the time before the image loads and any failed load.
                        String avatarUrl = currentAvatar.startsWith("http") ? currentAvatar : BASE_DOMAIN + currentAvatar;
                        Glide.with(this)
                                .load(avatarUrl)
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .placeholder(R.drawable.ic_profile)
                                .error(R.drawable.ic_profile)
                                .into(userAvatar);
                    } else {
                        userAvatar.setImageResource(R.drawable.ic_profile);
                    }
                }

            } else {
                if (loggedOutLayout != null) loggedOutLayout.setVisibility(View.VISIBLE);
                if (loggedInLayout != null) loggedInLayout.setVisibility(View.GONE);
                if (watchlistItem != null) watchlistItem.setVisibility(View.GONE);
                if (continueWatchingItem != null) continueWatchingItem.setVisibility(View.GONE);
                if (favoritesItem != null) favoritesItem.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            logError("updateUI Error", e);
        }
    }

    /**
     * The match ignores letter case, so "SUB" gives "Sub" and "Dub" gives "Dub". Any other value,
     * including "both" and "", gives "Sub & Dub".
     */
    private String getLanguageDisplayText(String language) {
        switch (language.toLowerCase()) {
            case "sub":
                return "Sub";
            case "dub":
                return "Dub";
            default:
                return "Sub & Dub";
        }
    }

    /**
     * Sends the whole profile form, not just the changed setting, built from the members and the
     * switch state. The response is only logged. A transport failure shows a toast, and the
     * members keep the new values either way.
     */
    private void updateProfileSettings() {
        if (!isLoggedIn) return;

        if (isNetworkUnavailable()) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            redirectToNoInternet();
            return;
        }

        // A missing switch counts as unchecked, so "0" is sent for hide_watchlist.
        hideWatchlist = switchHideWatchlist != null && switchHideWatchlist.isChecked();

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("username", currentUsername);
        formBuilder.add("bio", currentBio);
        formBuilder.add("video_language", currentVideoLanguage);
        // Booleans go out as "1" or "0". updateProfile encodes them the same way.
        formBuilder.add("hide_watchlist", hideWatchlist ? "1" : "0");
        formBuilder.add("avatar", currentAvatar);

        Request request = new Request.Builder()
                .url(UPDATE_PROFILE_URL)
                .post(formBuilder.build())
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Update profile settings failed: " + e.getMessage());
                runOnUiThread(() -> {
                    Toast.makeText(ProfileActivity.this, "Failed to update settings", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body() != null ? response.body().string() : "";
                Log.d(TAG, "Update profile settings response: " + responseBody);
            }
        });
    }

    /**
     * Builds the edit dialog from the members. The language and avatar choices made inside it are
     * written straight to currentVideoLanguage and currentAvatar, so they stay in memory whether
     * Save or Cancel is pressed. Username and bio are read from the fields only on Save.
     */
    private void showEditProfileDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_edit_profile);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        EditText etUsername = dialog.findViewById(R.id.etUsername);
        EditText etBio = dialog.findViewById(R.id.etBio);
        TextView txtSelectedLanguage = dialog.findViewById(R.id.txtSelectedLanguage);
        Switch switchHideWatchlistDialog = dialog.findViewById(R.id.switchHideWatchlistDialog);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnSave = dialog.findViewById(R.id.btnSave);
        Button btnUploadAvatar = dialog.findViewById(R.id.btnUploadAvatar);
        RecyclerView gridAvatars = dialog.findViewById(R.id.gridAvatars);
        // Four avatars per row. Nested scrolling is turned off so the grid scrolls together with
        // its parent and not on its own.
        gridAvatars.setLayoutManager(new GridLayoutManager(this, 4));
        gridAvatars.setNestedScrollingEnabled(false);
        ImageView btnBack = dialog.findViewById(R.id.btnBack);

        dialogAvatarPreview = dialog.findViewById(R.id.currentAvatarPreview);

        if (etUsername != null) {
            etUsername.setText(currentUsername);
        }

        if (etBio != null) {
            etBio.setText(currentBio);
        }

        if (txtSelectedLanguage != null) {
            txtSelectedLanguage.setText(getLanguageDisplayText(currentVideoLanguage));
        }

        if (switchHideWatchlistDialog != null) {
            switchHideWatchlistDialog.setChecked(hideWatchlist);
        }

        if (dialogAvatarPreview != null) {
            File cachedFile = new File(getCacheDir(), CACHE_AVATAR_FILE);
            // The preview uses the same precedence as updateUI: the cached photo first, then the
            // avatar URL. Here the text "null" also counts as no avatar.
            if (cachedFile.exists()) {
                Glide.with(this)
                        .load(cachedFile)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(dialogAvatarPreview);
            } else if (!TextUtils.isEmpty(currentAvatar) && !"null".equals(currentAvatar)) {
                String avatarUrl = currentAvatar.startsWith("http") ? currentAvatar : BASE_DOMAIN + currentAvatar;
                Glide.with(this)
                        .load(avatarUrl)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(dialogAvatarPreview);
            }
            // The dismiss listener is set only when the preview exists, and it clears the shared
            // field so later image results skip this dialog.
            dialog.setOnDismissListener(dialogInterface -> dialogAvatarPreview = null);
        }

        // The avatar list is fetched again every time the dialog opens. If the device is offline,
        // the grid stays empty.
        loadPredefinedAvatarsRecycler(gridAvatars, dialog);

        // Tap on avatar container opens upload dialog — same as btnUploadAvatar
        RelativeLayout avatarChangeContainer = dialog.findViewById(R.id.avatarChangeContainer);
        if (avatarChangeContainer != null) {
            avatarChangeContainer.setOnClickListener(v -> showImageSourceDialog(dialog));
        }

        if (btnBack != null) {
            btnBack.setOnClickListener(v -> dialog.dismiss());
        }

        View videoLanguageCard = dialog.findViewById(R.id.videoLanguageCard);
        if (videoLanguageCard != null) {
            videoLanguageCard.setOnClickListener(v -> showVideoLanguageSelectionDialog(dialog));
        }

        if (btnUploadAvatar != null) {
            btnUploadAvatar.setOnClickListener(v -> showImageSourceDialog(dialog));
        }

        if (btnCancel != null) {
            btnCancel.setOnClickListener(v -> dialog.dismiss());
        }

        if (btnSave != null) {
            btnSave.setOnClickListener(v -> {
                // Both inputs are trimmed before the check, so a username made only of spaces is
                // rejected.
                String username = etUsername != null ? etUsername.getText().toString().trim() : "";
                String bio = etBio != null ? etBio.getText().toString().trim() : "";

                if (TextUtils.isEmpty(username)) {
                    Toast.makeText(this, "Username cannot be empty", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The language and avatar come from the members, which may already hold choices
                // made in the nested dialogs. The hide flag comes from the dialog's own switch.
                updateProfile(username, bio, currentVideoLanguage,
                        switchHideWatchlistDialog != null && switchHideWatchlistDialog.isChecked(),
                        currentAvatar, dialog);
            });
        }

        dialog.show();
    }

    /**
     * Expects JSON of the form {"avatars":[{"src":...}, ...]}. Entries without a src are skipped,
     * and relative paths get BASE_DOMAIN in front. The list is rebuilt on the main thread and a
     * new adapter is set each time.
     */
    private void loadPredefinedAvatarsRecycler(RecyclerView gridAvatars, Dialog dialog) {
        if (isNetworkUnavailable()) {
            return;
        }

        Request request = new Request.Builder()
                .url(AVATARS_JSON_URL)
                .get()
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(ProfileActivity.this, "Failed to load avatars", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body() != null ? response.body().string() : "";
                runOnUiThread(() -> {
                    try {
                        JSONObject json = new JSONObject(responseBody);
                        JSONArray avatarsArray = json.optJSONArray("avatars");

                        avatarUrls.clear();
                        if (avatarsArray != null) {
                            for (int i = 0; i < avatarsArray.length(); i++) {
                                JSONObject avatarObj = avatarsArray.getJSONObject(i);
                                String src = avatarObj.optString("src", "");
                                if (!TextUtils.isEmpty(src)) {
                                    String fullUrl = src.startsWith("http") ? src : BASE_DOMAIN + src;
                                    avatarUrls.add(fullUrl);
                                }
                            }
                        }

                        // A tap stores the relative form. For example, BASE_DOMAIN +
                        // "/profile-icons/a.png" becomes "/profile-icons/a.png". The tap also
                        // deletes the cached photo so the chosen avatar wins the precedence check,
                        // and it draws the avatar in the preview.
                        AvatarRecyclerAdapter adapter = new AvatarRecyclerAdapter(
                                ProfileActivity.this, avatarUrls, avatarUrl -> {
                            // Store relative path
                            currentAvatar = avatarUrl.replace(BASE_DOMAIN, "");
                            clearCachedAvatar();
                            if (dialogAvatarPreview != null) {
                                Glide.with(ProfileActivity.this)
                                        .load(avatarUrl)
                                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                        .into(dialogAvatarPreview);
                            }
                        });
                        gridAvatars.setAdapter(adapter);

                    } catch (Exception e) {
                        Toast.makeText(ProfileActivity.this, "Error loading avatars", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Language picker on the profile screen. A choice takes effect at once: it updates the member
     * and the label, sends the full settings form and closes the dialog. The current value decides
     * which row starts checked: sub is 0, dub is 1, anything else is 2.
     */
    private void showVideoLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DarkAlertDialogWhiteText);
        builder.setTitle("Select Video Language");

        String[] languages = {"Sub", "Dub", "Sub & Dub"};
        int selectedIndex = 2;
        switch (currentVideoLanguage.toLowerCase()) {
            case "sub":
                selectedIndex = 0;
                break;
            case "dub":
                selectedIndex = 1;
                break;
            default:
                selectedIndex = 2;
                break;
        }

        builder.setSingleChoiceItems(languages, selectedIndex, (dialog, which) -> {
            switch (which) {
                case 0: currentVideoLanguage = "sub"; break;
                case 1: currentVideoLanguage = "dub"; break;
                case 2: currentVideoLanguage = "both"; break;
            }
            if (txtVideoLanguage != null) {
                txtVideoLanguage.setText(getLanguageDisplayText(currentVideoLanguage));
            }
            updateProfileSettings();
            dialog.dismiss();
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        // create() gives the dialog a window, so setting the background here does not need show()
        // first.
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_background);

        // The styling happens in the show listener because the title, list rows and buttons exist
        // only once the dialog is shown. Only rows that are laid out at that moment are restyled.
        dialog.setOnShowListener(d -> {
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (title != null) {
                title.setTextColor(Color.WHITE);
                title.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_regular));
            }

            ListView listView = dialog.getListView();
            if (listView != null) {
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View child = listView.getChildAt(i);
                    if (child instanceof TextView) {
                        TextView tv = (TextView) child;
                        tv.setTextColor(Color.WHITE);
                        tv.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_regular));
                        tv.setTextSize(16);
                    }
                }
            }

            Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (cancelButton != null) {
                cancelButton.setTextColor(Color.WHITE);
                cancelButton.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_regular));
            }
        });

        dialog.show();
    }

    /**
     * The same picker, used inside the edit dialog. It only updates the member and the dialog's
     * label, and nothing is sent until Save is pressed in the parent dialog.
     */
    private void showVideoLanguageSelectionDialog(Dialog parentDialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Video Language");

        String[] languages = {"Sub", "Dub", "Sub & Dub"};
        int selectedIndex = 2;
        switch (currentVideoLanguage.toLowerCase()) {
            case "sub":
                selectedIndex = 0;
                break;
            case "dub":
                selectedIndex = 1;
                break;
            default:
                selectedIndex = 2;
                break;
        }

        builder.setSingleChoiceItems(languages, selectedIndex, (dialog, which) -> {
            switch (which) {
                case 0: currentVideoLanguage = "sub"; break;
                case 1: currentVideoLanguage = "dub"; break;
                case 2: currentVideoLanguage = "both"; break;
            }
            TextView txtSelectedLanguage = parentDialog.findViewById(R.id.txtSelectedLanguage);
            if (txtSelectedLanguage != null) {
                txtSelectedLanguage.setText(getLanguageDisplayText(currentVideoLanguage));
            }
            dialog.dismiss();
        });

        // A null listener still dismisses the dialog, because AlertDialog buttons close the dialog
        // after their click handling.
        builder.setNegativeButton("Cancel", null);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_background);

        dialog.setOnShowListener(d -> {
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (title != null) {
                title.setTextColor(Color.WHITE);
                title.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_regular));
            }

            ListView listView = dialog.getListView();
            if (listView != null) {
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View child = listView.getChildAt(i);
                    if (child instanceof TextView) {
                        TextView tv = (TextView) child;
                        tv.setTextColor(Color.WHITE);
                        tv.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_regular));
                        tv.setTextSize(16);
                    }
                }
            }

            Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (cancelButton != null) {
                cancelButton.setTextColor(Color.WHITE);
                cancelButton.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_regular));
            }
        });

        dialog.show();
    }

    /**
     * A GridView version of the avatar list. An ArrayAdapter shows the avatars, and a tap records
     * both the full URL and the relative path, removes the cached photo and finds the preview
     * through the dialog.
     */
    private void loadPredefinedAvatars(GridView gridAvatars, Dialog dialog) {
        if (gridAvatars == null) return;

        Request request = new Request.Builder()
                .url(AVATARS_JSON_URL)
                .get()
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(ProfileActivity.this, "Failed to load avatars", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body() != null ? response.body().string() : "";

                runOnUiThread(() -> {
                    try {
                        JSONObject json = new JSONObject(responseBody);
                        JSONArray avatarsArray = json.optJSONArray("avatars");

                        avatarUrls.clear();
                        // An empty or missing array leaves avatarUrls empty, so the grid shows
                        // nothing and no error toast appears.
                        if (avatarsArray != null && avatarsArray.length() > 0) {
                            for (int i = 0; i < avatarsArray.length(); i++) {
                                JSONObject avatarObj = avatarsArray.getJSONObject(i);
                                String src = avatarObj.optString("src", "");
                                if (!TextUtils.isEmpty(src)) {
                                    String fullUrl = src.startsWith("http") ? src : BASE_DOMAIN + src;
                                    avatarUrls.add(fullUrl);
                                }
                            }
                        }

                        AvatarGridAdapter adapter = new AvatarGridAdapter(ProfileActivity.this, avatarUrls);
                        gridAvatars.setAdapter(adapter);

                        gridAvatars.setOnItemClickListener((parent, view, position, id) -> {
                            // The position indexes avatarUrls, which is the same list the adapter
                            // was built from, so the tapped item and the stored URL match.
                            selectedAvatarUrl = avatarUrls.get(position);
                            currentAvatar = selectedAvatarUrl.replace(BASE_DOMAIN, "");

                            clearCachedAvatar();

                            ImageView preview = dialog.findViewById(R.id.currentAvatarPreview);
                            if (preview != null) {
                                Glide.with(ProfileActivity.this)
                                        .load(selectedAvatarUrl)
                                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                        .into(preview);
                            }
                            Toast.makeText(ProfileActivity.this, "Avatar selected", Toast.LENGTH_SHORT).show();
                        });

                    } catch (JSONException e) {
                        Log.e(TAG, "Error parsing avatars JSON: " + e.getMessage());
                        Toast.makeText(ProfileActivity.this, "Error loading avatars", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Every photo flow asks for camera permission first, even for the gallery. Then it asks for
     * storage and finally opens the chosen source. Each step moves on from its own check or from
     * the permission result.
     */
    private void startAvatarPermissionFlow(boolean isCamera) {
        pendingCamera = isCamera;
        pendingGallery = !isCamera;
        requestCameraPermission();
    }

    /**
     * When the permission is already granted, no prompt appears and the chain goes straight to the
     * storage step.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CODE_CAMERA);
        } else {
            // Camera granted — move on to storage
            requestStoragePermission();
        }
    }

    /**
     * From API 33 (TIRAMISU) the image read permission is READ_MEDIA_IMAGES. Earlier versions ask
     * for the external storage read and write pair together. Each branch returns after a request,
     * and onRequestPermissionsResult continues the chain.
     */
    private void requestStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                        PERMISSION_REQUEST_CODE_STORAGE);
                return;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        PERMISSION_REQUEST_CODE_STORAGE);
                return;
            }
        }
        // Reached only when every storage permission is already granted.
        openImageSourceAfterPermission();
    }

    /**
     * Launches whichever source is pending. When no app can handle the capture intent, nothing is
     * launched and nothing is shown. Both flags are cleared afterwards, so a stray permission
     * callback launches nothing.
     */
    private void openImageSourceAfterPermission() {
        if (pendingCamera) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                cameraLauncher.launch(cameraIntent);
            }
        } else if (pendingGallery) {
            imagePickerLauncher.launch("image/*");
        }
        pendingCamera = false;
        pendingGallery = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The grant results are not checked. Both branches move the chain forward, so a denied
        // permission still leads to the next step.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            // Regardless of camera permission result, always check storage next
            requestStoragePermission();

        } else if (requestCode == PERMISSION_REQUEST_CODE_STORAGE) {
            // Regardless of storage permission result, always open the image source
            openImageSourceAfterPermission();
        }
    }
    /**
     * Row 0 starts the camera flow and row 1 starts the gallery flow. The dialog closes itself
     * after a row is tapped.
     */
    private void showImageSourceDialog(Dialog parentDialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Image Source");
        String[] options = {"Camera", "Gallery"};

        builder.setItems(options, (dialog, which) -> {
            if (which == 0) {
                startAvatarPermissionFlow(true);  // Camera
            } else {
                startAvatarPermissionFlow(false); // Gallery
            }
        });

        builder.setNegativeButton("Cancel", null);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_background);

        dialog.setOnShowListener(d -> {
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (title != null) {
                title.setTextColor(Color.WHITE);
                title.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_regular));
            }

            ListView listView = dialog.getListView();
            if (listView != null) {
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View child = listView.getChildAt(i);
                    if (child instanceof TextView) {
                        TextView tv = (TextView) child;
                        tv.setTextColor(Color.WHITE);
                        tv.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_regular));
                        tv.setTextSize(16);
                    }
                }
            }

            Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (cancelButton != null) {
                cancelButton.setTextColor(Color.WHITE);
                cancelButton.setTypeface(ResourcesCompat.getFont(this, R.font.poppins_regular));
            }
        });

        dialog.show();
    }

    /**
     * inSampleSize 2 halves each side, so a 4000×3000 image decodes to 2000×1500, a quarter of the
     * pixels. A stream that does not decode gives a null bitmap and nothing happens. currentAvatar
     * is left unchanged, and updateProfile detects the photo through the cache file.
     */
    private void handleImageSelection(Uri imageUri) {
        try {
            InputStream imageStream = getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
            if (imageStream != null) {
                imageStream.close();
            }
            if (bitmap != null) {
                String savedPath = saveAvatarToCache(bitmap);
                if (savedPath != null) {
                    File cachedFile = new File(savedPath);
                    Glide.with(this)
                            .load(cachedFile)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into(userAvatar);

                    if (dialogAvatarPreview != null) {
                        Glide.with(this)
                                .load(cachedFile)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(dialogAvatarPreview);
                    }
                    Toast.makeText(this, "Avatar updated", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here, for example when the Uri can no longer be opened.
            Log.e(TAG, "Error loading image: " + e.getMessage());
            Toast.makeText(this, "Error loading image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The camera thumbnail is saved as is, without resampling, and then drawn on both the screen
     * and the open dialog's preview.
     */
    private void handleCapturedImage(Bitmap bitmap) {
        if (bitmap != null) {
            String savedPath = saveAvatarToCache(bitmap);
            if (savedPath != null) {
                File cachedFile = new File(savedPath);
                Glide.with(this)
                        .load(cachedFile)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(userAvatar);

                if (dialogAvatarPreview != null) {
                    Glide.with(this)
                            .load(cachedFile)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into(dialogAvatarPreview);
                }
                Toast.makeText(this, "Avatar updated", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the update form and, on success, copies the values into the members and preferences.
     * The bio goes through the same cleaning as parseUserData. When the cache file exists, the
     * avatar sent is currentAvatar, and otherwise the avatar parameter. Called from the edit
     * dialog, both are currentAvatar.
     */
    private void updateProfile(String username, String bio, String videoLanguage,
                               boolean hideWatchlist, String avatar, Dialog dialog) {
        if (isNetworkUnavailable()) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            redirectToNoInternet();
            return;
        }

        String cleanBio;
        if (bio == null || bio.equals("null") || bio.trim().isEmpty()) {
            cleanBio = "";
        } else {
            cleanBio = bio.trim();
        }

        boolean isAvatarCached = new File(getCacheDir(), CACHE_AVATAR_FILE).exists();
        String avatarParam;

        if (isAvatarCached) {
            avatarParam = currentAvatar;
        } else {
            avatarParam = avatar;
        }

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("username", username);
        formBuilder.add("bio", cleanBio);
        formBuilder.add("video_language", videoLanguage);
        formBuilder.add("hide_watchlist", hideWatchlist ? "1" : "0");
        formBuilder.add("avatar", avatarParam);

        Request request = new Request.Builder()
                .url(UPDATE_PROFILE_URL)
                .post(formBuilder.build())
                .build();

        // The loader starts before the request. Both callbacks stop it before they show their
        // toast.
        if (bubbleLoader != null) {
            bubbleLoader.setVisibility(View.VISIBLE);
            bubbleLoader.start();
        }

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    stopLoaders();
                    Toast.makeText(ProfileActivity.this, "Failed to update profile", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body() != null ? response.body().string() : "";
                Log.d(TAG, "Update profile response: " + responseBody);
                runOnUiThread(() -> {
                    stopLoaders();
                    try {
                        JSONObject json = new JSONObject(responseBody);
                        if (json.optBoolean("success", false)) {
                            // The members change only after the server reports success, so a
                            // rejected save leaves the screen as it was.
                            currentUsername = username;
                            currentBio = cleanBio;
                            currentVideoLanguage = videoLanguage;
                            ProfileActivity.this.hideWatchlist = hideWatchlist;
                            currentAvatar = avatar;

                            // Name, avatar URL, bio and settings are written back here. The stored
                            // email and join date keep their values.
                            SharedPreferences.Editor editor = getSharedPreferences("UserPrefs", MODE_PRIVATE).edit();
                            editor.putString("userName", username);
                            editor.putString("avatarUrl", avatar.startsWith("http") ? avatar : BASE_DOMAIN + avatar);
                            editor.putString("userBio", cleanBio);
                            editor.putString("videoLanguage", videoLanguage);
                            editor.putBoolean("hideWatchlist", hideWatchlist);
                            editor.apply();

                            updateUI();

                            // The dialog is closed only after success. On an error it stays open,
                            // so the user can correct the input and retry.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(ProfileActivity.this, "Profile updated successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            // The server's error text is shown when present, and otherwise a
                            // generic message.
                            String errorMsg = json.optString("error", "Failed to update profile");
                            Toast.makeText(ProfileActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSON parse error: " + e.getMessage());
                        Toast.makeText(ProfileActivity.this, "Failed to update profile", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation. Only Yes leads to performLogout, and the styling below follows the
     * same show-then-style order as the exit dialog.
     */
    private void logoutUser() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Logout")
                .setMessage("Are you sure you want to logout?")
                .setPositiveButton("Yes", (d, which) -> {
                    performLogout();
                })
                .setNegativeButton("No", (d, which) -> {
                    d.dismiss();
                })
                .setCancelable(true)
                .create();
        dialog.show();

        try {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.dialog_background);
            }

            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (title != null) {
                title.setTextColor(getResources().getColor(R.color.dialog_text));
                title.setTypeface(getResources().getFont(R.font.poppins_semibold));
                title.setTextSize(16f);
            }

            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null) {
                message.setTextColor(getResources().getColor(R.color.dialog_text));
                message.setTypeface(getResources().getFont(R.font.poppins_medium));
                message.setTextSize(14f);
                message.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }

            Button btnYes = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (btnYes != null) {
                btnYes.setTextColor(getResources().getColor(R.color.playing_text));
                btnYes.setTypeface(getResources().getFont(R.font.poppins_semibold));
                btnYes.setTextSize(14f);
            }

            Button btnNo = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (btnNo != null) {
                btnNo.setTextColor(getResources().getColor(R.color.playing_text));
                btnNo.setTypeface(getResources().getFont(R.font.poppins_semibold));
                btnNo.setTextSize(14f);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local data is cleared in all three outcomes: offline, transport failure and any response.
     * The server's reply is only logged, so the local logout never waits for or depends on it.
     */
    private void performLogout() {
        if (isNetworkUnavailable()) {
            runOnUiThread(() -> {
                clearLocalData();
                Toast.makeText(this, "Logged out successfully", Toast.LENGTH_SHORT).show();
                redirectToNoInternet();
            });
            return;
        }

        Request request = new Request.Builder()
                .url(LOGOUT_URL)
                .get()
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Logout API failure: " + e.getMessage());
                runOnUiThread(() -> {
                    clearLocalData();
                    Toast.makeText(ProfileActivity.this, "Logged out successfully", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body() != null ? response.body().string() : "";
                Log.d(TAG, "Logout response: " + responseBody);
                runOnUiThread(() -> {
                    clearLocalData();
                    Toast.makeText(ProfileActivity.this, "Logged out successfully", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * editor.clear() removes every key in "UserPrefs", not just the profile keys. After that,
     * updateUI switches to the logged-out layout.
     */
    private void clearLocalData() {
        SharedPreferences.Editor editor = getSharedPreferences("UserPrefs", MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        clearCachedAvatar();

        isLoggedIn = false;

        updateUI();
    }

    /**
     * Sets the spinner colours and wires pull-to-refresh. Offline, the spinner is stopped before
     * the redirect. Otherwise a refresh runs without the bubble loader, and stopLoaders ends the
     * spinner.
     */
    private void setupSwipeRefresh() {
        if (swipeRefresh == null) return;

        try {
            swipeRefresh.setColorSchemeColors(Color.parseColor("#A6D928"));
            swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor("#151515"));

            swipeRefresh.setOnRefreshListener(() -> {
                if (isActivityDestroyed || isFinishing()) {
                    swipeRefresh.setRefreshing(false);
                    return;
                }

                if (isNetworkUnavailable()) {
                    swipeRefresh.setRefreshing(false);
                    redirectToNoInternet();
                    return;
                }

                isRefreshingFromSwipe = true;
                loadProfileData(false);
            });
        } catch (Exception e) {
            logError("setupSwipeRefresh Error", e);
        }
    }

    /**
     * The profile tab reloads the data instead of opening a new screen. The other tabs highlight
     * themselves and start their screen. The last call marks the profile tab active when the
     * screen first appears.
     */
    private void setupBottomNav() {
        try {
            if (navHome != null) {
                navHome.setOnClickListener(v -> {
                    setActiveTab("home");
                    startActivity(new Intent(this, MainActivity.class));
                    overridePendingTransition(0, 0);
                });
            }
            if (navSchedule != null) {
                navSchedule.setOnClickListener(v -> {
                    if (!isActivityDestroyed && !isFinishing()) {
                        setActiveTab("schedule");
                        if (bubbleLoader != null) {
                            bubbleLoader.setVisibility(View.VISIBLE);
                            bubbleLoader.start();
                        }
                        startActivity(new Intent(this, ScheduleActivity.class));
                        overridePendingTransition(0, 0);
                    }
                });
            }
            if (navAnime != null) {
                navAnime.setOnClickListener(v -> {
                    if (!isActivityDestroyed && !isFinishing()) {
                        setActiveTab("anime");
                        if (bubbleLoader != null) {
                            bubbleLoader.setVisibility(View.VISIBLE);
                            bubbleLoader.start();
                        }
                        startActivity(new Intent(this, AnimeActivity.class));
                        overridePendingTransition(0, 0);
                    }
                });
            }
            if (navMovies != null) {
                navMovies.setOnClickListener(v -> {
                    if (!isActivityDestroyed && !isFinishing()) {
                        setActiveTab("movies");
                        if (bubbleLoader != null) {
                            bubbleLoader.setVisibility(View.VISIBLE);
                            bubbleLoader.start();
                        }
                        startActivity(new Intent(this, MoviesActivity.class));
                        overridePendingTransition(0, 0);
                    }
                });
            }
            if (navProfile != null) {
                navProfile.setOnClickListener(v -> {
                    if (!isActivityDestroyed && !isFinishing()) {
                        setActiveTab("profile");
                        refreshProfile();
                    }
                });
            }
            setActiveTab("profile");
        } catch (Exception e) {
            logError("setupBottomNav Error", e);
        }
    }

    /**
     * Every icon is first set to the inactive grey, then only the chosen tab's icon gets the
     * active colour and the active background. An unknown tab name leaves all icons grey.
     */
    private void setActiveTab(String tab) {
        try {
            int activeColor = Color.parseColor("#000000");
            int inactiveColor = Color.parseColor("#777777");

            if (iconHome != null) iconHome.setColorFilter(inactiveColor);
            if (iconSchedule != null) iconSchedule.setColorFilter(inactiveColor);
            if (iconAnime != null) iconAnime.setColorFilter(inactiveColor);
            if (iconMovies != null) iconMovies.setColorFilter(inactiveColor);
            if (iconProfile != null) iconProfile.setColorFilter(inactiveColor);

            switch (tab) {
                case "home":
                    View navHome = findViewById(R.id.navHome);
                    if (navHome != null) navHome.setBackgroundResource(R.drawable.nav_active_bg);
                    if (iconHome != null) iconHome.setColorFilter(activeColor);
                    break;
                case "schedule":
                    View navSchedule = findViewById(R.id.navSchedule);
                    if (navSchedule != null) navSchedule.setBackgroundResource(R.drawable.nav_active_bg);
                    if (iconSchedule != null) iconSchedule.setColorFilter(activeColor);
                    break;
                case "anime":
                    View navAnime = findViewById(R.id.navAnime);
                    if (navAnime != null) navAnime.setBackgroundResource(R.drawable.nav_active_bg);
                    if (iconAnime != null) iconAnime.setColorFilter(activeColor);
                    break;
                case "movies":
                    View navMovies = findViewById(R.id.navMovies);
                    if (navMovies != null) navMovies.setBackgroundResource(R.drawable.nav_active_bg);
                    if (iconMovies != null) iconMovies.setColorFilter(activeColor);
                    break;
                case "profile":
                    View navProfile = findViewById(R.id.navProfile);
                    if (navProfile != null) navProfile.setBackgroundResource(R.drawable.nav_active_bg);
                    if (iconProfile != null) iconProfile.setColorFilter(activeColor);
                    break;
            }
        } catch (Exception e) {
            logError("setActiveTab Error", e);
        }
    }

    /**
     * This is the inverse of isNetworkUnavailable.
     */
    private boolean isNetworkAvailable() {
        return !isNetworkUnavailable();
    }

    /**
     * A network counts as usable when the active one has a Wi-Fi, cellular or Ethernet transport.
     * Only the transport type is checked, not whether internet access has been validated. Any
     * other transport, a missing service, a missing network or an exception counts as unavailable.
     */
    private boolean isNetworkUnavailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return true;

            android.net.Network network = cm.getActiveNetwork();
            if (network == null) return true;

            android.net.NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps == null) return true;

            return !(caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) ||
                    caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET));
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the current task, so the offline screen becomes
     * its only activity. The extra carries this class's simple name, "ProfileActivity".
     */
    private void redirectToNoInternet() {
        Intent intent = new Intent(this, NoInternetActivity.class);
        intent.putExtra("SOURCE_ACTIVITY", getClass().getSimpleName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Fades the loader out over 500 ms, then stops it, hides it and restores its alpha so the next
     * show starts fully visible. It also fades in the layout that matches isLoggedIn over 800 ms
     * and ends the swipe spinner.
     */
    private void stopLoaders() {
        runOnUiThread(() -> {
            if (bubbleLoader != null) {
                bubbleLoader.animate()
                        .alpha(0f)
                        .setDuration(500)
                        .withEndAction(() -> {
                            bubbleLoader.stop();
                            bubbleLoader.setVisibility(View.GONE);
                            bubbleLoader.setAlpha(1f);
                        })
                        .start();
            }

            // The layout is chosen from isLoggedIn at call time, so a logout finished just before
            // this call reveals the logged-out layout.
            View mainLayout = isLoggedIn ? loggedInLayout : loggedOutLayout;
            if (mainLayout != null) {
                mainLayout.setVisibility(View.VISIBLE);
                mainLayout.setAlpha(0f);
                mainLayout.animate()
                        .alpha(1f)
                        .setDuration(800)
                        .start();
            }

            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Shows a long toast on the main thread.
     */
    private void showNetworkError() {
        runOnUiThread(() -> {
            Toast.makeText(this, "No internet connection. Please check your network.",
                    Toast.LENGTH_LONG).show();
        });
    }

    /**
     * Uses the platform AlertDialog. It cannot be cancelled, so OK is the only way out and it
     * finishes the activity. If showing the dialog throws, the activity finishes directly.
     */
    private void showErrorAndFinish(String message) {
        runOnUiThread(() -> {
            try {
                new android.app.AlertDialog.Builder(this)
                        .setTitle("Error")
                        .setMessage(message)
                        .setPositiveButton("OK", (d, w) -> finish())
                        .setCancelable(false)
                        .show();
            } catch (Exception e) {
                finish();
            }
        });
    }

    /**
     * Prints the full stack trace and logs one error line with the message under TAG.
     */
    private void logError(String message, Exception e) {
        e.printStackTrace();
        Log.e(TAG, message + ": " + e.getMessage());
    }

    /**
     * Reloads without the bubble loader. isLoading still drops the call if a fetch is running.
     */
    private void refreshProfile() {
        loadProfileData(false);
    }

    /**
     * CLEAR_TOP brings an existing MainActivity forward and removes the activities above it. This
     * screen then finishes without an exit animation.
     */
    private void navigateBack() {
        if (!isActivityDestroyed && !isFinishing()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key event on this screen is passed to App.touch.
        App.touch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the loaders here also ends loaders started by navigation clicks, so they are
        // gone when the user comes back.
        stopLoaders();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen repeats the app check and the network check, then refreshes
        // the profile without the bubble loader.
        App.checkAndRestartApp(this);
        if (isNetworkUnavailable()) {
            redirectToNoInternet();
            return;
        }
        loadProfileData(false);
    }

    @Override
    public void finish() {
        // Every finish path, including the offline redirect and the error dialog, leaves without
        // an exit animation.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // The flag is set first, so the clock loop stops at its next tick and click handlers that
        // arrive late do nothing.
        isActivityDestroyed = true;
        if (badgeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(badgeReceiver);
        }
        super.onDestroy();
    }

    /**
     * ArrayAdapter over the shared URL list that reuses row views. Glide's into() cancels any
     * earlier load on a reused ImageView, so a recycled row does not show an image from another
     * position.
     */
    private class AvatarGridAdapter extends android.widget.ArrayAdapter<String> {
        private Context context;
        private List<String> avatarUrls;

        AvatarGridAdapter(Context context, List<String> avatarUrls) {
            super(context, R.layout.item_avatar, avatarUrls);
            this.context = context;
            this.avatarUrls = avatarUrls;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_avatar, parent, false);
            }

            ImageView pic = convertView.findViewById(R.id.avatarImage);
            String url = avatarUrls.get(position);

            // Each avatar is cropped to a circle. The profile icon covers both the loading time
            // and any failed load.
            Glide.with(context)
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(R.drawable.ic_profile)
                    .error(R.drawable.ic_profile)
                    .into(pic);

            return convertView;
        }
    }
}
