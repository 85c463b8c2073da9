/*
 * Gives the sora editor its LaTeX behaviour. One LatexAnalyzer is returned as the analysis manager
 * and is released in destroy. requireAutoComplete finds the backslash command being typed before
 * the cursor and builds a fixed list of snippet and plain completions. It then publishes the items
 * whose label starts with the typed text, ignoring case. Brackets and dollar signs are
 * auto-paired, and the class supplies no newline handlers, no extra indent and no formatting.
 */
package com.galvimex.mobilelatex;

import android.os.Bundle;

import io.github.rosemoe.sora.lang.EmptyLanguage;
import io.github.rosemoe.sora.lang.Language;
import io.github.rosemoe.sora.lang.analysis.AnalyzeManager;
import io.github.rosemoe.sora.lang.completion.CompletionItem;
import io.github.rosemoe.sora.lang.completion.CompletionPublisher;
import io.github.rosemoe.sora.lang.completion.SimpleCompletionItem;
import io.github.rosemoe.sora.lang.format.Formatter;
import io.github.rosemoe.sora.lang.smartEnter.NewlineHandler;
import io.github.rosemoe.sora.text.CharPosition;
import io.github.rosemoe.sora.text.ContentReference;
import io.github.rosemoe.sora.widget.SymbolPairMatch;

import java.util.ArrayList;

public final class LatexLanguage implements Language {

    public final LatexAnalyzer analyzer = new LatexAnalyzer();

    @Override
    public final AnalyzeManager getAnalyzeManager() {
        return this.analyzer;
    }

