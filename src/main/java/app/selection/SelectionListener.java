package app.selection;

/**
 * Told when a list enters or leaves the mode where rows are picked for deleting.
 */
public interface SelectionListener {
    void setSelectionMode(boolean mode);
}
