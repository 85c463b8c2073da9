/*
 * Holds the resume state for StripeEditText.highlightSpans when that method suspends. The fields
 * keep an Editable, an iterator and nine int values between runs, and each resume passes this
 * object straight back to highlightSpans.
 */
package app.editor;

import android.text.Editable;

import com.galvimex.mobilelatex.StripeEditText;

import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StripeTextContinuation extends ContinuationImpl {
   public Editable L$0;
   public Iterator L$1;
   public int I$0;
   public int I$1;
   public int I$2;
   public int I$3;
   public int I$4;
   public int I$5;
   public int I$6;
   public int I$7;
   public int I$8;
   public Object result;
   public int label;
   public final StripeEditText this$0;

   public StripeTextContinuation(StripeEditText editText, Continuation completion) {
      super(completion);
      this.this$0 = editText;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit of label marks a resume, so highlightSpans can tell this object apart
      // from a fresh caller's continuation.
      this.label |= Integer.MIN_VALUE;
      return StripeEditText.highlightSpans(this.this$0, this);
   }
}
