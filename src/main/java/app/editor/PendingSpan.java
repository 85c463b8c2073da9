/*
 * Immutable record of one styling span: a start, an end, a colour int and bold and italic flags.
 * It has value equality, so two spans with the same five values are equal and hash alike.
 */
package app.editor;

public final class PendingSpan {
   public final int start;
   public final int end;
   public final int color;
   public final boolean isBold;
   public final boolean isItalic;

   public PendingSpan(int start, int end, int color, boolean isBold, boolean isItalic) {
      this.start = start;
      this.end = end;
      this.color = color;
      this.isBold = isBold;
      this.isItalic = isItalic;
   }

   @Override
   public final boolean equals(Object other) {
      // Compares the fields in declaration order and stops at the first difference.
      if (this == other) {
         return true;
      } else if (!(other instanceof PendingSpan)) {
         return false;
      } else {
         PendingSpan span = (PendingSpan)other;
         if (this.start != span.start) {
            return false;
         } else if (this.end != span.end) {
            return false;
         } else if (this.color != span.color) {
            return false;
         } else if (this.isBold != span.isBold) {
            return false;
         } else {
            return this.isItalic == span.isItalic;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Folds the five fields with multiplier 31. For start=1, end=2, color=0 and both flags
      // false: ((((1·31+2)·31+0)·31+1237)·31)+1237 = 1022687, since Boolean.hashCode(false) is
      // 1237.
      int hash = Integer.hashCode(this.start) * 31;
      hash = (Integer.hashCode(this.end) + hash) * 31;
      hash = (Integer.hashCode(this.color) + hash) * 31;
      hash = (Boolean.hashCode(this.isBold) + hash) * 31;
      return Boolean.hashCode(this.isItalic) + hash;
   }

   @Override
   public final String toString() {
      return "PendingSpan(start=" + this.start + ", end=" + this.end + ", color=" + this.color + ", isBold=" + this.isBold + ", isItalic=" + this.isItalic + ")";
   }
}
