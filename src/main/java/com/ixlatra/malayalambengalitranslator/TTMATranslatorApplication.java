/*
 * Application subclass whose onCreate only calls the platform's Application.onCreate.
 */
package com.ixlatra.malayalambengalitranslator;

import android.app.Application;

public class TTMATranslatorApplication extends Application {

	@Override
	public final void onCreate() {
		super.onCreate();
	}
}
