/*
 * Wraps the card layout for one list item, a LinearLayout holding an image and two text views.
 * inflate builds the tree and passes it to bind, which looks up the three children by id in order
 * and builds the binding only when all are found. On the first miss, it throws a
 * NullPointerException naming that id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.streamindia.R;

/**
 * File VIEWBINDING otomatis dari item_anime_card.xml
 * Memungkinkan kita mengakses view card anime secara aman dan cepat.
 */
public final class ItemAnimeCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView animeImage;

  @NonNull
  public final TextView animeTitle;

  @NonNull
  public final TextView animeType;

  /**
   * Private, so only bind, which has already rejected nulls, can create an instance.
   */
  private ItemAnimeCardBinding(@NonNull LinearLayout rootView, @NonNull ImageView animeImage,
      @NonNull TextView animeTitle, @NonNull TextView animeType) {
    this.rootView = rootView;
    this.animeImage = animeImage;
    this.animeTitle = animeTitle;
    this.animeType = animeType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAnimeCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAnimeCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only provides layout params, and attaching is done by the addView below.
    // attachToParent set to true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_anime_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAnimeCardBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Breaking from this block skips the return and falls through to the throw. For example, a
    // missing animeTitle leaves id as R.id.animeTitle, and animeType is not checked.
    missingId: {
      id = R.id.animeImage;
      ImageView animeImage = ViewBindings.findChildViewById(rootView, id);
      if (animeImage == null) {
        break missingId;
      }

      id = R.id.animeTitle;
      TextView animeTitle = ViewBindings.findChildViewById(rootView, id);
      if (animeTitle == null) {
        break missingId;
      }

      id = R.id.animeType;
      TextView animeType = ViewBindings.findChildViewById(rootView, id);
      if (animeType == null) {
        break missingId;
      }

      // Fails with ClassCastException if the bound root is not a LinearLayout.
      return new ItemAnimeCardBinding((LinearLayout) rootView, animeImage, animeTitle, animeType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
