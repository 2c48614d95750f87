package internal;

/**
 * Marks a class that slices byte arrays; its one member is ByteRangeSource's copyRange.
 */
public interface ByteSlicer {
}
