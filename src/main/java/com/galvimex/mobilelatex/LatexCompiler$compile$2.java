package com.galvimex.mobilelatex;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

import unnamed.CollectionUtils;
import unnamed.ResultChecks;
import unnamed.StringSearch;
import unnamed.SuspendTask;
import unnamed.TaskContinuation;
import unnamed.TaskScope;
import unnamed.TwoArgFunction;
import unnamed.UnitValue;
import unnamed.ValueCallback;

final class LatexCompiler$compile$2 extends SuspendTask implements TwoArgFunction {
    public final File $workDir;
    public final ValueCallback $onOutput;
    public final boolean $onlyCached;
    public final String $fileName;
    public final LatexCompiler this$0;

    public LatexCompiler$compile$2(LatexCompiler compiler, boolean z, String str, File file, ValueCallback fVar, TaskContinuation continuation) {
        super(continuation);
        this.this$0 = compiler;
        this.$onlyCached = z;
        this.$fileName = str;
        this.$workDir = file;
        this.$onOutput = fVar;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        String linker;
        int exitCode;
        String line;
        ResultChecks.throwOnFailure(obj);
        Context context = this.this$0.context;
        String fileName = this.$fileName;
        File workDir = this.$workDir;
        ValueCallback onOutput = this.$onOutput;
        try {
            File binDir = new File(context.getFilesDir(), "bin");
            File homeDir = new File(context.getFilesDir(), "home");
            File fontsDir = new File(context.getFilesDir(), "etc");
            File file64 = new File("/system/bin/linker64");
            // The binary is run through the system dynamic linker, preferring the 64-bit one when
            // present.
            linker = file64.exists() ? file64.getAbsolutePath() : "/system/bin/linker";
            File tectonicBinary = new File(binDir, "tectonic");
            if (!tectonicBinary.exists()) {
                Log.e("LatexCompiler", "Tectonic binary not found at " + tectonicBinary.getAbsolutePath());
                // -1 stands for "not started"; it also covers exceptions below, so callers cannot
                // tell it from a process exit code of -1.
                return new Integer(-1);
            }
            ArrayList command = CollectionUtils.arrayListOf(new String[]{linker, tectonicBinary.getAbsolutePath()});
            if (this.$onlyCached != false) {
                // Restricts the tool to already cached resources.
                command.add("--only-cached");
            }
            command.add(fileName);
            ProcessBuilder pb = new ProcessBuilder(command);
            // Stderr is merged into stdout, so one reader drains everything and the process cannot
            // block on a full error pipe.
            pb.directory(workDir).redirectErrorStream(true);
            Map env = pb.environment();
            env.getClass();
            env.put("HOME", homeDir.getAbsolutePath());
            // Libraries next to the binary are resolved from binDir.
            env.put("LD_LIBRARY_PATH", binDir.getAbsolutePath());
            env.put("PATH", binDir.getAbsolutePath() + ":/system/bin:/system/xbin");
            env.put("FONTCONFIG_FILE", new File(fontsDir, "fonts.conf").getAbsolutePath());
            Process process = pb.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line2 = reader.readLine();
            while (line2 != null) {
                line = line2;
                Log.d("LatexCompiler", line);
                // Lock-warning lines are logged but not sent to onOutput; matching ignores case.
                if (!StringSearch.contains(line, "failed to lock manifest", true) && !StringSearch.contains(line, "lock_shared", true)) {
                    onOutput.invoke(line + "\n");
                }
                line2 = reader.readLine();
            }
            // Called only after output reaches end of stream, so the exit code is read once output
            // is fully consumed.
            exitCode = process.waitFor();
            Log.d("LatexCompiler", "Compilation finished with exit code: " + exitCode);
        } catch (Exception e) {
            Log.e("LatexCompiler", "Compile error", e);
            return new Integer(-1);
        }
        return new Integer(exitCode);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        TaskScope p1 = (TaskScope) obj;
        return ((LatexCompiler$compile$2) create((TaskContinuation) obj2, (Object) p1)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final TaskContinuation create(TaskContinuation cont, Object value) {
        return new LatexCompiler$compile$2(this.this$0, this.$onlyCached, this.$fileName, this.$workDir, this.$onOutput, cont);
    }
}
