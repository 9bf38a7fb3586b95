/*
 * Checks the detail views that open from the home page: the article pager, links inside articles,
 * the related-items dialog, text size, sharing, flash articles, the hour-by-hour lists, the photo
 * viewer and rotation. Most tests start with homePage, which keeps the home activity and its HTML
 * in fields. They then open an item with detail, or click a link taken from that HTML, and wait
 * for the fragment in content_frame to change. Activities that the app starts are checked through
 * the intents that started reads back; only the photo viewer is then actually launched.
 */
package it.obvara.tgcomhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.obvara.tgcomhd.activities.HomeActivity;
import it.obvara.tgcomhd.activities.PhotoGalleryPagerActivity;
import it.obvara.tgcomhd.activities.SplashActivity;
import it.obvara.tgcomhd.activities.VideoDetailActivity;
import it.obvara.tgcomhd.activities.WebViewActivity;
import it.obvara.tgcomhd.dialogs.CorrelatiDialogFragment;
import it.obvara.tgcomhd.fragments.CorrelatiDettaglioArticoloFragment;
import it.obvara.tgcomhd.fragments.DettaglioFragment;
import it.obvara.tgcomhd.fragments.FlashDettaglioArticoloFragment;
import it.obvara.tgcomhd.fragments.HomeFragment;
import it.obvara.tgcomhd.fragments.MercatoOraPerOraFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import server.StubServer;

public class DetailTest extends AppTestBase {

	/**
	 * These are set by homePage, or by the rotation test itself; content, started and detail all
	 * read them, so one of those must run first.
	 */
	private HomeActivity home;
	private String html;

	private WebView homePage() throws Exception {
		home = startHome();
		html = HomeTest.page(home);
		return (WebView) home.findViewById(R.id.home_webview);
	}

