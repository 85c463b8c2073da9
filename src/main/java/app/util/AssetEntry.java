package app.util;

/**
 * One entry of the profile that AssetProfileLoader reads; AssetProfileLoader only declares an
 * array of them.
 */
public final class AssetEntry
{
}
