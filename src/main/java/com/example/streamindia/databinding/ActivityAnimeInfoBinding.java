/*
 * Binds the anime detail layout, which has a RelativeLayout root, to fifty required child views
 * exposed as public final fields. These cover the title, poster and metadata views, the action
 * buttons, the season and episode-range controls, two episode RecyclerViews, a recommendations
 * list, genre and language flex containers, and the loading views. inflate builds the tree and
 * passes its root to bind, and bind can also be called on a tree inflated elsewhere. bind looks up
 * each id once in a fixed order and either returns a binding with every child-view field filled or
 * throws.
 */
package com.example.streamindia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
 * Every field is final and set once by the private constructor, so the view references cannot be
 * swapped after binding, though the views themselves stay mutable.
 */
public final class ActivityAnimeInfoBinding implements ViewBinding {
  /**
   * Private and typed as RelativeLayout; it is reached only through getRoot, which meets the
   * ViewBinding contract with this narrower type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView animeDescription;

  @NonNull
  public final TextView animeDuration;

  @NonNull
  public final ImageView animePoster;

  @NonNull
  public final TextView animeTitle;

  @NonNull
  public final TextView animeType;

  @NonNull
  public final TextView animeYear;

  /**
   * btnAddToList and btnPlayNow are CardView containers, and the other btn fields are ImageView or
   * LinearLayout; none is a Button, so code that needs Button methods has to work through these
   * types.
   */
  @NonNull
  public final CardView btnAddToList;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final LinearLayout btnFavorite;

  @NonNull
  public final LinearLayout btnLike;

  @NonNull
  public final ImageView btnNextRange;

  @NonNull
  public final ImageView btnNextSeason;

  @NonNull
  public final CardView btnPlayNow;

  @NonNull
  public final ImageView btnPrevRange;

  @NonNull
  public final ImageView btnPrevSeason;

  @NonNull
  public final ImageView btnRangeDropdown;

  @NonNull
  public final LinearLayout btnShare;

  @NonNull
  public final ImageView btnToggleView;

  @NonNull
  public final LinearLayout btnTrailer;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * episodesRecycler and episodesRecyclerList are separate RecyclerView instances; the binding
   * sets no adapter or layout manager on either, so the caller must set up each one.
   */
  @NonNull
  public final RecyclerView episodesRecycler;

  @NonNull
  public final RecyclerView episodesRecyclerList;

  @NonNull
  public final LinearLayout episodesSection;

  /**
   * FlexboxLayout comes from the Google flexbox library rather than the platform, so this field
   * and the lookup in bind depend on that library being present.
   */
  @NonNull
  public final FlexboxLayout genresContainer;

  @NonNull
  public final LinearLayout gridViewContainer;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ImageView heroBackground;

  @NonNull
  public final FrameLayout heroFrame;

  @NonNull
  public final ImageView iconAddToList;

  @NonNull
  public final ImageView iconFavorite;

  @NonNull
  public final ImageView iconLike;

  @NonNull
  public final LinearLayout infoContainer;

  @NonNull
  public final FlexboxLayout languagesContainer;

  @NonNull
  public final FrameLayout listViewContainer;

  /**
   * BubbleLoader is an app class; bind types its lookup as BubbleLoader, so the element under this
   * id must be that class or a subclass.
   */
  @NonNull
  public final BubbleLoader loader;

  /**
   * loader, loadingOverlay and the other fields are all required, so a layout variant that drops
   * any of them cannot be bound by this class.
   */
  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final NestedScrollView mainContent;

  @NonNull
  public final LinearLayout rangeSelector;

  @NonNull
  public final RecyclerView recommendationsRecycler;

  /**
   * Both scrollbar indicators are typed as plain View, so any element type in the layout matches,
   * and only View methods are available without a cast.
   */
  @NonNull
  public final View scrollbarBottomIndicator;

  @NonNull
  public final View scrollbarTopIndicator;

  @NonNull
  public final EditText searchEpisode;

  @NonNull
  public final TextView textEpisodeRange;

  @NonNull
  public final TextView textEpisodesCount;

  @NonNull
  public final TextView textGenres;

  @NonNull
  public final TextView textLanguages;

  @NonNull
  public final TextView textNoEpisodes;

  @NonNull
  public final TextView textRecommendations;

