/*
 * Holds the highlighting rules, which SyntaxPatternProvider builds once on first access.
 */
package app.editor;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class SyntaxPatterns {
    public static final Lazy<List<SyntaxRule>> SYNTAX_PATTERNS_LAZY = LazyKt.lazy(new SyntaxPatternProvider());
}
