/*
 * Binds the terminal dialog layout, a linear layout with one text view for output, exposing that
 * text view as a field and the root through getRoot. Both inflate overloads inflate the layout
 * detached, attach it only on request, and pass the root to bind. bind fails with a
 * NullPointerException naming the id if the text view is missing.
 */
package com.galvimex.mobilelatex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvimex.mobilelatex.R;

public final class DialogTerminalBinding {
  private final LinearLayout rootView;

  public final TextView terminalOutputText;

  private DialogTerminalBinding(LinearLayout rootView,
      TextView terminalOutputText) {
    this.rootView = rootView;
    this.terminalOutputText = terminalOutputText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static DialogTerminalBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogTerminalBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_terminal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogTerminalBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.terminalOutputText;
      TextView terminalOutputText = (TextView) rootView.findViewById(id);
      if (terminalOutputText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, and anything else throws ClassCastException here, after
      // the child was already found.
      return new DialogTerminalBinding((LinearLayout) rootView, terminalOutputText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