	private Fragment content() {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Opens the detail pager on the item with this title, from its link in the home page. */
	private ViewPager detail(String title) throws Exception {
		click(homePage(), link(html, title));
		// The wait covers both the fragment type and its view, because the pager is looked up
		// inside that view.
		waitFor(() -> content() instanceof DettaglioFragment && content().getView() != null);
		return (ViewPager) content().getView().findViewById(R.id.views_pager);
	}

	private WebView article(final String title) throws Exception {
		// The WebView is searched for again from the content view each round, because changing the
		// page or the fragment can replace the views.
		waitFor(() -> webViewWith(content().getView(), title) != null);
		return webViewWith(content().getView(), title);
	}

	private Intent started(Class<?> type) {
		// This pops the most recently started intent, so successive calls go from the newest back
		// to the oldest.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void pagerOpensOnTheItemAndPagesThroughArticleGalleryAndVideo() throws Exception {
		ViewPager pager = detail("<h1>Apertura del giorno</h1>");
		// The pager holds 8 pages and opens on index 0, which is the item that was clicked.
		assertEquals(8, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		TextView correlati = (TextView) home.findViewById(R.id.action_bar_correlati);
		assertEquals(View.VISIBLE, correlati.getVisibility());
		assertEquals("Home", ((TextView) home.findViewById(R.id.action_bar_title)).getText().toString());
		article("Apertura del giorno");
		// The related button must be GONE on page 3. Page 7 is then awaited until its video title
		// view exists, because its page is built later.
		pager.setCurrentItem(3);
		assertEquals(View.GONE, correlati.getVisibility());
		pager.setCurrentItem(7);
		waitFor(() -> content().getView().findViewById(R.id.dettaglio_video_title) != null);
		assertEquals("Il video del giorno", ((TextView) content().getView().findViewById(R.id.dettaglio_video_title)).getText().toString());
		// The share intent follows the current page, so after moving to page 7 it carries the
		// video's title and description.
		assertTrue(shareIntent().getStringExtra(Intent.EXTRA_TEXT).startsWith("Tgcom24: Il video del giorno \nIl video di il video del giorno \n"));
	}

	@Test
	public void articleLinksOpenGalleryVideoWebAndTempoReale() throws Exception {
		ViewPager pager = detail("Fotonotizia dal mondo");
		// The gallery link of the first article starts the gallery viewer with 3 images.
		click(article("Fotonotizia dal mondo"), "fotogallery://0");
		assertEquals(3, started(PhotoGalleryPagerActivity.class).getStringArrayExtra("images").length);
		pager.setCurrentItem(4);
		WebView video = article("Il gol della partita");
		click(video, "video://play");
		Intent play = started(VideoDetailActivity.class);
		// The video link passes its media address and the connection "3g" as extras.
		assertEquals(StubServer.HOST + "/media/vid106.mp4", play.getStringExtra("urlVideo"));
		assertEquals("3g", play.getStringExtra("connection"));
		// An address on the stub host and an outside https address both open WebViewActivity with
		// the address unchanged.
		click(video, StubServer.HOST + "/web/fonte.html");
		assertEquals(StubServer.HOST + "/web/fonte.html", started(WebViewActivity.class).getStringExtra("url"));
		click(video, "https://config.example/web/fonte.html");
		assertEquals("https://config.example/web/fonte.html", started(WebViewActivity.class).getStringExtra("url"));
		pager.setCurrentItem(6);
		WebView vertice = article("Il vertice con aggiornamenti");
		assertTrue(shadowOf(vertice).getLastLoadDataWithBaseURL().data.contains("temporeale://"));
		click(vertice, "temporeale://");
		waitFor(() -> content() instanceof CorrelatiDettaglioArticoloFragment);
		article("Il vertice minuto per minuto");
	}

	@Test
	public void relatedDialogListsAndOpensEachKind() throws Exception {
		detail("<h1>Apertura del giorno</h1>");
		// The dialog is opened again in each round. The article comes last because it stays in
		// this activity: it replaces the content fragment instead of starting another activity.
		String[] titles = { "Il sito del comune", "Una galleria collegata", "Un video collegato", "Un articolo collegato" };
		for (String title : titles) {
			home.findViewById(R.id.action_bar_correlati).performClick();
			waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("messageDialogFragment") != null);
			CorrelatiDialogFragment dialog = (CorrelatiDialogFragment) home.getSupportFragmentManager().findFragmentByTag("messageDialogFragment");
			final LinearLayout rows = (LinearLayout) dialog.getView().findViewById(R.id.dettaglio_correlati_articoli);
			// Rows appear as their data loads, so the wait needs all three titled rows before any
			// row is clicked.
			waitFor(() -> row(rows, "Un articolo collegato") != null && row(rows, "Una galleria collegata") != null && row(rows, "Un video collegato") != null);
			row(rows, title).performClick();
			// Runs the work that the click posted before the next round opens the dialog.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The intents are read newest first: the video, then the gallery, then the web page, which
		// is the reverse of the click order.
		assertEquals(StubServer.HOST + "/media/703.mp4", started(VideoDetailActivity.class).getStringExtra("urlVideo"));
		assertEquals("Una galleria collegata", started(PhotoGalleryPagerActivity.class).getStringExtra("titolo"));
		assertEquals(StubServer.HOST + "/web/comune.html", started(WebViewActivity.class).getStringExtra("url"));
		waitFor(() -> content() instanceof CorrelatiDettaglioArticoloFragment);
		article("Un articolo collegato");
	}

	private static View row(LinearLayout rows, String title) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Link rows have no correlato_titolo view, so their correlato_link text is compared
			// instead.
			TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.correlato_titolo);
			if (text == null) {
				text = (TextView) rows.getChildAt(i).findViewById(R.id.correlato_link);
			}
			if (text.getText().toString().equals(title)) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void textSizeStepsByATenthOnTheArticles() throws Exception {
		detail("<h1>Apertura del giorno</h1>");
		WebView page = article("Apertura del giorno");
		assertTrue(shadowOf(home).clickMenuItem(R.id.menu_item_increase));
		// One increase loads the script call with 0.1. Two decreases then leave diffTextSize at
		// -0.1, because 0.1 - 0.1 - 0.1 is -0.1.
		waitFor(() -> "javascript:changeFontSize(0.1)".equals(shadowOf(page).getLastLoadedUrl()));
		shadowOf(home).clickMenuItem(R.id.menu_item_decrease);
		shadowOf(home).clickMenuItem(R.id.menu_item_decrease);
		assertEquals(-0.1f, App.getInstance().diffTextSize, 0.0001f);
		// The article page itself must define the function that the javascript: call runs.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("function changeFontSize(diff)"));
	}

	@Test
	public void shareCarriesTitleDescriptionLinkAndSuffix() throws Exception {
		detail("<h1>Apertura del giorno</h1>");
		Intent share = shareIntent();
		assertEquals("Tgcom24: Apertura del giorno", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text is the subject, the description, the short link and then the suffix after a
		// blank line; each part is followed by " \n".
		assertEquals("Tgcom24: Apertura del giorno \nIl catenaccio di apertura del giorno \n" + StubServer.HOST
				+ "/s/101 \n\nScarica l'app delle notizie", share.getStringExtra(Intent.EXTRA_TEXT));
		((ViewPager) content().getView().findViewById(R.id.views_pager)).setCurrentItem(3);
		assertTrue(shareIntent().getStringExtra(Intent.EXTRA_TEXT).contains("Le immagini di le foto della settimana"));
	}

	@Test
	public void flashOpensItsArticleAndSendsItsStatistics() throws Exception {
		WebView page = homePage();
		click(page, link(html, "<b>Ultim'ora: notizia flash</b>"));
		// The analytics calls are checked through the log under the AppAnalytics tag. The view
		// label holds the flash text in URL encoding, with %27 for the apostrophe and + for
		// spaces.
		assertTrue(ShadowLog.getLogsForTag("AppAnalytics").stream().anyMatch(l -> l.msg.startsWith("event lancio_flash news")));
		assertTrue(ShadowLog.getLogsForTag("AppAnalytics").stream().anyMatch(l -> l.msg.startsWith("view home lancio_flash%7Ctesto ultim%27ora%3A+notizia+flash")));
		// ">Leggi<" finds the link whose text is exactly Leggi.
		click(page, link(html, ">Leggi<"));
		waitFor(() -> content() instanceof FlashDettaglioArticoloFragment);
		article("Ultim'ora: notizia flash");
		// an Android 2.3 device gets the article as base64, with the encoding that decodes it
		String old = pageOnApi10(() -> click(page, link(html, ">Leggi<")), () -> content().getView() == null ? null
				: (WebView) content().getView().findViewById(R.id.dettaglio_webview_articolo));
		assertTrue(old.contains("Ultim'ora: notizia flash"));
	}

	@Test
	public void hourByHourListsShowTheCachedItems() throws Exception {
		WebView page = homePage();
		// Each case pairs a link scheme with a title that must be among the two items listed.
		String[][] cases = { { "ultimissime://", "Trattativa 1" }, { "mercato_ora_per_ora://", "Trattativa 2" }, { "calcio_ora_per_ora://", "Dal campo 1" } };
		for (final String[] c : cases) {
			click(page, c[0]);
			waitFor(() -> content() instanceof MercatoOraPerOraFragment && content().getView() != null);
			ListView list = (ListView) content().getView().findViewById(R.id.list_mercato_ora_per_ora);
			waitFor(() -> list.getAdapter() != null);
			assertEquals(2, list.getAdapter().getCount());
			String titles = "";
			for (int i = 0; i < 2; i++) {
				// Each row is built without a recycled view. The titles are joined so that one
				// contains check covers both rows.
				titles += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.mercato_ora_per_ora_item_titolo)).getText();
			}
			assertTrue(titles, titles.contains(c[1]));
		}
	}

