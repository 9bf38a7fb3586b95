/*
 * Shows one web page inside a WebViewFragment. onCreate reads the url extra, passes it to a new
 * fragment through its arguments and places that fragment in content_frame. It then sets up a
 * custom action bar whose back image calls onBackPressed; the menu callbacks only defer to the
 * superclass.
 */
package it.obvara.tgcomhd.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.fragments.WebViewFragment;

public class WebViewActivity extends BaseActivity {

	private String url = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("Tgcom24 HD", getClass().getName() + " - onCreate");
		try {
			// Set after super.onCreate but before setContentView, so views inflated from the
			// layout use this theme.
			setTheme(R.style.Finelco);

			this.setContentView(R.layout.webview_activity);

			// url stays null when there are no extras or the key is missing, and the fragment then
			// receives a null url.
			if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("url")){
				url = getIntent().getExtras().getString("url");
			} 
			Log.i("Tgcom24 HD", getClass().getName() + " - url: "+url);
			
			WebViewFragment webViewFragment = new WebViewFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			webViewFragment.setArguments(bundle);
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.content_frame, webViewFragment)
			.commit();
		} catch(Exception e){
			Log.e("Tgcom24 HD", e.getMessage(), e);
		}
		
		// Config action bar
		setActionBarWebView();
	}
	
	// CUSTOM ACTIONBAR
	public void setActionBarWebView() {

		// Called after the try block in onCreate, so the action bar is set up even when the
		// fragment setup threw.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_webview);

		
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.img_navbar));

		ImageView image_action_bar_back = (ImageView) findViewById(R.id.action_bar_back);
		image_action_bar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("Tgcom24 HD", WebViewActivity.this.getClass().getSimpleName()+" setActionBar - image_action_bar_back");
				onBackPressed();
			}
		});
	}
	
	// -------------------------------------------------------- //
	// 			OVERRIDE ACTION BAR 							//
	// -------------------------------------------------------- //
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

}
