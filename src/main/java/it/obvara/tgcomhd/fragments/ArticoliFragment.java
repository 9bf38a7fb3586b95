/*
 * Downloads the JSON list of news teasers for one menu item, caches the ones whose detail is of a
 * handled type, and lays them all out in a web view as one top story plus left and right columns.
 * onCreateView sets the activity's menu item and action bar, records a page view and calls
 * download. download registers this fragment with the shared DownloadManager under the "articoli"
 * tag. The callbacks, matched by that tag, show progress, then map the response or show the
 * no-connection dialog. Each path that ends a download goes through checkNumDownload, which
 * unregisters the listener, hides progress and calls showData; refreshFragment blanks the web view
 * and runs the cycle again.
 */
package it.obvara.tgcomhd.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import it.obvara.android.tgcom.shared.SportmediasetConstants;
import it.obvara.android.tgcom.shared.model.DettaglioArticoloVO;
import it.obvara.android.tgcom.shared.model.DettaglioFotogalleryVO;
import it.obvara.android.tgcom.shared.model.DettaglioVideoVO;
import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.android.tgcom.shared.model.TypeEnum;
import it.obvara.android.tgcom.shared.utils.Cache;
import it.obvara.android.tgcom.shared.utils.StringTools;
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
public class ArticoliFragment extends LancioBaseFragment implements DownloadManagerListener, RefreshableFragment
{
	/**
	 * Sent with the request and compared in each callback, so callbacks for other downloads on the
	 * shared DownloadManager are ignored.
	 */
	private static final String DLTAG_ARTICOLI = "articoli";

	private View _rootView = null;

	private MenuItemVO menuItemVO = null;

	private List<LancioVO> listLancioElenco = null;

	public ArticoliFragment()
	{
	}

	/**
	 * Also stores the item in the arguments, because onCreate replaces the field with
	 * getMenuItemArgument and a recreated fragment has only its arguments.
	 */
	public ArticoliFragment(MenuItemVO menuItemVO)
	{
		this.menuItemVO = menuItemVO;
		setMenuItemArgument(menuItemVO);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		menuItemVO = getMenuItemArgument();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.i("Tgcom24 HD", this.getClass().getSimpleName() + " - onCreateView" + " - menuItemVO.getLabel(): " + menuItemVO.getLabel());

		_rootView = inflater.inflate(R.layout.home_fragment, container, false);
		homeActivity = (HomeActivity) getActivity();

		homeActivity.setMenuItemVO(menuItemVO);

		download();

		// imposta la actionbar della home
		homeActivity.setActionBarHome();
		
		//set shinystat pageView home
		ShinyStat.view = StringTools.capitalizeString(menuItemVO.getLabel());
		ShinyStat.category = StringTools.capitalizeString(menuItemVO.getLabel());
		ShinyStat.pageName = StringTools.capitalizeString(menuItemVO.getLabel());
		ShinyStat.getShinyStat_pageView(homeActivity);
		App.getInstance().shinyStatCurrentView = ShinyStat.view;
		
		return _rootView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// ENABLE ADV
		homeActivity.showAdv("notizie", menuItemVO.getLabel());
	}

	@Override
	public void onDestroy()
	{
		Log.d("Tgcom24 HD", this.getClass().getSimpleName() + " - onDestroy" + " - menuItemVO.getLabel(): " + menuItemVO.getLabel());
		super.onDestroy();

	}

	public void download()
	{
		// Cleared first so that a failed or unmapped download lays out empty columns instead of
		// the previous list.
		listLancioElenco = null;

		// Registered before the request so the start callback arrives; checkNumDownload removes
		// the registration again.
		DownloadManager.getInstance().setDownloadListener(this);
		DownloadManager.getInstance().download(menuItemVO.getIndex(), DLTAG_ARTICOLI, new JsonObjectResponseHandler(
				"UTF-8"));
	}

