/*
 * Reports a failed backup to the callback, passing the exception's message, which may be null.
 */
package com.galvimex.mobilelatex

internal suspend fun backupErrorReport(callback: (Boolean, String?) -> Unit, e: Exception) {
    callback(false, e.message)
}
