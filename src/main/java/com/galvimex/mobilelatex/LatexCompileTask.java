/*
 * Coroutine body that runs the tectonic binary from the app's files/bin directory on one file and
 * returns its exit code. It launches the binary through the system dynamic linker in workDir, with
 * stdout and stderr merged. It points HOME, the library path, PATH and the fontconfig file at app
 * directories. Each output line goes to onOutput except lines about manifest locking. A missing
 * binary or any exception yields -1. invoke builds a fresh copy with the given continuation
 * through create and runs it at once.
 */
package com.galvimex.mobilelatex;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

final class LatexCompileTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final File workDir;
    public final Function1 onOutput;
    public final boolean onlyCached;
    public final String fileName;
    public final LatexCompiler compiler;

    public LatexCompileTask(LatexCompiler compiler, boolean onlyCached, String fileName, File workDir, Function1 onOutput, Continuation continuation) {
        super(2, continuation);
        this.compiler = compiler;
        this.onlyCached = onlyCached;
        this.fileName = fileName;
        this.workDir = workDir;
        this.onOutput = onOutput;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        String linker;
        int exitCode;
        String line;
        // Rethrows if the value resuming this coroutine is a failure.
        ResultKt.throwOnFailure(result);
        Context context = this.compiler.context;
        try {
            File binDir = new File(context.getFilesDir(), "bin");
            File homeDir = new File(context.getFilesDir(), "home");
            File fontsDir = new File(context.getFilesDir(), "etc");
            File file64 = new File("/system/bin/linker64");
            // The 64-bit linker is used when that file exists, the other linker otherwise.
            linker = file64.exists() ? file64.getAbsolutePath() : "/system/bin/linker";
            File tectonicBinary = new File(binDir, "tectonic");
            if (!tectonicBinary.exists()) {
                Log.e("LatexCompiler", "Tectonic binary not found at " + tectonicBinary.getAbsolutePath());
                return new Integer(-1);
            }
            ArrayList command = CollectionsKt.arrayListOf(new String[]{linker, tectonicBinary.getAbsolutePath()});
            if (this.onlyCached) {
                // The flag is added before the file name because the argument list is built in
                // order.
                command.add("--only-cached");
            }
            command.add(fileName);
            ProcessBuilder pb = new ProcessBuilder(command);
            // Merging stderr into stdout lets the single reader below drain both, so neither pipe
            // can fill and stall the process.
            pb.directory(workDir).redirectErrorStream(true);
            Map env = pb.environment();
            env.getClass();
            env.put("HOME", homeDir.getAbsolutePath());
            env.put("LD_LIBRARY_PATH", binDir.getAbsolutePath());
            // The app's bin directory comes first, so its programs take precedence over system
            // ones with the same name.
            env.put("PATH", binDir.getAbsolutePath() + ":/system/bin:/system/xbin");
            env.put("FONTCONFIG_FILE", new File(fontsDir, "fonts.conf").getAbsolutePath());
            Process process = pb.start();
            // The reader is closed and the process ended on every path, a failed run included.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String nextLine = reader.readLine();
                while (nextLine != null) {
                    line = nextLine;
                    Log.d("LatexCompiler", line);
                    // Matching ignores case; filtered lines are still logged above but are not
                    // passed to onOutput.
                    if (!StringsKt.contains(line, "failed to lock manifest", true) && !StringsKt.contains(line, "lock_shared", true)) {
                        onOutput.invoke(line + "\n");
                    }
                    nextLine = reader.readLine();
                }
                // waitFor is reached only after the output hits end of stream.
                exitCode = process.waitFor();
            } finally {
                process.destroy();
            }
            Log.d("LatexCompiler", "Compilation finished with exit code: " + exitCode);
        } catch (Exception e) {
            // Covers a failed start, read errors and an interrupted waitFor, all reported as -1.
            Log.e("LatexCompiler", "Compile error", e);
            return new Integer(-1);
        }
        return new Integer(exitCode);
    }

    @Override
    public final Object invoke(Object value, Object cont) {
        return ((LatexCompileTask) create(value, (Continuation) cont)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation cont) {
        return new LatexCompileTask(this.compiler, this.onlyCached, this.fileName, this.workDir, this.onOutput, cont);
    }
}
