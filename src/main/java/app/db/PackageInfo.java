package app.db;

/**
 * One downloadable lesson package as the package list describes it.
 */
public class PackageInfo {
    public String packageName;
    public int packageWordCount;
    public int packageRate;
    public String imageUrl;
    /** The URL of the package's lessons and words. */
    public String packageJson;
}
