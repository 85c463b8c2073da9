/*
 * Immutable value describing one highlighting rule: a regex, a colour resource id, and bold and
 * italic flags, with value-style equals, hashCode and toString.
 */
package app.editor;

import java.util.regex.Pattern;

public final class SyntaxRule {
    public final int colorResId;
    public final boolean isBold;
    public final boolean isItalic;
    public final Pattern pattern;

    public SyntaxRule(Pattern pattern, int colorResId, int flags) {
        // A rule is bold when bit 4 of flags is clear and italic when bit 8 is clear. Flags 0
        // gives both, 4 gives italic only, and 12 gives neither; other bits are ignored.
        boolean bold = (flags & 4) == 0;
        boolean italic = (flags & 8) == 0;
        this.pattern = pattern;
        this.colorResId = colorResId;
        this.isBold = bold;
        this.isItalic = italic;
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
        // Pattern does not override equals, so two rules built from separately compiled copies of
        // the same regex compare unequal.
        return this.pattern.equals(syntaxRule.pattern) && this.colorResId == syntaxRule.colorResId && this.isBold == syntaxRule.isBold && this.isItalic == syntaxRule.isItalic;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(this.isItalic) + ((Boolean.hashCode(this.isBold) + ((Integer.hashCode(this.colorResId) + (this.pattern.hashCode() * 31)) * 31)) * 31);
    }

    @Override
    public String toString() {
        Pattern pattern = this.pattern;
        int colorResId = this.colorResId;
        boolean isBold = this.isBold;
        boolean isItalic = this.isItalic;
        StringBuilder sb = new StringBuilder();
        sb.append("SyntaxRule(pattern=");
        sb.append(pattern);
        sb.append(", colorResId=");
        sb.append(colorResId);
        sb.append(", isBold=");
        sb.append(isBold);
        sb.append(", isItalic=");
        sb.append(isItalic);
        sb.append(")");
        return sb.toString();
    }
}
