package app.editor;

/**
 * Receives the choice made for a name that already exists at a destination.
 */
public interface ConflictHandler {
    /**
     * Takes the user's choice for one clashing name; implementations carry it out.
     */
    void handle(ConflictResolution resolution);
}
