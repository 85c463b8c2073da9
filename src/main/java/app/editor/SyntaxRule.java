package app.editor;

import java.util.regex.Pattern;

/**
 * One highlight rule: text matching the pattern gets this colour, with optional bold and italic.
 */
public final class SyntaxRule {
    public final int colorResId;
    public final boolean isBold;
    public final boolean isItalic;
    public final Pattern pattern;

    /**
     * The flags work backwards: bit 4 clear means bold and bit 8 clear means italic, so passing 0
     * gives a rule that is both bold and italic.
     */
    public SyntaxRule(Pattern pattern, int colorResId, int i) {
        boolean z = false;
        boolean z2 = (i & 4) == 0;
        boolean z3 = (i & 8) == 0 ? true : z;
        this.pattern = pattern;
        this.colorResId = colorResId;
        this.isBold = z2;
        this.isItalic = z3;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SyntaxRule)) {
            return false;
        }
        SyntaxRule syntaxRule = (SyntaxRule) obj;
        return this.pattern.equals(syntaxRule.pattern) && this.colorResId == syntaxRule.colorResId && this.isBold == syntaxRule.isBold && this.isItalic == syntaxRule.isItalic;
    }

    @Override
    public int hashCode() {
        // This uses the usual 31-multiplier hash over the same four fields that equals compares.
        return Boolean.hashCode(this.isItalic) + ((Boolean.hashCode(this.isBold) + ((Integer.hashCode(this.colorResId) + (this.pattern.hashCode() * 31)) * 31)) * 31);
    }

    @Override
    public String toString() {
        Pattern pattern = this.pattern;
        int i = this.colorResId;
        boolean z = this.isBold;
        boolean z2 = this.isItalic;
        StringBuilder sb = new StringBuilder();
        sb.append("SyntaxRule(pattern=");
        sb.append(pattern);
        sb.append(", colorResId=");
        sb.append(i);
        sb.append(", isBold=");
        sb.append(z);
        sb.append(", isItalic=");
        sb.append(z2);
        sb.append(")");
        return sb.toString();
    }
}
