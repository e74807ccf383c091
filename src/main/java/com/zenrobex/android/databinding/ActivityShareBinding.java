/*
 * Binds the activity_share layout, used by ShareActivity, to typed fields for its eleven child
 * views. inflate creates the tree from the layout, and bind finds each child by id under the root
 * and hands them to the private constructor. The root must be a ScrollView; bind casts it, so any
 * other root type fails with ClassCastException. Lookups run in a fixed order, and the first
 * missing id ends the search with a NullPointerException naming it, so a binding is never returned
 * with any of its fields unset.
 */
package com.zenrobex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrobex.android.R;

public final class ActivityShareBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageButton btnSubmit;

  @NonNull
  public final EditText etTextInput;

  @NonNull
  public final ImageView ivSharedImage;

  @NonNull
  public final LinearLayout llImageContainer;

  @NonNull
  public final LinearLayout llLinkContainer;

  /**
   * Loading panel that ShareActivity shows only while a save is in progress.
   */
  @NonNull
  public final LinearLayout llLoading;

  @NonNull
  public final TextView tvFooter;

  @NonNull
  public final TextView tvHeaderTitle;

  @NonNull
  public final TextView tvLinkTitle;

  @NonNull
  public final TextView tvLinkUrl;

  private ActivityShareBinding(@NonNull ScrollView rootView, @NonNull ImageButton btnClose,
      @NonNull ImageButton btnSubmit, @NonNull EditText etTextInput,
      @NonNull ImageView ivSharedImage, @NonNull LinearLayout llImageContainer,
      @NonNull LinearLayout llLinkContainer, @NonNull LinearLayout llLoading,
      @NonNull TextView tvFooter, @NonNull TextView tvHeaderTitle, @NonNull TextView tvLinkTitle,
      @NonNull TextView tvLinkUrl) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnSubmit = btnSubmit;
    this.etTextInput = etTextInput;
    this.ivSharedImage = ivSharedImage;
    this.llImageContainer = llImageContainer;
    this.llLinkContainer = llLinkContainer;
    this.llLoading = llLoading;
    this.tvFooter = tvFooter;
    this.tvHeaderTitle = tvHeaderTitle;
    this.tvLinkTitle = tvLinkTitle;
    this.tvLinkUrl = tvLinkUrl;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attachment, which is how ShareActivity calls it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is attached by hand only when attachToParent is true, and parent must then be
    // non-null; either way the layout root is what gets bound.
    View root = inflater.inflate(R.layout.activity_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareBinding bind(@NonNull View rootView) {
    // Kept outside the labelled block so the failing id survives the break and can be reported
    // below.
    int id;
    // Each check breaks out on the first null, so the checks after it never run.
    missingId: {
      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_submit;
      ImageButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.et_text_input;
      EditText etTextInput = ViewBindings.findChildViewById(rootView, id);
      if (etTextInput == null) {
        break missingId;
      }

      id = R.id.iv_shared_image;
      ImageView ivSharedImage = ViewBindings.findChildViewById(rootView, id);
      if (ivSharedImage == null) {
        break missingId;
      }

      id = R.id.ll_image_container;
      LinearLayout llImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (llImageContainer == null) {
        break missingId;
      }

      id = R.id.ll_link_container;
      LinearLayout llLinkContainer = ViewBindings.findChildViewById(rootView, id);
      if (llLinkContainer == null) {
        break missingId;
      }

      id = R.id.ll_loading;
      LinearLayout llLoading = ViewBindings.findChildViewById(rootView, id);
      if (llLoading == null) {
        break missingId;
      }

      id = R.id.tv_footer;
      TextView tvFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvFooter == null) {
        break missingId;
      }

      id = R.id.tv_header_title;
      TextView tvHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderTitle == null) {
        break missingId;
      }

      id = R.id.tv_link_title;
      TextView tvLinkTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLinkTitle == null) {
        break missingId;
      }

      id = R.id.tv_link_url;
      TextView tvLinkUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvLinkUrl == null) {
        break missingId;
      }

      // Reached only after all eleven lookups have succeeded.
      return new ActivityShareBinding((ScrollView) rootView, btnClose, btnSubmit, etTextInput,
          ivSharedImage, llImageContainer, llLinkContainer, llLoading, tvFooter, tvHeaderTitle,
          tvLinkTitle, tvLinkUrl);
    }
    // Turns the failing numeric id into its package:type/name resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
