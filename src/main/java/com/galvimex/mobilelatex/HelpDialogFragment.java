/*
 * Builds a help dialog from the dialog_help_step layout. It holds a version label, six step rows
 * each with an icon, title and HTML description, a developer credit, and two buttons wired to
 * HelpButtonListener. On tablets the steps alternate between two columns, and onStart widens the
 * window to 85% of the screen width. A "don't show again" neutral button appears only when the
 * is_auto_launch argument is true. However the dialog closes, an empty help_dismissed result is
 * posted to the parent fragment manager.
 */
package com.galvimex.mobilelatex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.collections.CollectionsKt;

public final class HelpDialogFragment extends DialogFragment {

    @Override
    public final void onStart() {
        super.onStart();
        if (getResources().getBoolean(R.bool.is_tablet)) {
            // Example: a screen 1600 px wide gives a window 1360 px wide; the height stays
            // wrap-content.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
            // On tablets, make the dialog 85% of the screen width
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setLayout(width, -2); // WRAP_CONTENT height
                }
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the view is handed to the dialog builder, which attaches
        // it.
        View view = inflater.inflate(R.layout.dialog_help_step, null);

        TextView textVersion = view.findViewById(R.id.text_version);
        // Optional views like this one are null-checked, so layouts without them still work.
        if (textVersion != null) {
            String versionName = "2.0.0";
            textVersion.setText(getString(R.string.version_label, new Object[]{versionName}));
        }

        // The list order is the display order, and on tablets it also decides each step's column.
        List<HelpStep> steps = CollectionsKt.listOf(new HelpStep[]{
                new HelpStep(R.string.help_step1_title, R.string.help_step1_desc, R.drawable.folder),
                new HelpStep(R.string.help_step2_title, R.string.help_step2_desc, R.drawable.edit),
                new HelpStep(R.string.help_step3_title, R.string.help_step3_desc, R.drawable.build),
                new HelpStep(R.string.help_step4_title, R.string.help_step4_desc, R.drawable.code),
                new HelpStep(R.string.help_step5_title, R.string.help_step5_desc, R.drawable.settings),
                new HelpStep(R.string.help_step6_title, R.string.help_step6_desc, R.drawable.share)
        });

        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        LinearLayout contentSteps = view.findViewById(R.id.content_steps);
        LinearLayout leftColumn = view.findViewById(R.id.col_left);
        LinearLayout rightColumn = view.findViewById(R.id.col_right);
        
        int index = 0;
        for (HelpStep step : steps) {
            int nextIndex = index + 1;
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }

            // Two columns are used only when the tablet flag is set and both columns exist. Even
            // indexes go left and odd ones go right, so steps 1, 3 and 5 fill the left column and
            // 2, 4 and 6 the right. Otherwise every step goes into content_steps.
            LinearLayout target = (isTablet && leftColumn != null && rightColumn != null) 
                ? (index % 2 == 0 ? leftColumn : rightColumn) 
                : contentSteps;

            // Passing the target with attachToRoot false gives the row that parent's layout params
            // without adding it; the row is added at the end of the loop.
            View itemView = inflater.inflate(R.layout.item_help_step, target, false);
            
            ImageView iconView = itemView.findViewById(R.id.step_icon);
            TextView title = itemView.findViewById(R.id.step_title);
            TextView description = itemView.findViewById(R.id.step_description);
            
            iconView.setImageResource(step.iconRes);
            title.setText(step.titleRes);
            // The description resource is parsed as HTML, and LinkMovementMethod makes links in it
            // respond to taps.
            description.setText(Html.fromHtml(getString(step.descRes), Html.FROM_HTML_MODE_LEGACY));
            description.setMovementMethod(LinkMovementMethod.getInstance());
            
            // If content_steps is absent and columns are not in use, the row is built but never
            // added.
            if (target != null) target.addView(itemView);
            index = nextIndex;
        }

        View btnGotIt = view.findViewById(R.id.btn_got_it);
        if (btnGotIt != null) {
            btnGotIt.setOnClickListener(new HelpButtonListener(this, 0));
        }

        View btnJoinBeta = view.findViewById(R.id.btn_join_beta);
        if (btnJoinBeta != null) {
            btnJoinBeta.setOnClickListener(new HelpButtonListener(this, 1));
        }

        TextView textDeveloper = view.findViewById(R.id.text_developer);
        if (textDeveloper != null) {
            textDeveloper.setText(Html.fromHtml("Developed by <a href=\"https://developer.example/\">Example Developer</a>", Html.FROM_HTML_MODE_LEGACY));
            textDeveloper.setMovementMethod(LinkMovementMethod.getInstance());
        }

        BaseBundle launchArg = getArguments();
        // Missing arguments and a missing key both count as not auto-launched.
        boolean isAutoLaunch = launchArg != null ? launchArg.getBoolean("is_auto_launch", false) : false;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        builder.setTitle(R.string.dialog_title_help);
        builder.setView(view);
        // A null listener still closes the dialog when the button is tapped.
        builder.setNegativeButton(R.string.action_cancel, null);
        if (isAutoLaunch) {
            HelpDialogClickListener listener = new HelpDialogClickListener(0, this);
            builder.setNeutralButton(R.string.action_dont_show_again, listener);
        }
        Dialog dialog = builder.create();

        return dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        dialog.getClass();
        super.onDismiss(dialog);
        Bundle bundle = new Bundle();
        // onDismiss runs for every way the dialog closes, so a listener registered on the parent
        // fragment manager gets this empty result each time.
        getParentFragmentManager().setFragmentResult("help_dismissed", bundle);
    }

    public final static class Companion {}

    /**
     * Value holder for one step's string and drawable resource ids; the constructor takes title,
     * description and icon in that order.
     */
    public static final class HelpStep {
        public final int descRes;
        public final int iconRes;
        public final int titleRes;

        public HelpStep(int titleRes, int descRes, int iconRes) {
            this.titleRes = titleRes;
            this.descRes = descRes;
            this.iconRes = iconRes;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof HelpStep)) {
                return false;
            }
            HelpStep step = (HelpStep) other;
            if (titleRes != step.titleRes) {
                return false;
            }
            if (descRes != step.descRes) {
                return false;
            }
            return iconRes == step.iconRes;
        }

        @Override
        public final int hashCode() {
            // Combines the same three fields that equals compares, using a multiplier of 31, so
            // equal steps hash alike.
            int result = Integer.hashCode(titleRes);
            result = result * 31 + Integer.hashCode(descRes);
            return result * 31 + Integer.hashCode(iconRes);
        }

        @Override
        public final String toString() {
            return "HelpStep(titleRes=" + titleRes + ", descRes=" + descRes + ", iconRes=" + iconRes + ")";
        }
    }

}
