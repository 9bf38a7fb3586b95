/*
 * Opens each section from HomeActivity's side menu, with StubServer behind the app, and checks
 * that taps in its grids, lists, pagers and dialogs start the expected activities with the
 * expected extras. section() starts the home activity once, keeps it in home, clicks a menu
 * position and waits for the wanted fragment type and its view. items() then searches that view
 * for the adapter whose first item bears a title, and clickItem() taps one of its cells. started()
 * takes the next intent the home activity launched, so it must come after the tap, and repeated
 * calls read the launches in order.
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
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.utils.Cache;
import it.obvara.tgcomhd.activities.BlogActivity;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.obvara.tgcomhd.activities.PhotoGalleryPagerActivity;
import it.obvara.tgcomhd.activities.SplashActivity;
import it.obvara.tgcomhd.activities.VideoDetailActivity;
import it.obvara.tgcomhd.activities.WebViewActivity;
import it.obvara.tgcomhd.dialogs.MessageDialogFragment;
import it.obvara.tgcomhd.fragments.ArticoliFragment;
import it.obvara.tgcomhd.fragments.BlogPagerFragment;
import it.obvara.tgcomhd.fragments.HomeFragment;
import it.obvara.tgcomhd.fragments.MiaSquadraContenutiFragment;
import it.obvara.tgcomhd.fragments.MiaSquadraFragment;
import it.obvara.tgcomhd.fragments.PhotoGalleryFragment;
import it.obvara.tgcomhd.fragments.SondaggiFragment;
import it.obvara.tgcomhd.fragments.SondaggioDetailDialogFragment;
import it.obvara.tgcomhd.fragments.SondaggioRisultatiDialogFragment;
import it.obvara.tgcomhd.fragments.VideoGalleryPagerFragment;
import it.obvara.tgcomhd.fragments.WebWithMenuFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import server.StubServer;

public class SectionsTest extends AppTestBase {

	/**
	 * Null at the start of each test, as JUnit makes a new instance per test method; content() and
	 * started() read it, so section() or an assignment must come first.
	 */
	private HomeActivity home;

	private Fragment content() {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Opens the side-menu entry at this position and waits for its fragment's view. */
	private View section(int position, final Class<? extends Fragment> type) throws Exception {
		if (home == null) {
			home = startHome();
		}
		ListView menu = (ListView) home.findViewById(R.id.menu_list);
		// Passes the list itself as the clicked view and the position as the row id, so the menu's
		// click handling must go by position.
		menu.performItemClick(menu, position, position);
		// The type check keeps the wait from ending on the fragment that was there before the
		// click, such as HomeFragment; the view check covers the gap between attaching the
		// fragment and creating the view that callers search.
		waitFor(() -> type.isInstance(content()) && content().getView() != null);
		return content().getView();
	}

	/** The grid or list under this view whose first item has this title, once it has one. */
	private static AdapterView<?> items(final View root, final String title) throws Exception {
		// A one-element array because the lambda can capture only effectively final locals; it
		// ends holding the match from the poll that ended the wait.
		final AdapterView<?>[] found = new AdapterView<?>[1];
		waitFor(() -> (found[0] = find(root, title)) != null);
		return found[0];
	}

	/**
	 * Depth-first, returning the first AdapterView in child order whose item 0 matches; an
	 * AdapterView that doesn't match is still searched below, being a ViewGroup too.
	 */
	private static AdapterView<?> find(View view, String title) {
		// Checking the count first skips adapters still empty while their feed loads, so items()
		// keeps waiting instead of failing on item 0.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null && ((AdapterView<?>) view).getCount() > 0) {
			Object first = ((AdapterView<?>) view).getAdapter().getItem(0);
			View cell = ((AdapterView<?>) view).getAdapter().getView(0, null, (ViewGroup) view);
			// A match is an exact LancioVO title or any cell text containing the title; a cell
			// built fresh from the adapter that holds TextViews A and B reads "A|B|".
			if ((first instanceof LancioVO && ((LancioVO) first).getTitolo().equals(title)) || text(cell).contains(title)) {
				return (AdapterView<?>) view;
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdapterView<?> found = find(((ViewGroup) view).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * A TextView, buttons included, gives its own text; a ViewGroup joins its children's texts
	 * depth first, each followed by "|"; other views give "", so a group of an ImageView and a
	 * TextView x reads "|x|".
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		String text = "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text += text(((ViewGroup) view).getChildAt(i)) + "|";
			}
		}
		return text;
	}

	private static void clickItem(AdapterView<?> items, int position) {
		items.performItemClick(items.getAdapter().getView(position, null, (ViewGroup) items), position, position);
	}

	/**
	 * getNextStartedActivity removes the intent it returns; with no launch left it returns null
	 * and getComponent() throws a NullPointerException.
	 */
	private Intent started(Class<?> type) {
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void photoSectionGridOpensTheViewer() throws Exception {
		AdapterView<?> grid = items(section(2, PhotoGalleryFragment.class), "Paesaggi d'inverno");
		assertEquals(2, grid.getCount());
		clickItem(grid, 1);
		Intent viewer = started(PhotoGalleryPagerActivity.class);
		assertEquals("Il mercato di Natale", viewer.getStringExtra("titolo"));
		assertEquals("Didascalia 2 di il mercato di natale", viewer.getStringArrayExtra("didascalias")[1]);
		assertEquals(View.GONE, home.findViewById(R.id.content_frame_right).getVisibility());
	}

	@Test
	public void videoSectionsOpenThePlayerOrTheLiveStream() throws Exception {
		View pager = section(3, VideoGalleryPagerFragment.class);
		assertEquals(2, ((ViewPager) pager.findViewById(R.id.views_pager)).getAdapter().getCount());
		clickItem(items(pager, "Gli highlights"), 0);
		Intent video = started(VideoDetailActivity.class);
		assertEquals(StubServer.HOST + "/media/501.mp4", video.getStringExtra("urlVideo"));
		assertEquals("Calcio", video.getStringExtra("nome_sottosezione"));
		// A second list of the same pager, found by its own first title; its item 1 is a live
		// item, carrying an rtsp stream in place of a file.
		clickItem(items(pager, "Il gran premio"), 1);
		Intent live = started(VideoDetailActivity.class);
		assertTrue(live.getBooleanExtra("lancioIsDiretta", false));
		assertEquals("rtsp://config.example/live", live.getStringExtra("urlVideo"));
		clickItem(items(section(6, VideoGalleryPagerFragment.class), "Il notiziario delle 12"), 0);
		assertEquals("Video24", started(VideoDetailActivity.class).getStringExtra("nome_sezione"));
	}

	@Test
	public void playerRunsThePreRollThenTheVideoThenCloses() throws Exception {
		clickItem(items(section(3, VideoGalleryPagerFragment.class), "Gli highlights"), 0);
		Intent clip = started(VideoDetailActivity.class);
		ActivityController<VideoDetailActivity> controller = launch(VideoDetailActivity.class, clip);
		VideoDetailActivity player = controller.get();
		VideoView videoView = (VideoView) player.findViewById(R.id.videoView);
		ShadowVideoView shadow = shadowOf(videoView);
		waitFor(() -> shadow.getVideoPath() != null);
		// requests keeps path and query, so the clip's mpt can be checked; only the prefix is
		// matched because rnd varies.
		assertTrue(StubServer.requests.stream().anyMatch(r -> r.startsWith("/vmap?mpt=mpt-calcio&rnd=")));
		assertEquals(StubServer.HOST + "/media/preroll.mp4", shadow.getVideoPath());
		// ShadowVideoView never prepares media, so the test fires the listener the activity
		// registered, which must start playback.
		shadow.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		// Touching the pre-roll, even with a null event, must open the ClickThrough address of
		// StubServer's VMAP, started from the player.
		shadowOf(videoView).getOnTouchListener().onTouch(videoView, null);
		assertEquals(StubServer.HOST + "/web/pubblicita.html", shadowOf(player).getNextStartedActivity().getDataString());
		// A position saved over a pause and resume during the pre-roll; the check at the clip's
		// start shows it is not carried over.
		videoView.seekTo(5000);
		controller.pause().resume();
		// Completion of the pre-roll must switch to the clip and ping the complete event; both may
		// come later, hence the waits.
		shadow.getOnCompletionListener().onCompletion(null);
		waitFor(() -> (StubServer.HOST + "/media/501.mp4").equals(shadow.getVideoPath()));
		waitFor(() -> StubServer.requests.contains("/vmap/complete"));
		shadow.getOnPreparedListener().onPrepared(null);
		assertEquals(0, videoView.getCurrentPosition());
		// a position seeked back to is the one kept, not an earlier and later one
		videoView.seekTo(8000);
		controller.pause().resume();
		videoView.seekTo(3000);
		controller.pause().resume();
		shadow.getOnPreparedListener().onPrepared(null);
		assertEquals(3000, videoView.getCurrentPosition());
		shadow.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());

		// without the pre-roll the video plays all the same
		StubServer.stop();
		ShadowVideoView again = shadowOf((VideoView) launch(VideoDetailActivity.class, clip).get().findViewById(R.id.videoView));
		waitFor(() -> (StubServer.HOST + "/media/501.mp4").equals(again.getVideoPath()));
	}

	@Test
	public void aWifiClipWithoutWifiShowsTheWarning() throws Exception {
		clickItem(items(section(3, VideoGalleryPagerFragment.class), "Gli highlights"), 1);
		VideoDetailActivity player = launch(VideoDetailActivity.class, started(VideoDetailActivity.class)).get();
		shadowOf(Looper.getMainLooper()).idle();
		MessageDialogFragment warning = (MessageDialogFragment) player.getSupportFragmentManager().findFragmentByTag("messageDialogFragment");
		assertEquals("Questo video si vede solo con una connessione Wi-Fi.", ((TextView) warning.getView().findViewById(R.id.txt_message)).getText().toString());
	}

	@Test
	public void aRotationInASectionComesBackToTheHome() throws Exception {
		launch(SplashActivity.class, null);
		ActivityController<HomeActivity> controller = follow(HomeActivity.class);
		// Waits for the cached flash list, so each section opens on a home that has its data.
		waitFor(() -> Cache.getInstance().getObject("listLancioFlash") != null);
		// Pairs of menu position and expected fragment; position 10 comes twice, and the team
		// label written below chooses which fragment it opens.
		Object[][] sections = { { 1, ArticoliFragment.class }, { 2, PhotoGalleryFragment.class }, { 3, VideoGalleryPagerFragment.class },
				{ 8, BlogPagerFragment.class }, { 10, MiaSquadraFragment.class }, { 10, MiaSquadraContenutiFragment.class }, { 11, SondaggiFragment.class } };
		for (Object[] open : sections) {
			// Re-read each round: recreate() replaces the controller's activity, and section() and
			// content() work on the home field.
			home = controller.get();
			home.getSharedPreferences("mia_squadra_preferences", 0).edit().putString("label", open[1] == MiaSquadraFragment.class ? "" : "Torino")
					.putString("index", StubServer.HOST + "/data/squadra_torino.json").commit();
			section((Integer) open[0], (Class<? extends Fragment>) open[1]);
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			home = controller.recreate().get();
			waitFor(() -> content() instanceof HomeFragment);
		}
	}

	@Test
	public void blogPagesByBlogAndAPostOpensInBlogActivity() throws Exception {
		View pager = section(8, BlogPagerFragment.class);
		waitFor(() -> ((ViewPager) pager.findViewById(R.id.views_pager)).getAdapter() != null);
		assertEquals("Il blog di Marco", ((ViewPager) pager.findViewById(R.id.views_pager)).getAdapter().getPageTitle(1));
		AdapterView<?> posts = items(pager, "Il primo post");
		assertEquals(2, posts.getCount());
		clickItem(posts, 1);
		BlogActivity blog = launch(BlogActivity.class, started(BlogActivity.class)).get();
		assertEquals("Il secondo post", ((TextView) blog.findViewById(R.id.action_bar_title)).getText().toString());
		assertEquals(StubServer.HOST + "/web/post2.html", shadowOf((WebView) blog.findViewById(R.id.live_webview)).getLastLoadedUrl());
	}

	@Test
	public void webSectionShowsItsPageAndBackReturnsHome() throws Exception {
		View web = section(9, WebWithMenuFragment.class);
		assertEquals(StubServer.HOST + "/web/pagina.html", shadowOf((WebView) web.findViewById(R.id.live_webview)).getLastLoadedUrl());
		home.onBackPressed();
		waitFor(() -> content() instanceof HomeFragment);
		Intent external = new Intent(home, WebViewActivity.class).putExtra("url", StubServer.HOST + "/web/comune.html");
		WebViewActivity page = launch(WebViewActivity.class, external).get();
		assertEquals(StubServer.HOST + "/web/comune.html", shadowOf((WebView) page.findViewById(R.id.live_webview)).getLastLoadedUrl());
	}

	@Test
	public void myTeamPickerSavesTheTeamAndOpensItsPage() throws Exception {
		// With no team saved in this test, position 10 must show the picker, whose first cell
		// contains Milano.
		AdapterView<?> teams = items(section(10, MiaSquadraFragment.class), "Milano");
		assertEquals(4, teams.getCount());
		// Clicks the icon inside a freshly built cell 1; that icon's listener, not an item click
		// on the list, saves the team.
		teams.getAdapter().getView(1, null, (ViewGroup) teams).findViewById(R.id.mia_squadra_icon).performClick();
		assertEquals("Torino", home.getSharedPreferences("mia_squadra_preferences", 0).getString("label", null));
		waitFor(() -> content() instanceof MiaSquadraContenutiFragment && content().getView() != null);
		waitFor(() -> webViewWith(content().getView(), "Notizie da Torino") != null);
		// The logo returns to the picker but leaves the saved label, so the menu entry then opens
		// the contents fragment straight away.
		home.findViewById(R.id.action_bar_imglogo).performClick();
		waitFor(() -> content() instanceof MiaSquadraFragment);
		section(10, MiaSquadraContenutiFragment.class);
	}

	@Test
	public void pollVotesOnceADayAndShowsResultsFromTheServer() throws Exception {
		AdapterView<?> polls = items(section(11, SondaggiFragment.class), "Siete d'accordo con la riforma?");
		// Two rounds on the same poll: the first votes, the second must meet the already-voted
		// message; both must end on the results.
		for (int round = 0; round < 2; round++) {
			polls.getAdapter().getView(0, null, (ViewGroup) polls).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			if (round == 0) {
				SondaggioDetailDialogFragment question = (SondaggioDetailDialogFragment) home.getSupportFragmentManager().findFragmentByTag("sondaggioDetailDialogFragment");
				LinearLayout answers = (LinearLayout) question.getView().findViewById(R.id.sondaggio_layout);
				assertEquals(4, answers.getChildCount());
				answers.getChildAt(0).findViewById(R.id.sondaggio_risposta).performClick();
			} else {
				MessageDialogFragment voted = (MessageDialogFragment) home.getSupportFragmentManager().findFragmentByTag("fragment_app_test");
				assertTrue(((TextView) voted.getView().findViewById(R.id.txt_message)).getText().toString().startsWith("Spiacenti, hai gia' votato!"));
				voted.getView().findViewById(R.id.btn_positive).performClick();
			}
			// The results replace the question under the same tag; 100% follows from StubServer's
			// count of one vote for one answer, 1 * 100 / 1.
			waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("sondaggioDetailDialogFragment") instanceof SondaggioRisultatiDialogFragment
					&& text(home.getSupportFragmentManager().findFragmentByTag("sondaggioDetailDialogFragment").getView()).contains("100%"));
		}
		assertTrue(StubServer.requests.contains("/poll/7/vote/71"));
		assertTrue(StubServer.requests.contains("/poll/7/results"));
	}
}
