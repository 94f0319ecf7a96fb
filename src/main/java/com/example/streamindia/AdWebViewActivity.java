/*
 * Shows one configured ad page in a WebView and reports to the caller whether the ad counts as
 * done, with at most one completion per ad id per calendar day. onCreate wires the views, reads
 * the extras, configures the WebView, loads the ad URL and then sets the UI for the ad kind. For
 * ordinary ads, the first http(s) link tapped in the page opens in an external browser, and a
 * background thread times the stay. Five seconds away marks the ad complete, while returning
 * sooner resets it. Ads whose URL carries the "(adsense)" marker need no click; a close button
 * appears three seconds after each page finishes.
 */
package com.example.streamindia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import java.util.Calendar;

public class AdWebViewActivity extends AppCompatActivity {
    // ==================== CONSTANTS ====================
    public static final String EXTRA_AD_TYPE = "ad_type";
    public static final String EXTRA_AD_ID = "ad_id";
    public static final String EXTRA_SOURCE_ACTIVITY = "source_activity";
    
    public static final int AD_TYPE_MANDATORY_1 = 1;
    public static final int AD_TYPE_MANDATORY_2 = 2;
    public static final int AD_TYPE_MANDATORY_3 = 3;
    public static final int AD_TYPE_MANDATORY_4 = 4;
    
    /**
     * Threshold compared with SystemClock.elapsedRealtime() deltas, both by the checker thread and
     * in onResume, so wall-clock changes do not affect it.
     */
    private static final long EXTERNAL_STAY_REQUIRED_MS = 5000; // 5 seconds
    private static final String PREF_NAME = "StreamIndiaAdPrefs";
    private static final String KEY_AD_COMPLETED = "ad_completed_";
    
    // ==================== VARIABLES ====================
    private WebView webView;
    private View btnClose;
    private ImageView btnBack;
    private TextView tvStatus, tvTimer;
    /**
     * Created during activity construction, so it posts to the main thread's looper; it only
     * carries the delayed show of the AdSense close button.
     */
    private Handler closeButtonHandler = new Handler();
    private Runnable showCloseButtonRunnable;
    private Typeface poppinsMedium, symbolFont;
    
    private int adType;
    private String adId;
    private boolean isAdClicked = false;
    /**
     * Volatile because the UI thread writes it and the checker thread polls it as its loop
     * condition; clearing it is how onResume and onAdSuccess stop the loop.
     */
    private volatile boolean isExternalBrowserOpened = false;
    private long externalBrowserOpenTime = 0;
    private Thread externalStayChecker;
    /**
     * Read by the checker thread as its second loop condition, and by the back handlers to decide
     * whether leaving is allowed.
     */
    private volatile boolean adCompleted = false;
    /**
     * Set only by loadAdFromConfig, before updateUIForAdType runs; it switches every handler to
     * the no-click path.
     */
    private boolean isAdSenseAd = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().setStatusBarColor(Color.parseColor("#0e0e0e"));
        getWindow().setNavigationBarColor(Color.parseColor("#0e0e0e"));
        
