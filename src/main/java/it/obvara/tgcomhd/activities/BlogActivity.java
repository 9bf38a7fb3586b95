/*
 * Shows a blog page inside a WebViewFragment placed in content_frame. The page URL comes from the
 * "link_lancio" intent extra and the action bar title from "titolo". Menu handling is left
 * entirely to BaseActivity.
 */
package it.obvara.tgcomhd.activities;

import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.fragments.WebViewFragment;

public class BlogActivity extends BaseActivity {

	private String titolo = null;
	private String link_lancio = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Tgcom24 HD",
				getClass().getName() + " - " + "onCreate");

		try {
			// The theme is set before setContentView so that the layout is inflated with it.
			setTheme(R.style.Finelco);
			setContentView(R.layout.blog_activity);
			// Without extras, both fields stay null, so the fragment receives a null "url" and the
			// title bar shows no text.
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().containsKey("titolo")) {
					titolo = getIntent().getExtras().getString(
							"titolo");
				}
				if (getIntent().getExtras().containsKey("link_lancio"))
					link_lancio = getIntent().getExtras().getString(
							"link_lancio");
			}
			Log.i("Tgcom24 HD",
					getClass().getName() + " - " + "titolo: " + titolo);
			Log.i("Tgcom24 HD",
					getClass().getName() + " - " + "link_lancio: "
							+ link_lancio);

			WebViewFragment webViewFragment = new WebViewFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", link_lancio);
			webViewFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, webViewFragment).commit();

		} catch (Exception e) {
			Log.e("Tgcom24 HD", e.getMessage(), e);
		}
		// This call sits outside the try block, so the title bar is still set up if loading the
		// fragment failed.
		setActionBarBase(titolo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

}
