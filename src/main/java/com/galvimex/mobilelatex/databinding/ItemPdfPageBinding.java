/*
 * Binds the layout for one rendered PDF page, a frame layout wrapping an image view, to typed
 * fields. The inflate overloads inflate the layout detached, attach it on request and call bind.
 * bind needs only the image to be found by id, since the container field is the root itself.
 */
package com.galvimex.mobilelatex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvimex.mobilelatex.R;

public final class ItemPdfPageBinding {
  private final FrameLayout rootView;

  public final FrameLayout pdfPageContainer;

  public final ImageView pdfPageImage;

  private ItemPdfPageBinding(FrameLayout rootView,
      FrameLayout pdfPageContainer, ImageView pdfPageImage) {
    this.rootView = rootView;
    this.pdfPageContainer = pdfPageContainer;
    this.pdfPageImage = pdfPageImage;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ItemPdfPageBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemPdfPageBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_pdf_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemPdfPageBinding bind(View rootView) {
    int id;
    missingId: {
      // The root view doubles as the page container
      FrameLayout pdfPageContainer = (FrameLayout) rootView;

      id = R.id.pdfPageImage;
      // This is the only lookup, so a failure here is the only way to reach the throw, and id
      // always holds R.id.pdfPageImage there.
      ImageView pdfPageImage = (ImageView) rootView.findViewById(id);
      if (pdfPageImage == null) {
        break missingId;
      }

      return new ItemPdfPageBinding((FrameLayout) rootView, pdfPageContainer, pdfPageImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
