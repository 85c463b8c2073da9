/*
 * Binds the settings dialog layout to public typed fields: a scroll view with a font size slider
 * and its value label, three spinners, six switches and one button. The inflate overloads build
 * the view tree and hand its root to bind, and bind may also be called on a root inflated
 * elsewhere. bind looks each child up by id in a fixed order. It either returns a binding holding
 * all twelve views or throws naming the first one not found.
 */
package com.galvimex.mobilelatex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galvimex.mobilelatex.R;

public final class DialogSettingsBinding {
  /**
   * The layout's top view. bind casts the root it is given to ScrollView only at the end, so a
   * root of another type fails with ClassCastException even when every child was found.
   */
  private final ScrollView rootView;

  public final MaterialButton btnDropboxAction;

  public final SeekBar seekBarFontSize;

  public final Spinner spinnerFontType;

  public final Spinner spinnerLanguage;

  public final Spinner spinnerPdfResolution;

  public final SwitchMaterial switchDropboxAutoBackup;

  public final SwitchMaterial switchLineNumbers;

  public final SwitchMaterial switchPdfDarkMode;

  public final SwitchMaterial switchShowSymbolToolbar;

  public final SwitchMaterial switchStripes;

  public final SwitchMaterial switchSyntaxHighlight;

  public final TextView tvFontSizeValue;

  private DialogSettingsBinding(ScrollView rootView,
      MaterialButton btnDropboxAction, SeekBar seekBarFontSize,
      Spinner spinnerFontType, Spinner spinnerLanguage,
      Spinner spinnerPdfResolution, SwitchMaterial switchDropboxAutoBackup,
      SwitchMaterial switchLineNumbers, SwitchMaterial switchPdfDarkMode,
      SwitchMaterial switchShowSymbolToolbar, SwitchMaterial switchStripes,
      SwitchMaterial switchSyntaxHighlight, TextView tvFontSizeValue) {
    this.rootView = rootView;
    this.btnDropboxAction = btnDropboxAction;
    this.seekBarFontSize = seekBarFontSize;
    this.spinnerFontType = spinnerFontType;
    this.spinnerLanguage = spinnerLanguage;
    this.spinnerPdfResolution = spinnerPdfResolution;
    this.switchDropboxAutoBackup = switchDropboxAutoBackup;
    this.switchLineNumbers = switchLineNumbers;
    this.switchPdfDarkMode = switchPdfDarkMode;
    this.switchShowSymbolToolbar = switchShowSymbolToolbar;
    this.switchStripes = switchStripes;
    this.switchSyntaxHighlight = switchSyntaxHighlight;
    this.tvFontSizeValue = tvFontSizeValue;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout parameters from one and is attached
   * nowhere.
   */
  public static DialogSettingsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogSettingsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached, and parent only supplies layout parameters.
    // Inflating with attach set would return parent rather than the layout's root, which bind
    // could not use. With attachToParent true, parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.dialog_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogSettingsBinding bind(View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves id naming the missing view. For example,
    // if the first six views are found but switchLineNumbers is not, id still holds
    // R.id.switchLineNumbers when control reaches the throw.
    missingId: {
      id = R.id.btnDropboxAction;
      // findViewById returns a plain View, and the cast throws ClassCastException if the id
      // belongs to a view of another type.
      MaterialButton btnDropboxAction = (MaterialButton) rootView.findViewById(id);
      if (btnDropboxAction == null) {
        break missingId;
      }

      id = R.id.seekBarFontSize;
      SeekBar seekBarFontSize = (SeekBar) rootView.findViewById(id);
      if (seekBarFontSize == null) {
        break missingId;
      }

      id = R.id.spinnerFontType;
      Spinner spinnerFontType = (Spinner) rootView.findViewById(id);
      if (spinnerFontType == null) {
        break missingId;
      }

      id = R.id.spinnerLanguage;
      Spinner spinnerLanguage = (Spinner) rootView.findViewById(id);
      if (spinnerLanguage == null) {
        break missingId;
      }

      id = R.id.spinnerPdfResolution;
      Spinner spinnerPdfResolution = (Spinner) rootView.findViewById(id);
      if (spinnerPdfResolution == null) {
        break missingId;
      }

      id = R.id.switchDropboxAutoBackup;
      SwitchMaterial switchDropboxAutoBackup = (SwitchMaterial) rootView.findViewById(id);
      if (switchDropboxAutoBackup == null) {
        break missingId;
      }

      id = R.id.switchLineNumbers;
      SwitchMaterial switchLineNumbers = (SwitchMaterial) rootView.findViewById(id);
      if (switchLineNumbers == null) {
        break missingId;
      }

      id = R.id.switchPdfDarkMode;
      SwitchMaterial switchPdfDarkMode = (SwitchMaterial) rootView.findViewById(id);
      if (switchPdfDarkMode == null) {
        break missingId;
      }

      id = R.id.switchShowSymbolToolbar;
      SwitchMaterial switchShowSymbolToolbar = (SwitchMaterial) rootView.findViewById(id);
      if (switchShowSymbolToolbar == null) {
        break missingId;
      }

      id = R.id.switchStripes;
      SwitchMaterial switchStripes = (SwitchMaterial) rootView.findViewById(id);
      if (switchStripes == null) {
        break missingId;
      }

      id = R.id.switchSyntaxHighlight;
      SwitchMaterial switchSyntaxHighlight = (SwitchMaterial) rootView.findViewById(id);
      if (switchSyntaxHighlight == null) {
        break missingId;
      }

      id = R.id.tvFontSizeValue;
      TextView tvFontSizeValue = (TextView) rootView.findViewById(id);
      if (tvFontSizeValue == null) {
        break missingId;
      }

      return new DialogSettingsBinding((ScrollView) rootView, btnDropboxAction, seekBarFontSize,
          spinnerFontType, spinnerLanguage, spinnerPdfResolution, switchDropboxAutoBackup,
          switchLineNumbers, switchPdfDarkMode, switchShowSymbolToolbar, switchStripes,
          switchSyntaxHighlight, tvFontSizeValue);
    }
    // getResourceName turns the numeric id into its full resource name for the message, and the
    // error is raised as NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
