/*
 * Waits the given delay inside a coroutine, then reapplies highlight spans to the edit text.
 */
package app.editor

import com.galvimex.mobilelatex.StripeEditText
import kotlinx.coroutines.delay

class EditTextUpdateTask(private val delayMillis: Long, private val editText: StripeEditText) {
    suspend fun run() {
        delay(delayMillis)
        StripeEditText.highlightSpans(editText)
    }
}
