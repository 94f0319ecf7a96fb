/*
 * Wraps the inflated ad web-view layout and gives typed references to its nine required child
 * views. A caller gets an instance from inflate, which builds the view tree and then hands it to
 * bind, or from bind directly on an existing tree. bind resolves every id once, up front, so later
 * code reads final fields instead of repeating lookups. A layout lacking any of these ids fails
 * when the binding is created, not on first use.
 */
package com.example.streamindia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.streamindia.R;

public final class ActivityAdWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final LinearLayout btnClose;

  @NonNull
  public final FrameLayout loadingScreen;

  @NonNull
  public final FrameLayout overlayBottom;

  @NonNull
  public final FrameLayout overlayTop;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTimer;

  @NonNull
  public final WebView webView;

  private ActivityAdWebviewBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnBack,
      @NonNull LinearLayout btnClose, @NonNull FrameLayout loadingScreen,
      @NonNull FrameLayout overlayBottom, @NonNull FrameLayout overlayTop,
      @NonNull ProgressBar progressBar, @NonNull TextView tvStatus, @NonNull TextView tvTimer,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClose = btnClose;
    this.loadingScreen = loadingScreen;
    this.overlayBottom = overlayBottom;
    this.overlayTop = overlayTop;
    this.progressBar = progressBar;
    this.tvStatus = tvStatus;
    this.tvTimer = tvTimer;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree: the parent is null, so the root gets no layout params from a
    // container and is added nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so that parent only supplies layout params and the layout's own root is
    // returned, not the parent; attaching is done by hand below, and with a null parent that
    // addView call throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_ad_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdWebviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The lookups run in this fixed order and stop at the first null, so the order decides which
      // id is reported: with both tvStatus and webView absent, the error names tvStatus.
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClose;
      LinearLayout btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.loadingScreen;
      FrameLayout loadingScreen = ViewBindings.findChildViewById(rootView, id);
      if (loadingScreen == null) {
        break missingId;
      }

      id = R.id.overlayBottom;
      FrameLayout overlayBottom = ViewBindings.findChildViewById(rootView, id);
      if (overlayBottom == null) {
        break missingId;
      }

      id = R.id.overlayTop;
      FrameLayout overlayTop = ViewBindings.findChildViewById(rootView, id);
      if (overlayTop == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTimer;
      TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root cast is outside every check, so a layout whose top element is not a FrameLayout
      // throws ClassCastException here even when all nine children were found.
      return new ActivityAdWebviewBinding((FrameLayout) rootView, btnBack, btnClose, loadingScreen,
          overlayBottom, overlayTop, progressBar, tvStatus, tvTimer, webView);
    }
    // id still holds the value set just before the failed lookup; getResourceName turns it into a
    // readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
