package com.galvimex.mobilelatex;

public final class BuildConfig {
}
