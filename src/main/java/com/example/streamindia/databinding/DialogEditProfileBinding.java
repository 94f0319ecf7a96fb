/*
 * Gives typed access to the fourteen views of the profile-editing dialog layout, whose root is a
 * ScrollView. Both inflate overloads create the tree from the layout and finish in bind. bind
 * resolves each child by id in a fixed order and only calls the private constructor once all of
 * them are found. If a view is missing, bind aborts with a NullPointerException naming the first
 * id it failed to find, so the public final fields are either all set or no binding exists.
 */
package com.example.streamindia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.streamindia.R;

/**
 * File VIEWBINDING otomatis dari dialog_edit_profile.xml
 */
public final class DialogEditProfileBinding implements ViewBinding {
  /**
   * Root of the dialog's view tree, returned by getRoot as a ScrollView so callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RelativeLayout avatarChangeContainer;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final Button btnUploadAvatar;

  @NonNull
  public final ImageView currentAvatarPreview;

  @NonNull
  public final EditText etBio;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final RecyclerView gridAvatars;

  @NonNull
  public final Spinner spVideoLanguage;

  @NonNull
  public final Switch switchHideWatchlistDialog;

  @NonNull
  public final TextView txtCurrentAvatarName;

  @NonNull
  public final TextView txtSelectedLanguage;

  @NonNull
  public final CardView videoLanguageCard;

  /**
   * Only reachable from bind, after each argument has passed its null check. This ties the NonNull
   * annotations on the fields to an actual check rather than to trust in the layout.
   */
  private DialogEditProfileBinding(@NonNull ScrollView rootView,
      @NonNull RelativeLayout avatarChangeContainer, @NonNull ImageView btnBack,
      @NonNull Button btnCancel, @NonNull Button btnSave, @NonNull Button btnUploadAvatar,
      @NonNull ImageView currentAvatarPreview, @NonNull EditText etBio,
      @NonNull EditText etUsername, @NonNull RecyclerView gridAvatars,
      @NonNull Spinner spVideoLanguage, @NonNull Switch switchHideWatchlistDialog,
      @NonNull TextView txtCurrentAvatarName, @NonNull TextView txtSelectedLanguage,
      @NonNull CardView videoLanguageCard) {
    this.rootView = rootView;
    this.avatarChangeContainer = avatarChangeContainer;
    this.btnBack = btnBack;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.btnUploadAvatar = btnUploadAvatar;
    this.currentAvatarPreview = currentAvatarPreview;
    this.etBio = etBio;
    this.etUsername = etUsername;
    this.gridAvatars = gridAvatars;
    this.spVideoLanguage = spVideoLanguage;
    this.switchHideWatchlistDialog = switchHideWatchlistDialog;
    this.txtCurrentAvatarName = txtCurrentAvatarName;
    this.txtSelectedLanguage = txtSelectedLanguage;
    this.videoLanguageCard = videoLanguageCard;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for the case with no container. The root is not attached anywhere and is inflated
    // without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater. The parent, when given, only supplies layout
    // params here, and the addView below does the attaching. Passing attachToParent as true with a
    // null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_edit_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups happen after any attach. If bind throws, the root has already been added to parent
    // and stays there.
    return bind(root);
  }

  @NonNull
  public static DialogEditProfileBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block to the code after it. The block itself can only end
    // in the return, so reaching the code below always means a view was not found.
    missingId: {
      // Checks proceed top to bottom and stop at the first null. For example, if etBio is present
      // but etUsername is missing, id is left as R.id.etUsername when the break happens, and
      // gridAvatars and later views are never looked up.
      id = R.id.avatarChangeContainer;
      RelativeLayout avatarChangeContainer = ViewBindings.findChildViewById(rootView, id);
      if (avatarChangeContainer == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSave;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnUploadAvatar;
      Button btnUploadAvatar = ViewBindings.findChildViewById(rootView, id);
      if (btnUploadAvatar == null) {
        break missingId;
      }

      id = R.id.currentAvatarPreview;
      ImageView currentAvatarPreview = ViewBindings.findChildViewById(rootView, id);
      if (currentAvatarPreview == null) {
        break missingId;
      }

      id = R.id.etBio;
      EditText etBio = ViewBindings.findChildViewById(rootView, id);
      if (etBio == null) {
        break missingId;
      }

      id = R.id.etUsername;
      EditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.gridAvatars;
      RecyclerView gridAvatars = ViewBindings.findChildViewById(rootView, id);
      if (gridAvatars == null) {
        break missingId;
      }

      id = R.id.spVideoLanguage;
      Spinner spVideoLanguage = ViewBindings.findChildViewById(rootView, id);
      if (spVideoLanguage == null) {
        break missingId;
      }

      id = R.id.switchHideWatchlistDialog;
      Switch switchHideWatchlistDialog = ViewBindings.findChildViewById(rootView, id);
      if (switchHideWatchlistDialog == null) {
        break missingId;
      }

      id = R.id.txtCurrentAvatarName;
      TextView txtCurrentAvatarName = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrentAvatarName == null) {
        break missingId;
      }

      id = R.id.txtSelectedLanguage;
      TextView txtSelectedLanguage = ViewBindings.findChildViewById(rootView, id);
      if (txtSelectedLanguage == null) {
        break missingId;
      }

      id = R.id.videoLanguageCard;
      CardView videoLanguageCard = ViewBindings.findChildViewById(rootView, id);
      if (videoLanguageCard == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ScrollView. Passing a root of another type to
      // bind throws ClassCastException here, after all fourteen lookups have succeeded.
      return new DialogEditProfileBinding((ScrollView) rootView, avatarChangeContainer, btnBack,
          btnCancel, btnSave, btnUploadAvatar, currentAvatarPreview, etBio, etUsername, gridAvatars,
          spVideoLanguage, switchHideWatchlistDialog, txtCurrentAvatarName, txtSelectedLanguage,
          videoLanguageCard);
    }
    // id still holds the value from the failed lookup. getResourceName expands it to a
    // package:id/name string, so a missing etUsername yields a message ending in ":id/etUsername".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
