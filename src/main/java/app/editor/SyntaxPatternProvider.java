/*
 * Builds the LaTeX highlighting rules, each pairing a compiled regex with a color resource and an
 * integer. The rules cover comments from % to line end, begin/end environment tags, backslash
 * commands with an optional star, text between one or two dollar signs, and braces or brackets.
 */
package app.editor;

import com.galvimex.mobilelatex.R;

import java.util.Objects;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class SyntaxPatternProvider implements Function0 {

    @Override
    public final Object invoke() {
        return CollectionsKt.listOf(new SyntaxRule[] {
                new SyntaxRule(Objects.requireNonNull(Pattern.compile("%.*")), R.color.syntax_comment, 4),
                new SyntaxRule(Objects.requireNonNull(Pattern.compile("\\\\(begin|end)\\{[^}]+\\}")), R.color.syntax_keyword,
                        8),
                new SyntaxRule(Objects.requireNonNull(Pattern.compile("\\\\[a-zA-Z@]+\\*?")), R.color.syntax_command,
                        12),
                new SyntaxRule(Objects.requireNonNull(Pattern.compile("\\${1,2}[^$]+\\${1,2}")), R.color.syntax_math, 12),
                new SyntaxRule(Objects.requireNonNull(Pattern.compile("[\\{\\}\\[\\]]")), R.color.syntax_bracket, 8)
        });
    }
}
