package app.editor;

/**
 * Holds the highlighting rules built on first use from SyntaxPatternProvider.
 */
public abstract class SyntaxPatterns {
    public static final t2.e_2 SYNTAX_PATTERNS_LAZY = new t2.e_2(new SyntaxPatternProvider());
}
