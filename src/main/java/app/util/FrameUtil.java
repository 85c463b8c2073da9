package app.util;

import android.view.Choreographer;

import callbacks.FrameRunnable;

public abstract class FrameUtil
{

    /**
     * Runs the runnable on the next display frame via the Choreographer.
     */
    public static void postFrame(Runnable runnable)
    {
        Choreographer.getInstance().postFrameCallback(new FrameRunnable(runnable, 1));
    }
}
