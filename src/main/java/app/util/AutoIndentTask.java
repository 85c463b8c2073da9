package app.util;

import android.text.Editable;

import com.galvimex.mobilelatex.StripeEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runnable with two jobs picked by mode: 0 forwards an event to a profile loader's listener, 1
 * auto-indents the editor after a newline.
 */
public final class AutoIndentTask implements Runnable
{

    public final int mode;
    public final Object owner;
    public final Object payload;
    public final int position;

    public AutoIndentTask(StripeEditText editText, Editable text, int position)
    {
        mode = 1;
        owner = editText;
        payload = text;
        this.position = position;
    }


    public AutoIndentTask(AssetProfileLoader profileLoader, int eventId, Object value)
    {
        mode = 0;
        owner = profileLoader;
        position = eventId;
        payload = value;
    }

    /**
     * Mode 0 only calls the listener; mode 1 edits the text at position.
     */
    public final void run()
    {
        if (mode == 0) {
            ((AssetProfileLoader) owner).listener.onEvent(position, payload);
            return;
        }

        StripeEditText editText = (StripeEditText) owner;
        Editable text = (Editable) payload;
        int position = this.position;
        // index of the line break before the current line, -1 on the first line
        int lineBreak = position - 1;
        while (lineBreak > -1 && text.charAt(lineBreak) != '\n')
        {
            lineBreak--;
        }
        // The line just ended by the newline, without the newline itself; empty when the newline
        // starts the text.
        CharSequence line = text.subSequence(lineBreak + 1, position);
        // Matches a line that opens an environment; group 1 is the leading whitespace, group 2 the
        // environment name.
        Matcher matcher = Pattern.compile("^(\\s*)\\\\begin\\{([^}]+)\\}.*$").matcher(line);
        Matcher beginMatch;
        if (!matcher.find(0))
        {
            beginMatch = null;
        } else
        {
            beginMatch = matcher;
        }
        if (beginMatch != null)
        {
            // close the environment and put the caret on an indented line inside it
            String indent = beginMatch.group(1);
            // For "  \begin{itemize}" this inserts "      \n  \end{itemize}", an inner line four
            // spaces deeper and the closing line.
            String insertion = indent + "    \n" + indent + "\\end{" + beginMatch.group(2) + "}";
            // The flag is raised around the insert and selection so the text change is seen as the
            // editor's own.
            editText.updatingText = true;
            int insertAt = position + 1;
            text.insert(insertAt, insertion);
            // The caret lands at the end of the inner line: after the outer indent plus the four
            // added spaces.
            editText.setSelection(indent.length() + insertAt + 4);
            editText.updatingText = false;
        } else
        {
            // Requires at least one leading whitespace character, so unindented lines insert
            // nothing.
            Matcher indentMatcher = Pattern.compile("^(\\s+).*$").matcher(line);
            Matcher indentMatch = null;
            if (indentMatcher.find(0))
            {
                indentMatch = indentMatcher;
            }
            if (indentMatch != null)
            {
                // carry the indentation of the previous line over
                String indent = indentMatch.group(1);
                editText.updatingText = true;
                int insertAt = position + 1;
                text.insert(insertAt, indent);
                editText.setSelection(indent.length() + insertAt);
                editText.updatingText = false;
            }
        }
    }
}
