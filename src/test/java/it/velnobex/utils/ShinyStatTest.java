/*
 * Drives ShinyStat's session, view, event and close calls against the AppAnalytics stub, reading
 * that stub's INFO log lines as the hits it would send, in order.
 */
package it.velnobex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShinyStatTest {

	/**
	 * INFO only, since printStructure logs at DEBUG; the indexes below count every hit of the
	 * test.
	 */
	private static List<String> hits() {
		return ShadowLog.getLogsForTag("AppAnalytics").stream().filter(l -> l.type == Log.INFO).map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void sessionViewsEventsAndCloseReachTheStatistics() {
		Application app = RuntimeEnvironment.getApplication();
		ShinyStat.getShinyStat_open_session(app, "utente", "app", "server/", "s.cgi", false);
		assertTrue(hits().get(0).contains("NEW=1"));
		String guid = app.getSharedPreferences("ShinyStat.Preferecnes", 0).getString("shinystat.guid", null);
		ShinyStat.getShinyStat_open_session(app, "utente", "app", "server/", "s.cgi", false);
		// A second open is not new and keeps the stored guid.
		assertFalse(hits().get(1).contains("NEW=1"));
		assertEquals(guid, app.getSharedPreferences("ShinyStat.Preferecnes", 0).getString("shinystat.guid", null));

		ShinyStat.view = "Home Page";
		ShinyStat.category = "Lancio_Flash|Testo";
		ShinyStat.pageName = "Città d'Italia";
		ShinyStat.getShinyStat_pageView(app);
		// View, category and page are lower-cased and form-encoded: a space becomes +, | becomes
		// %7C, à becomes %C3%A0, the apostrophe %27.
		assertTrue(hits().get(2), hits().get(2).startsWith("view home+page lancio_flash%7Ctesto citt%C3%A0+d%27italia session "));
		ShinyStat.getShinyStat_event(app, "Menu", "Menu|Foto");
		// The event's value is lower-cased but its | is not encoded.
		assertTrue(hits().get(3).startsWith("event menu menu|foto session "));

		Activity other = Robolectric.buildActivity(Activity.class).get();
		ShinyStat.setStartContext(app);
		// Only the context given to setStartContext ends the session: another activity logs
		// nothing, the start context logs stop once, and a second call adds nothing.
		ShinyStat.checkSession(other);
		assertEquals(4, hits().size());
		ShinyStat.checkSession(app);
		assertTrue(hits().get(4).startsWith("stop session "));
		ShinyStat.checkSession(app);
		assertEquals(5, hits().size());
	}
}
