package com.dotandmedia.android.sdk;

/**
 * Stand-in for the ad service's listener (the service can't be had here): the events that the app
 * handles.
 */
public interface AdListener {
	void onPlayVideo();

	boolean onOpen();

	void onOrientationProperties();

	void onNotifySoundOn();

	void onNotifySoundOff();

	boolean onExpand();

	boolean onClose();

	boolean onAdSkippedByFreq();

	void onAdReLoadedByRefresh();

	void onNoAdv();

	void onCreateEvent();

	void onConfigurationLoaded();

	void handleRequest(String request);

	boolean onResize();

	void onLoadError(boolean error);
}
