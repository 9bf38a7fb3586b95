/*
 * Test Application that gives the app's own package one fixed signature in Robolectric's package
 * manager before App.onCreate runs.
 */
package it.obvara.tgcomhd;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

/**
 * The host's part: an installed package is signed on a device, so the package that Robolectric
 * installs gets a signature before App reads it.
 */
public class TestApp extends App {

	@Override
	public void onCreate() {
		shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures = new Signature[] { new Signature("0102") };
		super.onCreate();
	}
}
