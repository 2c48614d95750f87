package app.db;

/**
 * One entry of the history and favourites sort spinner: the label shown, the raw SQL column and
 * order it sorts by, and its arrow icon.
 */
public class SortOption {
    public String label;
    public String column;
    public String order;
    public int iconResId;
}
