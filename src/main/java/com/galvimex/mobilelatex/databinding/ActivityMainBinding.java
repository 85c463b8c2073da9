/*
 * Binds the activity_main layout into one object that holds its root ConstraintLayout and a typed
 * field for each view the code reaches by id. inflate builds the view tree, attaching it to the
 * parent only when asked, and passes it to bind. bind looks up every id in turn and builds the
 * object only when all are found; otherwise it throws with the resource name of the first missing
 * id. Callers then use the public fields and getRoot instead of searching the tree again.
 */
package com.galvimex.mobilelatex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.galvimex.mobilelatex.R;
import com.galvimex.mobilelatex.StripeEditText;

/**
 * The main window of the activity_main layout: the toolbar, the editor pane with its tab strip and
 * find bar, the splitter, the PDF pane, the empty state and the symbol bar.
 */
public final class ActivityMainBinding {
  /**
   * bind casts the root it is given to ConstraintLayout, so a root of any other type fails with
   * ClassCastException before the object is built.
   */
  private final ConstraintLayout rootView;
  public final ImageButton btnBrowser;
  public final ImageButton btnClosePreview;
  /**
   * In CompileTest a click starts a compile; the button is disabled while a run is in progress and
   * enabled again when it ends.
   */
  public final ImageButton btnCompile;
  public final ImageButton btnFind;
  public final ImageButton btnFindNext;
  public final ImageButton btnFindPrev;
  public final ImageButton btnNew;
  public final ImageButton btnRedo;
  public final Button btnReplace;
  public final Button btnReplaceAll;
  public final ImageButton btnSave;
  public final ImageButton btnSettings;
  public final ImageButton btnShare;
  /**
   * In CompileTest a click opens the terminal dialog, whose text is the compile log.
   */
  public final ImageButton btnTerminal;
  public final ImageButton btnUndo;
  /**
   * The source editor; CompileTest sets its text and expects a compile to save exactly that text
   * to the tab's file.
   */
  public final StripeEditText editText;
  public final LinearLayout editorArea;
  public final NestedScrollView editorScroll;
  public final TextView emptyStateArea;
  public final EditText etFind;
  public final EditText etReplace;
  /**
   * In CompileTest this list gains child views once the compiled pages are bound.
   */
  public final RecyclerView pdfRecyclerView;
  /**
   * In CompileTest this is VISIBLE after a successful compile and GONE after a failed one.
   */
  public final FrameLayout pdfViewerArea;
  public final HorizontalScrollView pdfViewerScroll;
  /**
   * Kept as a plain View, since no subtype method is needed and bind does no cast for it.
   */
  public final View resizeHandlePdf;
  public final LinearLayout symbolContainer;
  public final HorizontalScrollView symbolToolbar;
  public final LinearLayout tabsContainer;
  public final HorizontalScrollView toolbarScroll;
  public final TextView tvFindCount;

