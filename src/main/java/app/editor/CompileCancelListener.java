/*
 * When the dialog this listener is attached to is cancelled, this stops the running compile job if
 * there is one, re-enables the compile button and shows a short toast.
 */
package app.editor;

import android.content.DialogInterface;
import android.widget.Toast;

public final class CompileCancelListener implements DialogInterface.OnCancelListener {

    public final CompileController host;

    public CompileCancelListener(CompileController host) {
        this.host = host;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        CompileController host = this.host;
        kotlinx.coroutines.Job compileJob = host.compileJob;
        // compileJob is null when no compile has started; then only the button and toast steps
        // run.
        if (compileJob != null) {
            compileJob.cancel((java.util.concurrent.CancellationException) null);
        }
        host.binding.btnCompile.setEnabled(true);
        Toast.makeText(host.activity, "Kompilasi dibatalkan", Toast.LENGTH_SHORT).show();
    }
}
