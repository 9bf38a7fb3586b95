/*
 * Wraps the AppAnalytics library in static methods that keep one analytics session's settings and
 * identifiers in shared static fields. getShinyStat_open_session stores the account settings and
 * builds a parameter map with device, version and connection details. It then starts the session
 * and caches its GUID, session id and app name. The page-view and event methods send their data,
 * opening a session first if none is marked open. setStartContext and checkSession close the
 * session only when the activity class that started it checks in, and shinyStatPassSession injects
 * the cached identifiers into a WebView page.
 */
package it.velnobex.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import it.shiny.appAnalytics.AppAnalytics;
import it.shiny.appAnalytics.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class ShinyStat extends Application {
	public static String TAG = ShinyStat.class.getSimpleName();
	
	/**
	 * Set true only after a start in getShinyStat_open_session succeeds, and reset by
	 * getShinyStat_close_session; the page-view and event methods read it to open a session when
	 * needed.
	 */
	private static boolean sessionOpened = false;
	
	public static String username = "Tgcom24";
	public static String appname = "Tgcom24";
	public static String server = "app.shinystat.com/cgi-bin/";
	public static String script = "shinystatmob.cgi";
	
	public static boolean isDebug = false;
	
	public static String guid = null;
	public static String sessionId = null;
	public static String realAppName = null;	
	
	public static String view = "";
	public static String category = "";
	public static String pageName = "";
	
	public static HashMap<String,String> startShinystat = 
			new HashMap<String,String>();
	
	public static HashMap<String,String> viewPageParaShinystat = 
			new HashMap<String,String>();

	public static HashMap<String,String> eventShinystat = 
			new HashMap<String,String>();
	
	public static String currentActivityName = null; 
	
	public static void getShinyStat_open_session(Context context,
												 String _username,
												 String _appName,
												 String _server,
												 String _scriptName,
												 boolean _isDebug) {
		
		try {
			Log.d("SportmediasetCommons", ShinyStat.class.getSimpleName() + " - ShinyStat_open_session");
			
			username = _username;
			appname  = _appName;
			server = _server;
			script = _scriptName;
			isDebug = _isDebug;

	        // Connection is reported as WIFI if Wi-Fi is connected, otherwise 3G if mobile data
	        // is, otherwise OFF-LINE.
	        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        String connectionType = "OFF-LINE";
	        if (mWifi.isConnected()) {
	        	connectionType = "WIFI";
	        }
	        else if ( mMobile.isConnected() ) {
	        	connectionType = "3G";
	        }
			
			SharedPreferences preferences = context.getSharedPreferences("ShinyStat.Preferecnes", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			
			// The installed flag is stored as the string "true" or "false". On first run it is
			// "false", so NEW=1 is sent and the GUID from Utils.uuid is saved for later runs.
			String value = preferences.getString("shinystat.installed", "false");
			String guid = preferences.getString("shinystat.guid", Utils.uuid(context));
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("USER", username);
			params.put("APP", appname);
		
			if ( value.equalsIgnoreCase("false") ) {
				params.put("NEW", "1");
				
				editor.putString("shinystat.installed", "true");
				editor.putString("shinystat.guid", guid);
				
				// save the changes.
				editor.commit();
			}
	
			params.put("CUSTOMURL","http://" + server);
			params.put("CUSTOMSCRIPT",script);
			if ( isDebug )
				params.put("DEBUG","1");
			// RND carries the current time in milliseconds, so its value changes between calls.
			params.put("RND", "" + System.currentTimeMillis());
			
			// optional parameters:
			String packageName = context.getPackageName();
			params.put("VER", context.getPackageManager().getPackageInfo(packageName,0).versionName);
			params.put("MOD", Build.MANUFACTURER);
			params.put("DEV", "" + Build.MODEL);
			params.put("FIR", "" + Build.VERSION.RELEASE);
			params.put("OS", "android");
			params.put("CARRIER", connectionType);
	
			// start the session
			AppAnalytics.start(context, params);
	
			AppAnalytics.printStructure(context);		
			
			// take GUID
			ShinyStat.guid = AppAnalytics.getUUID(context);
			
			// take SessionId
			sessionId = AppAnalytics.getSessionID(context);
			
			// take Real App name
			realAppName = AppAnalytics.getAppName(context);
			
			// Reached only if every step above succeeded; an exception leaves sessionOpened
			// unchanged and is only logged.
			sessionOpened = true;
		}
		catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
		
	public static synchronized void setStartContext(Context context) {
		currentActivityName = context.getClass().getName();
		Log.d(TAG, "setStartContext() - " + currentActivityName);
	}
	
	public static synchronized void checkSession(Context context) {
		String activityName = context.getClass().getName();
		Log.d(TAG, "checkSession() - " + activityName);
		
		// Example: activity A calls setStartContext and its class name is stored. checkSession
		// from activity B then does nothing, while checkSession from A clears the name and closes
		// the session, so a second check from A is ignored.
		if ( activityName.equals(currentActivityName) ) {
			currentActivityName = null;
			getShinyStat_close_session(context);
		}		
	}
	
	public static synchronized void getShinyStat_pageView(Context context) {
		try {
			// The shared view, category and page name fields are lowercased with the Italian
			// locale, then URL-encoded in UTF-8 for the send; category and pageName keep their
			// encoded form afterwards.
			view = view.toLowerCase(Locale.ITALIAN);
			category = category.toLowerCase(Locale.ITALIAN);
			pageName = pageName.toLowerCase(Locale.ITALIAN);
	
			// With a null context the call only logs, and nothing is sent.
			if ( context == null ) {
				Log.d(TAG, "getShinyStat_pageView:" + view + " / " + category + " / " + pageName);
			}
			else {
				Log.d(TAG, "getShinyStat_pageView:" + view + " / " + category + " / " + pageName + " [" + context.getClass().getName() + "]");
				
				// extra SAFE for opening session
				if ( !sessionOpened )
					getShinyStat_open_session(context, username, appname, server, script, isDebug);
	
				String viewEncoded = URLEncoder.encode(view, "UTF-8");
		
				if ( category == null || category.length() <= 0 )
					category = "";
		
				if ( pageName == null || pageName.length() <= 0 )
					pageName = "";
				
				category = URLEncoder.encode(category,"UTF-8");
				pageName = URLEncoder.encode(pageName,"UTF-8");
		
				AppAnalytics.sendView(context, viewEncoded, category, pageName);
			}
		}
		catch (Exception ex) {
			Log.e(TAG, "getShinyStat_pageView:" + ex.getMessage(), ex);
		}
	}

	public static synchronized void getShinyStat_event(Context context,
													   String event_name,
													   String event_value) {
		// Name and value are lowercased but not URL-encoded. With no try block here, exceptions
		// from this code or from sendEvent reach the caller.
		event_name  = event_name.toLowerCase(Locale.ITALIAN);
		event_value = event_value.toLowerCase(Locale.ITALIAN);

		if ( context == null ) {
			Log.d(TAG, "getShinyStat_pageView:" + event_name + " / " + event_value);
		}
		else {
			Log.d(TAG, "getShinyStat_pageView:" + event_name + " / " + event_value + " [" + context.getClass().getName() + "]");
			
			// extra SAFE for opening session
			if ( !sessionOpened )
				getShinyStat_open_session(context, username, appname, server, script, isDebug);

			AppAnalytics.sendEvent(context, event_name, event_value);
		}
	}

	public static synchronized void getShinyStat_close_session(Context context) {
		try {
			Log.d(TAG, "getShinyStat_close_session()");
			
			// close session
			AppAnalytics.stop(context);
			
			// Reset only when stop returned without throwing.
			sessionOpened  = false;
		}
		catch (Exception ex) {
			Log.e("SportmediasetCommons", "{getShinyStat_close_session} ex > " + ex.getMessage(), ex);
		}
	}
	
	public static void shinyStatPassSession(WebView webView_live) {
		// Each bracketed placeholder is replaced by a cached session value, so a session should
		// have been opened first; String.replace throws NullPointerException for a null
		// replacement.
		String ssJsonCall = "var jsn = {\"GUID\":\"[GUID]\", \"SESSION\":\"[SESSION]\", \"USER\":\"[USER]\", \"APP\":\"[APP]\"};";
		ssJsonCall = ssJsonCall.replace("[GUID]", ShinyStat.guid);
		ssJsonCall = ssJsonCall.replace("[SESSION]", ShinyStat.sessionId);
		ssJsonCall = ssJsonCall.replace("[USER]", ShinyStat.username);
		ssJsonCall = ssJsonCall.replace("[APP]", ShinyStat.realAppName);
		
		// The snippet builds jsn and passes it to myCustomMethod_json, which the loaded page must
		// define; loading a javascript: URL runs it in the current page.
		String script = "javascript:( function () { " + ssJsonCall + " " + "myCustomMethod_json(jsn);} ) ()";
		
		webView_live.getSettings().setJavaScriptEnabled(true);
		webView_live.loadUrl(script);
		
		Log.d(TAG, "getShinyStat_close_session()");
		
		Log.d("SportmediasetCommons", ShinyStat.class.getSimpleName() + " passed the ShinyStat session to web page");
	}
}
