package internal;

/**
 * How a media stream can be seeked.
 */
public final class SeekInfo {
}
