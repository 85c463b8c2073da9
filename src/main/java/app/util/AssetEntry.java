package app.util;

/**
 * One entry of the profile that AssetFontLoader reads; AssetFontLoader only declares an array of
 * them.
 */
public final class AssetEntry
{
}
