/*
 * Binds the profile screen layout to typed view references. inflate builds the view tree from
 * R.layout.activity_profile and passes its root to bind. bind looks up every required child by ID
 * and hands them all to the private constructor, and it can also be called on its own for a tree
 * inflated elsewhere from the same layout. Each public field then gives cast-free access to one
 * view, and getRoot returns the top ConstraintLayout. A missing ID stops binding with a
 * NullPointerException naming that ID, so a partly filled binding is never returned.
 */
package com.example.streamindia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.streamindia.BubbleLoader;
import com.example.streamindia.R;

/**
 * Immutable holder of the profile screen's views. Every reference is final and non-null because
 * bind only constructs an instance after every lookup has succeeded.
 */
public final class ActivityProfileBinding implements ViewBinding {
  /**
   * Kept private and read through getRoot, so callers cannot replace it. It is typed as
   * ConstraintLayout because bind casts the given root to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView appLogoImage;

  @NonNull
  public final LinearLayout bottomNav;

  @NonNull
  public final ImageView btnEditProfile;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final AppCompatButton btnLogout;

  @NonNull
  public final ImageView btnNotification;

  @NonNull
  public final ImageView btnSearch;

  @NonNull
  public final ImageView btnTelegram;

  /**
   * Declared with the project's own view class, so the layout entry with this ID must be that
   * class or a subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final BubbleLoader bubbleLoader;

  @NonNull
  public final CardView contentSectionCard;

  @NonNull
  public final LinearLayout continueWatchingItem;

  @NonNull
  public final LinearLayout favoritesItem;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ImageView iconAnime;

  @NonNull
  public final ImageView iconHome;

  @NonNull
  public final ImageView iconMovies;

  @NonNull
  public final ImageView iconProfile;

  @NonNull
  public final ImageView iconSchedule;

  /**
   * Both login-state layouts are required at bind time whichever one is meant to show. A view
   * whose visibility is GONE is still in the tree, so it is still found.
   */
  @NonNull
  public final LinearLayout loggedInLayout;

  @NonNull
  public final LinearLayout loggedOutLayout;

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
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final Switch switchHideWatchlist;

  @NonNull
  public final TextView txtAccountStatus;

  @NonNull
  public final TextView txtCurrentTime;

  @NonNull
  public final TextView txtGreeting;

  @NonNull
  public final TextView txtJoinedDate;

  @NonNull
  public final TextView txtUserEmail;

  @NonNull
  public final TextView txtUserName;

  @NonNull
  public final TextView txtVideoLanguage;

  @NonNull
  public final ImageView userAvatar;

  @NonNull
  public final CardView videoLanguageCard;

  @NonNull
  public final LinearLayout watchlistItem;

