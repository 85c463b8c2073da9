package com.galvimex.mobilelatex

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the engine on fileName in workDir off the main thread (the body is LatexCompileTask)
 * and returns its exit code, or -1 when it could not run.
 */
suspend fun LatexCompiler.compile(onlyCached: Boolean, fileName: String, workDir: File,
    onOutput: (String) -> Unit): Int =
    withContext(Dispatchers.IO) {
        // The task's body is invoked directly with Unit; it has no suspension points, so it
        // returns the Int itself.
        LatexCompileTask(this@compile, onlyCached, fileName, workDir, onOutput, null).invokeSuspend(Unit) as Int
    }
