package com.ixlatra.malayalambengalitranslator;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base for the app's activities; for now it only passes onCreate to AppCompatActivity.
 */
public abstract class TTMABaseActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
	}
}