    @Override
    public final void requireAutoComplete(ContentReference content, CharPosition position, CompletionPublisher publisher, Bundle extraArguments) {
        // column stays -1 unless a backslash is found just before the run of letters ending at the
        // cursor.
        int column;
        int line = position.line;
        int cursorColumn = position.column;
        CharSequence lineText = content.getLine(line);
        // Walks left from the character before the cursor over letters only, so digits or symbols
        // end the run. For "x \sec" with the cursor at column 6, i walks from 5 to 2, which holds
        // the backslash.
        int i = cursorColumn - 1;
        while (true) {
            column = -1;
            // With the cursor at column 0, i starts at -1 and the loop stops at once, so there is
            // nothing to complete.
            if (i < 0 || !Character.isLetter(lineText.charAt(i))) {
                break;
            } else {
                i--;
            }
        }

        // if the index is 0 or more, and the index is a backslash
        // set the detected index variable, otherwise stay -1
        if (i >= 0 && lineText.charAt(i) == '\\') {
            // In the "x \sec" example, column becomes 2 and the prefix is "\sec". A lone "\" typed
            // before the cursor also qualifies; its prefix is just "\", which then matches every
            // item.
            column = i;
        }

        // if column remained at -1 end fun
        if (column == -1) {
            return;
        }
        // otherwise get the subsequence detected, in an example like:
        // \b3gin<CURSOR>
        // the variable prefix = \b3gin
        final String prefix = lineText.subSequence(column, cursorColumn).toString();

        // Passed to every item as the count of characters before the cursor that the item covers.
        // That count includes the backslash, e.g. 4 for "\sec".
        final int prefixLength = prefix.length();

        final ArrayList<CompletionItem> completionItems = new ArrayList<>();

        // Each label begins with a backslash so it can match a prefix that begins with one. The
        // texts use snippet tab stops: ${1:env} is a placeholder repeated wherever 1 appears, and
        // $0 marks the final cursor spot.
        completionItems.add(LatexCompletionItems.fromTemplate("\\begin", "Environment block", "\\\\begin{${1:env}}\n\t$0\n\\\\end{${1:env}}", prefixLength));
        // Labels such as "\itemize" are not commands themselves; they name the whole environment
        // block that the template inserts.
        completionItems.add(LatexCompletionItems.fromTemplate("\\itemize", "Itemize environment", "\\\\begin{itemize}\n\t\\\\item $0\n\\\\end{itemize}", prefixLength));
        completionItems.add(LatexCompletionItems.fromTemplate("\\enumerate", "Enumerate environment", "\\\\begin{enumerate}\n\t\\\\item $0\n\\\\end{enumerate}", prefixLength));
        completionItems.add(LatexCompletionItems.fromTemplate("\\equation", "Equation environment", "\\\\begin{equation}\n\t$0\n\\\\end{equation}", prefixLength));
        completionItems.add(LatexCompletionItems.fromTemplate("\\figure", "Figure environment", "\\\\begin{figure}[htbp]\n\t\\\\centering\n\t\\\\includegraphics[width=0.8\\\\textwidth]{${1:image}}\n\t\\\\caption{${2:caption}}\n\t\\\\label{fig:${3:label}}\n\\\\end{figure}", prefixLength));
        completionItems.add(LatexCompletionItems.fromTemplate("\\table", "Table environment", "\\\\begin{table}[htbp]\n\t\\\\centering\n\t\\\\begin{tabular}{${1:c|c}}\n\t\t$0\n\t\\\\end{tabular}\n\t\\\\caption{${2:caption}}\n\t\\\\label{tab:${3:label}}\n\\\\end{table}", prefixLength));

        completionItems.add(LatexCompletionItems.fromTemplate("\\section", "Section", "\\\\section{${1:title}}$0", prefixLength));
        completionItems.add(LatexCompletionItems.fromTemplate("\\subsection", "Subsection", "\\\\subsection{${1:title}}$0", prefixLength));
        completionItems.add(LatexCompletionItems.fromTemplate("\\subsubsection", "Subsubsection", "\\\\subsubsection{${1:title}}$0", prefixLength));
        completionItems.add(LatexCompletionItems.fromTemplate("\\textbf", "Bold text", "\\\\textbf{${1:text}}$0", prefixLength));
        completionItems.add(LatexCompletionItems.fromTemplate("\\textit", "Italic text", "\\\\textit{${1:text}}$0", prefixLength));
        completionItems.add(LatexCompletionItems.fromTemplate("\\texttt", "Monospace text", "\\\\texttt{${1:text}}$0", prefixLength));

        completionItems.add(LatexCompletionItems.fromTemplate("\\usepackage", "Use package", "\\\\usepackage{${1:package}}$0", prefixLength));
        completionItems.add(LatexCompletionItems.fromTemplate("\\documentclass", "Document class", "\\\\documentclass[${1:options}]{${2:class}}$0", prefixLength));

        completionItems.add(LatexCompletionItems.fromTemplate("\\ref", "Reference", "\\\\ref{${1:label}}$0", prefixLength));
        completionItems.add(LatexCompletionItems.fromTemplate("\\cite", "Citation", "\\\\cite{${1:key}}$0", prefixLength));
        completionItems.add(LatexCompletionItems.fromTemplate("\\label", "Label", "\\\\label{${1:label}}$0", prefixLength));
        completionItems.add(LatexCompletionItems.fromTemplate("\\href", "Hyperlink", "\\\\href{${1:url}}{${2:text}}$0", prefixLength));

        // Simple completions (no tab stops)
        String[] simpleCommands = {
                "\\item", "\\noindent", "\\newline", "\\newpage",
                "\\tableofcontents", "\\maketitle", "\\centering",
                "\\vfill", "\\hfill", "\\today", "\\indent"
        };
        // Plain commands insert their label text as it is, with "Command" as the description.
        for (String cmd : simpleCommands) {
            completionItems.add(new SimpleCompletionItem(cmd, "Command", prefixLength, cmd));
        }

        // filter the completionItems list, matching with the prefix without caps
        for (CompletionItem completionItem : completionItems) {
            // Case-insensitive prefix test that also fails when the label is shorter than the
            // prefix. "\TEXT" matches \textbf, \textit and \texttt. Items are published in list
            // order.
            if (completionItem.label.toString().regionMatches(true, 0, prefix, 0, prefix.length())) {
                publisher.addItem(completionItem);
            }
        }
    }

    @Override
    public final NewlineHandler[] getNewlineHandlers() {
        return null;
    }

    @Override
    public final int getInterruptionLevel() {
        return 0;
    }

    @Override
    public final int getIndentAdvance(ContentReference content, int line, int column) {
        // Indent advance is always zero, so this language adds no indentation to new lines.
        return 0;
    }

    @Override
    public final boolean useTab() {
        // Returning false makes the editor indent with spaces instead of tab characters.
        return false;
    }

    @Override
    public final SymbolPairMatch getSymbolPairs() {
        // A new pair table is built on each call. '$' pairs with itself, so typing one dollar sign
        // also inserts its closing partner.
        final SymbolPairMatch pairMatch = new SymbolPairMatch();
        pairMatch.putPair('(', new SymbolPairMatch.SymbolPair("(", ")"));
        pairMatch.putPair('[', new SymbolPairMatch.SymbolPair("[", "]"));
        pairMatch.putPair('{', new SymbolPairMatch.SymbolPair("{", "}"));
        pairMatch.putPair('$', new SymbolPairMatch.SymbolPair("$", "$"));

        return pairMatch;
    }

    @Override
    public final Formatter getFormatter() {
        return EmptyLanguage.EmptyFormatter.INSTANCE;
    }

    @Override
    public final void destroy() {
        // Releases the shared analyzer; the language should not be used afterwards.
        this.analyzer.destroy();
    }
}
