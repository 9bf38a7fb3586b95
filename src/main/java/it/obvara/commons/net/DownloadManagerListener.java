/*
 * In NetTest, downloadByteArray answers through the byte[] overload, handler-based requests
 * through the Object one carrying the handler's result, and failures through onDownloadError.
 */
package it.obvara.commons.net;

/**
 * Receives the events of every request made through DownloadManager; the tag tells the requests
 * apart.
 */
public interface DownloadManagerListener {

	public void onDownloadStarted(Object tag);

	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag);

	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag);

	public void onDownloadError(DownloadManagerStatusEnum status, Object tag);
}
