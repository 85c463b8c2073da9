/*
 * Holds the Context that LatexCompileTask reads to find the app's files directory.
 */
package com.galvimex.mobilelatex;

import android.content.Context;

public final class LatexCompiler {

    public final Context context;

    public LatexCompiler(Context context) {
        this.context = context;
    }

}