  @NonNull
  public final TextView textSeason;

  @NonNull
  public final TextView textSeasons;

  /**
   * Private, so bind is the only way to build an instance. The parameters follow the field order
   * and the argument list in bind. Swapping two neighbours of the same type, such as textSeason
   * and textSeasons, would still compile but would point each field at the other view.
   */
  private ActivityAnimeInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView animeDescription, @NonNull TextView animeDuration,
      @NonNull ImageView animePoster, @NonNull TextView animeTitle, @NonNull TextView animeType,
      @NonNull TextView animeYear, @NonNull CardView btnAddToList, @NonNull ImageView btnBack,
      @NonNull LinearLayout btnFavorite, @NonNull LinearLayout btnLike,
      @NonNull ImageView btnNextRange, @NonNull ImageView btnNextSeason, @NonNull CardView btnPlayNow,
      @NonNull ImageView btnPrevRange, @NonNull ImageView btnPrevSeason,
      @NonNull ImageView btnRangeDropdown, @NonNull LinearLayout btnShare,
      @NonNull ImageView btnToggleView, @NonNull LinearLayout btnTrailer,
      @NonNull LinearLayout contentLayout, @NonNull RecyclerView episodesRecycler,
      @NonNull RecyclerView episodesRecyclerList, @NonNull LinearLayout episodesSection,
      @NonNull FlexboxLayout genresContainer, @NonNull LinearLayout gridViewContainer,
      @NonNull LinearLayout header, @NonNull ImageView heroBackground,
      @NonNull FrameLayout heroFrame, @NonNull ImageView iconAddToList,
      @NonNull ImageView iconFavorite, @NonNull ImageView iconLike,
      @NonNull LinearLayout infoContainer, @NonNull FlexboxLayout languagesContainer,
      @NonNull FrameLayout listViewContainer, @NonNull BubbleLoader loader,
      @NonNull FrameLayout loadingOverlay, @NonNull NestedScrollView mainContent,
      @NonNull LinearLayout rangeSelector, @NonNull RecyclerView recommendationsRecycler,
      @NonNull View scrollbarBottomIndicator, @NonNull View scrollbarTopIndicator,
      @NonNull EditText searchEpisode, @NonNull TextView textEpisodeRange,
      @NonNull TextView textEpisodesCount, @NonNull TextView textGenres,
      @NonNull TextView textLanguages, @NonNull TextView textNoEpisodes,
      @NonNull TextView textRecommendations, @NonNull TextView textSeason,
      @NonNull TextView textSeasons) {
    // Plain assignments with no null checks; the @NonNull annotations describe what bind
    // guarantees and are not enforced here.
    this.rootView = rootView;
    this.animeDescription = animeDescription;
    this.animeDuration = animeDuration;
    this.animePoster = animePoster;
    this.animeTitle = animeTitle;
    this.animeType = animeType;
    this.animeYear = animeYear;
    this.btnAddToList = btnAddToList;
    this.btnBack = btnBack;
    this.btnFavorite = btnFavorite;
    this.btnLike = btnLike;
    this.btnNextRange = btnNextRange;
    this.btnNextSeason = btnNextSeason;
    this.btnPlayNow = btnPlayNow;
    this.btnPrevRange = btnPrevRange;
    this.btnPrevSeason = btnPrevSeason;
    this.btnRangeDropdown = btnRangeDropdown;
    this.btnShare = btnShare;
    this.btnToggleView = btnToggleView;
    this.btnTrailer = btnTrailer;
    this.contentLayout = contentLayout;
    this.episodesRecycler = episodesRecycler;
    this.episodesRecyclerList = episodesRecyclerList;
    this.episodesSection = episodesSection;
    this.genresContainer = genresContainer;
    this.gridViewContainer = gridViewContainer;
    this.header = header;
    this.heroBackground = heroBackground;
    this.heroFrame = heroFrame;
    this.iconAddToList = iconAddToList;
    this.iconFavorite = iconFavorite;
    this.iconLike = iconLike;
    this.infoContainer = infoContainer;
    this.languagesContainer = languagesContainer;
    this.listViewContainer = listViewContainer;
    this.loader = loader;
    this.loadingOverlay = loadingOverlay;
    this.mainContent = mainContent;
    this.rangeSelector = rangeSelector;
    this.recommendationsRecycler = recommendationsRecycler;
    this.scrollbarBottomIndicator = scrollbarBottomIndicator;
    this.scrollbarTopIndicator = scrollbarTopIndicator;
    this.searchEpisode = searchEpisode;
    this.textEpisodeRange = textEpisodeRange;
    this.textEpisodesCount = textEpisodesCount;
    this.textGenres = textGenres;
    this.textLanguages = textLanguages;
    this.textNoEpisodes = textNoEpisodes;
    this.textRecommendations = textRecommendations;
    this.textSeason = textSeason;
    this.textSeasons = textSeasons;
  }

  /**
   * Returns the RelativeLayout the binding was created from, the same instance on every call,
   * which is the top of the tree the fields point into.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a detached tree: with no parent, the root gets no layout params from a container and is
   * added nowhere.
   */
  @NonNull
  public static ActivityAnimeInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAnimeInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When a parent is given it only supplies layout params,
    // and attaching is done by hand below, so bind receives the layout's own root and not the
    // parent.
    View root = inflater.inflate(R.layout.activity_anime_info, parent, false);
    // Needs a non-null parent when attachToParent is true; with null, the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a required view is missing, the root has already been
    // added to parent when the exception leaves.
    return bind(root);
  }

  /**
   * Works on any view tree, inflated here or elsewhere, as long as rootView is a RelativeLayout
   * holding all fifty ids. Each id is searched once, and the first absent one ends the search with
   * an exception.
   */
  @NonNull
  public static ActivityAnimeInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // The labeled block stands in for fifty nested ifs: each failed check jumps to the code after
    // the block, and the only normal exit is the return at its end.
    missingId: {
      id = R.id.animeDescription;
      // The lookup's result is inferred to the local's declared type, so an element of another
      // class under a matching id fails with ClassCastException at this assignment, before any
      // later id is checked.
      TextView animeDescription = ViewBindings.findChildViewById(rootView, id);
      if (animeDescription == null) {
        break missingId;
      }

      id = R.id.animeDuration;
      TextView animeDuration = ViewBindings.findChildViewById(rootView, id);
      if (animeDuration == null) {
        break missingId;
      }

      id = R.id.animePoster;
      ImageView animePoster = ViewBindings.findChildViewById(rootView, id);
      if (animePoster == null) {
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

      id = R.id.animeYear;
      TextView animeYear = ViewBindings.findChildViewById(rootView, id);
      if (animeYear == null) {
        break missingId;
      }

      id = R.id.btnAddToList;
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

      id = R.id.btnNextRange;
      ImageView btnNextRange = ViewBindings.findChildViewById(rootView, id);
      if (btnNextRange == null) {
        break missingId;
      }

      id = R.id.btnNextSeason;
      ImageView btnNextSeason = ViewBindings.findChildViewById(rootView, id);
      if (btnNextSeason == null) {
        break missingId;
      }

      id = R.id.btnPlayNow;
      CardView btnPlayNow = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayNow == null) {
        break missingId;
      }

      id = R.id.btnPrevRange;
      ImageView btnPrevRange = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevRange == null) {
        break missingId;
      }

      id = R.id.btnPrevSeason;
      ImageView btnPrevSeason = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevSeason == null) {
        break missingId;
      }

      id = R.id.btnRangeDropdown;
      ImageView btnRangeDropdown = ViewBindings.findChildViewById(rootView, id);
      if (btnRangeDropdown == null) {
        break missingId;
      }

      id = R.id.btnShare;
      LinearLayout btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.btnToggleView;
      ImageView btnToggleView = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleView == null) {
        break missingId;
      }

      id = R.id.btnTrailer;
      LinearLayout btnTrailer = ViewBindings.findChildViewById(rootView, id);
      if (btnTrailer == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.episodesRecycler;
      RecyclerView episodesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (episodesRecycler == null) {
        break missingId;
      }

      id = R.id.episodesRecyclerList;
      RecyclerView episodesRecyclerList = ViewBindings.findChildViewById(rootView, id);
      if (episodesRecyclerList == null) {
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

      id = R.id.gridViewContainer;
      LinearLayout gridViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (gridViewContainer == null) {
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

      id = R.id.heroFrame;
      FrameLayout heroFrame = ViewBindings.findChildViewById(rootView, id);
      if (heroFrame == null) {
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

      id = R.id.languagesContainer;
      FlexboxLayout languagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (languagesContainer == null) {
        break missingId;
      }

      id = R.id.listViewContainer;
      FrameLayout listViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (listViewContainer == null) {
        break missingId;
      }

      id = R.id.loader;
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

      id = R.id.rangeSelector;
      LinearLayout rangeSelector = ViewBindings.findChildViewById(rootView, id);
      if (rangeSelector == null) {
        break missingId;
      }

      id = R.id.recommendationsRecycler;
      RecyclerView recommendationsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (recommendationsRecycler == null) {
        break missingId;
      }

      id = R.id.scrollbarBottomIndicator;
      // A plain View local accepts any element type, so this step can only fail because the id is
      // absent.
      View scrollbarBottomIndicator = ViewBindings.findChildViewById(rootView, id);
      if (scrollbarBottomIndicator == null) {
        break missingId;
      }

      id = R.id.scrollbarTopIndicator;
      View scrollbarTopIndicator = ViewBindings.findChildViewById(rootView, id);
      if (scrollbarTopIndicator == null) {
        break missingId;
      }

      id = R.id.searchEpisode;
      EditText searchEpisode = ViewBindings.findChildViewById(rootView, id);
      if (searchEpisode == null) {
        break missingId;
      }

      id = R.id.textEpisodeRange;
      TextView textEpisodeRange = ViewBindings.findChildViewById(rootView, id);
      if (textEpisodeRange == null) {
        break missingId;
      }

      id = R.id.textEpisodesCount;
      TextView textEpisodesCount = ViewBindings.findChildViewById(rootView, id);
      if (textEpisodesCount == null) {
        break missingId;
      }

      id = R.id.textGenres;
      TextView textGenres = ViewBindings.findChildViewById(rootView, id);
      if (textGenres == null) {
        break missingId;
      }

      id = R.id.textLanguages;
      TextView textLanguages = ViewBindings.findChildViewById(rootView, id);
      if (textLanguages == null) {
        break missingId;
      }

      id = R.id.textNoEpisodes;
      TextView textNoEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (textNoEpisodes == null) {
        break missingId;
      }

      id = R.id.textRecommendations;
      TextView textRecommendations = ViewBindings.findChildViewById(rootView, id);
      if (textRecommendations == null) {
        break missingId;
      }

      id = R.id.textSeason;
      TextView textSeason = ViewBindings.findChildViewById(rootView, id);
      if (textSeason == null) {
        break missingId;
      }

      // Last of the checks; reaching the return below means all fifty lookups succeeded. When
      // several ids are missing, only the first in this order is reported, so fixing it can expose
      // the next one on the following run: with textGenres and textSeasons both absent, the error
      // names textGenres first.
      id = R.id.textSeasons;
      TextView textSeasons = ViewBindings.findChildViewById(rootView, id);
      if (textSeasons == null) {
        break missingId;
      }

      // The root cast is not guarded by the block, so a layout whose top element is not a
      // RelativeLayout throws ClassCastException here after all children were found.
      return new ActivityAnimeInfoBinding((RelativeLayout) rootView, animeDescription, animeDuration,
          animePoster, animeTitle, animeType, animeYear, btnAddToList, btnBack, btnFavorite,
          btnLike, btnNextRange, btnNextSeason, btnPlayNow, btnPrevRange, btnPrevSeason,
          btnRangeDropdown, btnShare, btnToggleView, btnTrailer, contentLayout, episodesRecycler,
          episodesRecyclerList, episodesSection, genresContainer, gridViewContainer, header,
          heroBackground, heroFrame, iconAddToList, iconFavorite, iconLike, infoContainer,
          languagesContainer, listViewContainer, loader, loadingOverlay, mainContent, rangeSelector,
          recommendationsRecycler, scrollbarBottomIndicator, scrollbarTopIndicator, searchEpisode,
          textEpisodeRange, textEpisodesCount, textGenres, textLanguages, textNoEpisodes,
          textRecommendations, textSeason, textSeasons);
    }
    // id still holds the value assigned just before the failed lookup; getResourceName maps it
    // back to its full package:type/entry name, so the message names the missing view rather than
    // a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers get either a complete binding or an
    // exception, never a partly filled one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
