/*
 * Reports a workspace backup's outcome to onResult: a failure with a message, or a success with
 * none.
 */
package com.galvimex.mobilelatex

fun backupWorkspaceNoFolder(onResult: (Boolean, String?) -> Unit) {
    onResult(false, "No workspace folder found")
}

fun backupWorkspaceDone(onResult: (Boolean, String?) -> Unit) {
    onResult(true, null)
}
