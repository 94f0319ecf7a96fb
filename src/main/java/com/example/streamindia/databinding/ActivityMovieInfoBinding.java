/*
 * Holds one typed reference to each view of the movie info screen layout, so callers fetch every
 * view once instead of searching the tree each time. Both inflate overloads inflate
 * R.layout.activity_movie_info and pass the root to bind. bind looks up each child ID in a fixed
 * order and either builds the binding or throws, naming the first ID it could not find. All fields
 * are final and are set only through the private constructor, so an instance exists only when
 * every listed view was found.
 */
package com.example.streamindia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.streamindia.BubbleLoader;
import com.example.streamindia.R;
import com.google.android.flexbox.FlexboxLayout;

/**
 * A caller holds one instance per inflated layout. The fields point at live views inside that
 * tree, so they stay valid only as long as the tree itself is in use.
 */
public final class ActivityMovieInfoBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. Its type is RelativeLayout because bind casts the
   * passed root to that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView btnAddToList;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final LinearLayout btnFavorite;

  @NonNull
  public final LinearLayout btnLike;

  @NonNull
  public final CardView btnPlayNow;

  @NonNull
  public final LinearLayout btnShare;

  @NonNull
  public final LinearLayout btnTrailer;

  @NonNull
  public final FlexboxLayout castContainer;

  /**
   * Neither recycler is given an adapter or layout manager here. The screen code must attach both
   * before the lists show any items.
   */
  @NonNull
  public final RecyclerView episodesRecycler;

  @NonNull
  public final LinearLayout episodesSection;

  @NonNull
  public final FlexboxLayout genresContainer;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ImageView heroBackground;

  @NonNull
  public final ImageView iconAddToList;

  @NonNull
  public final ImageView iconFavorite;

  @NonNull
  public final ImageView iconLike;

  @NonNull
  public final LinearLayout infoContainer;

  /**
   * BubbleLoader is an app view class. Whatever view carries the loader ID in the layout must be
   * that class, or the typed lookup in bind fails on assignment.
   */
  @NonNull
  public final BubbleLoader loader;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final NestedScrollView mainContent;

  @NonNull
  public final TextView movieDescription;

  @NonNull
  public final TextView movieDuration;

  @NonNull
  public final ImageView moviePoster;

  @NonNull
  public final TextView movieRating;

  @NonNull
  public final TextView movieTitle;

  @NonNull
  public final TextView movieType;

  @NonNull
  public final TextView movieYear;

  @NonNull
  public final ImageView ratingStar;

  @NonNull
  public final RecyclerView recommendationsRecycler;

  @NonNull
  public final TextView textCast;

  @NonNull
  public final TextView textCountry;

  @NonNull
  public final TextView textEpisodes;

  @NonNull
  public final TextView textGenres;

  @NonNull
  public final TextView textProduction;

  @NonNull
  public final TextView textRecommendations;

  /**
   * Only bind calls this constructor. Many parameters share a type, such as the run of TextViews,
   * so swapping two of them here or at the call in bind still compiles but wires the wrong views
   * to the fields.
   */
  private ActivityMovieInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView btnAddToList, @NonNull ImageView btnBack, @NonNull LinearLayout btnFavorite,
      @NonNull LinearLayout btnLike, @NonNull CardView btnPlayNow, @NonNull LinearLayout btnShare,
      @NonNull LinearLayout btnTrailer, @NonNull FlexboxLayout castContainer,
      @NonNull RecyclerView episodesRecycler, @NonNull LinearLayout episodesSection,
      @NonNull FlexboxLayout genresContainer, @NonNull LinearLayout header,
      @NonNull ImageView heroBackground, @NonNull ImageView iconAddToList,
      @NonNull ImageView iconFavorite, @NonNull ImageView iconLike,
      @NonNull LinearLayout infoContainer, @NonNull BubbleLoader loader,
      @NonNull FrameLayout loadingOverlay, @NonNull NestedScrollView mainContent,
      @NonNull TextView movieDescription, @NonNull TextView movieDuration,
      @NonNull ImageView moviePoster, @NonNull TextView movieRating, @NonNull TextView movieTitle,
      @NonNull TextView movieType, @NonNull TextView movieYear, @NonNull ImageView ratingStar,
      @NonNull RecyclerView recommendationsRecycler, @NonNull TextView textCast,
      @NonNull TextView textCountry, @NonNull TextView textEpisodes, @NonNull TextView textGenres,
      @NonNull TextView textProduction, @NonNull TextView textRecommendations) {
    // No null checks are made here. The non-null promise of each field rests on bind having
    // rejected any missing view before it reaches this point.
    this.rootView = rootView;
    this.btnAddToList = btnAddToList;
    this.btnBack = btnBack;
    this.btnFavorite = btnFavorite;
    this.btnLike = btnLike;
    this.btnPlayNow = btnPlayNow;
    this.btnShare = btnShare;
    this.btnTrailer = btnTrailer;
    this.castContainer = castContainer;
    this.episodesRecycler = episodesRecycler;
    this.episodesSection = episodesSection;
    this.genresContainer = genresContainer;
    this.header = header;
    this.heroBackground = heroBackground;
    this.iconAddToList = iconAddToList;
    this.iconFavorite = iconFavorite;
    this.iconLike = iconLike;
    this.infoContainer = infoContainer;
    this.loader = loader;
    this.loadingOverlay = loadingOverlay;
    this.mainContent = mainContent;
    this.movieDescription = movieDescription;
    this.movieDuration = movieDuration;
    this.moviePoster = moviePoster;
    this.movieRating = movieRating;
    this.movieTitle = movieTitle;
    this.movieType = movieType;
    this.movieYear = movieYear;
    this.ratingStar = ratingStar;
    this.recommendationsRecycler = recommendationsRecycler;
    this.textCast = textCast;
    this.textCountry = textCountry;
    this.textEpisodes = textEpisodes;
    this.textGenres = textGenres;
    this.textProduction = textProduction;
    this.textRecommendations = textRecommendations;
  }

  /**
   * This narrows the return type from View to RelativeLayout, so callers can pass it straight to
   * setContentView or use layout-specific methods without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, LayoutInflater does not apply the root's layout_* attributes. This form
   * suits a root that becomes an activity's content view.
   */
  @NonNull
  public static ActivityMovieInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent lets the root's layout params be built for that parent. Passing
   * attachToParent as true also requires a non-null parent, because parent.addView is then called
   * on it.
   */
  @NonNull
  public static ActivityMovieInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, even when attachToParent is true. The add is done by hand
    // just below, so the value returned is always the layout root and not the parent.
    View root = inflater.inflate(R.layout.activity_movie_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookup runs on the inflated root rather than the parent. So whether or not the view was
    // attached, only views from this layout are searched.
    return bind(root);
  }

  /**
   * rootView must be the root of an activity_movie_info tree. A root of any other class makes the
   * cast at the constructor call throw ClassCastException even when every child is found.
   */
  @NonNull
  public static ActivityMovieInfoBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block, leaving its ID for the error below.
    int id;
    // This is a labeled block, not a loop. A break jumps straight to the error code after it, and
    // full success leaves through the return inside it.
    missingId: {
      // id is set before each lookup so that, at a break, it holds the ID that failed. The order
      // of lookups decides which ID is reported: if btnAddToList is found but btnBack is not, id
      // still equals R.id.btnBack when the break runs.
      id = R.id.btnAddToList;
      // findChildViewById searches the descendants of rootView and returns null when the ID is
      // absent. Its generic result takes the assigned type, so a view of the wrong class raises
      // ClassCastException here instead of triggering the break.
      CardView btnAddToList = ViewBindings.findChildViewById(rootView, id);
      if (btnAddToList == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnFavorite;
      LinearLayout btnFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnFavorite == null) {
        break missingId;
      }

      id = R.id.btnLike;
      LinearLayout btnLike = ViewBindings.findChildViewById(rootView, id);
      if (btnLike == null) {
        break missingId;
      }

      id = R.id.btnPlayNow;
      CardView btnPlayNow = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayNow == null) {
        break missingId;
      }

      id = R.id.btnShare;
      LinearLayout btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.btnTrailer;
      LinearLayout btnTrailer = ViewBindings.findChildViewById(rootView, id);
      if (btnTrailer == null) {
        break missingId;
      }

      id = R.id.castContainer;
      FlexboxLayout castContainer = ViewBindings.findChildViewById(rootView, id);
      if (castContainer == null) {
        break missingId;
      }

      id = R.id.episodesRecycler;
      RecyclerView episodesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (episodesRecycler == null) {
        break missingId;
      }

      id = R.id.episodesSection;
      LinearLayout episodesSection = ViewBindings.findChildViewById(rootView, id);
      if (episodesSection == null) {
        break missingId;
      }

      id = R.id.genresContainer;
      FlexboxLayout genresContainer = ViewBindings.findChildViewById(rootView, id);
      if (genresContainer == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.heroBackground;
      ImageView heroBackground = ViewBindings.findChildViewById(rootView, id);
      if (heroBackground == null) {
        break missingId;
      }

      id = R.id.iconAddToList;
      ImageView iconAddToList = ViewBindings.findChildViewById(rootView, id);
      if (iconAddToList == null) {
        break missingId;
      }

      id = R.id.iconFavorite;
      ImageView iconFavorite = ViewBindings.findChildViewById(rootView, id);
      if (iconFavorite == null) {
        break missingId;
      }

      id = R.id.iconLike;
      ImageView iconLike = ViewBindings.findChildViewById(rootView, id);
      if (iconLike == null) {
        break missingId;
      }

      id = R.id.infoContainer;
      LinearLayout infoContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoContainer == null) {
        break missingId;
      }

      id = R.id.loader;
      // A custom view class such as BubbleLoader goes through the same typed lookup as the
      // platform widgets, so its class in the layout must match this declaration.
      BubbleLoader loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.mainContent;
      NestedScrollView mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.movieDescription;
      TextView movieDescription = ViewBindings.findChildViewById(rootView, id);
      if (movieDescription == null) {
        break missingId;
      }

      id = R.id.movieDuration;
      TextView movieDuration = ViewBindings.findChildViewById(rootView, id);
      if (movieDuration == null) {
        break missingId;
      }

      id = R.id.moviePoster;
      ImageView moviePoster = ViewBindings.findChildViewById(rootView, id);
      if (moviePoster == null) {
        break missingId;
      }

      id = R.id.movieRating;
      TextView movieRating = ViewBindings.findChildViewById(rootView, id);
      if (movieRating == null) {
        break missingId;
      }

      id = R.id.movieTitle;
      TextView movieTitle = ViewBindings.findChildViewById(rootView, id);
      if (movieTitle == null) {
        break missingId;
      }

      id = R.id.movieType;
      TextView movieType = ViewBindings.findChildViewById(rootView, id);
      if (movieType == null) {
        break missingId;
      }

      id = R.id.movieYear;
      TextView movieYear = ViewBindings.findChildViewById(rootView, id);
      if (movieYear == null) {
        break missingId;
      }

      id = R.id.ratingStar;
      ImageView ratingStar = ViewBindings.findChildViewById(rootView, id);
      if (ratingStar == null) {
        break missingId;
      }

      id = R.id.recommendationsRecycler;
      // The two recycler lookups are independent of each other. Either one missing stops the build
      // with its own ID, even if the other is present.
      RecyclerView recommendationsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (recommendationsRecycler == null) {
        break missingId;
      }

      id = R.id.textCast;
      TextView textCast = ViewBindings.findChildViewById(rootView, id);
      if (textCast == null) {
        break missingId;
      }

      id = R.id.textCountry;
      TextView textCountry = ViewBindings.findChildViewById(rootView, id);
      if (textCountry == null) {
        break missingId;
      }

      id = R.id.textEpisodes;
      TextView textEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (textEpisodes == null) {
        break missingId;
      }

      id = R.id.textGenres;
      TextView textGenres = ViewBindings.findChildViewById(rootView, id);
      if (textGenres == null) {
        break missingId;
      }

      id = R.id.textProduction;
      TextView textProduction = ViewBindings.findChildViewById(rootView, id);
      if (textProduction == null) {
        break missingId;
      }

      id = R.id.textRecommendations;
      TextView textRecommendations = ViewBindings.findChildViewById(rootView, id);
      if (textRecommendations == null) {
        break missingId;
      }

      // Reaching this line means all lookups passed. The arguments must keep the constructor's
      // parameter order, because same-typed views could be swapped unnoticed.
      return new ActivityMovieInfoBinding((RelativeLayout) rootView, btnAddToList, btnBack,
          btnFavorite, btnLike, btnPlayNow, btnShare, btnTrailer, castContainer, episodesRecycler,
          episodesSection, genresContainer, header, heroBackground, iconAddToList, iconFavorite,
          iconLike, infoContainer, loader, loadingOverlay, mainContent, movieDescription,
          movieDuration, moviePoster, movieRating, movieTitle, movieType, movieYear, ratingStar,
          recommendationsRecycler, textCast, textCountry, textEpisodes, textGenres, textProduction,
          textRecommendations);
    }
    // getResourceName turns the number into a readable name of the form package:id/entry, for
    // example one ending in :id/btnBack. That makes the failing view easy to find in the layout
    // file.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means no caller ever receives a binding with some fields
    // unset. A layout edit that drops or renames a required ID fails at bind time, naming the ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
