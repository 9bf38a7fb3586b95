package it.obvara.tgcomhd.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import it.obvara.android.tgcom.shared.model.DettaglioArticoloConFotoVO;
import it.obvara.android.tgcom.shared.model.DettaglioArticoloConVideoVO;
import it.obvara.android.tgcom.shared.model.DettaglioArticoloVO;
import it.obvara.android.tgcom.shared.model.DettaglioVO;
import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.model.ShareVO;
import it.obvara.android.tgcom.shared.model.mapping.Mapping;
import it.obvara.android.tgcom.shared.utils.Cache;
import it.obvara.android.tgcom.shared.utils.StringTools;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;
import it.obvara.tgcomhd.App;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.Utils;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.obvara.tgcomhd.activities.PhotoGalleryPagerActivity;
import it.obvara.tgcomhd.activities.VideoDetailActivity;
import it.obvara.tgcomhd.activities.WebViewActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DettaglioArticoloFragment extends BaseFragment implements DownloadManagerListener {

	private View _rootView = null;

	private WebView _dettaglio_webview_articolo = null;

	protected HomeActivity homeActivity = null;

	private int internalId = -1;

	protected LancioVO lancioVO = null;
	protected DettaglioArticoloVO dettaglioArticoloVOCurrent = null;
	private String htmlTesto = "";

	private static final String DL_ROOT_TAG_CORRELATO = "dettaglioarticolo";
	/**
	 * Download tag; onDownloadFinished drops any result carrying another identifier, because the
	 * shared DownloadManager may deliver other downloads.
	 */
	private static final String DL_TAG_TEMPOREALE_CORRELATO = DL_ROOT_TAG_CORRELATO + "correlati_temporeale";

	public DettaglioArticoloFragment() {
		super();
	}

	/**
	 * lancio may be null; updateUI then uses only the article's own image, and the video link uses
	 * only the article's own title.
	 */
	public DettaglioArticoloFragment(LancioVO lancio,
			DettaglioArticoloVO dettaglioArticoloVO) {

		this.lancioVO = lancio;

		this.dettaglioArticoloVOCurrent = dettaglioArticoloVO;

	}

	/**
	 * The article travels in the saved state (callers set their own arguments), so that the
	 * fragment that the framework recreates through the empty constructor gets it back.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring depends on the article key; lancioVO is read alongside it and may come back
		// null.
		if (savedInstanceState != null && savedInstanceState.containsKey("dettaglioArticoloVO")) {
			lancioVO = (LancioVO) savedInstanceState.getSerializable("lancioVO");
			dettaglioArticoloVOCurrent = (DettaglioArticoloVO) savedInstanceState.getSerializable("dettaglioArticoloVO");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putSerializable stores both objects in the bundle, so they must survive serialization; a
		// null value is stored as null.
		outState.putSerializable("lancioVO", lancioVO);
		outState.putSerializable("dettaglioArticoloVO", dettaglioArticoloVOCurrent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setTheme(R.style.Finelco);

		// Inflate the layout for this fragment
		homeActivity = (HomeActivity) getActivity();

		_rootView = inflater.inflate(R.layout.dettaglio_articolo_fragment,
				container, false);
		try {
			// With no article, the method only logs and returns the bare layout, and
			// _dettaglio_webview_articolo stays null.
			if (dettaglioArticoloVOCurrent == null) {
				Log.e("Tgcom24 HD", this.getClass().getSimpleName()
						+ " dettaglioArticoloVOCurrent"
						+ dettaglioArticoloVOCurrent);
			} else {
				internalId = dettaglioArticoloVOCurrent.getInternalId();

				_dettaglio_webview_articolo = (WebView) _rootView
						.findViewById(R.id.dettaglio_webview_articolo);
				_dettaglio_webview_articolo.setFocusable(false);

				// Rendering runs on this thread, and every template comes from assets or the
				// Cache.
				updateUI(dettaglioArticoloVOCurrent, null, _dettaglio_webview_articolo);

			}

		} catch (Exception e) {
			Log.e("Tgcom24 HD", e.getMessage(), e);
		}
		return _rootView;
	}

	private void updateUI(final DettaglioArticoloVO dettaglioArticoloVO, TextView _dettaglio_testo, WebView webview) {

		// Templates are filled with String.replace, which replaces every occurrence of a
		// placeholder; a placeholder with no matching replace stays literally in the page.
		String news_detail_html = loadHtmlPage("news_detail.html");

		//webview widths - BEGIN
		DisplayMetrics metrics = homeActivity.getResources().getDisplayMetrics();

		float scale = 0.7f;// webview width 70%

		// Width in density-independent pixels at 70% of the screen. Example: 1280 px at density
		// 2.0 gives 640, times 0.7 gives 448, so WIDTH_TOTAL_MARGIN_LESS becomes "398.0" and
		// WIDTH_IMG becomes "199.0".
		float width_total = ((float)metrics.widthPixels / metrics.density) * scale;

		news_detail_html = news_detail_html.replace("${WIDTH_TOTAL_MARGIN_LESS}", ""
				+ (width_total - 50));

		news_detail_html = news_detail_html.replace("${WIDTH_IMG}", ""
				+ ((width_total - 50) / 2));

		//webview widths - END

		news_detail_html = news_detail_html.replace("${DIFF_TEXT_SIZE}", ""
				+ App.getInstance().diffTextSize);

		// The header fields have their HTML tags stripped, while the first paragraph and the
		// paragraph texts below keep their markup.
		news_detail_html = news_detail_html.replace("${TITOLO}", StringTools.removeHtmlTag(dettaglioArticoloVO.getTitolo()));

		news_detail_html = news_detail_html.replace("${AUTORE}", StringTools.removeHtmlTag(dettaglioArticoloVO.getAutore()));

		news_detail_html = news_detail_html.replace("${CATENACCIO}", StringTools.removeHtmlTag(dettaglioArticoloVO.getCatenaccio()));

		news_detail_html = news_detail_html.replace("${OCCHIELLO}", StringTools.removeHtmlTag(dettaglioArticoloVO.getOcchiello()));

		//correlati
		String news_detail_primoparagrafo_html = "";
		// getCorrelati must not be null; optJSONArray yields null when the key is missing or is
		// not an array.
		JSONArray jsonArrayTemporeale = dettaglioArticoloVO.getCorrelati().optJSONArray("temporeale");

		// ARTICOLO CON TEMPOREALE
		if (jsonArrayTemporeale != null && jsonArrayTemporeale.length() > 0) {
			news_detail_primoparagrafo_html = loadHtmlPage("news_detail_primoparagrafo_articolo_con_temporeale.html");
		}

		// VIDEO
		else if (dettaglioArticoloVO instanceof DettaglioArticoloConVideoVO) {
			news_detail_primoparagrafo_html = loadHtmlPage("news_detail_primoparagrafo_video.html");
		}

		// FOTO
		else if (dettaglioArticoloVO instanceof DettaglioArticoloConFotoVO) {
			news_detail_primoparagrafo_html = loadHtmlPage("news_detail_primoparagrafo_fotogallery.html");
		}

		// IMMAGINE
		else if (dettaglioArticoloVO.getImmagine() != null
				&& !dettaglioArticoloVO.getImmagine().trim().equals("")) {
			// ARTICOLO CON IMMAGINE
			news_detail_primoparagrafo_html = loadHtmlPage("news_detail_primoparagrafo_standard.html");
		}
		else {
			// ARTICOLO SENZA IMMAGINE
			news_detail_primoparagrafo_html = loadHtmlPage("news_detail_primoparagrafo_senza_img.html");
		}

        // The image is filled separately from the template choice: the article's image wins, then
        // the launch's big image; if neither exists, ${IMG} is left untouched.
        if (dettaglioArticoloVO.getImmagine() != null
                && !dettaglioArticoloVO.getImmagine().trim().equals("")) {
            news_detail_primoparagrafo_html = news_detail_primoparagrafo_html.replace("${IMG}", dettaglioArticoloVO.getImmagine());
        }else if(lancioVO != null && lancioVO.getImmagine_big() != null
        		&& !lancioVO.getImmagine_big().trim().equals("")) {
        	news_detail_primoparagrafo_html = news_detail_primoparagrafo_html.replace("${IMG}", lancioVO.getImmagine_big());
        }

		news_detail_primoparagrafo_html = news_detail_primoparagrafo_html.replace("${DATA}", dettaglioArticoloVO.getData());

		news_detail_primoparagrafo_html = news_detail_primoparagrafo_html.replace("${TESTO}", dettaglioArticoloVO.getPrimoparagrafo());

		news_detail_html = news_detail_html.replace("${PRIMO_PARAGRAFO}", news_detail_primoparagrafo_html);

		// PARAGRAFI
		boolean isTemporeale = false;
		// getTipologia must not be null for this equals call.
		if (dettaglioArticoloVO.getTipologia().equals(
				"temporeale")) {
			isTemporeale = true;
		}
		String news_detail_paragrafi_html = "";
		try {
			if (dettaglioArticoloVO.getParagrafi() != null) {
				// A JSONException on any paragraph stops the loop, but the paragraphs already
				// built are kept and still inserted below.
				for (int i = 0; i < dettaglioArticoloVO.getParagrafi().length(); i++) {
					JSONObject paragrafo = dettaglioArticoloVO.getParagrafi()
							.getJSONObject(i);
					// getString throws when the key is missing, so every paragraph needs both
					// testoparagrafo and immagineparagrafo; orario uses optString and becomes
					// empty when absent.
					String testoparagrafo = paragrafo.getString("testoparagrafo");
					String immagineparagrafo = paragrafo
							.getString("immagineparagrafo");

					if (isTemporeale) {
						// Example: orario "10:15" with text "Testo" becomes a red "10:15" followed
						// by " - Testo".
						testoparagrafo = "<span style=\"color:red;\">"
								+ paragrafo.optString("orario") + "</span> - "
								+ testoparagrafo;
					}
					if (immagineparagrafo != null
							&& !immagineparagrafo.trim().equals("")) {
						String news_detail_paragrafo_html = loadHtmlPage("news_detail_paragrafo.html");
						news_detail_paragrafo_html = news_detail_paragrafo_html.replace("${TESTO}", "" + testoparagrafo);
						news_detail_paragrafo_html = news_detail_paragrafo_html.replace("${IMG}", "" + immagineparagrafo);
						news_detail_paragrafi_html += news_detail_paragrafo_html;
					} else {
						String news_detail_paragrafo_html = loadHtmlPage("news_detail_paragrafo_senza_img.html");
						news_detail_paragrafo_html = news_detail_paragrafo_html.replace("${TESTO}", "" + testoparagrafo);
						news_detail_paragrafi_html += news_detail_paragrafo_html;
					}
				}
			}
		} catch (JSONException e) {
			Log.e("Tgcom24 HD", this.getClass().getSimpleName() + " - "
					+ e.getMessage(), e);
		}
		news_detail_html = news_detail_html.replace("${PARAGRAFI}", news_detail_paragrafi_html);

		//ROOT PATH HTML
		String root_path_html = "tabletsm";

		news_detail_html = news_detail_html.replace("${ROOT_PATH_HTML}", root_path_html);

		Utils.printHtml(news_detail_html);

		WebViewClient yourWebClient = new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
			}

			// Every navigation is intercepted and true is returned, so the WebView never loads a
			// new page itself; the scheme decides what the app opens instead.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.startsWith("temporeale://")) {

					// Only the first related temporeale URL is fetched; this page template is only
					// chosen when that array is non-empty.
					String articoloUrl = dettaglioArticoloVO.getCorrelati()
							.optJSONArray("temporeale").optString(0);
					// The listener is set on the shared DownloadManager right before the download,
					// so the result reaches this fragment's onDownloadFinished.
					DownloadManager.getInstance().setDownloadListener(
							DettaglioArticoloFragment.this);

					DownloadManager.getInstance().download(articoloUrl, DL_TAG_TEMPOREALE_CORRELATO,
							new JsonObjectResponseHandler("UTF-8"));

				} else if (url.startsWith("fotogallery://")) {

					DettaglioArticoloConFotoVO dettaglioArticoloConFotoVO = (DettaglioArticoloConFotoVO) dettaglioArticoloVO;

					// The array is sized for all images, then trimmed with Arrays.copyOf. Example:
					// list [a, "", b] gives images [a, b, null] with count 2, so the extra holds
					// [a, b].
					try {
						// only non-empty image urls are passed to the gallery
						String[] images = new String[dettaglioArticoloConFotoVO
								.getListaImmagini().size()];
						int count = 0;
						for (int t = 0; t < dettaglioArticoloConFotoVO
								.getListaImmagini().size(); t++) {
							if (dettaglioArticoloConFotoVO.getListaImmagini()
									.get(t).length() > 0) {
								images[count] = dettaglioArticoloConFotoVO
										.getListaImmagini().get(t);
								count++;
							}
						}

						Intent intent = new Intent(homeActivity,
								PhotoGalleryPagerActivity.class);
						intent.putExtra("position", 0);
						intent.putExtra("images", Arrays.copyOf(images, count));
						intent.putExtra("titolo", dettaglioArticoloConFotoVO.getTitolo());
						ShareVO shareVO = new ShareVO(dettaglioArticoloConFotoVO);
						intent.putExtra("shareVO", shareVO);
						homeActivity.startActivity(intent);
						// Returns here on success; on an exception it only logs and falls through
						// to the common return true.
						return true;
					} catch (Exception ex) {
						Log.e("Tgcom24 HD", this.getClass().getSimpleName() + " - "
								+ ex.getMessage(), ex);
					}

				} else if (url.startsWith("video://")) {
					DettaglioArticoloConVideoVO dettaglioArticoloConVideoVO = (DettaglioArticoloConVideoVO) dettaglioArticoloVO;
					String link_video_android  = App.getInstance().getConfiguration().getString("link_video_android");
					// The configured link template gets the article's embedded stream id in place
					// of ${STREAM_ID}.
					link_video_android = link_video_android.replace("${STREAM_ID}", dettaglioArticoloConVideoVO.getVideoembedded());
					Intent intent = new Intent(homeActivity,
							VideoDetailActivity.class);
					intent.putExtra("urlVideo", link_video_android);
					intent.putExtra("connection", dettaglioArticoloConVideoVO.getConnection());
					// The launch's title is preferred when a launch exists; otherwise the
					// article's own title is used.
					intent.putExtra("titolo", lancioVO != null ? lancioVO.getTitolo() : dettaglioArticoloConVideoVO.getTitolo());
					startActivity(intent);
				} else if (url.startsWith("http://") || url.startsWith("https://")) {
					Intent intent = new Intent(homeActivity,
							WebViewActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				} else {
					Log.w("Tgcom24 HD", this.getClass().getSimpleName() + " - shouldOverrideUrlLoading - NON managed - url: "+ url);
				}
				return true;
			}

		};

		webview.setWebViewClient(yourWebClient);

		// Before Honeycomb the page is UTF-8 encoded to base64 for loadData; later versions load
		// it with the assets folder as the base URL.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			try {
				byte[] news_detail_html_bytearray = news_detail_html.getBytes("UTF-8");
				String base64 = Base64.encodeToString(
						news_detail_html_bytearray, Base64.DEFAULT);
				webview.loadData(base64, "text/html; charset=UTF-8", "base64");
			} catch (UnsupportedEncodingException e) {
				Log.e("Tgcom24 HD", this.getClass().getSimpleName() + " - " + e.getMessage(), e);
			}
		} else {
			webview.loadDataWithBaseURL("file:///android_asset/",
					news_detail_html, "text/html", "UTF-8", null);
		}

		//enable javascript
		webview.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * Each file name is cached in the shared Cache, so an asset is read once per cache lifetime.
	 * Lines are joined with no newline between them. If opening or reading fails, it returns what
	 * was read so far, empty if the open failed, and caches nothing, so later calls try again.
	 */
	private String loadHtmlPage(String fileName) {

		String htmlPage = (String) Cache.getInstance().getObject(fileName);

		if (htmlPage == null) {
			htmlPage = "";

			BufferedReader reader = null;

			try {
				reader = new BufferedReader(new InputStreamReader(homeActivity
						.getAssets().open(fileName), "UTF-8"));

				// the first line of the asset is skipped
				String mLine = reader.readLine();
				while (mLine != null) {
					mLine = reader.readLine();
					if (mLine != null) {
						htmlPage += mLine;
					}
				}
				reader.close();
				Cache.getInstance().addObject(fileName, htmlPage);
			} catch (IOException e) {
				Log.e("Tgcom24 HD", this.getClass().getSimpleName() + " - "
						+ e.getMessage(), e);
			}

		}

		return htmlPage;
	}

	@Override
	public void onResume() {
		
		Log.i("Tgcom24 HD", this.getClass().getSimpleName() + " onResume");
		
		super.onResume();
	}

	public void refreshTextSize(boolean reload) {
		// Posted to the web view so the script call runs on the UI thread; the page must define
		// changeFontSize, which gets App's diffTextSize, e.g. changeFontSize(-0.1).
		_dettaglio_webview_articolo.post(new Runnable() {
			public void run() {
				try {
					_dettaglio_webview_articolo.loadUrl("javascript:changeFontSize(" + 
							App.getInstance().diffTextSize + ")");
					
				} catch (Exception e) {
					Log.e("Tgcom24 HD", this.getClass().getSimpleName() + " - " + e.getMessage(), e);
				}
			}
		});
	}

	public void onDownloadStarted(Object identifier) {

	}

	public void onDownloadFinished(final byte[] response,
								   DownloadManagerStatusEnum status, Object identifier) {

	}

	public void onDownloadFinished(final Object object,
								   DownloadManagerStatusEnum status, Object identifier) {
		// Only a ConnectionSuccess result with this tag is handled; other statuses are dropped,
		// and onDownloadError does nothing.
		if (identifier.equals(DL_TAG_TEMPOREALE_CORRELATO)) {
			if (status == DownloadManagerStatusEnum.ConnectionSuccess) {
				JSONObject jsonObject_lancio = (JSONObject) object;
				try {
					LancioVO lancioVO = Mapping.mapLancioVO(jsonObject_lancio);

					// Check if dettaglio is a DettaglioArticoloVO or
					// DettaglioArticoloWithVideoVO or
					// DettaglioArticoloWithFotocenterVO
					Object object_dettaglio = jsonObject_lancio
							.get("dettaglio");
					// When dettaglio is not a JSON object, the detail from mapLancioVO is not
					// replaced.
					if (object_dettaglio instanceof JSONObject) {
						JSONObject jsonObject_dettaglio = (JSONObject) object_dettaglio;
						DettaglioVO dettaglioVO = Mapping.mapDettaglioVO(jsonObject_dettaglio, lancioVO);
						lancioVO.setDettaglioVO(dettaglioVO);
					}

					// The cast expects an article detail; the new fragment gets no LancioVO.
					DettaglioArticoloVO dettaglioArticoloVO = (DettaglioArticoloVO) lancioVO
							.getDettaglioVO();

					CorrelatiDettaglioArticoloFragment correlatiDettaglioArticoloFragment = new CorrelatiDettaglioArticoloFragment(dettaglioArticoloVO);
					Bundle bundle = new Bundle();
					// False makes the new fragment hide the related-articles label, which its
					// manageMenu shows again on back.
					bundle.putBoolean(CorrelatiDettaglioArticoloFragment.PARAM_CORRELATI, false);
					correlatiDettaglioArticoloFragment.setArguments(bundle);
					FragmentTransaction fragmentTransaction = homeActivity.getSupportFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.content_frame, correlatiDettaglioArticoloFragment);
					// Pushed onto the back stack so that back returns to this article.
					fragmentTransaction.addToBackStack("correlato");
					fragmentTransaction.commit();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status,
								Object identifier) {

	}

}
