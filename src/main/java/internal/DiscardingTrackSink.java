package internal;

/**
 * A track sink that keeps nothing.
 */
public final class DiscardingTrackSink implements TrackSink {
}
