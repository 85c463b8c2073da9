package app.util;

/**
 * Profile format version markers chosen by AssetProfileLoader per API level.
 */
public final class FormatVersion
{

    /** Version "010", used on API 29 and 30. */
    public static final byte[] forApi29 = {'0', '1', '0', '\0'};

    /** Version "015", used on API 31 to 34. */
    public static final byte[] forApi31 = {'0', '1', '5', '\0'};
}
