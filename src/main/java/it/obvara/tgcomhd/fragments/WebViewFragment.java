/*
 * Shows a web page, whose address comes from the "url" fragment argument, in a WebView with
 * JavaScript enabled. Links followed from the page open in the same view unless they use the rtsp
 * scheme. Any error during setup is only logged, so the inflated view is still returned.
 */
package it.obvara.tgcomhd.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockFragment;

import it.obvara.tgcomhd.R;

@SuppressLint({"ValidFragment"})
public class WebViewFragment extends SherlockFragment {
	private View _rootView = null;

	private Activity activity = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTheme(R.style.Finelco);        
        activity = getActivity();
        
		_rootView = inflater.inflate(R.layout.webview_fragment, container, false);
		
		try {
			String url = getArguments().getString("url");
			
			Log.i("Tgcom24 HD", this.getClass().getSimpleName() + " - url: " + url);
						
			final WebView webView_live = (WebView) _rootView.findViewById(R.id.live_webview);

			webView_live.loadUrl(url);
			webView_live.getSettings().setJavaScriptEnabled(true);
			webView_live.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url){
					// Returning true for every URL keeps the WebView from handling navigation
					// itself: non-rtsp links are loaded here by hand, and rtsp ones are dropped.
					if(!url.startsWith("rtsp://")){
						view.loadUrl(url);
					}
					return true;
				}
			});
		}
		catch (Exception error) {
			// A missing argument bundle or a failing lookup ends up here, leaving an empty WebView
			// on screen.
			Log.e("Tgcom24 HD", error.getMessage(), error);
		}
		
        return _rootView;
    }        
}
