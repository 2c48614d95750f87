/*
 * Supplies a callback that can be registered with an activity result launcher while taking no
 * action on the outcome.
 */
package com.ixlatra.malayalambengalitranslator;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
    @Override
    public final void onActivityResult(ActivityResult result) {
        // The result is ignored.
    }
}
