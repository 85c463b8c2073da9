/*
 * Picker modes; FileListClick opens tapped files only under OPEN.
 */
package app.editor;

public enum FilePickerMode
{
    OPEN, SAVE, IMPORT_FILES, IMPORT_FOLDER;


    FilePickerMode()
    {
    }
}
