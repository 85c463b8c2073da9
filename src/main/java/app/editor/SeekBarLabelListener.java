/*
 * Mirrors a seek bar's progress into a text label as a plain integer on every change, whether from
 * the user or from code; touch start and stop do nothing.
 */
package app.editor;

import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarLabelListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    public final TextView label;

    public SeekBarLabelListener(final TextView label) {
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        label.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
