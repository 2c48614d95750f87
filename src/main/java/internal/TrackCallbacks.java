package internal;

/**
 * Told how the media stream being read can be seeked.
 */
public interface TrackCallbacks {
    void onSeekInfo(SeekInfo seekInfo);
}