	@Test
	public void photoViewerLoopsShowsCaptionsAndShares() throws Exception {
		WebView page = homePage();
		// The home's first gallery link has its |0 part changed to |1, so the viewer opens on a
		// different photo than the one in the link.
		click(page, link(html, "fotogallery://").replace("|0", "|1"));
		// The intent that the app started is launched here, because started only reads it.
		ActivityController<PhotoGalleryPagerActivity> controller = launch(PhotoGalleryPagerActivity.class, started(PhotoGalleryPagerActivity.class));
		PhotoGalleryPagerActivity viewer = controller.get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		// The adapter has 5 pages and opens on page 2. Moving to the last page, 4, lands on 1, and
		// moving to the first page, 0, lands on 3, so both ends wrap round.
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(4);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(3, pager.getCurrentItem());
		waitFor(() -> captionShown(pager, "Didascalia 3 di le foto della settimana"));
		assertTrue(shareIntent().getStringExtra(Intent.EXTRA_TEXT).startsWith("Tgcom24 HD: Le foto della settimana \nLe immagini di le foto della settimana \n"));
		// An intent with an empty image array must still build the viewer, with an adapter of 0
		// pages.
		Intent empty = new Intent(home, PhotoGalleryPagerActivity.class).putExtra("position", 0).putExtra("images", new String[0]);
		assertEquals(0, ((ViewPager) launch(PhotoGalleryPagerActivity.class, empty).get().findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void aRotationOnADetailOrAFlashArticleComesBackToTheHome() throws Exception {
		launch(SplashActivity.class, null);
		// The controller is kept so that recreate acts on the same activity in each round; after
		// each recreation, the new home and its page are read again before the next click.
		ActivityController<HomeActivity> controller = follow(HomeActivity.class);
		for (String open : new String[] { "<h1>Apertura del giorno</h1>", ">Leggi<" }) {
			home = controller.get();
			html = HomeTest.page(home);
			click((WebView) home.findViewById(R.id.home_webview), link(html, open));
			waitFor(() -> (content() instanceof DettaglioFragment || content() instanceof FlashDettaglioArticoloFragment) && content().getView() != null);
			if (content() instanceof DettaglioFragment) {
				((ViewPager) content().getView().findViewById(R.id.views_pager)).setCurrentItem(3);
			}
			shadowOf(Looper.getMainLooper()).idle();
			// Recreating the activity stands for the rotation; the recreated home must show
			// HomeFragment again.
			home = controller.recreate().get();
			waitFor(() -> content() instanceof HomeFragment);
		}
	}

	private static boolean captionShown(ViewPager pager, String caption) {
		// Only pages the pager currently holds as children are checked, so the caption must be on
		// a page built around the current one.
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView text = (TextView) pager.getChildAt(i).findViewById(R.id.photo_gallery_didascalia);
			if (text != null && text.getText().toString().equals(caption)) {
				return true;
			}
		}
		return false;
	}
}
