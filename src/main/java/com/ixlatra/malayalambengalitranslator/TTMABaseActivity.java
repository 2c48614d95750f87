package com.ixlatra.malayalambengalitranslator;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Common base for the app's activities: passes onCreate to AppCompatActivity and sets up a
 * screen's own toolbar as its action bar.
 */
public abstract class TTMABaseActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
	}

	public void setupToolbar(Toolbar toolbar) {
		setSupportActionBar(toolbar);
	}
}
