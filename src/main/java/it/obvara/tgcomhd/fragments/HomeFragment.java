/*
 * Builds the home page from a menu entry whose sub-entries each name one feed: the main list,
 * flash news, the transfer-market hour-by-hour feed or the football hour-by-hour feed. download
 * starts one JSON download per known sub-entry through the shared DownloadManager, each with a tag
 * naming its feed. The callbacks parse each response into LancioVO lists, put filtered copies in
 * Cache and count completions. When the finished count reaches the started count, checkNumDownload
 * removes the listener, hides the progress indicator and splits the items into a main list and
 * left and right columns for showData. refreshFragment blanks the WebView and runs the same cycle
 * again.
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
import it.obvara.android.tgcom.shared.model.DettaglioLancioDirettaVO;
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

/**
 * menuItemVO arrives only through the constructor; the framework rebuilds the fragment, as on a
 * rotation, through the empty one, and HomeActivity then puts a new home in its place.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends LancioBaseFragment implements DownloadManagerListener, RefreshableFragment {
	
	/**
	 * Kept so checkNumDownload and refreshFragment can find the WebView after onCreateView has
	 * returned.
	 */
	private View _rootView = null;
	/**
	 * The started count is the number of sub-entries. The finished count grows for completed,
	 * failed and skipped entries, and the layout is built when the two are equal.
	 */
	private int numDownloadStarted  = 0;
	private int numDownloadFinished = 0;
	
	private MenuItemVO menuItemVO = null;
	
	/**
	 * Each list stays null until its feed parses successfully; checkNumDownload skips a null list.
	 */
	private List<LancioVO> listLancioFlash                 = null;
	private List<LancioVO> listLancioMercatoOraPerOra      = null;
	private List<LancioVO> listLancioCalcioOraPerOra       = null;
	
	private List<LancioVO> listLancioElenco                = null;
	
	/**
	 * One listener receives all four downloads, so these tags tell the callbacks which feed a
	 * response belongs to.
	 */
	private final static String DLTAG_HOMEPAGE = "homepage";
	private final static String DLTAG_LANCIO_FLASH = "flash";
	private final static String DLTAG_LANCIO_MERCATO_ORA_X_ORA = "mercato";
	private final static String DLTAG_LANCIO_CALCIO_ORA_X_ORA = "calcio ora per ora";
	
	public HomeFragment(){
	}
	
	public HomeFragment(MenuItemVO menuItemVO){
		// This is the menu entry whose sub-entries download iterates over; it is also handed to
		// the activity and to showData.
		this.menuItemVO = menuItemVO;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		_rootView = inflater.inflate(R.layout.home_fragment, container, false);
		homeActivity = (HomeActivity)getActivity();
		homeActivity.setMenuItemVO(menuItemVO);
		// Clearing the back listener means the activity has no back handler registered while the
		// home page is shown.
		homeActivity.setBackListener(null);
		
		// The "isResumed" flag is written by onSaveInstanceState. On first creation the bundle is
		// null and the download starts; a recreated instance carries the flag, so it never calls
		// download with the null menuItemVO of the empty constructor.
		if (savedInstanceState == null || !savedInstanceState.getBoolean("isResumed", false))
			download ();
		
		homeActivity.setActionBarHome();
		
		return _rootView;
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isResumed", true);
    }
	
	@Override
	public void onResume(){
		super.onResume();
		
		// "Home" is also stored in App.shinyStatCurrentView, which the article detail fragment
		// copies into ShinyStat.view for its own page view.
		ShinyStat.view = "Home";
        ShinyStat.category = "Home";
        ShinyStat.pageName = "Home";
		ShinyStat.getShinyStat_pageView(homeActivity);
		App.getInstance().shinyStatCurrentView = ShinyStat.view;
	}
	
	public void download()
	{
		// Counters and lists are reset so a refresh never mixes with the last results. For
		// example, with four sub-entries of which one has an unknown type, started is 4, the
		// unknown one makes finished 1 at once and three callbacks bring it to 4. With no
		// sub-entries both stay 0 and nothing calls checkNumDownload.
		numDownloadFinished = 0;
		numDownloadStarted = menuItemVO.getListSubMenu().size();
		
		listLancioFlash                 = null;
		listLancioMercatoOraPerOra      = null;
		listLancioCalcioOraPerOra       = null;
		
		listLancioElenco                = null;
		
		Iterator<MenuItemVO> iterSubMenuItemVO = menuItemVO.getListSubMenu().iterator();
		MenuItemVO submenuItemVO = null;
		while(iterSubMenuItemVO.hasNext()){
			submenuItemVO = iterSubMenuItemVO.next(); 
			
			if(submenuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_LANCIO_FLASH)){
				// The fragment registers itself with the shared DownloadManager before each
				// download, and checkNumDownload removes it once every entry is counted.
				DownloadManager.getInstance().setDownloadListener(this);
				DownloadManager.getInstance().download(submenuItemVO.getIndex(), DLTAG_LANCIO_FLASH, new JsonObjectResponseHandler("UTF-8"));
			} else if(submenuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_LANCIO_ELENCO)){
				DownloadManager.getInstance().setDownloadListener(this);
				DownloadManager.getInstance().download(submenuItemVO.getIndex(), DLTAG_HOMEPAGE, new JsonObjectResponseHandler("UTF-8"));
			} else if(submenuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_LANCIO_FLASH_MERCATO_ORAXORA)){
				DownloadManager.getInstance().setDownloadListener(this);
				DownloadManager.getInstance().download(submenuItemVO.getIndex(), DLTAG_LANCIO_MERCATO_ORA_X_ORA, new JsonObjectResponseHandler("UTF-8"));
			} else if(submenuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_LANCIO_FLASH_CALCIO_ORAXORA)){
				DownloadManager.getInstance().setDownloadListener(this);
				DownloadManager.getInstance().download(submenuItemVO.getIndex(), DLTAG_LANCIO_CALCIO_ORA_X_ORA, new JsonObjectResponseHandler("UTF-8"));
			} else {
				// An entry of another type starts no download, so it counts as finished at once.
				numDownloadFinished ++;
				checkNumDownload();
			}
		}
	}
	
	@Override
	public void onDownloadStarted(Object tag) {
		// Only the main list download shows the progress indicator, and it does so on the UI
		// thread through runOnUiThread.
		if(tag.equals(DLTAG_HOMEPAGE)){
			homeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					homeActivity.showProgress(false);
				}
			});
		}
	}

	@Override
	public void onDownloadFinished(byte[] response,DownloadManagerStatusEnum status, Object tag) {
		// The byte-array callback counts a known tag as finished whatever the status, without
		// parsing anything.
		if(tag.equals(DLTAG_HOMEPAGE) ||
		   tag.equals(DLTAG_LANCIO_FLASH) ||
		   tag.equals(DLTAG_LANCIO_MERCATO_ORA_X_ORA) ||
		   tag.equals(DLTAG_LANCIO_CALCIO_ORA_X_ORA)){
			numDownloadFinished ++;
			checkNumDownload();
		}
	}
	
	@Override
	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag) {
		Log.i("Tgcom24 HD", this.getClass().getSimpleName ()+" - status: " + status+ " - tag: "+tag);
		
		// With any status other than ConnectionSuccess this callback neither parses nor counts.
		if(status == DownloadManagerStatusEnum.ConnectionSuccess){
			if(tag.equals(DLTAG_HOMEPAGE)){
				try{
					JSONObject jsonObjectResponse = (JSONObject)response;
					listLancioElenco = mappingListLanci(jsonObjectResponse,false);
					
					List<LancioVO> listLancioConDettaglioGestito = new ArrayList<LancioVO>();
					LancioVO lancioVO = null;
					Iterator<LancioVO> iterLancio = listLancioElenco.iterator();
					while(iterLancio.hasNext()){
						lancioVO = iterLancio.next();
						// Items without a detail are left out of the cached list but stay in
						// listLancioElenco, which still feeds the layout.
						if(lancioVO.getDettaglioVO() == null) {
							Log.i("Tgcom24 HD", this.getClass().getSimpleName ()+" dettaglioVO null");
							continue;
						}
						if(lancioVO.getDettaglioVO() instanceof DettaglioArticoloVO ||
						   lancioVO.getDettaglioVO() instanceof DettaglioFotogalleryVO ||
						   lancioVO.getDettaglioVO() instanceof DettaglioVideoVO)
						   listLancioConDettaglioGestito.add(lancioVO);
					}
					// The cache gets only the items whose detail is an article, a photo gallery or
					// a video.
					Cache.getInstance().addObject("listLancioElenco", listLancioConDettaglioGestito);
				} catch(Exception exc){
					// A parse failure is only logged; the counting below is outside the try, so
					// the download still counts as finished.
					Log.e("Tgcom24 HD", exc.getMessage(), exc);
				}
			} else if(tag.equals(DLTAG_LANCIO_FLASH)){
				try{
					JSONObject jsonObjectResponse = (JSONObject)response;
					listLancioFlash = mappingListLanci(jsonObjectResponse,true);
					
					if(listLancioFlash != null){
						for(int i=0; i<listLancioFlash.size(); i++){
							LancioVO lancioVO = listLancioFlash.get(i);
							// Live ("diretta") items keep their type and are cached under
							// "listLancioFlashDiretta"; every other flash item is retyped as
							// Lancio_flash.
							if(lancioVO.getType() == TypeEnum.Lancio_diretta){
								Cache.getInstance().addObject("listLancioFlashDiretta", lancioVO);
							} else {
								lancioVO.setType(TypeEnum.Lancio_flash);
							}
							
						}
						
						List<LancioVO> listLancioFlashConDettaglio = new ArrayList<LancioVO>();
						LancioVO lancioVO = null;
						Iterator<LancioVO> iterLancioFlash = listLancioFlash.iterator();
						while(iterLancioFlash.hasNext()){
							lancioVO = iterLancioFlash.next();
							if(lancioVO.getDettaglioVO() == null) {
								Log.i("Tgcom24 HD", this.getClass().getSimpleName ()+" dettaglioVO null");
								continue;
							}
							Log.w("DIRETTA", lancioVO.getDettaglioVO().getClass().getSimpleName ());
							// The filtered flash list keeps article, photo-gallery and live-detail
							// items; live details are also cached again under the live key.
							if(lancioVO.getDettaglioVO() instanceof DettaglioArticoloVO ||
							   lancioVO.getDettaglioVO() instanceof DettaglioFotogalleryVO )
								listLancioFlashConDettaglio.add(lancioVO);
							else if(lancioVO.getDettaglioVO() instanceof DettaglioLancioDirettaVO){
								listLancioFlashConDettaglio.add(lancioVO);
								Cache.getInstance().addObject("listLancioFlashDiretta", lancioVO);
							}		
						}
						Cache.getInstance().addObject("listLancioFlash", listLancioFlashConDettaglio);
					}
				} catch(Exception exc){
					Log.e("Tgcom24 HD", exc.getMessage(), exc);
				}
			} else if(tag.equals(DLTAG_LANCIO_MERCATO_ORA_X_ORA)){
				try{
					JSONObject jsonObjectResponse = (JSONObject)response;
					// This feed is the only one mapped with the three-argument mappingListLanci.
					listLancioMercatoOraPerOra = mappingListLanci(jsonObjectResponse,true, true);
					
					//type personalizzato
					for(int i=0; i<listLancioMercatoOraPerOra.size(); i++){
						LancioVO lancioVO = listLancioMercatoOraPerOra.get(i);
						lancioVO.setType(TypeEnum.Lancio_mercato_oraxora);
					}
					
					Cache.getInstance().addObject("listLancioMercatoOraPerOra", listLancioMercatoOraPerOra);
				} catch(Exception exc){
					Log.e("Tgcom24 HD", exc.getMessage(), exc);
				}
			} else if(tag.equals(DLTAG_LANCIO_CALCIO_ORA_X_ORA)){
				try{
					JSONObject jsonObjectResponse = (JSONObject)response;
					listLancioCalcioOraPerOra = mappingListLanci(jsonObjectResponse,true);
					
					//type personalizzato
					for(int i=0; i<listLancioCalcioOraPerOra.size(); i++){
						LancioVO lancioVO = listLancioCalcioOraPerOra.get(i);
						lancioVO.setType(TypeEnum.Lancio_calcio_oraxora);
					}
					
					Cache.getInstance().addObject("listLancioCalcioOraPerOra", listLancioCalcioOraPerOra);
				} catch(Exception exc){
					Log.e("Tgcom24 HD", exc.getMessage(), exc);
				}
			}
			
			// Counting comes after the parsing branches, so a parse exception still moves the
			// total towards completion.
			if(tag.equals(DLTAG_HOMEPAGE) ||
			   tag.equals(DLTAG_LANCIO_FLASH) ||
			   tag.equals(DLTAG_LANCIO_MERCATO_ORA_X_ORA) ||
			   tag.equals(DLTAG_LANCIO_CALCIO_ORA_X_ORA)){
				numDownloadFinished ++;
				checkNumDownload();
				
			}
		}
		
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {
		Log.i("Tgcom24 HD", this.getClass().getSimpleName ()+" - status: " + status+ " - tag: "+tag);
		// A failed download of a known tag also counts as finished, so the page is still built
		// from the feeds that did arrive; each such failure also opens the no-internet dialog
		// once.
		if(tag.equals(DLTAG_HOMEPAGE) ||
		   tag.equals(DLTAG_LANCIO_FLASH) ||
		   tag.equals(DLTAG_LANCIO_MERCATO_ORA_X_ORA) ||
		   tag.equals(DLTAG_LANCIO_CALCIO_ORA_X_ORA)){
			numDownloadFinished ++;
			checkNumDownload();
			homeActivity.runOnUiThread(new Runnable() {
				public void run() {
					App.getInstance().noInternetDialog(homeActivity, null);
				}
			});
		}
	}
	
	private void checkNumDownload()
	{
		try {
			// This becomes true once per cycle, on the last callback; until then this method does
			// nothing.
			if(numDownloadFinished == numDownloadStarted)
			{
				DownloadManager.getInstance().removeDownloadListener(this);
				homeActivity.runOnUiThread(new Runnable(){
					public void run(){
						homeActivity.dismissProgress();
					}
				});
				
				List<LancioVO> listLancioPrincipale   = new ArrayList<LancioVO>();
				List<LancioVO> listLancioColumnLeft   = new ArrayList<LancioVO>();
				List<LancioVO> listLancioColumnRight  = new ArrayList<LancioVO>();
				LancioVO lancioVO = null;
				int i;
				
				// All flash items go first in the main list, in feed order.
				if(listLancioFlash != null){
					for(i=0; i<listLancioFlash.size(); i++){
						lancioVO = listLancioFlash.get(i);
						listLancioPrincipale.add(lancioVO);
					}
				}
				
				// The first transfer-market item heads the right column.
				if(listLancioMercatoOraPerOra != null && listLancioMercatoOraPerOra.size() > 0){
					lancioVO = listLancioMercatoOraPerOra.get(0);
					lancioVO.setType(TypeEnum.Lancio_mercato_oraxora);
					
					listLancioColumnRight.add(lancioVO);
				} 
				
				boolean news_principale_centrale_exists = false;
				boolean bCalcioMercatoOraPerOraAdded = false;
				if(listLancioElenco != null){
					for(i=0; i<listLancioElenco.size(); i++){
						lancioVO = listLancioElenco.get(i);
						
						// The first central item whose type is not Web becomes News_principale in
						// the main list. Later central items of type Articolo_standard,
						// Lancio_flash or Web go to the main list when their size is "piccola" or
						// "grande" and to the left column otherwise. Any other type goes left. For
						// example, central items Articolo, Articolo("grande") and Video end up as
						// headline, main and left.
						if(lancioVO.getBloccoVO().getPos().equals(SportmediasetConstants.BLOCCO_POS_CENTRALE)){
							if(!news_principale_centrale_exists && lancioVO.getType() != TypeEnum.Web){
								lancioVO.setType(TypeEnum.News_principale);
								listLancioPrincipale.add(lancioVO);
								news_principale_centrale_exists = true;
							} else {
								boolean block_central = false;
								if(lancioVO.getType() == TypeEnum.Articolo_standard) 
									block_central = true;
								else if(lancioVO.getType() == TypeEnum.Lancio_flash)
									block_central = true;
								else if(lancioVO.getType() == TypeEnum.Web)
										block_central = true;
								else if(lancioVO.getType() == TypeEnum.Lancio_diretta)
									block_central = false;
								if(block_central){
									if(lancioVO.getBloccoVO().getDimensione().equalsIgnoreCase("piccola") || 
									   lancioVO.getBloccoVO().getDimensione().equalsIgnoreCase("grande"))
										listLancioPrincipale.add(lancioVO);
									else
										listLancioColumnLeft.add(lancioVO);
								} else {
									listLancioColumnLeft.add(lancioVO);
								}
							}
						} else if(lancioVO.getBloccoVO().getPos().equals(SportmediasetConstants.BLOCCO_POS_SINISTRA)){
							listLancioColumnLeft.add(lancioVO);
						} else if(lancioVO.getBloccoVO().getPos().equals(SportmediasetConstants.BLOCCO_POS_DESTRA)){
							listLancioColumnRight.add(lancioVO);
						}
						
						// After the ninth item of the main list (index 8), the first football
						// hour-by-hour item joins the right column, after any right-block items
						// among those nine.
						if(i==8){
							if(listLancioCalcioOraPerOra != null && listLancioCalcioOraPerOra.size() > 0){
								lancioVO = listLancioCalcioOraPerOra.get(0);
								lancioVO.setType(TypeEnum.Lancio_calcio_oraxora);
								
								listLancioColumnRight.add(lancioVO);
								
								bCalcioMercatoOraPerOraAdded = true;
							}
						}
					}
				}
				
				// If the main list was null or had fewer than nine items, the football item is
				// appended at the end of the right column instead.
				if(!bCalcioMercatoOraPerOraAdded){
					if(listLancioCalcioOraPerOra != null && listLancioCalcioOraPerOra.size() > 0){
						lancioVO = listLancioCalcioOraPerOra.get(0);
						lancioVO.setType(TypeEnum.Lancio_calcio_oraxora);
						
						listLancioColumnRight.add(lancioVO);
					}
				}
				
				WebView webView = (WebView)_rootView.findViewById(R.id.home_webview);
				
				// The inherited showData draws the three lists into the WebView; the headline flag
				// and the transfer-market list are passed along.
				showData(menuItemVO, webView, news_principale_centrale_exists, listLancioMercatoOraPerOra, listLancioPrincipale, listLancioColumnLeft, listLancioColumnRight);
			}
			
		} catch (Exception exc) {
			Log.e("Tgcom24 HD", exc.getMessage(), exc);
		}
	}

	@Override
	public void refreshFragment ()
	{
		WebView webView = (WebView)_rootView.findViewById(R.id.home_webview);
		// Blanking the page first keeps old content from showing while the new downloads run.
		webView.loadUrl("about:blank");
		
		download ();
	}
	
}