        // Enabled from the start, so it takes every back press: AdSense ads leave at once, and
        // other ads only toast until adCompleted is true.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (isAdSenseAd) {
                    finishWithResult();
                    return;
                }
                if (adCompleted) {
                    finishWithResult();
                }
                else {
                    Toast.makeText(AdWebViewActivity.this, "You must complete the ad", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        // The layout must be set before initViews looks up views, and fonts before initViews
        // applies them. setupWebView installs the client before loadAdFromConfig calls loadUrl,
        // and updateUIForAdType runs last because it reads isAdSenseAd.
        setContentView(R.layout.activity_ad_webview);
        
        loadFonts();
        initViews();
        getIntentData();
        setupWebView();
        setupClickListeners();
        loadAdFromConfig();
        updateUIForAdType();
    }
    
    private void loadFonts() {
        try {
            // On failure both typefaces fall back to platform defaults; on success symbolFont
            // keeps whatever value it already holds.
            ResourcesCompat.getFont(this, R.font.poppins_regular);
            poppinsMedium = ResourcesCompat.getFont(this, R.font.poppins_medium);
        } catch (Exception e) {
            e.printStackTrace();
            poppinsMedium = Typeface.DEFAULT_BOLD;
            symbolFont = Typeface.DEFAULT;
        }
    }
    
    private void initViews() {
        webView = findViewById(R.id.webView);
        FrameLayout loadingScreen = findViewById(R.id.loadingScreen);
        btnBack = findViewById(R.id.btnBack);
        btnClose = findViewById(R.id.btnClose);
        tvStatus = findViewById(R.id.tvStatus);
        tvTimer = findViewById(R.id.tvTimer);
        
        if (loadingScreen != null) {
            loadingScreen.setVisibility(View.GONE);
        }
        
        if (tvStatus != null) {
            tvStatus.setTypeface(poppinsMedium);
        }
        
        if (tvTimer != null) {
            tvTimer.setTypeface(symbolFont);
        }
    }
    
    private void getIntentData() {
        Intent intent = getIntent();
        // An absent type gives 0, which matches no case in loadAdFromConfig, so adUrl stays null
        // and the activity finishes with the invalid URL toast.
        adType = intent.getIntExtra(EXTRA_AD_TYPE, 0);
        adId = intent.getStringExtra(EXTRA_AD_ID);
        
        // ✅ ONE TIME PER DAY CHECK
        if (isAdCompletedToday(adId)) {
            Toast.makeText(this, "✓ Ad already completed today", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }
    
    private void loadAdFromConfig() {
        String adUrl = null;
        
        switch (adType) {
            case AD_TYPE_MANDATORY_1:
                adUrl = Config.AD1;
                break;
            case AD_TYPE_MANDATORY_2:
                adUrl = Config.AD2;
                break;
            case AD_TYPE_MANDATORY_3:
                adUrl = Config.AD3;
                break;
            case AD_TYPE_MANDATORY_4:
                adUrl = Config.AD4;
                break;
        }

        // Check if it's AdSense
        if (adUrl != null && adUrl.contains("(adsense)")) {
            isAdSenseAd = true;
            adUrl = adUrl.replace("(adsense)", "").trim();
        }

        // Null or empty after stripping means no usable URL, so the activity ends without setting
        // a result.
        if (adUrl != null && !adUrl.isEmpty()) {
            FrameLayout loadingScreen = findViewById(R.id.loadingScreen);
            if (loadingScreen != null) {
                loadingScreen.setVisibility(View.VISIBLE);
            }
            webView.loadUrl(adUrl);
        } else {
            Toast.makeText(this, "Invalid ad URL", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    
    private void setupWebView() {
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setEnableSmoothTransition(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        
        webView.setWebViewClient(new AdWebViewClient());
        
        settings.setUserAgentString("Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36");
    }
    
    private class AdWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            
            // The loading overlay is shown only when a navigation starts with progress below 10.
            if (view.getProgress() < 10) {
                runOnUiThread(() -> {
                    FrameLayout loadingScreen = findViewById(R.id.loadingScreen);
                    if (loadingScreen != null) {
                        loadingScreen.setVisibility(View.VISIBLE);
                    }
                });
            }

            // Each new AdSense page hides the close button and cancels any pending show, so the
            // three-second delay restarts from the latest page finish.
            if (isAdSenseAd) {
                runOnUiThread(() -> {
                    btnClose.setVisibility(View.GONE);
                });
                closeButtonHandler.removeCallbacks(showCloseButtonRunnable);
            }
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            runOnUiThread(() -> {
                FrameLayout loadingScreen = findViewById(R.id.loadingScreen);
                if (loadingScreen != null) {
                    loadingScreen.setVisibility(View.GONE);
                }
            });

            if (isAdSenseAd) {
                showCloseButtonRunnable = () -> {
                    runOnUiThread(() -> {
                        if (!isFinishing() && !isDestroyed()) {
                            btnClose.setVisibility(View.VISIBLE);
                        }
                    });
                };
                // The button appears three seconds after the finish, unless another page starts
                // first or the activity is already finishing or destroyed.
                closeButtonHandler.postDelayed(showCloseButtonRunnable, 3000);
            }
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            runOnUiThread(() -> {
                FrameLayout loadingScreen = findViewById(R.id.loadingScreen);
                if (loadingScreen != null) {
                    loadingScreen.setVisibility(View.GONE);
                }
                Toast.makeText(AdWebViewActivity.this, "Failed to load page", Toast.LENGTH_SHORT).show();
            });
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // This prefix covers both http and https, so every web navigation inside the page is
            // diverted to handleAdClick and never loaded in the WebView. While isAdClicked is set,
            // later taps are consumed with no effect. Other schemes return false and are left to
            // the WebView.
            if (url.startsWith("http")) {
                handleAdClick(url);
                return true;
            }
            return false;
        }
    }
    
    private void setupClickListeners() {
        btnBack.setOnClickListener(v -> {
            if (isAdSenseAd) {
                finishWithResult();
                return;
            }
            if (!adCompleted) {
                Toast.makeText(this, "Complete the ad first", Toast.LENGTH_SHORT).show();
            } else {
                finishWithResult();
            }
        });
        
        btnClose.setOnClickListener(v -> finishWithResult());
    }
    
    /**
     * The caller always receives the ad id. AdSense ads always report completed=true with
     * RESULT_OK; other ads report their adCompleted flag, and RESULT_CANCELED when it is false.
     */
    private void finishWithResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_AD_ID, adId);

        if (isAdSenseAd) {
            resultIntent.putExtra("completed", true);
            setResult(RESULT_OK, resultIntent);
        } else {
            resultIntent.putExtra("completed", adCompleted);
            if (adCompleted) {
                setResult(RESULT_OK, resultIntent);
            } else {
                setResult(RESULT_CANCELED, resultIntent);
            }
        }
        finish();
    }
    
    private void updateUIForAdType() {
        tvStatus.setVisibility(View.VISIBLE);

        // Get ad number (1,2,3,4)
        String adNumber = "";
        // Any other type leaves adNumber empty, so the status reads "AD  • CLICK & STAY 5 SEC".
        switch (adType) {
            case AD_TYPE_MANDATORY_1: adNumber = "1"; break;
            case AD_TYPE_MANDATORY_2: adNumber = "2"; break;
            case AD_TYPE_MANDATORY_3: adNumber = "3"; break;
            case AD_TYPE_MANDATORY_4: adNumber = "4"; break;
        }

        // For AdSense every control is hidden; the close button returns only through
        // onPageFinished's delayed runnable.
        if (isAdSenseAd) {
            tvStatus.setVisibility(View.GONE);
            tvTimer.setVisibility(View.GONE);
            btnClose.setVisibility(View.GONE);
            btnBack.setVisibility(View.GONE);
        } else {
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText("⏺️ AD " + adNumber + " • CLICK & STAY 5 SEC");
            tvStatus.setTextColor(Color.parseColor("#FFA726"));

            tvTimer.setVisibility(View.VISIBLE);
            tvTimer.setText("⏱️ 0/5 sec");
            tvTimer.setTypeface(symbolFont);
            tvTimer.setTextColor(Color.parseColor("#FFFFFF"));

            btnClose.setVisibility(View.GONE);
            btnBack.setVisibility(View.VISIBLE);
        }
    }
    
    private void handleAdClick(String clickedUrl) {
        // Guards against a second tap starting another timer while the first attempt is still
        // running.
        if (isAdClicked) return;
        
        isAdClicked = true;
        // The flags and start time are set before the thread starts, because its loop exits at
        // once unless isExternalBrowserOpened is already true.
        isExternalBrowserOpened = true;
        externalBrowserOpenTime = SystemClock.elapsedRealtime();
        
        tvStatus.setText("⏺️ STAY 5 SECONDS IN BROWSER...");
        tvStatus.setTextColor(Color.parseColor("#FFA726"));
        tvTimer.setText("⏱️ 0/5 sec");
        tvTimer.setTextColor(Color.parseColor("#FFFFFF"));
        
        startExternalStayChecker();
        
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickedUrl));
            startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(AdWebViewActivity.this, "Cannot open link", Toast.LENGTH_SHORT).show();
            // Clearing both flags after a failed launch makes the checker loop stop at its next
            // check and allows a new tap.
            isAdClicked = false;
            isExternalBrowserOpened = false;
        }
    }
    
    private void startExternalStayChecker() {
        // Polls every 100 ms. For example, 4300 ms elapsed gives elapsedSeconds 4 and a green "4/5
        // sec". At 5000 ms or more it hands off to onAdSuccess on the UI thread and exits.
        // elapsedSeconds is captured per pass, because the lambda needs an effectively final
        // value.
        externalStayChecker = new Thread(() -> {
            while (isExternalBrowserOpened && !adCompleted) {
                long elapsed = SystemClock.elapsedRealtime() - externalBrowserOpenTime;
                long elapsedSeconds = elapsed / 1000;
                
                runOnUiThread(() -> {
                    tvTimer.setText("⏱️ " + elapsedSeconds + "/5 sec");
                    if (elapsedSeconds >= 4) {
                        tvTimer.setTextColor(Color.parseColor("#4CAF50"));
                    } else {
                        tvTimer.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                });
                
                if (elapsed >= EXTERNAL_STAY_REQUIRED_MS) {
                    runOnUiThread(this::onAdSuccess);
                    break;
                }
                
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
        });
        externalStayChecker.start();
    }
    
    /**
     * Runs on the UI thread and clears isExternalBrowserOpened, so the checker loop has nothing
     * left to do. The day's completion is stored before the result is set.
     */
    private void onAdSuccess() {
        adCompleted = true;
        isExternalBrowserOpened = false;
        
        // Save to SharedPreferences (One time per day)
        markAdAsCompleted(adId);
        
        tvStatus.setText("✓ AD COMPLETED! THANK YOU");
        tvStatus.setTextColor(Color.parseColor("#4CAF50"));
        tvStatus.setTypeface(poppinsMedium);
        tvTimer.setText("✓ 5/5 sec");
        tvTimer.setTextColor(Color.parseColor("#4CAF50"));
        
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_AD_ID, adId);
        resultIntent.putExtra("completed", true);
        setResult(RESULT_OK, resultIntent);
        
        // The result is set at once, but the screen stays two seconds so the completion text can
        // be seen. The post goes through the WebView, so it runs on the UI thread.
        webView.postDelayed(() -> finish(), 2000);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Returning before the threshold cancels the attempt. For example, after 3200 ms
        // elapsedSeconds is 3, so the status reads "NEED 2 MORE SEC". Clearing
        // isExternalBrowserOpened stops the checker, and clearing isAdClicked lets the next link
        // tap start over.
        if (isExternalBrowserOpened && !adCompleted) {
            long elapsed = SystemClock.elapsedRealtime() - externalBrowserOpenTime;
            long elapsedSeconds = elapsed / 1000;
            
            if (elapsed < EXTERNAL_STAY_REQUIRED_MS) {
                isAdClicked = false;
                isExternalBrowserOpened = false;
                tvStatus.setText("⏺️ NEED " + (5 - elapsedSeconds) + " MORE SEC");
                tvStatus.setTextColor(Color.parseColor("#FF5252"));
                tvTimer.setText("⏱️ " + elapsedSeconds + "/5 sec • TRY AGAIN");
                tvTimer.setTextColor(Color.parseColor("#FF5252"));
            }
        }
    }
    
    // ==================== SHARED PREFERENCES METHODS ====================
    
    // One-time per day tracking
    private void markAdAsCompleted(String adId) {
        // The key is ad_completed_ followed by the ad id and the local date, so a new calendar day
        // yields a new key and the ad becomes available again; old keys stay in the file.
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String key = KEY_AD_COMPLETED + adId + "_" + getTodayDate();
        editor.putBoolean(key, true);
        editor.apply();
    }
    
    private boolean isAdCompletedToday(String adId) {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        String key = KEY_AD_COMPLETED + adId + "_" + getTodayDate();
        return prefs.getBoolean(key, false);
    }
    
    /**
     * The month from Calendar is zero-based, hence the +1. Parts are not zero-padded, so the
     * result reads year_month_day with one- or two-digit month and day.
     */
    private String getTodayDate() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return year + "_" + month + "_" + day;
    }
    
    @Override
    protected void onDestroy() {
        // Interrupting ends the checker's loop at its 100 ms sleep.
        if (externalStayChecker != null && externalStayChecker.isAlive()) {
            externalStayChecker.interrupt();
        }
        // Drops a pending close-button show so it cannot run against a destroyed activity.
        closeButtonHandler.removeCallbacks(showCloseButtonRunnable);
        super.onDestroy();
    }

    // ==================== STATIC HELPER METHODS ====================
    
    public static boolean isAdPending(Context context, String adId) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, 
            Context.MODE_PRIVATE);
        String key = KEY_AD_COMPLETED + adId + "_" + getTodayDateStatic();
        return !prefs.getBoolean(key, false);
    }
    
    private static String getTodayDateStatic() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return year + "_" + month + "_" + day;
    }
    
    /**
     * Packs the extras that getIntentData reads; adType should be one of the AD_TYPE_MANDATORY
     * constants for a URL to be found.
     */
    public static Intent createIntent(Context context, int adType, String adId, String sourceActivity) {
        Intent intent = new Intent(context, AdWebViewActivity.class);
        intent.putExtra(EXTRA_AD_TYPE, adType);
        intent.putExtra(EXTRA_AD_ID, adId);
        intent.putExtra(EXTRA_SOURCE_ACTIVITY, sourceActivity);
        return intent;
    }
    
    /**
     * Same year_month_day format as the completion keys, so outside code can produce or compare a
     * day's key suffix.
     */
    public static String getTodayDateForReset() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return year + "_" + month + "_" + day;
    }
}