  /**
   * Only bind calls this, after all lookups have returned non-null views, so the arguments are
   * stored without checks. The parameter order must match bind's argument list exactly: many
   * neighbouring parameters share a type, so a swap would still compile but would bind the wrong
   * view to a field.
   */
  private ActivityProfileBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView appLogoImage,
      @NonNull LinearLayout bottomNav, @NonNull ImageView btnEditProfile, @NonNull Button btnLogin,
      @NonNull AppCompatButton btnLogout, @NonNull ImageView btnNotification,
      @NonNull ImageView btnSearch, @NonNull ImageView btnTelegram,
      @NonNull BubbleLoader bubbleLoader, @NonNull CardView contentSectionCard,
      @NonNull LinearLayout continueWatchingItem, @NonNull LinearLayout favoritesItem,
      @NonNull LinearLayout header, @NonNull ImageView iconAnime, @NonNull ImageView iconHome,
      @NonNull ImageView iconMovies, @NonNull ImageView iconProfile,
      @NonNull ImageView iconSchedule, @NonNull LinearLayout loggedInLayout,
      @NonNull LinearLayout loggedOutLayout, @NonNull FrameLayout navAnime,
      @NonNull FrameLayout navHome, @NonNull FrameLayout navMovies, @NonNull FrameLayout navProfile,
      @NonNull FrameLayout navSchedule, @NonNull TextView notificationBadge,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull Switch switchHideWatchlist,
      @NonNull TextView txtAccountStatus, @NonNull TextView txtCurrentTime,
      @NonNull TextView txtGreeting, @NonNull TextView txtJoinedDate, @NonNull TextView txtUserEmail,
      @NonNull TextView txtUserName, @NonNull TextView txtVideoLanguage,
      @NonNull ImageView userAvatar, @NonNull CardView videoLanguageCard,
      @NonNull LinearLayout watchlistItem) {
    this.rootView = rootView;
    this.appLogoImage = appLogoImage;
    this.bottomNav = bottomNav;
    this.btnEditProfile = btnEditProfile;
    this.btnLogin = btnLogin;
    this.btnLogout = btnLogout;
    this.btnNotification = btnNotification;
    this.btnSearch = btnSearch;
    this.btnTelegram = btnTelegram;
    this.bubbleLoader = bubbleLoader;
    this.contentSectionCard = contentSectionCard;
    this.continueWatchingItem = continueWatchingItem;
    this.favoritesItem = favoritesItem;
    this.header = header;
    this.iconAnime = iconAnime;
    this.iconHome = iconHome;
    this.iconMovies = iconMovies;
    this.iconProfile = iconProfile;
    this.iconSchedule = iconSchedule;
    this.loggedInLayout = loggedInLayout;
    this.loggedOutLayout = loggedOutLayout;
    this.navAnime = navAnime;
    this.navHome = navHome;
    this.navMovies = navMovies;
    this.navProfile = navProfile;
    this.navSchedule = navSchedule;
    this.notificationBadge = notificationBadge;
    this.swipeRefresh = swipeRefresh;
    this.switchHideWatchlist = switchHideWatchlist;
    this.txtAccountStatus = txtAccountStatus;
    this.txtCurrentTime = txtCurrentTime;
    this.txtGreeting = txtGreeting;
    this.txtJoinedDate = txtJoinedDate;
    this.txtUserEmail = txtUserEmail;
    this.txtUserName = txtUserName;
    this.txtVideoLanguage = txtVideoLanguage;
    this.userAvatar = userAvatar;
    this.videoLanguageCard = videoLanguageCard;
    this.watchlistItem = watchlistItem;
  }

  /**
   * Satisfies ViewBinding by returning the same view object that was passed to bind, narrowed to
   * ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. With a null parent, the inflater has no parent
   * from which to build layout parameters for the root.
   */
  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the returned view is the layout's own root and
    // not the parent. A parent, when given, only supplies layout parameters; attaching is done by
    // hand below.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    // attachToParent true needs a non-null parent; with a null parent, addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree inflated from this layout. It looks up each required child in a fixed
   * order and stops at the first one that is absent. id always holds the ID of the lookup just
   * tried, so when the block is left early it names the missing view.
   */
  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is one exit for every lookup failure. A break skips the constructor call
    // and lands on the error code after the block, while finishing the block always returns a
    // binding.
    missingId: {
      id = R.id.appLogoImage;
      // findChildViewById is generic, so its result is cast to the declared type at this
      // assignment. A view with this ID but an incompatible class fails here with a
      // ClassCastException instead of taking the null break.
      ImageView appLogoImage = ViewBindings.findChildViewById(rootView, id);
      if (appLogoImage == null) {
        break missingId;
      }

      id = R.id.bottomNav;
      LinearLayout bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.btnEditProfile;
      ImageView btnEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProfile == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      AppCompatButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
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

      id = R.id.contentSectionCard;
      CardView contentSectionCard = ViewBindings.findChildViewById(rootView, id);
      if (contentSectionCard == null) {
        break missingId;
      }

      id = R.id.continueWatchingItem;
      LinearLayout continueWatchingItem = ViewBindings.findChildViewById(rootView, id);
      if (continueWatchingItem == null) {
        break missingId;
      }

      id = R.id.favoritesItem;
      LinearLayout favoritesItem = ViewBindings.findChildViewById(rootView, id);
      if (favoritesItem == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.iconAnime;
      ImageView iconAnime = ViewBindings.findChildViewById(rootView, id);
      if (iconAnime == null) {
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

      id = R.id.loggedInLayout;
      LinearLayout loggedInLayout = ViewBindings.findChildViewById(rootView, id);
      if (loggedInLayout == null) {
        break missingId;
      }

      id = R.id.loggedOutLayout;
      LinearLayout loggedOutLayout = ViewBindings.findChildViewById(rootView, id);
      if (loggedOutLayout == null) {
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

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.switchHideWatchlist;
      Switch switchHideWatchlist = ViewBindings.findChildViewById(rootView, id);
      if (switchHideWatchlist == null) {
        break missingId;
      }

      id = R.id.txtAccountStatus;
      TextView txtAccountStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtAccountStatus == null) {
        break missingId;
      }

      id = R.id.txtCurrentTime;
      TextView txtCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrentTime == null) {
        break missingId;
      }

      id = R.id.txtGreeting;
      TextView txtGreeting = ViewBindings.findChildViewById(rootView, id);
      if (txtGreeting == null) {
        break missingId;
      }

      id = R.id.txtJoinedDate;
      TextView txtJoinedDate = ViewBindings.findChildViewById(rootView, id);
      if (txtJoinedDate == null) {
        break missingId;
      }

      id = R.id.txtUserEmail;
      TextView txtUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (txtUserEmail == null) {
        break missingId;
      }

      id = R.id.txtUserName;
      TextView txtUserName = ViewBindings.findChildViewById(rootView, id);
      if (txtUserName == null) {
        break missingId;
      }

      id = R.id.txtVideoLanguage;
      TextView txtVideoLanguage = ViewBindings.findChildViewById(rootView, id);
      if (txtVideoLanguage == null) {
        break missingId;
      }

      id = R.id.userAvatar;
      ImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.videoLanguageCard;
      CardView videoLanguageCard = ViewBindings.findChildViewById(rootView, id);
      if (videoLanguageCard == null) {
        break missingId;
      }

      id = R.id.watchlistItem;
      LinearLayout watchlistItem = ViewBindings.findChildViewById(rootView, id);
      if (watchlistItem == null) {
        break missingId;
      }

      // Reached only when all 38 child lookups have succeeded. The cast requires the root of the
      // given tree to be a ConstraintLayout; any other root type throws a ClassCastException here,
      // after all the lookups have run.
      return new ActivityProfileBinding((ConstraintLayout) rootView, appLogoImage, bottomNav,
          btnEditProfile, btnLogin, btnLogout, btnNotification, btnSearch, btnTelegram,
          bubbleLoader, contentSectionCard, continueWatchingItem, favoritesItem, header, iconAnime,
          iconHome, iconMovies, iconProfile, iconSchedule, loggedInLayout, loggedOutLayout, navAnime,
          navHome, navMovies, navProfile, navSchedule, notificationBadge, swipeRefresh,
          switchHideWatchlist, txtAccountStatus, txtCurrentTime, txtGreeting, txtJoinedDate,
          txtUserEmail, txtUserName, txtVideoLanguage, userAvatar, videoLanguageCard,
          watchlistItem);
    }
    // Turns the numeric ID into its full resource name, of the form package:id/entryName. For
    // example, if btnLogin were absent, id would still hold R.id.btnLogin when the block is left,
    // and the message would end with id/btnLogin.
    String missingId = rootView.getResources().getResourceName(id);
    // The unchecked exception reports the gap at binding time, before any field could be read.
    // Only the first missing ID in lookup order is named, so adding that view may reveal the next
    // missing one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
