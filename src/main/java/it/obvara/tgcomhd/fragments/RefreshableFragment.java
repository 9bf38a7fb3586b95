/*
 * Contract for screens that can reload their content on demand.
 */
package it.obvara.tgcomhd.fragments;

public interface RefreshableFragment {
	public void refreshFragment();
}