  /**
   * Private so that instances come only from bind, which passes every view only after checking it
   * is non-null.
   */
  private ActivityMainBinding(ConstraintLayout rootView,
      ImageButton btnBrowser,
      ImageButton btnClosePreview,
      ImageButton btnCompile,
      ImageButton btnFind,
      ImageButton btnFindNext,
      ImageButton btnFindPrev,
      ImageButton btnNew,
      ImageButton btnRedo,
      Button btnReplace,
      Button btnReplaceAll,
      ImageButton btnSave,
      ImageButton btnSettings,
      ImageButton btnShare,
      ImageButton btnTerminal,
      ImageButton btnUndo,
      StripeEditText editText,
      LinearLayout editorArea,
      NestedScrollView editorScroll,
      TextView emptyStateArea,
      EditText etFind,
      EditText etReplace,
      RecyclerView pdfRecyclerView,
      FrameLayout pdfViewerArea,
      HorizontalScrollView pdfViewerScroll,
      View resizeHandlePdf,
      LinearLayout symbolContainer,
      HorizontalScrollView symbolToolbar,
      LinearLayout tabsContainer,
      HorizontalScrollView toolbarScroll,
      TextView tvFindCount) {
    this.rootView = rootView;
    this.btnBrowser = btnBrowser;
    this.btnClosePreview = btnClosePreview;
    this.btnCompile = btnCompile;
    this.btnFind = btnFind;
    this.btnFindNext = btnFindNext;
    this.btnFindPrev = btnFindPrev;
    this.btnNew = btnNew;
    this.btnRedo = btnRedo;
    this.btnReplace = btnReplace;
    this.btnReplaceAll = btnReplaceAll;
    this.btnSave = btnSave;
    this.btnSettings = btnSettings;
    this.btnShare = btnShare;
    this.btnTerminal = btnTerminal;
    this.btnUndo = btnUndo;
    this.editText = editText;
    this.editorArea = editorArea;
    this.editorScroll = editorScroll;
    this.emptyStateArea = emptyStateArea;
    this.etFind = etFind;
    this.etReplace = etReplace;
    this.pdfRecyclerView = pdfRecyclerView;
    this.pdfViewerArea = pdfViewerArea;
    this.pdfViewerScroll = pdfViewerScroll;
    this.resizeHandlePdf = resizeHandlePdf;
    this.symbolContainer = symbolContainer;
    this.symbolToolbar = symbolToolbar;
    this.tabsContainer = tabsContainer;
    this.toolbarScroll = toolbarScroll;
    this.tvFindCount = tvFindCount;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params generated from
    // a parent.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it.
   */
  public static ActivityMainBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToParent false lets a non-null parent supply layout
    // params, while the root is added by hand below; inflate then binds the root it made rather
    // than the parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind inflates nothing, so any view tree holding these ids can be bound; findViewById searches
   * the root and all its descendants.
   */
  public static ActivityMainBinding bind(View rootView) {
    int id;
    // Lookups run in field order; the first missing view leaves its id for the message below.
    missingId: {
      id = R.id.btnBrowser;
      // The explicit cast means a view found under this id but of another type throws
      // ClassCastException, not the missing-view message.
      ImageButton btnBrowser = (ImageButton) rootView.findViewById(id);
      if (btnBrowser == null) {
        // The break skips the return and reaches the error code with id still holding this
        // lookup's id, so the first missing view in field order is the one reported.
        break missingId;
      }

      id = R.id.btnClosePreview;
      ImageButton btnClosePreview = (ImageButton) rootView.findViewById(id);
      if (btnClosePreview == null) {
        break missingId;
      }

      id = R.id.btnCompile;
      ImageButton btnCompile = (ImageButton) rootView.findViewById(id);
      if (btnCompile == null) {
        break missingId;
      }

      id = R.id.btnFind;
      ImageButton btnFind = (ImageButton) rootView.findViewById(id);
      if (btnFind == null) {
        break missingId;
      }

      id = R.id.btnFindNext;
      ImageButton btnFindNext = (ImageButton) rootView.findViewById(id);
      if (btnFindNext == null) {
        break missingId;
      }

      id = R.id.btnFindPrev;
      ImageButton btnFindPrev = (ImageButton) rootView.findViewById(id);
      if (btnFindPrev == null) {
        break missingId;
      }

      id = R.id.btnNew;
      ImageButton btnNew = (ImageButton) rootView.findViewById(id);
      if (btnNew == null) {
        break missingId;
      }

      id = R.id.btnRedo;
      ImageButton btnRedo = (ImageButton) rootView.findViewById(id);
      if (btnRedo == null) {
        break missingId;
      }

      id = R.id.btnReplace;
      Button btnReplace = (Button) rootView.findViewById(id);
      if (btnReplace == null) {
        break missingId;
      }

      id = R.id.btnReplaceAll;
      Button btnReplaceAll = (Button) rootView.findViewById(id);
      if (btnReplaceAll == null) {
        break missingId;
      }

      id = R.id.btnSave;
      ImageButton btnSave = (ImageButton) rootView.findViewById(id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      ImageButton btnSettings = (ImageButton) rootView.findViewById(id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnShare;
      ImageButton btnShare = (ImageButton) rootView.findViewById(id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.btnTerminal;
      ImageButton btnTerminal = (ImageButton) rootView.findViewById(id);
      if (btnTerminal == null) {
        break missingId;
      }

      id = R.id.btnUndo;
      ImageButton btnUndo = (ImageButton) rootView.findViewById(id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.editText;
      StripeEditText editText = (StripeEditText) rootView.findViewById(id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.editorArea;
      LinearLayout editorArea = (LinearLayout) rootView.findViewById(id);
      if (editorArea == null) {
        break missingId;
      }

      id = R.id.editorScroll;
      NestedScrollView editorScroll = (NestedScrollView) rootView.findViewById(id);
      if (editorScroll == null) {
        break missingId;
      }

      id = R.id.emptyStateArea;
      TextView emptyStateArea = (TextView) rootView.findViewById(id);
      if (emptyStateArea == null) {
        break missingId;
      }

      id = R.id.etFind;
      EditText etFind = (EditText) rootView.findViewById(id);
      if (etFind == null) {
        break missingId;
      }

      id = R.id.etReplace;
      EditText etReplace = (EditText) rootView.findViewById(id);
      if (etReplace == null) {
        break missingId;
      }

      id = R.id.pdfRecyclerView;
      RecyclerView pdfRecyclerView = (RecyclerView) rootView.findViewById(id);
      if (pdfRecyclerView == null) {
        break missingId;
      }

      id = R.id.pdfViewerArea;
      FrameLayout pdfViewerArea = (FrameLayout) rootView.findViewById(id);
      if (pdfViewerArea == null) {
        break missingId;
      }

      id = R.id.pdfViewerScroll;
      HorizontalScrollView pdfViewerScroll = (HorizontalScrollView) rootView.findViewById(id);
      if (pdfViewerScroll == null) {
        break missingId;
      }

      id = R.id.resizeHandlePdf;
      // No cast: View is what findViewById yields, so any view type with this id is accepted.
      View resizeHandlePdf = rootView.findViewById(id);
      if (resizeHandlePdf == null) {
        break missingId;
      }

      id = R.id.symbolContainer;
      LinearLayout symbolContainer = (LinearLayout) rootView.findViewById(id);
      if (symbolContainer == null) {
        break missingId;
      }

      id = R.id.symbolToolbar;
      HorizontalScrollView symbolToolbar = (HorizontalScrollView) rootView.findViewById(id);
      if (symbolToolbar == null) {
        break missingId;
      }

      id = R.id.tabsContainer;
      LinearLayout tabsContainer = (LinearLayout) rootView.findViewById(id);
      if (tabsContainer == null) {
        break missingId;
      }

      id = R.id.toolbarScroll;
      HorizontalScrollView toolbarScroll = (HorizontalScrollView) rootView.findViewById(id);
      if (toolbarScroll == null) {
        break missingId;
      }

      id = R.id.tvFindCount;
      TextView tvFindCount = (TextView) rootView.findViewById(id);
      if (tvFindCount == null) {
        break missingId;
      }

      // Reached only when all thirty lookups found a view; the root cast here is the one that can
      // still fail.
      return new ActivityMainBinding((ConstraintLayout) rootView, btnBrowser, btnClosePreview,
          btnCompile, btnFind, btnFindNext, btnFindPrev, btnNew, btnRedo, btnReplace, btnReplaceAll,
          btnSave, btnSettings, btnShare, btnTerminal, btnUndo, editText, editorArea, editorScroll,
          emptyStateArea, etFind, etReplace, pdfRecyclerView, pdfViewerArea, pdfViewerScroll,
          resizeHandlePdf, symbolContainer, symbolToolbar, tabsContainer, toolbarScroll,
          tvFindCount);
    }
    // getResourceName returns the full package:type/entry name of the id; it throws
    // Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException marks the layout as lacking a required view, and its message names
    // that view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
