/*
 * Highlights LaTeX by scanning the whole text with one regular expression and turning each match
 * into a style span. analyze first records where every line starts. For each token it then adds a
 * plain span for any gap before it and a styled span at the token, converting offsets to line and
 * column with findPosition. Text after the last token is reset to plain, and the span map is
 * closed at the final line index. A cancelled run returns empty Styles.
 */
package com.galvimex.mobilelatex;

import io.github.rosemoe.sora.lang.analysis.SimpleAnalyzeManager;
import io.github.rosemoe.sora.lang.styling.MappedSpans;
import io.github.rosemoe.sora.lang.styling.Styles;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.util.Pair;
import kotlin.collections.CollectionsKt;

// Simple regex-based highlighter for LaTeX
public final class LatexAnalyzer extends SimpleAnalyzeManager<Object> {

    /**
     * Alternatives are tried in order at each position: a % comment to line end, $...$ or $$...$$
     * math matched lazily across lines, a backslash command or a backslash plus any one character,
     * braces, then brackets. Since matching moves left to right, \% is taken by the command group
     * and never starts a comment.
     */
    public final Pattern tokenPattern = Pattern.compile("(%[^\n]*)|(\\$\\$?[\\s\\S]*?\\$\\$?)|(\\\\[a-zA-Z]+|\\\\.)|([{}])|([\\[\\]])");

    // Maps a character offset to (line, column) using the sorted line start offsets
    public static final Pair findPosition(ArrayList lineOffsets, int offset) {
        Integer offsetVal = offset;
        int high = lineOffsets.size();
        int size = lineOffsets.size();
        if (high >= 0) {
            if (high > size) {
                throw new IndexOutOfBoundsException("toIndex (" + high + ") is greater than size (" + size + ").");
            }
            high--;
            int low = 0;
            int index;
            // Binary search; a miss yields -(insertion point) - 1
            while (true) {
                if (low > high) {
                    low++;
                    index = -low;
                    break;
                }
                index = low + high >>> 1;
                Comparable midVal = (Comparable) lineOffsets.get(index);
                int cmp;
                if (midVal == offsetVal) {
                    cmp = 0;
                } else if (midVal == null) {
                    cmp = -1;
                } else {
                    cmp = midVal.compareTo(offsetVal);
                }
                if (cmp < 0) {
                    low = index + 1;
                    continue;
                }
                if (cmp <= 0) {
                    break;
                }
                high = index - 1;
            }
            if (index < 0) {
                index = -index - 2;
            }
            return new Pair(index, offset - ((Number) lineOffsets.get(index)).intValue());
        }
        throw new IllegalArgumentException("fromIndex (0) is greater than toIndex (" + high + ").");
    }

    @Override
    public final Styles analyze(StringBuilder sb, SimpleAnalyzeManager.Delegate delegate) {
        sb.getClass();
        delegate.getClass();
        MappedSpans.Builder spans = new MappedSpans.Builder();
        Matcher matcher = tokenPattern.matcher(sb);
        int currentStart = 0;
        ArrayList lineStarts = CollectionsKt.arrayListOf(new Integer[]{0});
        int length = sb.length();
        for (int i = 0; i < length; i++) {
            if (sb.charAt(i) == '\n') {
                lineStarts.add(i + 1);
            }
        }
        // The opening plain span leaves text before the first token unstyled.
        spans.addIfNeeded(0, 0, 5L);

        while (matcher.find()) {
            if (delegate.isCancelled()) {
                return new Styles();
            }
            int start = matcher.start();
            int end = matcher.end();

            // Text block between matches is plain
            if (start > currentStart) {
                // Without this span, the previous token's style would run on through the gap until
                // the next token.
                Pair gapPosition = findPosition(lineStarts, currentStart);
                spans.addIfNeeded(((Number) gapPosition.first).intValue(), ((Number) gapPosition.second).intValue(), 5L);
            }

            int style;
            if (matcher.group(1) != null) {
                style = 22; // Comment
            } else if (matcher.group(2) != null) {
                style = 24; // Math
            } else if (matcher.group(3) != null) {
                style = 21; // Command
            } else if (matcher.group(4) != null) {
                style = 23; // Braces
            } else if (matcher.group(5) != null) {
                style = 23; // Brackets
            } else {
                style = 5; // Default
            }
            Pair tokenPosition = findPosition(lineStarts, start);
            spans.addIfNeeded(((Number) tokenPosition.first).intValue(), ((Number) tokenPosition.second).intValue(), style);
            // The next gap begins at this token's end.
            currentStart = end;
        }
        if (currentStart < sb.length()) {
            Pair tailPosition = findPosition(lineStarts, currentStart);
            spans.addIfNeeded(((Number) tailPosition.first).intValue(), ((Number) tailPosition.second).intValue(), 5L);
        }
        // The final line index is the number of line starts minus one.
        spans.determine(lineStarts.size() - 1);
        return new Styles(spans.build());
    }
}
