package app.editor;

import com.galvimex.mobilelatex.MainActivity;

/**
 * Appends one piece of compiler output (a line with its newline) to the compile controller's log.
 * MainActivity.updateCompilationLog posts it to the UI thread.
 */
public final class CompileLogAppender implements Runnable {
    public final MainActivity activity;
    public final String text;

    public CompileLogAppender(MainActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        // The controller is looked up when the task runs, not when it is built, so the text goes
        // to whichever compilationManager the activity holds at that moment.
        CompileController controller = this.activity.compilationManager;
        controller.log = controller.log + this.text;
    }
}
