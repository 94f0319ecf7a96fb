/*
 * Binds the continue-watching screen layout to typed references: inflate turns the layout resource
 * into a view tree and hands its root to bind, which looks up the back button, swipe-refresh
 * container and title by id and wraps them with the root in one immutable object. The root must be
 * a LinearLayout, and all three views must exist, or bind throws before any object is built.
 */
package com.example.streamindia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.streamindia.R;

public final class ActivityContinueWatchingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView title;

  private ActivityContinueWatchingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnBack, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.swipeRefresh = swipeRefresh;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContinueWatchingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContinueWatchingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching, so parent only supplies layout
    // parameters; the view is then added by hand below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_continue_watching, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContinueWatchingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; the cast fails with ClassCastException if
      // the layout root is not a LinearLayout.
      return new ActivityContinueWatchingBinding((LinearLayout) rootView, btnBack, swipeRefresh,
          title);
    }
    // id still holds the last value assigned, so if btnBack exists but swipeRefresh does not, the
    // message names swipeRefresh's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
