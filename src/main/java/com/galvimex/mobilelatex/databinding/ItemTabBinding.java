/*
 * Binds the layout of one tab to typed fields: a linear layout holding an icon, a title, an
 * unsaved marker and a close icon. The inflate overloads inflate it detached, attach it on request
 * and call bind. bind finds the four children by id and uses the root itself as tabRoot, so
 * tabRoot and getRoot return the same view.
 */
package com.galvimex.mobilelatex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvimex.mobilelatex.R;

public final class ItemTabBinding {
  private final LinearLayout rootView;

  public final ImageView tabClose;

  public final ImageView tabIcon;

  public final LinearLayout tabRoot;

  public final TextView tabTitle;

  public final View tabUnsavedIndicator;

  private ItemTabBinding(LinearLayout rootView, ImageView tabClose,
      ImageView tabIcon, LinearLayout tabRoot, TextView tabTitle,
      View tabUnsavedIndicator) {
    this.rootView = rootView;
    this.tabClose = tabClose;
    this.tabIcon = tabIcon;
    this.tabRoot = tabRoot;
    this.tabTitle = tabTitle;
    this.tabUnsavedIndicator = tabUnsavedIndicator;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemTabBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemTabBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemTabBinding bind(View rootView) {
    int id;
    missingId: {
      // Lookups run in the order tabClose, tabIcon, tabTitle, tabUnsavedIndicator, with id set
      // before each, so the exception names the first of these absent from the layout.
      id = R.id.tabClose;
      ImageView tabClose = (ImageView) rootView.findViewById(id);
      if (tabClose == null) {
        break missingId;
      }

      id = R.id.tabIcon;
      ImageView tabIcon = (ImageView) rootView.findViewById(id);
      if (tabIcon == null) {
        break missingId;
      }

      // The root view doubles as the tab root
      LinearLayout tabRoot = (LinearLayout) rootView;

      id = R.id.tabTitle;
      TextView tabTitle = (TextView) rootView.findViewById(id);
      if (tabTitle == null) {
        break missingId;
      }

      id = R.id.tabUnsavedIndicator;
      // There is no cast here, so any view type with this id is accepted as the marker.
      View tabUnsavedIndicator = rootView.findViewById(id);
      if (tabUnsavedIndicator == null) {
        break missingId;
      }

      return new ItemTabBinding((LinearLayout) rootView, tabClose, tabIcon, tabRoot, tabTitle,
          tabUnsavedIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
