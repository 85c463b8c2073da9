package com.galvimex.mobilelatex;

import android.content.DialogInterface;
import android.view.View;

import java.io.File;

/** A tab of EditorTabAdapter: 0 the card selects the file, 1 the icon closes it. */
final class TabClickListener implements View.OnClickListener {
    final EditorTabAdapter adapter;
    final File file;
    final int kind;

    TabClickListener(EditorTabAdapter adapter, File file, int kind) {
        this.adapter = adapter;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Kind 0 selects; any other kind closes.
        if (kind == 0) {
            adapter.onTabSelect.invoke(file);
        } else {
            adapter.onTabClose.invoke(file);
        }
    }
}

/** The "add" card of EditorTabAdapter (kind 4). */
final class ActionClickListener implements View.OnClickListener {
    final int kind;
    final EditorTabAdapter adapter;

    ActionClickListener(int kind, EditorTabAdapter adapter) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.onAddTab.invoke();
    }
}

/** A row of FileAdapter: 0 the parent row, 1 an entry; both go to the adapter's click callback. */
final class FileClickListener implements View.OnClickListener {
    final FileAdapter adapter;
    final File file;
    final int kind;

    FileClickListener(FileAdapter adapter, File file, int kind) {
        this.adapter = adapter;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        adapter.onFileClick.invoke(file);
    }
}

/** A long press on a FileAdapter entry. */
final class FileLongClickListener implements View.OnLongClickListener {
    final FileAdapter adapter;
    final File file;

    FileLongClickListener(FileAdapter adapter, File file) {
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public boolean onLongClick(View v) {
        adapter.onFileLongClick.invoke(file);
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }
}

/** HelpDialogFragment's buttons: 0 "got it" and 1 "join beta" (no link in the sources) close it. */
final class HelpButtonListener implements View.OnClickListener {
    final HelpDialogFragment fragment;
    final int kind;

    HelpButtonListener(HelpDialogFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Both buttons only dismiss; neither writes the "don't show again" preference.
        fragment.dismiss();
    }
}

/** HelpDialogFragment's "don't show again": the start no longer shows it on its own. */
final class HelpDialogClickListener implements DialogInterface.OnClickListener {
    final int kind;
    final HelpDialogFragment fragment;

    HelpDialogClickListener(int kind, HelpDialogFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // getPreferences(0) is this activity's own private preferences file, named after its
        // class. The check at start has to read "help_dont_show" from the same activity. apply
        // writes in the background.
        fragment.requireActivity().getPreferences(0).edit().putBoolean("help_dont_show", true).apply();
    }
}
