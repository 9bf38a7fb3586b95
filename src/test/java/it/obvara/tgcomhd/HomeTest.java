/*
 * Checks the home screen against the stub server's data: how the feeds are laid out in the home
 * page, the right column after recreation, the side menu, the info dialog and refresh, the ads,
 * and the dialog shown when a feed fails. Each test reaches the home through startHome and reads
 * the HTML given to the home WebView. Some tests call resetProcessState partway through and put
 * replacement bodies into StubServer.overrides before starting again. DetailTest also uses page.
 */
package it.obvara.tgcomhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dotandmedia.android.sdk.AdView;

import it.obvara.android.tgcom.shared.utils.Cache;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.obvara.tgcomhd.activities.SplashActivity;
import it.obvara.tgcomhd.activities.VideoDetailActivity;
import it.obvara.tgcomhd.fragments.ArticoliFragment;
import it.obvara.tgcomhd.fragments.InfoDialogFragment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

public class HomeTest extends AppTestBase {

	static String page(HomeActivity home) throws Exception {
		final WebView webView = (WebView) home.findViewById(R.id.home_webview);
		// This waits only for the first loadDataWithBaseURL and returns the last one loaded, which
		// is why callers that expect a reload wrap page in their own waitFor.
		waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	static int requests(String path) {
		// Counts the entries of StubServer.requests that equal the path exactly.
		return (int) StubServer.requests.stream().filter(r -> r.equals(path)).count();
	}

	@Test
	public void homeSortsTheFourFeedsIntoLeadAndColumns() throws Exception {
		HomeActivity home = startHome();
		assertEquals("ADV cid=cid-1 mpo=mpo-1 mpt=slot-home", ((AdView) home.findViewById(R.id.ad)).getContentDescription());
		String html = page(home);
		// The page is cut at the three column divs, so those divs must appear in the order
		// principale, left, right.
		String principale = html.substring(html.indexOf("<div id=\"principale\">"), html.indexOf("<div id=\"left\">"));
		String left = html.substring(html.indexOf("<div id=\"left\">"), html.indexOf("<div id=\"right\">"));
		String right = html.substring(html.indexOf("<div id=\"right\">"));
		assertTrue(html.contains("ultimissime://\"><span class=\"occhiello\">Ultimissime 11:40</span> <b>Trattativa 1</b>"));
		// In the central part, the flash item must come before the lead headline.
		assertTrue(principale.indexOf("Ultim'ora: notizia flash") < principale.indexOf("<h1>Apertura del giorno</h1>"));
		assertTrue(principale.contains("<h2>Notizia piccola in centro</h2>"));
		assertTrue(principale.contains("web://" + StubServer.HOST + "/web/speciale.html"));
		assertTrue(left.contains("Fotonotizia dal mondo") && left.contains("fotogallery://") && left.contains("Il gol della partita"));
		assertTrue(right.contains("Tempo reale 10:30 - Cronaca</span><h3>Cronaca in tempo reale"));
		assertTrue(right.contains("video://" + StubServer.HOST + "/media/109.mp4|3g|Il video del giorno"));

		// a home entry of another type, and a right-column item without a description
		resetProcessState();
		// replaceFirst takes a regex, so the bracket is escaped. A podcast entry goes first in
		// indexmenu, and the home must still build.
		StubServer.overrides.put("/data/menu.json", data("menu.json").replaceFirst("\"indexmenu\": \\[", "\"indexmenu\": [{\"type\": \"podcast\"},").getBytes(StandardCharsets.UTF_8));
		StubServer.overrides.put("/data/home.json", data("home.json").replace("\"descrizione_lancio\": \"Il video di il video del giorno\",", "").getBytes(StandardCharsets.UTF_8));
		HomeActivity again = startHome();
		html = page(again);
		// Once its description is removed, the right-column item keeps an empty paragraph.
		assertTrue(html.contains("<h3>Il video del giorno</h3><p></p>"));

		// an Android 2.3 device gets the page as base64, with the encoding that decodes it
		String old = pageOnApi10(() -> shadowOf(again).clickMenuItem(R.id.menu_item_refresh), () -> (WebView) again.findViewById(R.id.home_webview));
		assertTrue(old.contains("<h1>Apertura del giorno</h1>"));
	}

	private static String data(String name) throws Exception {
		// The path is relative to the working directory, so the tests must run from the directory
		// that holds stubs/.
		return new String(Files.readAllBytes(Paths.get("stubs/server/data/data", name)), StandardCharsets.UTF_8);
	}

	@Test
	public void rightColumnAfterRecreationOpensLiveAndVideo24() throws Exception {
		launch(SplashActivity.class, null);
		ActivityController<HomeActivity> controller = follow(HomeActivity.class);
		// The activity is recreated only after the live flash list is in the cache.
		waitFor(() -> Cache.getInstance().getObject("listLancioFlashDiretta") != null);
		final HomeActivity home = controller.recreate().get();
		final TextView title = (TextView) home.findViewById(R.id.text_video24_title);
		// The video24 title is filled after the recreation, not during it, so the test waits for
		// it.
		waitFor(() -> title.getText().length() > 0);
		assertEquals("Il notiziario delle 12", title.getText().toString());
		home.findViewById(R.id.btn_live).performClick();
		Intent live = shadowOf(home).getNextStartedActivity();
		assertEquals("rtsp://config.example/live", live.getStringExtra("urlVideo"));
		assertTrue(live.getBooleanExtra("lancioIsLive24", false));
		home.findViewById(R.id.layout_video24_button).performClick();
		Intent video24 = shadowOf(home).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), video24.getComponent().getClassName());
		assertEquals(StubServer.HOST + "/media/521.mp4", video24.getStringExtra("urlVideo"));
	}

	@Test
	public void sideMenuTogglesAndOpensASection() throws Exception {
		HomeActivity home = startHome();
		View menu = home.findViewById(R.id.menu_frame);
		assertEquals(View.GONE, menu.getVisibility());
		home.findViewById(R.id.action_bar_button_menu).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		ListView list = (ListView) home.findViewById(R.id.menu_list);
		assertEquals(12, list.getAdapter().getCount());
		// Position 1 with id 1 is the second entry of the side menu.
		list.performItemClick(list, 1, 1);
		assertEquals(View.GONE, menu.getVisibility());
		waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ArticoliFragment);
		waitFor(() -> {
			try {
				return page(home).contains("<h1>Il fatto del giorno</h1>");
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals("ADV cid=cid-1 mpo=mpo-1 mpt=slot-primo-piano", ((AdView) home.findViewById(R.id.ad)).getContentDescription());
		// a feed that can't be mapped still ends the loading, with an empty page
		StubServer.overrides.put("/data/primo_piano.json", "{}".getBytes(StandardCharsets.UTF_8));
		shadowOf(home).clickMenuItem(R.id.menu_item_refresh);
		waitFor(() -> {
			try {
				return !page(home).contains("<h1>Il fatto del giorno</h1>");
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void infoShowsTheVersionAndRefreshReloadsTheSection() throws Exception {
		HomeActivity home = startHome();
		page(home);
		assertTrue(shadowOf(home).clickMenuItem(R.id.menu_item_info));
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("fragment_info") != null);
		InfoDialogFragment info = (InfoDialogFragment) home.getSupportFragmentManager().findFragmentByTag("fragment_info");
		assertEquals("Versione 2.0 (20)", ((TextView) info.getView().findViewById(R.id.label_info_version)).getText().toString());

		// The count is taken after the first load, so only the refresh's request is expected on
		// top of it.
		int before = requests("/data/home.json");
		assertTrue(shadowOf(home).clickMenuItem(R.id.menu_item_refresh));
		waitFor(() -> requests("/data/home.json") == before + 1);
	}

	@Test
	public void adsFollowTheConfiguration() throws Exception {
		HomeActivity home = startHome();
		AdView ad = (AdView) home.findViewById(R.id.ad);
		// Asking for the section "nessuna" must leave the ad view GONE.
		AdvHandler.getInstance().showAdvBySection(home, "nessuna", R.id.ad);
		assertEquals(View.GONE, ad.getVisibility());

		resetProcessState();
		String conf = new String(Files.readAllBytes(Paths.get("stubs/server/data/config.json")), StandardCharsets.UTF_8)
				.replace("\"adv_active\": true", "\"adv_active\": false");
		// The changed configuration is served at the exact path that SplashActivity asks for, with
		// adv_active set to false.
		StubServer.overrides.put(configurationPath(), conf.getBytes(StandardCharsets.UTF_8));
		SplashActivity splash = launch(SplashActivity.class, null).get();
		waitFor(() -> splash.findViewById(R.id.ad).getVisibility() == View.GONE);
	}

	@Test
	public void aFailedFeedShowsTheNoInternetDialog() throws Exception {
		HomeActivity home = startHome();
		page(home);
		// With the server stopped, the refresh can't fetch the feed; the test passes once any
		// alert dialog has been shown.
		StubServer.stop();
		shadowOf(home).clickMenuItem(R.id.menu_item_refresh);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}
}