	@Override
	public void onDownloadStarted(Object tag)
	{
		if (tag.equals(DLTAG_ARTICOLI))
		{
			homeActivity.runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					homeActivity.showProgress(false);
				}
			});
		}
	}

	@Override
	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag)
	{
		// A raw byte response maps nothing; it only ends the cycle with whatever listLancioElenco
		// holds, which is null after download() and so yields empty columns.
		if (tag.equals(DLTAG_ARTICOLI))
			checkNumDownload();
	}

	@Override
	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag)
	{
		Log.i("Tgcom24 HD", this.getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);

		// Any other status in this callback does nothing, so neither the list nor checkNumDownload
		// is touched.
		if (status == DownloadManagerStatusEnum.ConnectionSuccess && tag.equals(DLTAG_ARTICOLI))
		{
			try
			{
				JSONObject jsonObjectResponse = (JSONObject) response;

				// The full list, including items with no detail or an unhandled detail type, is
				// kept for the layout; only the cached copy is filtered.
				listLancioElenco = mappingListLanci(jsonObjectResponse, true);

				/*
				 * salva in cache un elenco a parte con i soli lanci il cui Dettaglio e' di un tipo supportato
				 */
				List<LancioVO> listLancioConDettaglioGestito = new ArrayList<LancioVO>();

				Iterator<LancioVO> iterLancio = listLancioElenco.iterator();
				while (iterLancio.hasNext())
				{
					LancioVO lancioVO = iterLancio.next();

					if (lancioVO.getDettaglioVO() == null)
					{
						Log.i("Tgcom24 HD", this.getClass().getSimpleName() + " dettaglioVO null");
						continue;
					}

					if (lancioVO.getDettaglioVO() instanceof DettaglioArticoloVO || lancioVO.getDettaglioVO() instanceof DettaglioFotogalleryVO
							|| lancioVO.getDettaglioVO() instanceof DettaglioVideoVO)
					{
						listLancioConDettaglioGestito.add(lancioVO);
					}
				}

				// Replaces the cached "listLancioElenco" entry on each successful mapping.
				Cache.getInstance().addObject("listLancioElenco", listLancioConDettaglioGestito);

				checkNumDownload();
			}
			catch (Exception e)
			{
				Log.e("Tgcom24 HD", e.getMessage(), e);
				// A response that can't be mapped ends the download too, as an error does.
				checkNumDownload();
			}
		}
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag)
	{
		Log.i("Tgcom24 HD", this.getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);

		if (tag.equals(DLTAG_ARTICOLI))
		{
			homeActivity.runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					// mostra messaggio nessuna connessione
					App.getInstance().noInternetDialog(homeActivity, null);
				}
			});
			checkNumDownload();
		}
	}

	private void checkNumDownload()
	{
		try
		{
			// Unregisters first so this fragment receives no further download callbacks.
			DownloadManager.getInstance().removeDownloadListener(this);

			// nasconde progress dialog
			homeActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					homeActivity.dismissProgress();
				}
			});

			List<LancioVO> listLancioPrincipale = new ArrayList<LancioVO>();
			List<LancioVO> listLancioColumnLeft = new ArrayList<LancioVO>();
			List<LancioVO> listLancioColumnRight = new ArrayList<LancioVO>();

			/*
			 * news_principale_centrale_exists
			 * 
			 * controllo se esiste la notizia in cima
			 */
			boolean news_principale_centrale_exists = false;

			if (listLancioElenco != null)
			{
				for (int i = 0; i < listLancioElenco.size(); i++)
				{
					LancioVO lancioVO = listLancioElenco.get(i);

					// di default alterna tra colonna sinistra e destra
					String pos = SportmediasetConstants.BLOCCO_POS_SINISTRA;

					// Items without a block alternate by index: i=0 goes left, i=1 goes right, i=2
					// goes left.
					if ((i % 2) == 0)
						pos = SportmediasetConstants.BLOCCO_POS_SINISTRA;
					else
						pos = SportmediasetConstants.BLOCCO_POS_DESTRA;

					// setto il pos recuperato se e' presente il bloccoVO
					if (lancioVO.getBloccoVO() != null)
						pos = lancioVO.getBloccoVO().getPos();

					// Only the first central item becomes the top story, with type
					// News_principale; later central items fall into the left column. An item
					// whose pos matches none of the three constants is placed in no list.
					if (pos.equals(SportmediasetConstants.BLOCCO_POS_CENTRALE))
					{
						// imposta news_principale_centrale_exists a true perche e' stata individuata una notizia in alto
						if (!news_principale_centrale_exists)
						{
							lancioVO.setType(TypeEnum.News_principale);
							listLancioPrincipale.add(lancioVO);
							news_principale_centrale_exists = true;
						}
						else
						{
							listLancioColumnLeft.add(lancioVO);
						}
					}
					else if (pos.equals(SportmediasetConstants.BLOCCO_POS_SINISTRA))
					{
						listLancioColumnLeft.add(lancioVO);
					}
					else if (pos.equals(SportmediasetConstants.BLOCCO_POS_DESTRA))
					{
						listLancioColumnRight.add(lancioVO);
					}
				}
			}

			WebView webView = (WebView) _rootView.findViewById(R.id.home_webview);

			// news_principale_centrale_exists tells showData whether listLancioPrincipale holds
			// its single entry.
			showData(menuItemVO, webView, news_principale_centrale_exists, null, listLancioPrincipale, listLancioColumnLeft, listLancioColumnRight);

		}
		catch (Exception e)
		{
			Log.e("Tgcom24 HD", e.getMessage(), e);
		}
	}

	@Override
	public void refreshFragment()
	{
		WebView webView = (WebView) _rootView.findViewById(R.id.home_webview);
		// Loading about:blank clears the old page while the new download runs.
		webView.loadUrl("about:blank");

		download();
	}

}
