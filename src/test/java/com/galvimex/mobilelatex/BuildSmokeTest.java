package com.galvimex.mobilelatex;

import static org.junit.Assert.assertEquals;

import app.editor.FileNameNormalizer;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void normalizerGivesTheLowerCaseNameAsSortKey() {
        assertEquals("main.tex", new FileNameNormalizer().invoke(new File("/x/Main.TEX")));
    }
}
