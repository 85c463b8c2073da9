/*
 * Binds one row of the file browser list to typed fields: a linear layout with a type icon, a name
 * label, a details label and a sync icon. Rows come from the inflate overloads, which inflate
 * detached and optionally attach, or from bind on an existing root. bind looks up the four
 * children in order and throws naming the first absent one.
 */
package com.galvimex.mobilelatex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvimex.mobilelatex.R;

public final class ItemFileBrowserBinding {
  private final LinearLayout rootView;

  public final TextView itemDetails;

  public final ImageView itemIcon;

  public final TextView itemText;

  public final ImageView syncIcon;

  private ItemFileBrowserBinding(LinearLayout rootView, TextView itemDetails,
      ImageView itemIcon, TextView itemText, ImageView syncIcon) {
    this.rootView = rootView;
    this.itemDetails = itemDetails;
    this.itemIcon = itemIcon;
    this.itemText = itemText;
    this.syncIcon = syncIcon;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemFileBrowserBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemFileBrowserBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent lets it size the row's layout parameters while keeping the row detached. With
    // attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_file_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemFileBrowserBinding bind(View rootView) {
    int id;
    // id is reassigned before each lookup, so the throw below reports whichever view was missing
    // first, in the order itemDetails, itemIcon, itemText, syncIcon.
    missingId: {
      id = R.id.itemDetails;
      TextView itemDetails = (TextView) rootView.findViewById(id);
      if (itemDetails == null) {
        break missingId;
      }

      id = R.id.itemIcon;
      ImageView itemIcon = (ImageView) rootView.findViewById(id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.itemText;
      TextView itemText = (TextView) rootView.findViewById(id);
      if (itemText == null) {
        break missingId;
      }

      id = R.id.syncIcon;
      ImageView syncIcon = (ImageView) rootView.findViewById(id);
      if (syncIcon == null) {
        break missingId;
      }

      return new ItemFileBrowserBinding((LinearLayout) rootView, itemDetails, itemIcon, itemText,
          syncIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
