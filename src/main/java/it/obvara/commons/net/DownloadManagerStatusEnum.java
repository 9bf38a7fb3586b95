/*
 * ConnectionSuccess comes with onDownloadFinished; both failures arrive through onDownloadError.
 */
package it.obvara.commons.net;

/**
 * Outcome of a request: ConversionFailed when the response could not be read into the handler's
 * type, ConnectionFailed for every other failure.
 */
public enum DownloadManagerStatusEnum {
	ConnectionSuccess,
	ConnectionFailed,
	ConversionFailed;
}
