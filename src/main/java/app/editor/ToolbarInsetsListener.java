package app.editor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galvimex.mobilelatex.MainActivity;
import com.galvimex.mobilelatex.databinding.ActivityMainBinding;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import kotlin.jvm.internal.Intrinsics;

/**
 * Applies system insets to the toolbar margin and root padding, and shows the symbol toolbar only
 * while the keyboard (IME) insets are visible.
 */
public final class ToolbarInsetsListener implements OnApplyWindowInsetsListener {
   public final MainActivity activity;
   public final int insetOffset;

   public ToolbarInsetsListener(MainActivity activity, int insetOffset) {
      this.activity = activity;
      this.insetOffset = insetOffset;
   }

   @Override
   public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      // The type mask 519 is used as given; both sets of values are read once from the same insets
      // object.
      Insets bars = insets.getInsets(519);
      Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
      boolean imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
      ActivityMainBinding binding = this.activity.binding;
      // The binding is read again before each use, and an unset binding throws instead of skipping
      // layout.
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         throw null;
      }

      ViewGroup.LayoutParams layoutParams = binding.toolbarScroll.getLayoutParams();
      ViewGroup.MarginLayoutParams params;
      // Only a MarginLayoutParams gets the top margin; any other params type leaves the toolbar
      // margin as it is.
      if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
         params = (ViewGroup.MarginLayoutParams)layoutParams;
      } else {
         params = null;
      }

      if (params != null) {
         // For example, a top inset of 24 with an offset of 8 gives a margin of 32.
         params.topMargin = bars.top + this.insetOffset;
         ActivityMainBinding toolbarBinding = this.activity.binding;
         if (toolbarBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
         }

         toolbarBinding.toolbarScroll.setLayoutParams(params);
      }

      // While the type-8 insets are visible they define the bottom padding.
      int bottom;
      if (imeVisible) {
         bottom = ime.bottom;
      } else {
         bottom = bars.bottom;
      }

      ActivityMainBinding rootBinding = this.activity.binding;
      if (rootBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         throw null;
      }

      MainActivity host = this.activity;
      // Top padding stays 0 because the toolbar margin already covers the top inset.
      rootBinding.getRoot()
         .setPadding(
            bars.left + this.insetOffset,
            0,
            bars.right + this.insetOffset,
            bottom + this.insetOffset
         );
      boolean showSymbolToolbar = host.getSharedPreferences("MobileLaTeXPrefs", Context.MODE_PRIVATE).getBoolean("editor_show_symbol_toolbar", true);
      ActivityMainBinding symbolBinding = host.binding;
      if (symbolBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         throw null;
      }

      int visibility;
      // With the preference off the toolbar stays hidden even while typing.
      if (imeVisible && showSymbolToolbar) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.GONE;
      }

      symbolBinding.symbolToolbar.setVisibility(visibility);
      return insets;
   }
}
