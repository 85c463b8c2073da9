/*
 * Reports a completed bundle import to the callback as a success with no message.
 */
package com.galvimex.mobilelatex

private suspend fun importBundleDone(callback: (Boolean, String?) -> Unit) {
    callback(true, null)
}
