/*
 * Gets the pushbox data on success, or the status followed by the uri on failure.
 */
package it.obvara.commons.configuration;

/**
 * Told on the main thread whether the configuration has loaded.
 */
public interface ConfigurationListener {

	public void onConfigurationLoaded(PushBoxData pushboxData);

	public void onConfigurationFailed(String error);
}
