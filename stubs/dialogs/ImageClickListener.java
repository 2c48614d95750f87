/*
 * Replacement for the small searchable picker-dialog library: told which item was picked.
 */
package dialogs;

public interface ImageClickListener<T extends DialogResult> {
    void onResult(ConfirmDialog dialog, DialogResult item);
}
