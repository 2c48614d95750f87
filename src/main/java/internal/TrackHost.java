package internal;

/**
 * Hands out a sink for each track a media reader finds.
 */
public interface TrackHost {
    TrackSink openTrack(int id, int type);

    void onTracksEnded();
}
