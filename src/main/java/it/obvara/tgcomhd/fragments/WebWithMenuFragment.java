/*
 * Shows a web page inside HomeActivity and ties the back action to a return to the home screen.
 * onCreateView registers backListener with the activity and loads the "url" argument into a
 * WebView with JavaScript enabled. When the optional pass-session flag is set, it hands the
 * analytics session to each page once that page finishes loading. On back, manageMenu removes the
 * listener, swaps in the home fragment and rebuilds the options menu; refreshFragment reloads the
 * current view.
 */
package it.obvara.tgcomhd.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.velnobex.utils.ShinyStat;

@SuppressLint({"ValidFragment"})
public class WebWithMenuFragment extends BaseFragment implements RefreshableFragment {
	public static final String PARAM_URL = "url", PARAM_SHINYSTAT_PASS_SESSION = "shinystat_pass_session";
	
	private View _rootView = null;
	
	protected HomeActivity homeActivity = null;
	
	private boolean shinystat_pass_session = false;
	
	private WebView webView = null;
	
	// Always returns true, once manageMenu has switched back to the home fragment.
	public HomeActivity.BackListener backListener = new HomeActivity.BackListener() {		
		@Override
		public boolean onBack() {
			manageMenu();
			
			return true;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTheme(R.style.Finelco);        
        homeActivity = (HomeActivity)getActivity();
        homeActivity.setBackListener(backListener);
        
		_rootView = inflater.inflate(R.layout.web_fragment, container, false);
		
		try {
			String url = getArguments().getString(PARAM_URL);
			
			Log.i("Tgcom24 HD", this.getClass().getSimpleName() + " - url: " + url);
			
			// The flag stays false unless the argument bundle carries this key.
			if ( getArguments().containsKey(WebWithMenuFragment.PARAM_SHINYSTAT_PASS_SESSION) )
				shinystat_pass_session = getArguments().getBoolean(WebWithMenuFragment.PARAM_SHINYSTAT_PASS_SESSION);
			
			webView = (WebView) _rootView.findViewById(R.id.live_webview);

			webView.loadUrl(url);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url){
					// Non-rtsp links are loaded into this same view; returning true keeps the
					// WebView from loading the URL a second time, or an rtsp one at all.
					if(!url.startsWith("rtsp://")){
						view.loadUrl(url);
					}
					return true;
				}
				
				@Override
				public void onPageFinished(WebView view, String url){
					Log.i("Tgcom24 HD", "Page loaded: " + url);
					
					// statistiche SHINYSTAT: pass the session to the page
					if ( shinystat_pass_session )
						ShinyStat.shinyStatPassSession(webView);
					
					super.onPageFinished(view, url);
				}
			});
			
			homeActivity.setActionBarHome();
		}
		catch (Exception error) {
			Log.e("Tgcom24 HD", error.getMessage(), error);
		}
		
        return _rootView;
    }

	protected void manageMenu() {
		// Clearing the listener before switching content means later back presses no longer reach
		// this fragment.
		homeActivity.setBackListener(null);
		homeActivity.switchContent(homeActivity.getHomeFragment(), false);
		// The menu is emptied and refilled from menu_home, so the action bar shows the home
		// options again.
		homeActivity._optionMenu.clear();
		homeActivity.getSupportMenuInflater().inflate(R.menu.menu_home, homeActivity._optionMenu);
	}
	
	@Override
	public void refreshFragment() {	
		// Relies on webView having been assigned in onCreateView.
		webView.loadUrl("about:blank");
		webView.reload();
	}
}
