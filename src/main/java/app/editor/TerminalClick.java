/*
 * Dialog button listener with three jobs picked by kind: 0 copies the compile log to the
 * clipboard, 1 shows the terminal again, and any other value closes every editor tab.
 */
package app.editor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.galvimex.mobilelatex.R;

public final class TerminalClick implements DialogInterface.OnClickListener
{

    public final int kind;
    public final Object owner;

    public TerminalClick(int kind, Object owner)
    {
        this.kind = kind;
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        Object owner = this.owner;
        switch (kind)
        {
        default:
            TabManager manager = (TabManager) owner;
            manager.tabs.clear();
            // -1 marks that nothing is selected now that the list is empty; the current-file
            // callback then receives null.
            manager.selectedIndex = -1;
            manager.showEmptyState();
            manager.renderTabs();
            manager.currentFileUpdater.invoke(null);
            return;

        case 0:
            CompileController controller = (CompileController) owner;
            String log = controller.log;
            Context context = controller.activity;

            // An empty log leaves the clipboard untouched.
            if (log.length() > 0)
            {
                Object service = context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipboardManager clipboard = (ClipboardManager) service;
                // The label comes from resources; the clip holds the full log as plain text.
                String label = context.getString(R.string.label_terminal_output);
                ClipData clip = ClipData.newPlainText(label, controller.log);
                clipboard.setPrimaryClip(clip);
            }
            return;

        case 1:
            ((CompileController) owner).showTerminal();
            return;
        }
    }
}
