/*
 * Declares an empty final class with no fields or methods.
 */
package com.galvimex.mobilelatex;

public final class AssetHelper {
}
