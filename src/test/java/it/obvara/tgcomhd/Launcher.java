/*
 * Runs the app from its launcher activity to the first screen after the splash, printing the name
 * of each activity as it starts. Each round takes the intent that the app last started and builds
 * that activity with the same intent, stopping at the first one that isn't a SplashActivity. If
 * that screen has the home WebView, it waits for the page. It then prints the action bar title,
 * every side menu label and the page, which it also writes to a file.
 */
package it.obvara.tgcomhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.tgcomhd.activities.SplashActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test (surefire runs it only when named): the host's part of starting the app.
 * It builds the launcher activity, follows each activity that the app starts, and prints what the
 * home screen holds; the home page also goes to target/home.html.
 */
public class Launcher extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity activity = launch(SplashActivity.class, null).get();
		System.out.println("activity: " + activity.getClass().getSimpleName());
		Intent next;
		while (true) {
			final Intent[] started = new Intent[1];
			// Each round waits for a new start, because the intent is consumed as it is read.
			waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
			next = started[0];
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// The activity is built directly instead of through launch, so endActivities doesn't
			// end these activities after the run.
			activity = Robolectric.buildActivity(type, next).setup().get();
			System.out.println("activity: " + type.getSimpleName());
			if (!(activity instanceof SplashActivity)) {
				break;
			}
		}
		final WebView webView = (WebView) activity.findViewById(R.id.home_webview);
		// An activity without the home WebView doesn't wait for any page.
		waitFor(() -> webView == null || shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		TextView title = (TextView) activity.findViewById(R.id.action_bar_title);
		// The activity's own title is used when the layout has no action bar title view.
		System.out.println("action bar title: " + (title != null ? title.getText() : activity.getTitle()));
		ListAdapter menu = ((ListView) activity.findViewById(R.id.menu_list)).getAdapter();
		for (int i = 0; i < menu.getCount(); i++) {
			// Each adapter item is cast to MenuItemVO to read its label.
			System.out.println("side menu: " + ((MenuItemVO) menu.getItem(i)).getLabel());
		}
		if (webView != null) {
			String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
			Files.write(Paths.get("target/home.html"), html.getBytes(StandardCharsets.UTF_8));
			System.out.println("home page (target/home.html):\n" + html);
		}
	}
}
