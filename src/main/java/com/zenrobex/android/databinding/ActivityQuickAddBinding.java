/*
 * Binds the activity_quick_add layout to typed fields. inflate creates the view tree, and bind
 * finds each required child by id beneath the root and passes them all to the private constructor.
 * The root must be a FrameLayout, which is also exposed as quickAddRoot. Lookups run in a fixed
 * order and stop at the first id that is missing, naming it in a NullPointerException, so callers
 * get either a complete binding or an exception, never a partly filled one.
 */
package com.zenrobex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrobex.android.R;

public final class ActivityQuickAddBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout autocompleteContainer;

  @NonNull
  public final HorizontalScrollView autocompleteScroll;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final LinearLayout quickAddContainer;

  @NonNull
  public final EditText quickAddInput;

  /**
   * Same object as rootView; bind fills it by casting the root, not by an id lookup.
   */
  @NonNull
  public final FrameLayout quickAddRoot;

  @NonNull
  public final ImageButton quickAddSend;

  @NonNull
  public final TextView successText;

  private ActivityQuickAddBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout autocompleteContainer,
      @NonNull HorizontalScrollView autocompleteScroll, @NonNull LinearLayout buttonContainer,
      @NonNull ImageButton closeButton, @NonNull LinearLayout quickAddContainer,
      @NonNull EditText quickAddInput, @NonNull FrameLayout quickAddRoot,
      @NonNull ImageButton quickAddSend, @NonNull TextView successText) {
    this.rootView = rootView;
    this.autocompleteContainer = autocompleteContainer;
    this.autocompleteScroll = autocompleteScroll;
    this.buttonContainer = buttonContainer;
    this.closeButton = closeButton;
    this.quickAddContainer = quickAddContainer;
    this.quickAddInput = quickAddInput;
    this.quickAddRoot = quickAddRoot;
    this.quickAddSend = quickAddSend;
    this.successText = successText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQuickAddBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQuickAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false and the view is attached afterwards, so the value returned is
    // the layout root, not the parent; when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_quick_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQuickAddBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block, so after any break it still holds the id whose lookup
    // failed.
    int id;
    // Each failed lookup breaks out of this block; only a full set of views reaches the return
    // inside it.
    missingId: {
      id = R.id.autocomplete_container;
      LinearLayout autocompleteContainer = ViewBindings.findChildViewById(rootView, id);
      if (autocompleteContainer == null) {
        break missingId;
      }

      id = R.id.autocomplete_scroll;
      HorizontalScrollView autocompleteScroll = ViewBindings.findChildViewById(rootView, id);
      if (autocompleteScroll == null) {
        break missingId;
      }

      id = R.id.button_container;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.quick_add_container;
      LinearLayout quickAddContainer = ViewBindings.findChildViewById(rootView, id);
      if (quickAddContainer == null) {
        break missingId;
      }

      id = R.id.quick_add_input;
      EditText quickAddInput = ViewBindings.findChildViewById(rootView, id);
      if (quickAddInput == null) {
        break missingId;
      }

      // The root needs no lookup, so id is left unchanged here.
      FrameLayout quickAddRoot = (FrameLayout) rootView;

      id = R.id.quick_add_send;
      ImageButton quickAddSend = ViewBindings.findChildViewById(rootView, id);
      if (quickAddSend == null) {
        break missingId;
      }

      id = R.id.success_text;
      TextView successText = ViewBindings.findChildViewById(rootView, id);
      if (successText == null) {
        break missingId;
      }

      return new ActivityQuickAddBinding((FrameLayout) rootView, autocompleteContainer,
          autocompleteScroll, buttonContainer, closeButton, quickAddContainer, quickAddInput,
          quickAddRoot, quickAddSend, successText);
    }
    // getResourceName turns the numeric id into its package:type/name form for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
