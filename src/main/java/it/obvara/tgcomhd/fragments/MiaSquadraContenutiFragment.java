/*
 * Shows the contents page of the team the user has saved. onCreateView reads the team label, index
 * and logo URL from preferences, fills the action bar and starts download, which registers this
 * fragment with the shared DownloadManager and fetches JSON from the saved index. The tag-filtered
 * callbacks map the response into launches, cache those with a handled detail and hand off to
 * checkNumDownload. checkNumDownload unregisters the listener, hides the progress and splits the
 * launches into a main item and two columns for showData. refreshFragment blanks the web view and
 * repeats the download.
 */
package it.obvara.tgcomhd.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.handlerexploit.prime.widgets.RemoteImageView;

import it.obvara.android.tgcom.shared.SportmediasetConstants;
import it.obvara.android.tgcom.shared.model.DettaglioArticoloVO;
import it.obvara.android.tgcom.shared.model.DettaglioFotogalleryVO;
import it.obvara.android.tgcom.shared.model.DettaglioVideoVO;
import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.android.tgcom.shared.model.TypeEnum;
import it.obvara.android.tgcom.shared.utils.Cache;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;
import it.obvara.tgcomhd.App;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.velnobex.utils.ShinyStat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MiaSquadraContenutiFragment extends LancioBaseFragment implements DownloadManagerListener, RefreshableFragment {
	private View _rootView = null;
	/**
	 * Set only by the one-argument constructor. When the framework recreates the fragment through
	 * the no-arg constructor it stays null, and that null is what the change-team button and
	 * showData then receive.
	 */
	private MenuItemVO menuItemVO = null;
	/**
	 * Holds every launch mapped from the last successful response. download resets it to null,
	 * which is what an error leaves for checkNumDownload.
	 */
	private List<LancioVO> listLancioElenco = null;
	/**
	 * Team index read from preferences and used directly as the download address; it is empty if
	 * no team is saved.
	 */
	private String miaRegioneIndex = null;
	private static final String DLTAG_SQUADRA_INDEX = "squadra_index";

	public MiaSquadraContenutiFragment() {
	}

	public MiaSquadraContenutiFragment(MenuItemVO menuItemVO) {
		this.menuItemVO = menuItemVO;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    Log.i("Tgcom24 HD", getClass().getName() + " - onCreate");

	    try {
			_rootView = inflater.inflate(R.layout.home_fragment, container, false);
			homeActivity = (HomeActivity) getActivity();

            // All three values default to an empty string when the preference is missing.
            // miaRegioneLabel is an inherited field, and it also feeds the stats calls below.
            SharedPreferences prefs = homeActivity.getSharedPreferences("mia_squadra_preferences", Context.MODE_PRIVATE);
            miaRegioneLabel = prefs.getString("label", "");
            miaRegioneIndex = prefs.getString("index", "");
            String miaSquadraImgLogo = prefs.getString("imglogo", "");

            Log.i("Tgcom24 HD", getClass().getSimpleName() + " from preferences miaRegioneIndex: " + miaRegioneIndex);

	    	setActionBar(miaRegioneLabel, miaSquadraImgLogo);
			download();

			ShinyStat.view = "Regionali";
			ShinyStat.category = miaRegioneLabel;
			ShinyStat.pageName = miaRegioneLabel;
			ShinyStat.getShinyStat_pageView(homeActivity);
			App.getInstance().shinyStatCurrentView = ShinyStat.view;

		} catch (Exception e) {
		    Log.e("Tgcom24 HD", e.getMessage(), e);
		}

		return _rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
        homeActivity.showAdv("la_mia_squadra");
	}

	/**
	 * Replaces the action bar with the team layout. The menu button toggles the side menu, and the
	 * app logo returns to the home fragment in the normal layout. The team logo opens the team
	 * chooser fullscreen so the user can change team.
	 */
	private void setActionBar(String miaSquadraLabel, String miaSquadraImgLogo) {
    	homeActivity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    	homeActivity.getSupportActionBar().setCustomView(R.layout.action_bar_mia_squadra);

		ImageView imageButton = (ImageView) homeActivity.findViewById(R.id.action_bar_button_menu);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
				homeActivity.toggle();
			}
		});

    	ImageView imageView_logo = (ImageView) homeActivity.findViewById(R.id.action_bar_logo);
    	imageView_logo.setOnClickListener(new View.OnClickListener() {
				@Override
		        public void onClick(View v) {
    				homeActivity.switchContent(homeActivity.getHomeFragment(), false);
				}
			});

        RemoteImageView remoteImageView_action_bar_imglogo = (RemoteImageView) homeActivity.findViewById(R.id.action_bar_imglogo);
        remoteImageView_action_bar_imglogo.setImageURL(miaSquadraImgLogo);
        remoteImageView_action_bar_imglogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        remoteImageView_action_bar_imglogo.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
				MiaSquadraFragment miaSquadraFragment = new MiaSquadraFragment(menuItemVO);
				homeActivity.switchContent(miaSquadraFragment, true);

                ShinyStat.getShinyStat_event(homeActivity, "Modifica", miaRegioneLabel);
			}
		});
	}

	public void download() {
		// Cleared first so that, if the download fails, checkNumDownload lays out an empty page
		// instead of a previous result.
		listLancioElenco = null;

		// The listener is set on the shared singleton before the download starts, so callbacks
		// reach this fragment. Every callback checks the tag because the manager is shared.
		DownloadManager.getInstance().setDownloadListener(this);
		DownloadManager.getInstance().download(miaRegioneIndex, DLTAG_SQUADRA_INDEX, new JsonObjectResponseHandler("UTF-8"));
	}

	@Override
	public void onDownloadStarted(Object tag) {
		if(tag.equals(DLTAG_SQUADRA_INDEX)) {
			homeActivity.runOnUiThread(new Runnable() {
	    		public void run() {
				homeActivity.showProgress(false);
	    			}
	    		});
    	}
	}

	@Override
	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag) {
		// This byte-array variant only unregisters and hides the progress; it maps no data.
		if(tag.equals(DLTAG_SQUADRA_INDEX)) {
			DownloadManager.getInstance().removeDownloadListener(this);

	    	homeActivity.runOnUiThread(new Runnable() {
	    		public void run() {
	    			homeActivity.dismissProgress();
	    			}
	    		});
    	}
	}

	@Override
	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag) {
		Log.i("Tgcom24 HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		// Only a ConnectionSuccess status with this fragment's tag is handled; any other status is
		// ignored here.
		if(status == DownloadManagerStatusEnum.ConnectionSuccess) {
			if(tag.equals(DLTAG_SQUADRA_INDEX)) {
				try {
				    JSONObject jsonObjectResponse = (JSONObject) response;

					listLancioElenco = mappingListLanci(jsonObjectResponse, true);

					// Only launches whose detail is an article, photo gallery or video go into the
					// cached "listLancioElenco", and those with no detail are logged and skipped.
					// listLancioElenco itself keeps every launch, so the page shows all of them
					// while the cache holds only the subset.
					List<LancioVO> listLancioConDettaglioGestito = new ArrayList<LancioVO>();
					Iterator<LancioVO> iterLancio = listLancioElenco.iterator();
					LancioVO lancioVO;

					while(iterLancio.hasNext()) {
						lancioVO = iterLancio.next();
						if(lancioVO.getDettaglioVO() == null) {
							Log.i("Tgcom24 HD", getClass().getSimpleName() + " dettaglioVO null");
							continue;
						}

						if(lancioVO.getDettaglioVO() instanceof DettaglioArticoloVO
								|| lancioVO.getDettaglioVO() instanceof DettaglioFotogalleryVO
								|| lancioVO.getDettaglioVO() instanceof DettaglioVideoVO) {
							listLancioConDettaglioGestito.add(lancioVO);
						}
					}

					Cache.getInstance().addObject("listLancioElenco", listLancioConDettaglioGestito);

	    			checkNumDownload();

	    		} catch (Exception e) {
			        Log.e("Tgcom24 HD", e.getMessage(), e);
			        // A response that can't be mapped ends the download too, as an error does.
			        checkNumDownload();
				}
			}
        }
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {
		Log.i("Tgcom24 HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);

		if(tag.equals(DLTAG_SQUADRA_INDEX)) {
			// Runs with listLancioElenco still null from download, so the page is laid out empty
			// before the no-connection dialog appears.
			checkNumDownload();

	    	homeActivity.runOnUiThread(new Runnable() {
	    		public void run() {
	    			App.getInstance().noInternetDialog(homeActivity, null);
	    			}
	    		});
		}
	}

	private void checkNumDownload() {
		DownloadManager.getInstance().removeDownloadListener(this);

		homeActivity.runOnUiThread(new Runnable() {
    		public void run() {
    			homeActivity.dismissProgress();
    			}
    		});

		List<LancioVO> listLancioPrincipale = new ArrayList<LancioVO>();
		List<LancioVO> listLancioColumnLeft = new ArrayList<LancioVO>();
		List<LancioVO> listLancioColumnRight = new ArrayList<LancioVO>();

		// The first centrale launch becomes the main item, typed News_principale. Later centrale
		// launches and every sinistra launch go left, and destra goes right. A launch with no
		// block or position alternates by its index in the full list, even going left and odd
		// going right. A launch whose position matches none of these is dropped. Example:
		// [centrale, centrale, none, destra, none, none] gives main = item 0, left = items 1, 2
		// and 4, right = items 3 and 5.
		boolean news_principale_centrale_exists = false;
		LancioVO lancioVO;
		if(listLancioElenco != null) {
			for(int i = 0; i < listLancioElenco.size(); i++) {
				lancioVO = listLancioElenco.get(i);

				if(lancioVO.getBloccoVO() != null
						&& lancioVO.getBloccoVO().getPos() != null
						&& lancioVO.getBloccoVO().getPos().equals(SportmediasetConstants.BLOCCO_POS_CENTRALE)) {
					if(!news_principale_centrale_exists) {
						lancioVO.setType(TypeEnum.News_principale);
						listLancioPrincipale.add(lancioVO);
						news_principale_centrale_exists = true;
					} else {
						listLancioColumnLeft.add(lancioVO);
					}
				} else if(lancioVO.getBloccoVO() != null
						&& lancioVO.getBloccoVO().getPos() != null
						&& lancioVO.getBloccoVO().getPos().equals(SportmediasetConstants.BLOCCO_POS_SINISTRA)) {
					listLancioColumnLeft.add(lancioVO);
				} else if(lancioVO.getBloccoVO() != null
						&& lancioVO.getBloccoVO().getPos() != null
						&& lancioVO.getBloccoVO().getPos().equals(SportmediasetConstants.BLOCCO_POS_DESTRA)) {
					listLancioColumnRight.add(lancioVO);
				} else if((lancioVO.getBloccoVO() == null || lancioVO.getBloccoVO().getPos() == null) && i%2 == 0 ) {
					listLancioColumnLeft.add(lancioVO);
				} else if(lancioVO.getBloccoVO() == null || lancioVO.getBloccoVO().getPos() == null) {
					listLancioColumnRight.add(lancioVO);
				}
			}
		}

		WebView webView = (WebView) _rootView.findViewById(R.id.home_webview);

		// Passes whether a main item was found; the fourth argument is always null here.
		showData(menuItemVO, webView, news_principale_centrale_exists, null, listLancioPrincipale, listLancioColumnLeft, listLancioColumnRight);
	}

	@Override
	public void refreshFragment() {
		WebView webView = (WebView) _rootView.findViewById(R.id.home_webview);
		// Blanks the web view so the previous page is not shown while the new download runs.
		webView.loadUrl("about:blank");

		download();
	}
}
