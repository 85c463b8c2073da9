package com.galvimex.mobilelatex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land")
public class LookTmpP6 {
    @Test
    public void look() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 60000;
        while (!new File(a.getFilesDir(), "bin/tectonic").canExecute() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50); }
        a.getSharedPreferences("MobileLaTeXPrefs", 0).edit().putBoolean("is_first_compile", false).commit();
        a.binding.editText.setText("\\documentclass{article}\n\\begin{document}\n\\section{Preview}\nHello from the editor. $E = mc^2$\n\\begin{itemize}\\item one\\item two\\end{itemize}\n\\end{document}\n");
        a.binding.btnCompile.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        while (!a.binding.btnCompile.isEnabled() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50); }
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50); }
        View w = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
        w.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/b-P6/look.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        System.out.println("LOG:" + a.compilationManager.log.length());
    }
}
