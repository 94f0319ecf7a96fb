/*
 * Binds the player control layout to typed view references. Either inflate overload builds the
 * view tree from the layout and hands it to bind, which looks up fourteen child views by id and
 * passes them to a private constructor that stores them in final fields. The first lookup that
 * fails stops bind, which then throws with that id's resource name, so a binding is never built
 * with a view missing. Callers reach the controls through the public fields and the root through
 * getRoot.
 */
package com.example.streamindia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.streamindia.R;

/**
 * File VIEWBINDING otomatis dari custom_exo_controls.xml
 * Memungkinkan kita mengakses view player secara aman dan cepat.
 */
public final class CustomExoControlsBinding implements ViewBinding {
  /**
   * Top of the inflated tree. It is kept private and exposed through getRoot, whose override
   * returns it as a RelativeLayout rather than a plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomControls;

  @NonNull
  public final LinearLayout centerControls;

  @NonNull
  public final ImageButton customPlayPause;

  @NonNull
  public final ImageButton exoForward;

  @NonNull
  public final ImageButton exoFullscreen;

  @NonNull
  public final ImageButton exoPip;

  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageButton exoRewind;

  @NonNull
  public final ImageButton exoSettings;

  @NonNull
  public final ImageButton exoVolume;

  @NonNull
  public final LinearLayout liveBadgeContainer;

  @NonNull
  public final ImageView liveBadgeIcon;

  @NonNull
  public final TextView liveBadgeText;

  @NonNull
  public final LinearLayout topControls;

  /**
   * Private, so bind is the only caller. By the time it runs, bind has checked every argument
   * against null, which is what lets the NonNull annotations on the public fields hold.
   */
  private CustomExoControlsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomControls, @NonNull LinearLayout centerControls,
      @NonNull ImageButton customPlayPause, @NonNull ImageButton exoForward,
      @NonNull ImageButton exoFullscreen, @NonNull ImageButton exoPip,
      @NonNull DefaultTimeBar exoProgress, @NonNull ImageButton exoRewind,
      @NonNull ImageButton exoSettings, @NonNull ImageButton exoVolume,
      @NonNull LinearLayout liveBadgeContainer, @NonNull ImageView liveBadgeIcon,
      @NonNull TextView liveBadgeText, @NonNull LinearLayout topControls) {
    this.rootView = rootView;
    this.bottomControls = bottomControls;
    this.centerControls = centerControls;
    this.customPlayPause = customPlayPause;
    this.exoForward = exoForward;
    this.exoFullscreen = exoFullscreen;
    this.exoPip = exoPip;
    this.exoProgress = exoProgress;
    this.exoRewind = exoRewind;
    this.exoSettings = exoSettings;
    this.exoVolume = exoVolume;
    this.liveBadgeContainer = liveBadgeContainer;
    this.liveBadgeIcon = liveBadgeIcon;
    this.liveBadgeText = liveBadgeText;
    this.topControls = topControls;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomExoControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container, and the caller
    // must add it to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomExoControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. The parent is still passed so it can supply
    // layout params, and attaching is done below by hand. If attachToParent is true, parent must
    // be non-null or the addView call throws NullPointerException.
    View root = inflater.inflate(R.layout.custom_exo_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the root was attached. A missing view therefore throws after
    // addView has already placed the root inside parent.
    return bind(root);
  }

  @NonNull
  public static CustomExoControlsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The labeled block lets any failed lookup jump past the constructor straight to the throw at
    // its end. Because the block ends in a return, leaving it through a break is the only way to
    // reach that throw.
    missingId: {
      // Lookups run in the fixed order below and stop at the first null. If both exo_pip and
      // top_controls are missing, only exo_pip is reported.
      id = R.id.bottom_controls;
      LinearLayout bottomControls = ViewBindings.findChildViewById(rootView, id);
      if (bottomControls == null) {
        break missingId;
      }

      id = R.id.center_controls;
      LinearLayout centerControls = ViewBindings.findChildViewById(rootView, id);
      if (centerControls == null) {
        break missingId;
      }

      id = R.id.custom_play_pause;
      ImageButton customPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (customPlayPause == null) {
        break missingId;
      }

      id = R.id.exo_forward;
      ImageButton exoForward = ViewBindings.findChildViewById(rootView, id);
      if (exoForward == null) {
        break missingId;
      }

      id = R.id.exo_fullscreen;
      ImageButton exoFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (exoFullscreen == null) {
        break missingId;
      }

      id = R.id.exo_pip;
      ImageButton exoPip = ViewBindings.findChildViewById(rootView, id);
      if (exoPip == null) {
        break missingId;
      }

      id = R.id.exo_progress;
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = R.id.exo_rewind;
      ImageButton exoRewind = ViewBindings.findChildViewById(rootView, id);
      if (exoRewind == null) {
        break missingId;
      }

      id = R.id.exo_settings;
      ImageButton exoSettings = ViewBindings.findChildViewById(rootView, id);
      if (exoSettings == null) {
        break missingId;
      }

      id = R.id.exo_volume;
      ImageButton exoVolume = ViewBindings.findChildViewById(rootView, id);
      if (exoVolume == null) {
        break missingId;
      }

      id = R.id.live_badge_container;
      LinearLayout liveBadgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (liveBadgeContainer == null) {
        break missingId;
      }

      id = R.id.live_badge_icon;
      ImageView liveBadgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (liveBadgeIcon == null) {
        break missingId;
      }

      id = R.id.live_badge_text;
      TextView liveBadgeText = ViewBindings.findChildViewById(rootView, id);
      if (liveBadgeText == null) {
        break missingId;
      }

      id = R.id.top_controls;
      LinearLayout topControls = ViewBindings.findChildViewById(rootView, id);
      if (topControls == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a RelativeLayout. Binding any other root type fails
      // here with ClassCastException instead of the missing-view message.
      return new CustomExoControlsBinding((RelativeLayout) rootView, bottomControls, centerControls,
          customPlayPause, exoForward, exoFullscreen, exoPip, exoProgress, exoRewind, exoSettings,
          exoVolume, liveBadgeContainer, liveBadgeIcon, liveBadgeText, topControls);
    }
    // getResourceName turns the int id into its full name in package:type/entry form. For example,
    // a missing exo_pip gives a message ending in ":id/exo_pip".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
