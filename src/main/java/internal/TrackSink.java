package internal;

/**
 * Takes the samples of one track of a media stream.
 */
public interface TrackSink {
}
