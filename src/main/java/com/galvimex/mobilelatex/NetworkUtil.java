/*
 * Declares an empty final class with no members.
 */
package com.galvimex.mobilelatex;

public final class NetworkUtil {}
