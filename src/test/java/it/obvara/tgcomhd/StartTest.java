/*
 * Starts the app through SplashActivity against StubServer and checks what the splash sets up,
 * what happens with no server, and how the push box's buttons follow the type in the served
 * configuration. pushbox() rewrites that configuration through StubServer.overrides and starts a
 * new splash into the splash field. shownPushbox() then waits on that field's activity, so it can
 * be called again after a recreation.
 */
package it.obvara.tgcomhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dotandmedia.android.sdk.AdView;

import it.obvara.tgcomhd.activities.HomeActivity;
import it.obvara.tgcomhd.activities.SplashActivity;
import it.obvara.tgcomhd.fragments.PushboxDialogFragment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import server.StubServer;

public class StartTest extends AppTestBase {

	@Test
	public void splashLoadsConfigurationOpensSessionShowsAdAndOpensHome() throws Exception {
		SplashActivity splash = launch(SplashActivity.class, null).get();
		HomeActivity home = follow(HomeActivity.class).get();
		assertTrue(splash.isFinishing());
		AdView ad = (AdView) splash.findViewById(R.id.ad);
		assertEquals("ADV cid=cid-1 mpo=mpo-1 mpt=slot-splash", ad.getContentDescription());
		// The first AppAnalytics log line must be the session start, with params expected to begin
		// with the APP entry.
		assertTrue(ShadowLog.getLogsForTag("AppAnalytics").get(0).msg.startsWith("start {APP=notizie_tablet"));
		assertEquals(9, MenuHandler.getInstance().listMenuItemVO.size());
		WebView webView = (WebView) home.findViewById(R.id.home_webview);
		waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h1>Apertura del giorno</h1>"));
	}

	@Test
	public void withoutServerTheNoInternetDialogFinishesTheSplash() throws Exception {
		// With the server stopped the configuration can't load, and the splash must end at a
		// dialog whose positive button finishes it without starting any activity.
		StubServer.stop();
		SplashActivity splash = launch(SplashActivity.class, null).get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A new start of the app, whose configuration enables the push box with this type. */
	private PushboxDialogFragment pushbox(int type) throws Exception {
		resetProcessState();
		// Turns the push box on and sets its type by plain text replacement, so the file's exact
		// spacing matters: if either text is absent, the configuration is served unchanged and no
		// push box appears.
		String conf = new String(Files.readAllBytes(Paths.get("stubs/server/data/config.json")), StandardCharsets.UTF_8)
				.replace("\"enabled\": false", "\"enabled\": true").replace("\"type\": 1", "\"type\": " + type);
		// StubServer checks overrides before its configuration rule, so this text replaces the
		// file for this path.
		StubServer.overrides.put(configurationPath(), conf.getBytes(StandardCharsets.UTF_8));
		splash = launch(SplashActivity.class, null);
		return shownPushbox();
	}

	private ActivityController<SplashActivity> splash;

	private PushboxDialogFragment shownPushbox() throws Exception {
		// The dialog's view is created after the fragment is added, so both must be present before
		// it is read.
		waitFor(() -> splash.get().getSupportFragmentManager().findFragmentByTag("fragment_pushbox") != null
				&& splash.get().getSupportFragmentManager().findFragmentByTag("fragment_pushbox").getView() != null);
		PushboxDialogFragment dialog = (PushboxDialogFragment) splash.get().getSupportFragmentManager().findFragmentByTag("fragment_pushbox");
		assertEquals("Benvenuto nella nuova versione.", ((android.widget.TextView) dialog.getView().findViewById(R.id.txt_message)).getText().toString());
		return dialog;
	}

	private static int visibility(PushboxDialogFragment dialog, int id) {
		return dialog.getView().findViewById(id).getVisibility();
	}

	@Test
	public void pushBoxButtonsFollowTheirType() throws Exception {
		PushboxDialogFragment dialog = pushbox(1);
		// After a recreation the push box must be shown again; shownPushbox reads it from the
		// controller's new activity.
		splash.recreate();
		dialog = shownPushbox();
		assertEquals(View.GONE, visibility(dialog, R.id.btn_close));
		dialog.getView().findViewById(R.id.btn_ok).performClick();
		assertNotNull(follow(HomeActivity.class));

		// Type 3's OK opens a link in a VIEW intent and still goes on to the home; its close goes
		// to the home too.
		dialog = pushbox(3);
		dialog.getView().findViewById(R.id.btn_ok).performClick();
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(StubServer.HOST + "/web/novita.html", link.getDataString());
		assertNotNull(follow(HomeActivity.class));

		dialog = pushbox(3);
		dialog.getView().findViewById(R.id.btn_close).performClick();
		assertNotNull(follow(HomeActivity.class));

		// Type 2 shows only close, type 4 both buttons.
		dialog = pushbox(2);
		assertEquals(View.GONE, visibility(dialog, R.id.btn_ok));
		assertEquals(View.VISIBLE, visibility(dialog, R.id.btn_close));
		dialog = pushbox(4);
		assertEquals(View.VISIBLE, visibility(dialog, R.id.btn_ok));
		assertEquals(View.VISIBLE, visibility(dialog, R.id.btn_close));
	}
}
