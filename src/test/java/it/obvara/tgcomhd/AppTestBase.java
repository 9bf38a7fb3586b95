/*
 * Gives the app's Robolectric tests a shared frame. Before each test it clears the stub server's
 * overrides, starts the server, empties the download manager's listener list and sets the static
 * fields of MenuHandler, AdvHandler and Cache to null. After each test it ends every activity that
 * was built through launch. In between, the tests drive the app with helpers that run the main
 * looper until a condition holds, follow the activities that the app starts, click links in its
 * WebViews and read back what those WebViews loaded.
 */
package it.obvara.tgcomhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import it.obvara.android.tgcom.shared.utils.Cache;
import it.obvara.commons.net.DownloadManager;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.obvara.tgcomhd.activities.SplashActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView.LoadData;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/**
 * Starts the stub server, clears the app's process-wide state between tests and runs the main
 * looper while the app's downloads go on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * The list is static, so endActivities must empty it; otherwise a later test would try to end
	 * controllers from earlier tests.
	 */
	private static final List<ActivityController<?>> launched = new ArrayList<ActivityController<?>>();

	/** Builds and resumes an activity that is ended after the test, so that it can't reach the next. */
	protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		// setup takes the activity through create, start, post-create, resume and visible, so it
		// is live when it is returned.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		launched.add(controller);
		return controller;
	}

	@After
	public void endActivities() {
		for (ActivityController<?> controller : launched) {
			try {
				// An activity that the app already finished can throw on these steps, so the
				// exception is caught and the other controllers are still ended.
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already ended by the app
			}
		}
		launched.clear();
	}

	@Before
	public void resetProcessState() throws Exception {
		// The overrides are cleared first, so bodies that one test put can't be served in the next
		// one.
		StubServer.overrides.clear();
		StubServer.start();
		Field listener = DownloadManager.class.getDeclaredField("listeners");
		listener.setAccessible(true);
		((List<?>) listener.get(DownloadManager.getInstance())).clear();
		// These static fields are set to null so that no value held from an earlier test carries
		// into this one.
		setStatic(MenuHandler.class, "menuHandler", null);
		setStatic(AdvHandler.class, "instance", null);
		setStatic(Cache.class, "cache", null);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper, its clock going on as the real one, until the condition holds, for ten seconds at most. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// This is a wall-clock deadline: a condition that is still false after 10000 ms fails the
		// test with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each round moves the looper clock on by 20 ms and runs whatever is due, then sleeps
			// 20 ms so that background threads can make progress. The condition is checked right
			// after the looper runs, so a condition that already holds returns after a single
			// round.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The next activity that the app started, built and resumed in its own controller. */
	protected static <T extends Activity> ActivityController<T> follow(Class<T> type) throws InterruptedException {
		final Intent[] next = new Intent[1];
		// The lambda keeps the intent it pops, because getNextStartedActivity consumes the most
		// recently started intent; calling it again would give an older intent or null.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// The started class name is the assertion message, so a failure shows which activity was
		// started.
		assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(type.getName()));
		return launch(type, next[0]);
	}

	/** The intent that the share items of the app (ABS's ShareActionProvider) hand on. */
	protected static Intent shareIntent() throws Exception {
		Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel")
				.getMethod("get", Context.class, String.class);
		get.setAccessible(true);
		// The model is fetched for the history file share_history.xml, and its getIntent returns
		// the intent that is checked.
		Object model = get.invoke(null, RuntimeEnvironment.getApplication(), "share_history.xml");
		Method getIntent = model.getClass().getMethod("getIntent");
		getIntent.setAccessible(true);
		return (Intent) getIntent.invoke(model);
	}

	/** The address of the last link before this text in a page. */
	protected static String link(String html, String text) {
		int at = html.lastIndexOf("href=\"", html.indexOf(text)) + 6;
		return html.substring(at, html.indexOf('"', at));
	}

	/** Follows a link of a page as the WebView hands it to the app. */
	protected static void click(WebView webView, String url) {
		// This calls the client the app installed directly, as a WebView would on a tap; the
		// boolean result is ignored.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	/** The page that a WebView under this view loaded with this text. */
	protected static WebView webViewWith(View root, String text) {
		// The search is depth-first in child order. Only the last loadDataWithBaseURL counts, so a
		// WebView filled any other way, or not yet filled, is passed over.
		if (root instanceof WebView) {
			LoadDataWithBaseURL data = shadowOf((WebView) root).getLastLoadDataWithBaseURL();
			return data != null && data.data.contains(text) ? (WebView) root : null;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				WebView found = webViewWith(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Runs the action as on an Android 2.3 device (API 10) until the WebView that the supplier
	 * gives has loaded a page with loadData, and returns that page as its base64 encoding decodes.
	 */
	protected static String pageOnApi10(Runnable action, Supplier<WebView> webView) throws Exception {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is changed only for the action and the wait. The finally block puts it back even
		// when the wait times out, so later code sees the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
		try {
			action.run();
			waitFor(() -> webView.get() != null && shadowOf(webView.get()).getLastLoadData() != null);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		LoadData data = shadowOf(webView.get()).getLastLoadData();
		// The page must have been passed as base64; decoding it with Base64.DEFAULT gives UTF-8
		// bytes, which are read back as the HTML.
		assertEquals("base64", data.encoding);
		return new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	/** The path of the configuration that SplashActivity asks for. */
	protected static String configurationPath() {
		// Fills both placeholders, the test path with nothing, then cuts off the stub host, which
		// leaves the path that StubServer.overrides is keyed by.
		return App.CONFIGURATION_URI.replace("${VERSION}", App.VersionName).replace("${PATH_TEST}", "").substring(StubServer.HOST.length());
	}

	/** From the launcher to the home screen, as the app starts. */
	protected static HomeActivity startHome() throws InterruptedException {
		launch(SplashActivity.class, null);
		HomeActivity home = follow(HomeActivity.class).get();
		// The home is returned only once listLancioFlash is in the cache, so callers start with
		// the flash list loaded.
		waitFor(() -> Cache.getInstance().getObject("listLancioFlash") != null);
		return home;
	}
}
