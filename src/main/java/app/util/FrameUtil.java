/*
 * Runs a Runnable on the next Choreographer frame, ignoring the frame time.
 */
package app.util;

import android.view.Choreographer;

public abstract class FrameUtil
{

    public static void postFrame(Runnable runnable)
    {
        Choreographer.getInstance().postFrameCallback(frameTimeNanos -> runnable.run());
    }
}
