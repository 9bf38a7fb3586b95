/*
 * Sends page-view hits to a URL built from a template, queues them while the device is offline and
 * sends them again once a connection returns. The shared instance is set up by initialize, and
 * trackPageView throws until that has run. Each hit runs on its own thread: it puts the device
 * brand into the User-Agent, resends cookies kept in private shared preferences and stores the
 * cookies from the first response that has any. As a BroadcastReceiver, onReceive follows the
 * active network and hands queued pages to an AsyncTask that replays them.
 */
package it.obvara.commons.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class NielsenTracker extends BroadcastReceiver {
	private static final String TAG = "NielsenTracker";
	private static final long serialVersionUID = 8849436073306652533L;
	/**
	 * The number only makes the preference file and key names distinct, so changing
	 * serialVersionUID leaves earlier stored cookies under the old names.
	 */
	private static final String SharedPreferencesSubfix = "_" + Long.toString(serialVersionUID);
	public static final String PrefNielsen_File = "nielsenPreferencesFile" + SharedPreferencesSubfix;
	public static final String PrefNielsen_IsCookieSet = "nielsenCookiesSet" + SharedPreferencesSubfix;
	public static final String PrefNielsen_SavedCookies = "nielsenCookies" + SharedPreferencesSubfix;
	private boolean initialized = false;
	private boolean isConnected;
	private Context context;
	private String formatUrl;
	private boolean isNielsenCookieSet;
	private ArrayList<String> offlinePageViews;
	private Random randomGenerator;
	/**
	 * Parsed from the first saved cookie that carries an expiry, then kept for the life of the
	 * instance and set on every cookie rebuilt later.
	 */
	private Date nielsenCookieExpiryDate;
	private static NielsenTracker instance = new NielsenTracker();
	
	
	public static NielsenTracker getInstance() {
		return instance;
	}
	
	/**
	 * Must run before any trackPageView. The template is expected to hold {0}, which each hit
	 * replaces with the encoded page and extra parameters. Calling it again discards any queued
	 * offline pages.
	 */
	public void initialize(String formatNielsenUrl, Context context) {
		this.formatUrl = formatNielsenUrl;
		this.randomGenerator = new Random();
		this.context = context;
		offlinePageViews = new ArrayList<String>();
		
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = conMgr.getActiveNetworkInfo();
		
		if (active != null) {
			isConnected = active.isConnected();
		} else {
			isConnected = false;
		}
		
		initialized = true;
	}
	
	public void trackPageView(String page) throws ExceptionNielsenNotInitialized {
		if (!initialized) {
			throw new ExceptionNielsenNotInitialized();
		}
		
		// Uses the same lock that onReceive holds while it swaps the queue and updates
		// isConnected, so the queue is never replaced in the middle of an add.
		synchronized (this) {
			if (!isConnected) {
				savePageView(page);
				return;
			}
		}
		
		// Each call starts a new thread that does the request and the cookie restore and save. The
		// caller gets no result, and failures show only in the log or in the offline queue.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String page_name = page;
				// Remove the "/" from the beginning of string
				if(page_name.startsWith("/")){
				    page_name = page_name.subSequence(1, page_name.length()).toString(); 
				}
				
				//generate numbers for rnd parameter
				long random = Math.abs(randomGenerator.nextInt());
				
				//The link where to sand the request
				String trackLink = formatUrl.replace("{0}", encodeNielsen(page_name) + "&rnd=" + Long.toString(random)+"&cc=1");
				// encodeNielsen has already turned spaces in the page into '-', so this only
				// affects spaces in the template. Example: template '...?p={0}' with page '/sport
				// news' gives '...?p=sport-news&rnd=123&cc=1'.
				trackLink = trackLink.replaceAll(" ", "_");
				Log.d(TAG, "{Run} trackLink = " + trackLink);
				
				//Preparing for the request
				DefaultHttpClient httpclient = new DefaultHttpClient();
				String userAgent = System.getProperty("http.agent");
				String brand = Build.BRAND;
				
				//insera la marca correttamente all'interno del parametro 
				//User-Agent passato alla chiamata GET quella per la versione di OS
				int index = userAgent.lastIndexOf(";");
				// The brand goes after the last ';' of the system agent. Example: 'X (Linux;
				// Android 4.0; Model)' with brand 'b' gives 'X (Linux; Android 4.0; b Model'. With
				// no ';' the index is -1, so the brand goes in front after a space.
				String first_half_userAgent = userAgent.substring(0, index+1);
				String second_half_userAgent = userAgent.substring(index+1, userAgent.length()-1);
				String full_userAgent = first_half_userAgent + " " + brand + second_half_userAgent;
				
				//Settings new User-Agent property in http request
				HttpParams httpParameters = new BasicHttpParams();
				httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, full_userAgent);
				httpclient.setParams(httpParameters);

				//check if saved preference 
				isNielsenCookieSet = context.getSharedPreferences(PrefNielsen_File, Context.MODE_PRIVATE).getBoolean(PrefNielsen_IsCookieSet, false);
				
				if(isNielsenCookieSet){
					String cookie_string = context.getSharedPreferences(PrefNielsen_File, Context.MODE_PRIVATE).getString(PrefNielsen_SavedCookies, "");
					// The saved text is the cookie list's toString, so cookies are split on ', '
					// and each cookie on ']' into '[key: value' parts. The key is matched with
					// contains, and the value is the second ':'-separated piece with its spaces
					// removed. Example: '[version: 0][name: id][value: abc]' yields version 0,
					// name id and value abc.
					String[ ] sub_string = cookie_string.split(", ");
					
					String version="", name="", valueString="", domain="", path="";
					
					for(int i=0; i<sub_string.length; i++){
						String[] cookie_part = sub_string[i].split("]");
						for(int j=0; j<cookie_part.length; j++){
							if(!cookie_part[j].contains("expiry")){
								String [] value = cookie_part[j].split(":");
								if(value[0].contains("version")){ version = value[1].replaceAll(" ", "");}
								else if(value[0].contains("name")){ name = value[1].replaceAll(" ", ""); 
								}else if(value[0].contains("value")){ valueString = value[1].replaceAll(" ", "");}
								else if(value[0].contains("domain")){ domain = value[1].replaceAll(" ", "");}
								else if(value[0].contains("path")){ path = value[1].replaceAll(" ", "");}
							} else {
								// Only the first expiry found is parsed, with a
								// Date.toString-style pattern in the US locale, after any '.' in
								// the text is turned into ':'.
								if(nielsenCookieExpiryDate==null){
									String[] value = cookie_part[j].split("expiry:");
									SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.US);
									String temp = value[1].trim();
									if(temp.contains(".")) temp = temp.replace(".", ":");
									formatter.setLenient(true);
									try {
										nielsenCookieExpiryDate = formatter.parse(temp);
									} catch (ParseException e) {
										Log.e(TAG, "{TrackPageView} " + e.getLocalizedMessage());
										e.printStackTrace();
									}
								}
							}
						}
						//generate Cookie object
						BasicClientCookie cookie = new BasicClientCookie(name, valueString);
						cookie.setDomain(domain);
						cookie.setPath(path);
						cookie.setVersion(Integer.parseInt(version));
						cookie.setExpiryDate(nielsenCookieExpiryDate);
						
						// Set the cookies to be sent with the GET method
						httpclient.getCookieStore().addCookie(cookie);
					}
				}
				
				HttpGet httpget = new HttpGet(trackLink);
				
				//Execute the request
				HttpResponse response;
				// On a protocol or I/O failure, the original page, with its leading '/', goes back
				// into the offline queue, and the cookie step below still runs.
				try {
					response = httpclient.execute(httpget);
					HttpEntity entity = response.getEntity();
					Log.d(TAG, "Response form get: " + response.getStatusLine());
					if (entity != null) {
					    entity.consumeContent();
					}
					
				} catch (ClientProtocolException e) {
					savePageView(page);
					e.printStackTrace();
				} catch (IOException e) {		
					savePageView(page);
					e.printStackTrace();
				}
				
				// Until cookies are stored, every hit saves the client's cookie list text, even
				// when it is empty. The flag is set only when that list is non-empty, so later
				// hits keep trying to capture cookies.
				if(!isNielsenCookieSet){
					String responseCookies = httpclient.getCookieStore().getCookies().toString();
					context.getSharedPreferences(PrefNielsen_File, Context.MODE_PRIVATE).edit().putString(PrefNielsen_SavedCookies, responseCookies).commit();
					
					if (!httpclient.getCookieStore().getCookies().isEmpty()) {
						for (int i = 0; i < httpclient.getCookieStore().getCookies().size(); ++i) {
							Cookie cookie_from_httpclient = httpclient.getCookieStore().getCookies().get(i);
							Log.d(TAG,"cookie_from_httpclient - " + cookie_from_httpclient.toString());
						}
						Log.d(TAG,"COOKIE: " + httpclient.getCookieStore().getCookies().toString());
						context.getSharedPreferences(PrefNielsen_File, Context.MODE_PRIVATE).edit().putBoolean(PrefNielsen_IsCookieSet, true).commit();
					}else{
						Log.d(TAG,"Response Cookies are empty");
					}
				}
				httpclient.getConnectionManager().shutdown();
			}
		}).start();
	}
	
	/**
	 * Turns ':', '?', '&', '#' and '=' into percent codes and spaces into '-', drops quotes and
	 * removes the accent from six lowercase accented vowels. '%' and uppercase accented letters
	 * pass through. Example: 'Sport: calcio & più' gives 'Sport%3A-calcio-%26-piu'.
	 */
	private String encodeNielsen(String s) {
		// %3A se trova :
		// %3F se trova ?
		// %26 se trova &
		// # %23
		// = %3D
		// spazio -
		// ' e " eliminati
		// lettere accentate senza accento
		s = s.replace(":", "%3A");
		s = s.replace("?", "%3F");
		s = s.replace("&", "%26");
		s = s.replace("#", "%23");
		s = s.replace("=", "%3D");
		s = s.replace(" ", "-");
		s = s.replace("'", "");
		s = s.replace("\"", "");
		s = s.replace("\u00E0","a");
		s = s.replace("\u00E8","e");
		s = s.replace("\u00E9","e");
		s = s.replace("\u00EC","i");
		s = s.replace("\u00F2","o");
		s = s.replace("\u00F9","u");
		return s;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = conMgr.getActiveNetworkInfo();
		
		if (active == null) {
			Log.d(TAG, "{Network Status} onReceive() | NetworkInfo is NULL");
			return;
		}
		
		synchronized (this) {
			// Replays only on an offline-to-online change, and only on an instance whose queue
			// exists. The list is copied and replaced before the task runs, so pages queued
			// afterwards wait for the next change.
			if (!isConnected && active.isConnected() && offlinePageViews != null) {
				String[] pageViewsArray = offlinePageViews.toArray(new String[0]);
				AsyncOffloadSavedData asyncOffloadSavedData = new AsyncOffloadSavedData();
				asyncOffloadSavedData.execute(new String[][]{pageViewsArray});
				offlinePageViews = new ArrayList<String>();
			}
			
			Log.d(TAG, "{Network Status} Is Connected = " + active.isConnected());
			isConnected = active.isConnected();
		}
	}
	
	private synchronized void savePageView (String page) {
		offlinePageViews.add(page);
	}
	
	
	/**
	 * Sends saved pages one by one through the shared instance's trackPageView, which starts a
	 * thread per page. If that instance is still marked offline, they go back into its queue.
	 */
	class AsyncOffloadSavedData extends AsyncTask<String[], Void, Integer> {
		
		@Override
		protected Integer doInBackground(String[]... params) {
			String[] pageViews = params[0];
			
			Log.d(TAG, "{AsyncOffloadSavedData} started");
			
			if (pageViews == null || pageViews.length <= 0) return null;
			
			for (int i = 0; i < pageViews.length; i++) {
				String page = pageViews[i];
				try {
					NielsenTracker.getInstance().trackPageView(page);
				} catch (ExceptionNielsenNotInitialized e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
			
			return null;
		}
		
	}
	
}
