package it.shiny.appAnalytics;

import android.content.Context;

import java.util.UUID;

/**
 * Part of the statistics service's stand-in (the service can't be had here).
 */
public class Utils {

	public static String uuid(Context context) {
		return UUID.randomUUID().toString();
	}
}
