/*
 * Replacement for the small searchable picker-dialog library (not served by any registry here):
 * an item the picker can list and search by its title.
 */
package dialogs;

public interface DialogResult {
    String getTitle();
}
