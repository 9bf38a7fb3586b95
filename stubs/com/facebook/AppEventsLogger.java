package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad-attribution service (it can't be had here): it only logs the activation.
 */
public class AppEventsLogger {

	/**
	 * Only logs, where Facebook's activateApp logs an activation event.
	 */
	public static void activateApp(Context context) {
		Log.d("AppEventsLogger", "activateApp " + context.getPackageName());
	}
}
