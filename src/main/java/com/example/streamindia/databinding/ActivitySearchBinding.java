/*
 * Binds the search screen layout to typed view references. inflate builds the tree from
 * R.layout.activity_search, bind finds each of the eleven required children by ID, and the private
 * constructor stores them. The root is cast to CoordinatorLayout and returned by getRoot. Any
 * absent ID makes bind throw a NullPointerException naming that ID.
 */
package com.example.streamindia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.streamindia.BubbleLoader;
import com.example.streamindia.R;

public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnClear;

  @NonNull
  public final ImageView btnFilter;

  @NonNull
  public final BubbleLoader bubbleLoader;

  @NonNull
  public final LinearLayout emptyContainer;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final RecyclerView resultsRecycler;

  @NonNull
  public final LinearLayout searchContainer;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView txtEmptySubtitle;

  @NonNull
  public final TextView txtEmptyTitle;

  /**
   * Called only from bind once every view is known to be non-null. The three leading ImageView
   * parameters share a type, so their order must match bind's call or the back, clear and filter
   * fields would point at the wrong icons.
   */
  private ActivitySearchBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView btnBack,
      @NonNull ImageView btnClear, @NonNull ImageView btnFilter,
      @NonNull BubbleLoader bubbleLoader, @NonNull LinearLayout emptyContainer,
      @NonNull EditText etSearch, @NonNull RecyclerView resultsRecycler,
      @NonNull LinearLayout searchContainer, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView txtEmptySubtitle, @NonNull TextView txtEmptyTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClear = btnClear;
    this.btnFilter = btnFilter;
    this.bubbleLoader = bubbleLoader;
    this.emptyContainer = emptyContainer;
    this.etSearch = etSearch;
    this.resultsRecycler = resultsRecycler;
    this.searchContainer = searchContainer;
    this.swipeRefresh = swipeRefresh;
    this.txtEmptySubtitle = txtEmptySubtitle;
    this.txtEmptyTitle = txtEmptyTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the layout's own root is returned; parent only
    // supplies layout parameters until addView below.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    // With attachToParent true and a null parent, addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup sets id first, so a break out of the labeled block leaves id on the view that was
   * not found. The first absent child in this order ends the search.
   */
  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClear;
      ImageView btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnFilter;
      ImageView btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.bubbleLoader;
      BubbleLoader bubbleLoader = ViewBindings.findChildViewById(rootView, id);
      if (bubbleLoader == null) {
        break missingId;
      }

      id = R.id.emptyContainer;
      LinearLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.resultsRecycler;
      RecyclerView resultsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (resultsRecycler == null) {
        break missingId;
      }

      id = R.id.searchContainer;
      LinearLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The resource ID is snake_case while the field is camelCase. Renaming the ID in the layout
      // changes this R.id constant, not the field name.
      id = R.id.txt_empty_subtitle;
      TextView txtEmptySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtEmptySubtitle == null) {
        break missingId;
      }

      id = R.id.txt_empty_title;
      TextView txtEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtEmptyTitle == null) {
        break missingId;
      }

      // Runs only after all eleven lookups succeed. The cast throws a ClassCastException if the
      // tree's root is not a CoordinatorLayout.
      return new ActivitySearchBinding((CoordinatorLayout) rootView, btnBack, btnClear, btnFilter,
          bubbleLoader, emptyContainer, etSearch, resultsRecycler, searchContainer, swipeRefresh,
          txtEmptySubtitle, txtEmptyTitle);
    }
    // getResourceName yields a name such as package:id/txt_empty_title, so the message shows which
    // view is missing instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
