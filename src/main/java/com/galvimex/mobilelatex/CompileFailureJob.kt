/*
 * Clears flagState and reports failure to onResult after a compile exception.
 */
package com.galvimex.mobilelatex

internal suspend fun MainViewModel.compileFailureJob(onResult: (Boolean) -> Unit) {
    flagState.value = false
    onResult(false)
}
