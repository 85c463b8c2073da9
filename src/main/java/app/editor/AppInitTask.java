/*
 * Performs one of five activity tasks chosen by an integer mode, returning Unit unless noted. Mode
 * 0 prepares the app's files area: it makes the bin, etc and temporary directories, unpacks the
 * bin/bin.zip asset into bin and makes each written file executable, then writes a fontconfig file
 * if none exists. Any Exception in mode 0 stops the remaining steps, is printed, and Unit is still
 * returned. Mode 1 reapplies editor preferences, mode 2 returns the home File under the files
 * directory, mode 3 refreshes undo/redo state, and any other mode reports full drawing and returns
 * null. Modes 0 to 3 cast the activity to MainActivity.
 */
package app.editor;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;

import com.galvimex.mobilelatex.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;

/**
 * Serves as a no-argument callback, so invoke takes no input and its result type depends on mode.
 */
public final class AppInitTask implements Function0 {
    public final int mode;
    /**
     * Only the default mode accepts an activity other than MainActivity; the other modes cast it
     * and throw ClassCastException for any other type.
     */
    public final AppCompatActivity activity;

    public AppInitTask(AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        ComponentActivity target = this.activity;
        switch (mode) {
            case 0: {
                // Extracts the bundled binaries and writes a default fontconfig file
                MainActivity activity = (MainActivity) target;
                // The temporary directory comes from a Lazy, so the first getValue below builds it
                // if nothing has read it yet.
                Lazy tempDirProvider = activity.tempDirProvider;
                File binDir = new File(activity.getFilesDir(), "bin");
                File etcDir = new File(activity.getFilesDir(), "etc");
                if (!binDir.exists()) {
                    binDir.mkdirs();
                }
                if (!etcDir.exists()) {
                    etcDir.mkdirs();
                }
                if (!((File) tempDirProvider.getValue()).exists()) {
                    ((File) tempDirProvider.getValue()).mkdirs();
                }
                InputStream assetStream;
                Throwable failure;
                try {
                    // If the asset cannot be opened, nothing is unpacked and fonts.conf is not
                    // written, but the directories made above remain.
                    assetStream = activity.getAssets().open("bin/bin.zip");
                } catch (Exception openError) {
                    failure = openError;
                    failure.printStackTrace();
                    return unit;
                }
                Throwable zipFailure;
                // The labelled blocks keep try-with-resources order: a failure anywhere inside
                // ends up in zipFailure, after the zip stream has been closed if it was created,
                // and the asset stream is then closed and the failure printed at the end.
                zipOpen:
                {
                    ZipInputStream zipStream;
                    try {
                        zipStream = new ZipInputStream(assetStream);
                    } catch (Throwable zipCreateError) {
                        zipFailure = zipCreateError;
                        break zipOpen;
                    }
                    Throwable entryFailure;
                    entryRead:
                    {
                        ZipEntry nextEntry;
                        try {
                            nextEntry = zipStream.getNextEntry();
                        } catch (Throwable nextError) {
                            entryFailure = nextError;
                            break entryRead;
                        }
                        // Each pass handles nextEntry: directories are created, existing non-empty
                        // files are skipped, and other files are copied. A null entry leaves
                        // entryLoop to finish normally, while any error breaks out of the while
                        // with entryFailure set.
                        while (true) {
                            entryLoop:
                            {
                                entryBody:
                                {
                                    File entryFile;
                                    FileOutputStream outStream;
                                    try {
                                        if (nextEntry == null) {
                                            break entryLoop;
                                        }
                                        // Entry names are taken as paths relative to bin, so
                                        // nested names land in matching subfolders.
                                        entryFile = new File(binDir, nextEntry.getName());
                                        if (nextEntry.isDirectory()) {
                                            entryFile.mkdirs();
                                            break entryBody;
                                        }
                                        // Keep files that were already extracted
                                        if (entryFile.exists() && entryFile.length() != 0L) {
                                            // A file that exists with zero length is written
                                            // again, but a non-empty file is kept even if the
                                            // archive holds different contents.
                                            break entryBody;
                                        }
                                        outStream = new FileOutputStream(entryFile);
                                    } catch (Throwable entryError) {
                                        entryFailure = entryError;
                                        break;
                                    }
                                    try {
                                        // copyTo reads the zip stream only up to the end of the
                                        // current entry, in 8192-byte chunks.
                                        ByteStreamsKt.copyTo(zipStream, outStream, 8192);
                                    } catch (Throwable copyError) {
                                        // On a copy error the output stream is closed with that
                                        // error as the primary cause, and whatever comes out
                                        // becomes entryFailure, which ends the loop.
                                        try {
                                            throw copyError;
                                        } catch (Throwable rethrow) {
                                            try {
                                                CloseableKt.closeFinally(outStream, copyError);
                                                throw rethrow;
                                            } catch (Throwable closeFailure) {
                                                entryFailure = closeFailure;
                                                break;
                                            }
                                        }
                                    }
                                    try {
                                        outStream.close();
                                        // Passing false for ownerOnly grants execute permission to
                                        // everyone; the boolean result is not checked.
                                        entryFile.setExecutable(true, false);
                                    } catch (Throwable closeError) {
                                        entryFailure = closeError;
                                        break;
                                    }
                                }
                                try {
                                    // The current entry is closed before the next is read, and
                                    // continue restarts the while with the new entry.
                                    zipStream.closeEntry();
                                    nextEntry = zipStream.getNextEntry();
                                    continue;
                                } catch (Throwable nextEntryError) {
                                    entryFailure = nextEntryError;
                                    break;
                                }
                            }
                            // Reached only when getNextEntry returned null, that is, after every
                            // entry was handled.
                            try {
                                zipStream.close();
                            } catch (Throwable streamCloseError) {
                                zipFailure = streamCloseError;
                                break zipOpen;
                            }
                            try {
                                // With a null cause, closeFinally simply closes the asset stream.
                                CloseableKt.closeFinally(assetStream, null);
                                File fontsConf = new File(etcDir, "fonts.conf");
                                if (!fontsConf.exists()) {
                                    // The written config names /system/fonts as the font directory
                                    // and a fontconfig cache directory with the xdg prefix.
                                    FilesKt.writeText(fontsConf, "<?xml version=\"1.0\"?>\n<!DOCTYPE fontconfig SYSTEM \"fonts.dtd\">\n<fontconfig>\n<dir>/system/fonts</dir>\n<cachedir prefix=\"xdg\">fontconfig</cachedir>\n</fontconfig>", Charsets.UTF_8);
                                }
                                return unit;
                            } catch (Exception finalError) {
                                failure = finalError;
                                failure.printStackTrace();
                                return unit;
                            }
                        }
                    }
                    // Throwing and at once catching entryFailure mirrors use: the zip stream is
                    // closed with entryFailure as the cause, and whatever results is carried
                    // outward as zipFailure.
                    try {
                        throw entryFailure;
                    } catch (Throwable rethrowError) {
                        try {
                            CloseableKt.closeFinally(zipStream, entryFailure);
                            throw rethrowError;
                        } catch (Throwable suppressedError) {
                            zipFailure = suppressedError;
                        }
                    }
                }
                try {
                    // The asset stream is closed with zipFailure as the cause, and the failure is
                    // rethrown. Only an Exception is caught and printed, so an Error escapes
                    // invoke.
                    throw zipFailure;
                } catch (Throwable outerRethrow) {
                    try {
                        CloseableKt.closeFinally(assetStream, zipFailure);
                        throw sneakyThrow(outerRethrow);
                    } catch (Exception outerError) {
                        failure = outerError;
                    }
                }
                failure.printStackTrace();
                return unit;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                activity.applyEditorPreferences();
                return unit;
            }
            case 2: {
                Context context = (MainActivity) target;
                // Only builds the path; the home directory is not created here.
                return new File(context.getFilesDir(), "home");
            }
            case 3: {
                MainActivity activity = (MainActivity) target;
                activity.updateUndoRedoState();
                return unit;
            }
            default: {
                // This mode has no cast, so any ComponentActivity works, and it returns null
                // instead of Unit.
                target.reportFullyDrawn();
                return null;
            }
        }
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged. The
        // RuntimeException return type is never produced; it only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
