/*
 * An enum with three constants, OVERWRITE, RENAME and SKIP, with no fields or behaviour.
 */
package app.editor;

public enum ConflictResolution {
    OVERWRITE,
    RENAME,
    SKIP;
}
