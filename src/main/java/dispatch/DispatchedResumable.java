package dispatch;

import coroutine.Resumable;

/**
 * A resumable computation that runs on a dispatcher and describes itself.
 */
public interface DispatchedResumable extends Resumable {
}
