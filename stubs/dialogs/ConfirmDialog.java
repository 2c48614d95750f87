/*
 * Replacement for the small searchable picker-dialog library: the open picker, as the pick
 * listener receives it.
 */
package dialogs;

public interface ConfirmDialog {
    void dismiss();
}
