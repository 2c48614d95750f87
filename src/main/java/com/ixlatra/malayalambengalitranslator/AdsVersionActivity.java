/*
 * Shows the ads-version screen, whose back image returns to MainActivity through one listener
 * instance created along with the activity.
 */
package com.ixlatra.malayalambengalitranslator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class AdsVersionActivity extends TTMABaseActivity {

    public BackToMainListener backToMainListener = new BackToMainListener();

    final class BackToMainListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, every activity
            // above it, this one included, is finished instead of stacking a new screen on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_version);

        findViewById(R.id.img_back).setOnClickListener(backToMainListener);
    }
}
