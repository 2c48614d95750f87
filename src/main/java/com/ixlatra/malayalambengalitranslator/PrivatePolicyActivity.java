/*
 * Shows the privacy policy page, and its back arrow starts the main screen.
 */
package com.ixlatra.malayalambengalitranslator;

import android.content.Intent;
import android.os.Bundle;

/**
 * The privacy policy page; its back arrow leads to the main screen.
 */
public class PrivatePolicyActivity extends TTMABaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_policy);

        findViewById(R.id.img_back).setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // If a MainActivity is already in the task, the activities above it, this page
            // included, are finished rather than a new main screen being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
    }
}
