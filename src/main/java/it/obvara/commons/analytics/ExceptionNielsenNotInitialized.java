/*
 * Checked exception with a fixed message, so every caller of trackPageView must catch or declare
 * it.
 */
package it.obvara.commons.analytics;

/**
 * Thrown by NielsenTracker.trackPageView before initialize has run.
 */
public class ExceptionNielsenNotInitialized extends Exception {

	private static final long serialVersionUID = 1L;

	public ExceptionNielsenNotInitialized() {
		super("NielsenTracker not initialized");
	}
}
