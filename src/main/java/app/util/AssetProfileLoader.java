/*
 * Loads a profile asset for a format fixed by API level and reports back through LoadListener. The
 * constructor chooses the format version bytes from Build.VERSION.SDK_INT. openStream opens the
 * asset through a file descriptor and returns null when that fails, telling the listener if the
 * asset is compressed. dispatch posts an event to the listener on the supplied executor.
 */
package app.util;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

/**
 * Reads a profile asset and reports through a listener; events are posted on the given executor.
 */
public final class AssetProfileLoader
{

    public AssetEntry entries[];
    public byte[] buffer;
    public boolean ready = false;
    public final Executor executor;
    public final LoadListener listener;
    public final String assetName;
    public final File file;
    /**
     * API 29 and 30 share one version array, and API 31 through 34 share another.
     */
    public final byte[] profileVersion;

    public AssetProfileLoader(AssetManager assetManager, Executor executor, LoadListener listener, String assetName, File file)
    {
        this.executor = executor;
        this.listener = listener;
        this.assetName = assetName;
        this.file = file;
        // API levels outside 29 to 34 leave profileVersion null.
        int i = Build.VERSION.SDK_INT;
        byte[] version = null;
        // only these API levels have a known format version
        if (i <= 34)
        {
            switch (i)
            {
            case 29:
            case 30:
                version = FormatVersion.forApi29;
                break;

            case 31:
            case 32:
            case 33:
            case 34:
                version = FormatVersion.forApi31;
                break;

            default:
                break;
            }
        }
        profileVersion = version;
    }

    public final FileInputStream openStream(AssetManager assetManager, String name)
        throws IOException
    {
        try
        {
            // openFd works only for assets stored uncompressed in the APK; compressed ones throw
            // FileNotFoundException.
            return assetManager.openFd(name).createInputStream();
        }
        catch (FileNotFoundException exception)
        {
            String message = exception.getMessage();
            if (message != null && message.contains("compressed"))
            {
                listener.onCompressedAsset();
            }
            // Callers get null for any missing or compressed asset and must check for it.
            return null;
        }
    }

    public final void dispatch(int eventId, Serializable value)
    {
        // The event id and value reach listener.onEvent unchanged, on whatever thread the executor
        // uses.
        AutoIndentTask task = new AutoIndentTask(this, eventId, value);
        executor.execute(task);
    }
}
