/*
 * Wraps the help dialog layout, a scroll view holding one text view, and gives typed access to
 * that text view. Both inflate overloads end in bind, and a root inflated elsewhere can also be
 * passed straight to bind. bind looks the child up by id and throws if it is absent.
 */
package com.galvimex.mobilelatex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.galvimex.mobilelatex.R;

public final class DialogHelpBinding {
  private final NestedScrollView rootView;

  public final TextView helpContent;

  private DialogHelpBinding(NestedScrollView rootView,
      TextView helpContent) {
    this.rootView = rootView;
    this.helpContent = helpContent;
  }

  public NestedScrollView getRoot() {
    return rootView;
  }

  public static DialogHelpBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogHelpBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogHelpBinding bind(View rootView) {
    int id;
    // Breaking out of this block leaves id holding the lookup that failed, so the message below
    // names that view.
    missingId: {
      id = R.id.helpContent;
      TextView helpContent = (TextView) rootView.findViewById(id);
      if (helpContent == null) {
        break missingId;
      }

      return new DialogHelpBinding((NestedScrollView) rootView, helpContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
