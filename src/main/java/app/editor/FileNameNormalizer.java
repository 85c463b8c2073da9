/*
 * Maps a File to its name lower-cased with Locale.ROOT, so the result does not change with the
 * device language.
 */
package app.editor;

import kotlin.jvm.functions.Function1;

import java.util.Locale;

public final class FileNameNormalizer implements Function1 {
    @Override
    public Object invoke(Object file) {
        String name = ((java.io.File) file).getName();
        name.getClass();

        String lowerName = name.toLowerCase(Locale.ROOT);
        lowerName.getClass();

        return lowerName;
    }
}
