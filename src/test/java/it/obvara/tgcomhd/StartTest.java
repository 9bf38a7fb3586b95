package it.obvara.tgcomhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import it.obvara.tgcomhd.activities.HomeActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void splashLoadsConfigurationMenuAndOpensHome() throws Exception {
		HomeActivity home = startHome();
		assertEquals(9, MenuHandler.getInstance().listMenuItemVO.size());
		WebView webView = (WebView) home.findViewById(R.id.home_webview);
		waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Apertura del giorno"));
	}
}
