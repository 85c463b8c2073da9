/*
 * The three answers that SyncChoiceListener passes to its SyncHandler owner.
 */
package app.editor;

public enum SyncChoice {
    USE_LOCAL,
    USE_SERVER,
    SKIP
}
