/*
 * Loads one JSON configuration over the network, then answers typed reads of its top-level
 * entries. The constructor registers this object with the shared DownloadManager and starts the
 * request with itself as tag; the finished or error callback matching that tag unregisters it,
 * keeps the JSONObject on success and posts the outcome to the listener through the main looper.
 * Every getter goes through get, so reads need the load to have finished. Parcelling carries only
 * uri and the configuration's JSON text, so a copy answers reads but has no listener.
 */
package it.obvara.commons.configuration;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the configuration JSON from uri and reads its entries by key; a key may hold dots. A
 * missing key throws an IllegalArgumentException, a value of another type a ClassCastException.
 * The listener is told on the main thread.
 */
public class ConfigurationHelper implements Parcelable, DownloadManagerListener {

	private String uri;
	private JSONObject configuration = null;
	private ConfigurationListener listener;

	/**
	 * @param preinstalled - not read: the configuration comes from uri alone
	 */
	public ConfigurationHelper(String uri, String preinstalled, ConfigurationListener listener) {
		this.uri = uri;
		this.listener = listener;
		// Registered before the request starts, so its events reach this object.
		DownloadManager.getInstance().setDownloadListener(this);
		DownloadManager.getInstance().download(uri, this, new JsonObjectResponseHandler("UTF-8"));
	}

	private ConfigurationHelper(Parcel in) throws JSONException {
		uri = in.readString();
		configuration = new JSONObject(in.readString());
	}

	public String getString(String key) {
		// Any type works here: a number 1500 gives "1500", an object its JSON text.
		return get(key).toString();
	}

	public int getInt(String key) {
		// Any JSON number passes the cast and is truncated by intValue, e.g. 1.9 gives 1; a quoted
		// "1500" is a String and fails the cast.
		return ((Number) get(key)).intValue();
	}

	public boolean getBoolean(String key) {
		return (Boolean) get(key);
	}

	public JSONObject getJSONObject(String key) {
		return (JSONObject) get(key);
	}

	public JSONArray getJSONArray(String key) {
		return (JSONArray) get(key);
	}

	private Object get(String key) {
		try {
			return configuration.get(key);
		} catch (JSONException e) {
			// The key alone becomes the message, as NetTest checks with "missing".
			throw new IllegalArgumentException(key, e);
		}
	}

	@Override
	public void onDownloadStarted(Object tag) {
	}

	@Override
	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag) {
	}

	@Override
	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag) {
		// DownloadManager reports every request to every listener, so only the callbacks whose tag
		// is this object are handled.
		if (tag == this) {
			DownloadManager.getInstance().removeDownloadListener(this);
			configuration = (JSONObject) response;
			// Built before posting; a missing pushbox entry gives null here, which PushBoxData
			// turns into a disabled message.
			final PushBoxData pushBoxData = new PushBoxData(configuration.optJSONObject(ConfigurationKeys.pushbox));
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onConfigurationLoaded(pushBoxData);
				}
			});
		}
	}

	@Override
	public void onDownloadError(final DownloadManagerStatusEnum status, Object tag) {
		if (tag == this) {
			DownloadManager.getInstance().removeDownloadListener(this);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onConfigurationFailed(status + " " + uri);
				}
			});
		}
	}

	@Override
	public String toString() {
		return uri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uri);
		// Written after uri, the order in which the Parcel constructor reads them back.
		dest.writeString(configuration.toString());
	}

	public static final Parcelable.Creator<ConfigurationHelper> CREATOR = new Parcelable.Creator<ConfigurationHelper>() {
		public ConfigurationHelper createFromParcel(Parcel source) {
			try {
				return new ConfigurationHelper(source);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}

		public ConfigurationHelper[] newArray(int size) {
			return new ConfigurationHelper[size];
		}
	};
}
