/*
 * Robolectric tests that run DownloadManager, ConfigurationHelper and NielsenTracker against a
 * local TestServer. The test class is itself the DownloadManager listener and turns each callback
 * into a line in events, so the tests assert on the order and text of those lines, taking them one
 * at a time with next. Requests the server received are compared as bar-separated strings of
 * method and path, cookie, X-Test header and body, with null where one is absent.
 */
package it.obvara.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;

import it.obvara.commons.analytics.ExceptionNielsenNotInitialized;
import it.obvara.commons.analytics.NielsenTracker;
import it.obvara.commons.configuration.ConfigurationHelper;
import it.obvara.commons.configuration.ConfigurationListener;
import it.obvara.commons.configuration.PushBoxData;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;
import it.obvara.commons.net.responsehandlers.StringResponseHandler;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetTest implements DownloadManagerListener {

	private TestServer server;
	/**
	 * A blocking queue, so next can wait for callbacks that arrive later.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	@Before
	public void start() throws Exception {
		server = new TestServer();
		server.bodies.put("/ok.json", "{\"a\":1}");
		server.bodies.put("/broken.json", "{\"a\":");
		server.bodies.put("/text", "testo");
		// Registered for each test and removed after it.
		DownloadManager.getInstance().setDownloadListener(this);
	}

	@After
	public void stop() {
		DownloadManager.getInstance().removeDownloadListener(this);
		server.stop();
	}

	public void onDownloadStarted(Object tag) {
		events.add("started " + tag);
	}

	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag) {
		events.add("bytes " + new String(response) + " " + status + " " + tag);
	}

	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag) {
		events.add("finished " + response + " " + status + " " + tag);
	}

	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {
		events.add("error " + status + " " + tag);
	}

	private String next() throws InterruptedException {
		// null after ten seconds without an event, which then fails the assertion that called
		// next.
		return events.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void downloadReportsJsonConversionAndConnectionOutcomes() throws Exception {
		// A valid body gives started, then finished with the parsed object's text and
		// ConnectionSuccess.
		DownloadManager.getInstance().download(server.url("/ok.json"), "ok", new JsonObjectResponseHandler("UTF-8"));
		assertEquals("started ok", next());
		assertEquals("finished {\"a\":1} ConnectionSuccess ok", next());
		// A body cut short fails to parse and is reported as ConversionFailed.
		DownloadManager.getInstance().download(server.url("/broken.json"), "broken", new JsonObjectResponseHandler("UTF-8"));
		assertEquals("started broken", next());
		assertEquals("error ConversionFailed broken", next());
		// No body is registered for this path; the failure counts as ConnectionFailed, and the
		// started event is skipped with next.
		DownloadManager.getInstance().download(server.url("/missing"), "missing", new JsonObjectResponseHandler("UTF-8"));
		next();
		assertEquals("error ConnectionFailed missing", next());
		// Port 1 on the local host is expected to refuse the connection.
		DownloadManager.getInstance().download("http://127.0.0.1:1/refused", "refused", new StringResponseHandler());
		next();
		assertEquals("error ConnectionFailed refused", next());
	}

	@Test
	public void getPostAndBytesReachTheServer() throws Exception {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-Test", "uno");
		BasicCookieStore cookies = new BasicCookieStore();
		// The first get sends X-Test and no cookie; the response puts a cookie named visit into
		// the given store.
		DownloadManager.getInstance().get(server.url("/text"), "get", new StringResponseHandler(), headers, null, cookies);
		next();
		assertEquals("finished testo ConnectionSuccess get", next());
		assertEquals("GET /text|null|uno|", server.requests.take());
		assertEquals("visit", cookies.getCookies().get(0).getName());
		// Reusing the store sends visit=1 back on the second get.
		DownloadManager.getInstance().get(server.url("/text"), "again", new StringResponseHandler(), headers, null, cookies);
		next();
		next();
		assertEquals("GET /text|[visit=1]|uno|", server.requests.take());

		// A String body is posted as given, accented letters included, as the recorded body shows.
		DownloadManager.getInstance().post(server.url("/text"), "body", new StringResponseHandler(), headers, "città");
		next();
		assertEquals("finished testo ConnectionSuccess body", next());
		assertEquals("POST /text|null|uno|città", server.requests.take());
		// The entity overload takes a ready HttpEntity; with null headers no X-Test is sent.
		DownloadManager.getInstance().post(server.url("/text"), "entity", new StringResponseHandler(), null, null, null, new StringEntity("entità", "UTF-8"));
		next();
		next();
		assertEquals("POST /text|null|null|entità", server.requests.take());

		// downloadByteArray needs no handler and answers through the byte[] callback.
		DownloadManager.getInstance().downloadByteArray(server.url("/text"), "bytes");
		assertEquals("started bytes", next());
		assertEquals("bytes testo ConnectionSuccess bytes", next());

		// a failure is reported once, as the connection's
		DownloadManager.getInstance().get("http://127.0.0.1:1/", "get refused", new StringResponseHandler(), null);
		DownloadManager.getInstance().post("http://127.0.0.1:1/", "post refused", new StringResponseHandler(), null);
		DownloadManager.getInstance().downloadByteArray("http://127.0.0.1:1/", "bytes refused");
		// Three failing requests give six events, a started and a ConnectionFailed each; the loop
		// accepts them in any order.
		for (int i = 0; i < 6; i++) {
			String event = next();
			assertTrue(event, event.startsWith("started ") || event.startsWith("error ConnectionFailed "));
		}
		// Half a second with no seventh event shows that no failure was reported twice.
		assertEquals(null, events.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void configurationIsReadByKeyKeptThroughAParcelAndReportsFailure() throws Exception {
		// splashscreen.duration has a dot in its name and is read as one top-level key.
		server.bodies.put("/conf.json", "{\"menu\":\"m\",\"splashscreen.duration\":1500,\"adv_active\":true,\"shinystat\":{\"a\":\"b\"},"
				+ "\"adv_slot_id\":[1],\"pushbox\":{\"enabled\":true,\"type\":3,\"message\":\"Ciao\",\"link\":\"http://l\"}}");
		final BlockingQueue<Object> loaded = new LinkedBlockingQueue<Object>();
		ConfigurationListener listener = new ConfigurationListener() {
			public void onConfigurationLoaded(PushBoxData pushboxData) {
				// Records the data only when called on the main looper, otherwise a marker string
				// that fails the later cast.
				loaded.add(Looper.myLooper() == Looper.getMainLooper() ? pushboxData : "not on the main thread");
			}

			public void onConfigurationFailed(String error) {
				loaded.add(error);
			}
		};
		ConfigurationHelper configuration = new ConfigurationHelper(server.url("/conf.json"), null, listener);
		// waitFor runs the main looper, since the outcome is posted there.
		PushBoxData pushBox = (PushBoxData) waitFor(loaded);
		assertTrue(pushBox.isEnabled());
		assertEquals(3, pushBox.getType());
		assertEquals("Ciao", pushBox.getMessage());
		assertEquals("http://l", pushBox.getLink());
		Parcel parcel = Parcel.obtain();
		// Round trip through a Parcel; the copy is used only for reads, since the listener is not
		// parcelled.
		parcel.writeParcelable(configuration, 0);
		parcel.setDataPosition(0);
		ConfigurationHelper copy = parcel.readParcelable(ConfigurationHelper.class.getClassLoader());
		assertEquals("m", copy.getString("menu"));
		assertEquals(1500, copy.getInt("splashscreen.duration"));
		assertTrue(copy.getBoolean("adv_active"));
		assertEquals("b", copy.getJSONObject("shinystat").getString("a"));
		assertEquals(1, copy.getJSONArray("adv_slot_id").getInt(0));
		try {
			// Must throw IllegalArgumentException; assertTrue(false) runs only if it does not.
			copy.getString("missing");
			assertTrue(false);
		} catch (IllegalArgumentException e) {
			assertEquals("missing", e.getMessage());
		}
		// No body for this path gives a message starting with ConnectionFailed, followed by the
		// uri.
		new ConfigurationHelper(server.url("/none.json"), null, listener);
		assertTrue(((String) waitFor(loaded)).startsWith("ConnectionFailed"));
	}

	private static Object waitFor(BlockingQueue<Object> queue) throws InterruptedException {
		// Each round runs the main looper's posted tasks over 20 ms of its clock, then waits up to
		// 20 ms for a result; after 500 rounds it gives up with null.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Object o = queue.poll(20, TimeUnit.MILLISECONDS);
			if (o != null) {
				return o;
			}
		}
		return null;
	}

	@Test
	public void nielsenSendsPagesWithCookiesAndQueuesThemOffline() throws Exception {
		// Checked below as the start of the User-Agent the tracker sends.
		System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; robolectric)");
		try {
			// A tracker not yet initialized must throw.
			new NielsenTracker().trackPageView("x");
			assertTrue(false);
		} catch (ExceptionNielsenNotInitialized e) {
		}
		server.bodies.put("/track", "");
		NielsenTracker tracker = NielsenTracker.getInstance();
		// {0} takes the page name; the test expects accents stripped, colon and question mark
		// percent-encoded, the space turned into a hyphen and the slash dropped, then an rnd
		// parameter.
		tracker.initialize(server.url("/track?page={0}"), RuntimeEnvironment.getApplication());
		tracker.trackPageView("/Città: news?");
		String first = server.requests.poll(10, TimeUnit.SECONDS);
		assertTrue(first, first.startsWith("GET /track?page=Citta%3A-news%3F&rnd="));
		assertTrue(server.userAgent, server.userAgent.startsWith("Dalvik/2.1.0 (Linux; U; Android 15; "));
		// No cookie yet on the first request, shown as null in the record.
		assertTrue(first, first.contains("&cc=1|null|"));
		// Waits up to about two seconds (100 rounds of 20 ms) for the tracker to store that its
		// cookie is set, so the next page view carries visit=1.
		for (int i = 0; i < 100 && !RuntimeEnvironment.getApplication().getSharedPreferences(NielsenTracker.PrefNielsen_File, 0)
				.getBoolean(NielsenTracker.PrefNielsen_IsCookieSet, false); i++) {
			Thread.sleep(20);
		}
		tracker.trackPageView("seconda");
		assertTrue(server.requests.poll(10, TimeUnit.SECONDS).contains("visit=1"));

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(connectivity).setActiveNetworkInfo(offline);
		tracker.initialize(server.url("/track?page={0}"), RuntimeEnvironment.getApplication());
		tracker.trackPageView("in coda");
		// While offline the page view is expected to be held back, so no request arrives within
		// 300 ms.
		assertEquals(null, server.requests.poll(300, TimeUnit.MILLISECONDS));
		NetworkInfo online = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// The connectivity broadcast is delivered straight to onReceive; with the network back,
		// the queued page is expected to be sent.
		tracker.onReceive(RuntimeEnvironment.getApplication(), new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		String queued = null;
		for (int i = 0; i < 200 && queued == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			queued = server.requests.poll(50, TimeUnit.MILLISECONDS);
		}
		assertTrue(queued, queued.startsWith("GET /track?page=in-coda&rnd="));
	}
}
