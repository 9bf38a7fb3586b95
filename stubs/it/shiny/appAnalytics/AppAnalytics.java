package it.shiny.appAnalytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for the statistics service (it can't be had here): it keeps the session that start
 * opens and logs, under the tag "AppAnalytics", each hit instead of sending it.
 */
public class AppAnalytics {
	private static final String TAG = "AppAnalytics";

	private static String uuid = null;
	private static String sessionId = null;
	private static String appName = null;

	public static void start(Context context, HashMap<String, String> params) {
		if (uuid == null) {
			uuid = Utils.uuid(context);
		}
		sessionId = UUID.randomUUID().toString();
		appName = params.get("APP");
		Log.i(TAG, "start " + params);
	}

	public static void printStructure(Context context) {
		Log.d(TAG, "uuid " + uuid + " session " + sessionId + " app " + appName);
	}

	public static String getUUID(Context context) {
		return uuid;
	}

	public static String getSessionID(Context context) {
		return sessionId;
	}

	public static String getAppName(Context context) {
		return appName;
	}

	public static void sendView(Context context, String view, String category, String page) {
		Log.i(TAG, "view " + view + " " + category + " " + page + " session " + sessionId);
	}

	public static void sendEvent(Context context, String name, String value) {
		Log.i(TAG, "event " + name + " " + value + " session " + sessionId);
	}

	public static void stop(Context context) {
		Log.i(TAG, "stop session " + sessionId);
		sessionId = null;
	}
}
