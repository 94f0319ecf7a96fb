/*
 * Gives typed access to the main screen's view tree: inflate builds the activity_main layout and
 * passes its root to bind, which looks up thirty-five child views by id in a fixed order. bind
 * then passes them with the root to a private constructor that stores each in a final field. A
 * finished binding therefore holds a reference for every looked-up view, and bind throws before
 * construction if any is absent. The root view must be a ConstraintLayout, and getRoot hands it
 * back with that type.
 */
package com.example.streamindia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.streamindia.BubbleLoader;
import com.example.streamindia.R;

/**
 * Every public field is final and non-null once construction finishes, because bind refuses to
 * build an instance when any lookup returns null.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView appLogoImage;

  @NonNull
  public final LinearLayout bottomNav;

  @NonNull
  public final ImageView btnNotification;

  @NonNull
  public final ImageView btnSearch;

  @NonNull
  public final ImageView btnTelegram;

  /**
   * Typed as the app's own BubbleLoader class; bind assigns whatever view carries this id, so the
   * layout must declare that class or a subclass at this id, or the assignment fails with
   * ClassCastException.
   */
  @NonNull
  public final BubbleLoader bubbleLoader;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final RecyclerView homeRecycler;

  @NonNull
  public final ImageView iconAll;

  @NonNull
  public final ImageView iconAnime;

  @NonNull
  public final FrameLayout iconBgAll;

  @NonNull
  public final FrameLayout iconBgCricket;

  @NonNull
  public final FrameLayout iconBgFootball;

  @NonNull
  public final ImageView iconCricket;

  @NonNull
  public final ImageView iconFootball;

  @NonNull
  public final ImageView iconHome;

  @NonNull
  public final ImageView iconMovies;

  @NonNull
  public final ImageView iconProfile;

  @NonNull
  public final ImageView iconSchedule;

  @NonNull
  public final LinearLayout indicatorContainer;

  @NonNull
  public final RecyclerView liveRecycler;

  @NonNull
  public final FrameLayout navAnime;

  @NonNull
  public final FrameLayout navHome;

  @NonNull
  public final FrameLayout navMovies;

  @NonNull
  public final FrameLayout navProfile;

  @NonNull
  public final FrameLayout navSchedule;

  @NonNull
  public final TextView notificationBadge;

  @NonNull
  public final HorizontalScrollView sportTabsContainer;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final LinearLayout tabAll;

  @NonNull
  public final LinearLayout tabCricket;

  @NonNull
  public final LinearLayout tabFootball;

  @NonNull
  public final TextView textAll;

  @NonNull
  public final TextView textCricket;

  @NonNull
  public final TextView textFootball;

  /**
   * Private so that only bind creates instances, which means each argument came from a successful
   * lookup. Arguments are positional and many share a type, so swapping two ImageView or
   * FrameLayout parameters here or at the call in bind would still compile yet store the wrong
   * view in a field.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView appLogoImage,
      @NonNull LinearLayout bottomNav, @NonNull ImageView btnNotification,
      @NonNull ImageView btnSearch, @NonNull ImageView btnTelegram,
      @NonNull BubbleLoader bubbleLoader, @NonNull LinearLayout header,
      @NonNull RecyclerView homeRecycler, @NonNull ImageView iconAll, @NonNull ImageView iconAnime,
      @NonNull FrameLayout iconBgAll, @NonNull FrameLayout iconBgCricket,
      @NonNull FrameLayout iconBgFootball, @NonNull ImageView iconCricket,
      @NonNull ImageView iconFootball, @NonNull ImageView iconHome, @NonNull ImageView iconMovies,
      @NonNull ImageView iconProfile, @NonNull ImageView iconSchedule,
      @NonNull LinearLayout indicatorContainer, @NonNull RecyclerView liveRecycler,
      @NonNull FrameLayout navAnime, @NonNull FrameLayout navHome, @NonNull FrameLayout navMovies,
      @NonNull FrameLayout navProfile, @NonNull FrameLayout navSchedule,
      @NonNull TextView notificationBadge, @NonNull HorizontalScrollView sportTabsContainer,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull LinearLayout tabAll,
      @NonNull LinearLayout tabCricket, @NonNull LinearLayout tabFootball,
      @NonNull TextView textAll, @NonNull TextView textCricket, @NonNull TextView textFootball) {
    // Stores the references as given, so each field is the live view inside the inflated tree and
    // changes made through it show on screen.
    this.rootView = rootView;
    this.appLogoImage = appLogoImage;
    this.bottomNav = bottomNav;
    this.btnNotification = btnNotification;
    this.btnSearch = btnSearch;
    this.btnTelegram = btnTelegram;
    this.bubbleLoader = bubbleLoader;
    this.header = header;
    this.homeRecycler = homeRecycler;
    this.iconAll = iconAll;
    this.iconAnime = iconAnime;
    this.iconBgAll = iconBgAll;
    this.iconBgCricket = iconBgCricket;
    this.iconBgFootball = iconBgFootball;
    this.iconCricket = iconCricket;
    this.iconFootball = iconFootball;
    this.iconHome = iconHome;
    this.iconMovies = iconMovies;
    this.iconProfile = iconProfile;
    this.iconSchedule = iconSchedule;
    this.indicatorContainer = indicatorContainer;
    this.liveRecycler = liveRecycler;
    this.navAnime = navAnime;
    this.navHome = navHome;
    this.navMovies = navMovies;
    this.navProfile = navProfile;
    this.navSchedule = navSchedule;
    this.notificationBadge = notificationBadge;
    this.sportTabsContainer = sportTabsContainer;
    this.swipeRefresh = swipeRefresh;
    this.tabAll = tabAll;
    this.tabCricket = tabCricket;
    this.tabFootball = tabFootball;
    this.textAll = textAll;
    this.textCricket = textCricket;
    this.textFootball = textFootball;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout, so callers can use
   * constraint-specific methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater cannot build layout parameters for the root, so layout
    // attributes on the root element are not turned into parameters here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters suited to it, while false keeps it
    // from attaching, so the addView below is the only attach step; attachToParent true with a
    // null parent fails there.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Appends the root as the last child of parent, using the layout parameters built during
      // inflation.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each lookup below overwrites id before searching, so when a break fires, id names exactly
    // the view that was not found; the order of lookups, alphabetical here, decides which id is
    // reported when several are missing.
    missingId: {
      id = R.id.appLogoImage;
      // findChildViewById is generic, so the result is cast to the declared local type; a view
      // with this id but of another class raises ClassCastException here rather than returning
      // null.
      ImageView appLogoImage = ViewBindings.findChildViewById(rootView, id);
      if (appLogoImage == null) {
        break missingId;
      }

      id = R.id.bottomNav;
      LinearLayout bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.btnNotification;
      ImageView btnNotification = ViewBindings.findChildViewById(rootView, id);
      if (btnNotification == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      ImageView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btnTelegram;
      ImageView btnTelegram = ViewBindings.findChildViewById(rootView, id);
      if (btnTelegram == null) {
        break missingId;
      }

      id = R.id.bubbleLoader;
      BubbleLoader bubbleLoader = ViewBindings.findChildViewById(rootView, id);
      if (bubbleLoader == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.homeRecycler;
      RecyclerView homeRecycler = ViewBindings.findChildViewById(rootView, id);
      if (homeRecycler == null) {
        break missingId;
      }

      id = R.id.iconAll;
      ImageView iconAll = ViewBindings.findChildViewById(rootView, id);
      if (iconAll == null) {
        break missingId;
      }

      id = R.id.iconAnime;
      ImageView iconAnime = ViewBindings.findChildViewById(rootView, id);
      if (iconAnime == null) {
        break missingId;
      }

      id = R.id.iconBgAll;
      FrameLayout iconBgAll = ViewBindings.findChildViewById(rootView, id);
      if (iconBgAll == null) {
        break missingId;
      }

      id = R.id.iconBgCricket;
      FrameLayout iconBgCricket = ViewBindings.findChildViewById(rootView, id);
      if (iconBgCricket == null) {
        break missingId;
      }

      id = R.id.iconBgFootball;
      FrameLayout iconBgFootball = ViewBindings.findChildViewById(rootView, id);
      if (iconBgFootball == null) {
        break missingId;
      }

      id = R.id.iconCricket;
      ImageView iconCricket = ViewBindings.findChildViewById(rootView, id);
      if (iconCricket == null) {
        break missingId;
      }

      id = R.id.iconFootball;
      ImageView iconFootball = ViewBindings.findChildViewById(rootView, id);
      if (iconFootball == null) {
        break missingId;
      }

      id = R.id.iconHome;
      ImageView iconHome = ViewBindings.findChildViewById(rootView, id);
      if (iconHome == null) {
        break missingId;
      }

      id = R.id.iconMovies;
      ImageView iconMovies = ViewBindings.findChildViewById(rootView, id);
      if (iconMovies == null) {
        break missingId;
      }

      id = R.id.iconProfile;
      ImageView iconProfile = ViewBindings.findChildViewById(rootView, id);
      if (iconProfile == null) {
        break missingId;
      }

      id = R.id.iconSchedule;
      ImageView iconSchedule = ViewBindings.findChildViewById(rootView, id);
      if (iconSchedule == null) {
        break missingId;
      }

      id = R.id.indicatorContainer;
      LinearLayout indicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (indicatorContainer == null) {
        break missingId;
      }

      id = R.id.liveRecycler;
      RecyclerView liveRecycler = ViewBindings.findChildViewById(rootView, id);
      if (liveRecycler == null) {
        break missingId;
      }

      id = R.id.navAnime;
      FrameLayout navAnime = ViewBindings.findChildViewById(rootView, id);
      if (navAnime == null) {
        break missingId;
      }

      id = R.id.navHome;
      FrameLayout navHome = ViewBindings.findChildViewById(rootView, id);
      if (navHome == null) {
        break missingId;
      }

      id = R.id.navMovies;
      FrameLayout navMovies = ViewBindings.findChildViewById(rootView, id);
      if (navMovies == null) {
        break missingId;
      }

      id = R.id.navProfile;
      FrameLayout navProfile = ViewBindings.findChildViewById(rootView, id);
      if (navProfile == null) {
        break missingId;
      }

      id = R.id.navSchedule;
      FrameLayout navSchedule = ViewBindings.findChildViewById(rootView, id);
      if (navSchedule == null) {
        break missingId;
      }

      id = R.id.notificationBadge;
      TextView notificationBadge = ViewBindings.findChildViewById(rootView, id);
      if (notificationBadge == null) {
        break missingId;
      }

      id = R.id.sportTabsContainer;
      HorizontalScrollView sportTabsContainer = ViewBindings.findChildViewById(rootView, id);
      if (sportTabsContainer == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tabAll;
      LinearLayout tabAll = ViewBindings.findChildViewById(rootView, id);
      if (tabAll == null) {
        break missingId;
      }

      id = R.id.tabCricket;
      LinearLayout tabCricket = ViewBindings.findChildViewById(rootView, id);
      if (tabCricket == null) {
        break missingId;
      }

      id = R.id.tabFootball;
      LinearLayout tabFootball = ViewBindings.findChildViewById(rootView, id);
      if (tabFootball == null) {
        break missingId;
      }

      id = R.id.textAll;
      TextView textAll = ViewBindings.findChildViewById(rootView, id);
      if (textAll == null) {
        break missingId;
      }

      id = R.id.textCricket;
      TextView textCricket = ViewBindings.findChildViewById(rootView, id);
      if (textCricket == null) {
        break missingId;
      }

      id = R.id.textFootball;
      // Last lookup: passing this check means all thirty-five views were found, and only the root
      // cast below can still fail.
      TextView textFootball = ViewBindings.findChildViewById(rootView, id);
      if (textFootball == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout; the argument order
      // mirrors the constructor's parameter list, so the two must change together.
      return new ActivityMainBinding((ConstraintLayout) rootView, appLogoImage, bottomNav,
          btnNotification, btnSearch, btnTelegram, bubbleLoader, header, homeRecycler, iconAll,
          iconAnime, iconBgAll, iconBgCricket, iconBgFootball, iconCricket, iconFootball, iconHome,
          iconMovies, iconProfile, iconSchedule, indicatorContainer, liveRecycler, navAnime, navHome,
          navMovies, navProfile, navSchedule, notificationBadge, sportTabsContainer, swipeRefresh,
          tabAll, tabCricket, tabFootball, textAll, textCricket, textFootball);
    }
    // Example: if the layout lacks only navHome, the lookups from appLogoImage through navAnime
    // succeed, id is left at R.id.navHome, and the message ends with that view's full resource
    // name as getResourceName returns it.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than a partial binding being returned, so a layout
    // edit that drops or renames any of these ids fails as soon as the screen is bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
