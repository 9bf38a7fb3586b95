/*
 * Builds the right-hand panel of the home screen. It has a live button taken from the cached
 * "listLancioFlashDiretta" item, a Video24 button and an advert slot. onCreateView wires the live
 * button and searches the MenuHandler menu for the Video24 entry. It then downloads that entry's
 * first sub-menu as JSON. onDownloadFinished maps the response, stores it in Cache under
 * "listLancioElencoVideo24" and calls setVideo24Button on the UI thread, which reads that cache
 * entry back. The progress indicator is shown when the tagged download starts and dismissed on
 * every finishing or error path. onDestroyView unregisters the fragment from DownloadManager.
 */
package it.obvara.tgcomhd.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.handlerexploit.prime.utils.ImageManager;

import it.obvara.android.tgcom.shared.SportmediasetConstants;
import it.obvara.android.tgcom.shared.model.DettaglioLancioDirettaVO;
import it.obvara.android.tgcom.shared.model.DettaglioVideoVO;
import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.android.tgcom.shared.utils.Cache;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;
import it.obvara.tgcomhd.AdvHandler;
import it.obvara.tgcomhd.App;
import it.obvara.tgcomhd.MenuHandler;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.obvara.tgcomhd.activities.VideoDetailActivity;
import it.velnobex.utils.ShinyStat;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ContentRightFragment extends SherlockFragment implements DownloadManagerListener{
	
	/**
	 * Distinguishes this fragment's download in the shared DownloadManager callbacks.
	 */
	private static final String DLTAG_VIDEO_24 = "dltag_contentrightfragment_video24_download";
	
	private View _rootView = null;
		
	private HomeActivity homeActivity = null;
	
	public ContentRightFragment(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// The theme is set before inflation so that the inflated views pick it up.
		getActivity().setTheme(R.style.Finelco);
		
		homeActivity = (HomeActivity)getActivity();
		
		_rootView = inflater.inflate(R.layout.content_right_fragment, container, false);
		
		// Every setup step sits in one try. The first failure skips all later steps, and the
		// inflated view is still returned.
		try {
			final String link_live = App.getInstance().getConfiguration().getString("link_live");
			final String link_risultati = App.getInstance().getConfiguration().getString("link_risultati");
			
			Log.d("Tgcom24 HD", getClass().getSimpleName() + " - link_live: " + link_live);
			Log.d("Tgcom24 HD", getClass().getSimpleName() + " - link_risultati: " + link_risultati);
			
			final ImageView btnDirettaLive = (ImageView) _rootView.findViewById(R.id.btn_live); 
			
			// Requires the live item to be cached already. If it is absent, the failure lands in
			// the catch below and the later setup is skipped.
			LancioVO lancioDiretta = (LancioVO)Cache.getInstance().getObject("listLancioFlashDiretta");
			final DettaglioLancioDirettaVO dettaglioLancioDirettaVO = (DettaglioLancioDirettaVO)lancioDiretta.getDettaglioVO();			
			
			// The image loads asynchronously. A null bitmap leaves the button's existing image in
			// place.
			ImageManager.getInstance(homeActivity).get(dettaglioLancioDirettaVO.getImmagine(), new ImageManager.OnImageReceivedListener() {
				@Override
				public void onImageReceived(String source, Bitmap bitmap) {
					if (bitmap != null) {
						btnDirettaLive.setImageBitmap(bitmap);								
					}					
				}
			});
			
			if (btnDirettaLive != null) {
				btnDirettaLive.setOnClickListener(new View.OnClickListener() {							
					@Override
					public void onClick(View v) {
						ShinyStat.view = "Dirette";
						ShinyStat.category = "Dirette";
						ShinyStat.pageName = "Live24";
						
						ShinyStat.view = "home";
						ShinyStat.category = "video|live24";
						ShinyStat.pageName = "Live24";

						ShinyStat.getShinyStat_pageView(homeActivity);

						// Opens the player with the live item's streaming URL and connection, and
						// sets lancioIsLive24 to true.
						Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
						
						intent.putExtra("urlVideo", dettaglioLancioDirettaVO.getUrl_streaming());
						intent.putExtra("connection", dettaglioLancioDirettaVO.getConnection());
						
						intent.putExtra("titolo", dettaglioLancioDirettaVO.getTitolo());
						intent.putExtra("lancioIsLive24", true);
						
						getActivity().startActivity(intent);
					}
				});
			}
			
			// Checks each top-level item first and then its sub-menus. The first match wins. For
			// example, with menu [A(subs B, C), D] where C and D are of type Video24, C is picked
			// because A's sub-menus are scanned before D.
			MenuItemVO video24MenuItem = null;
			Iterator<MenuItemVO> iterMenuItemVO = MenuHandler.getInstance().listMenuItemVO.iterator();
			while (iterMenuItemVO.hasNext()) {
				MenuItemVO menuItemVO = iterMenuItemVO.next();
				if(menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_VIDEO24)){
					video24MenuItem = menuItemVO;
					break;
				} else {
					// Each top-level item that is not Video24 must have a non-null sub-menu list,
					// which this loop walks.
					for(int i = 0; i < menuItemVO.getListSubMenu().size(); i++) {
						MenuItemVO subItem = menuItemVO.getListSubMenu().get(i);
						if(subItem.getType().equals(SportmediasetConstants.MENU_TYPE_VIDEO24)){
							video24MenuItem = subItem;
							break;
						}
					}
					
					// The inner break leaves only the sub-menu loop, so this check ends the outer
					// search as well.
					if(video24MenuItem != null){
						break;
					}
				}
			}
			
			// If no Video24 entry exists, nothing is downloaded and the Video24 button is never
			// set up.
			if(video24MenuItem != null){
				DownloadManager.getInstance().setDownloadListener(this);
				// Downloads the first sub-menu of the Video24 entry, so that entry needs at least
				// one sub-item.
				DownloadManager.getInstance().download(video24MenuItem.getListSubMenu().get(0).getIndex(),
						DLTAG_VIDEO_24, new JsonObjectResponseHandler("UTF-8"));
			}
			
			// The listener removes itself on its first call, so it reacts to only one advert load.
			AdvHandler.getInstance().setAdvLoadedListener(new AdvHandler.AdvLoadedListener() {
				
				@Override
				public void onAdvLoaded() {
					AdvHandler.getInstance().setAdvLoadedListener(null);
				}
			});	
			
			
			// Requests the "notizie" advert for the "home" section into the R.id.ad view of this
			// panel.
			showAdv("notizie", "home");
			
		} catch (Exception e) {
			Log.e("Tgcom24 HD", e.getMessage(), e);
		}
		
		return _rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering here stops later download callbacks from reaching a fragment whose view is
		// gone.
		DownloadManager.getInstance().removeDownloadListener(this);
	}

	/**
	 * Both overloads place the advert into R.id.ad inside this fragment's root view. This one also
	 * passes a type.
	 */
	public void showAdv(String type, String section) {
		AdvHandler.getInstance().showAdvBySection(_rootView, type, section, R.id.ad);
	}
	public void showAdv(String section) {
		AdvHandler.getInstance().showAdvBySection(_rootView, section, R.id.ad);
	}
	
	/**
	 * Reads the list that onDownloadFinished caches, so it must run after that store. The first
	 * entry supplies the title, the description and the video that opens on a tap.
	 */
	private void setVideo24Button(){
		View btnVideo24 = _rootView.findViewById(R.id.layout_video24_button);
		
		List<LancioVO> listLancioVideo24 = (List<LancioVO>)Cache.getInstance().getObject("listLancioElencoVideo24");
		final LancioVO lancioVideo24 = listLancioVideo24.get(0);
		
		TextView tvTitle = (TextView)_rootView.findViewById(R.id.text_video24_title);
		TextView tvDescription = (TextView)_rootView.findViewById(R.id.text_video24_description);
		
		tvTitle.setText(lancioVideo24.getTitolo());
		tvDescription.setText(lancioVideo24.getDescrizione());
		
		final DettaglioVideoVO dettaglioVideo24 = (DettaglioVideoVO)lancioVideo24.getDettaglioVO();
		
		if(btnVideo24 != null){
			btnVideo24.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShinyStat.view = "Home";
					ShinyStat.category = "Video|Video24";
					ShinyStat.pageName = "Video24";
					ShinyStat.getShinyStat_pageView(homeActivity);

					// Opens the player with the Android video link and connection of the first
					// Video24 item, and sets lancioIsVideo24 to true.
					Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
					
					intent.putExtra("urlVideo", dettaglioVideo24.getLink_video_android());
					intent.putExtra("connection", dettaglioVideo24.getConnection());
					
					intent.putExtra("titolo", dettaglioVideo24.getTitolo());
					intent.putExtra("lancioIsVideo24", true);
					
					getActivity().startActivity(intent);
				}
			});
		}
	}
	
	@Override
	public void onDownloadStarted(Object tag) {
		if(tag.equals(DLTAG_VIDEO_24)){
			homeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					homeActivity.showProgress(false);
				}
			});
		}
	}
	
	@Override
	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag) {
		// On this overload only the progress indicator is dismissed.
		if(tag.equals(DLTAG_VIDEO_24)){
			homeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					homeActivity.dismissProgress();
				}
			});
		}
	}
	
	@Override
	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag) {
		
		if(tag.equals(DLTAG_VIDEO_24)){
			try {
				JSONObject jsonObjectResponse = (JSONObject) response;
				
				//mapping lista lanci
				List<LancioVO> listLancioElenco = LancioBaseFragment.mappingListLanci(jsonObjectResponse, true);
				// The mapped list is cached before the UI runnable is posted, because
				// setVideo24Button reads it from the cache.
				Cache.getInstance().addObject("listLancioElencoVideo24", listLancioElenco);
				
				homeActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						setVideo24Button();
					}
				});
			} catch (Exception e) {
				Log.e("Tgcom24 HD", e.getMessage(), e);
			}
		}
		
		// Sits outside the try, so the progress indicator is dismissed even when mapping fails.
		if(tag.equals(DLTAG_VIDEO_24)){
			homeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					homeActivity.dismissProgress();
				}
			});
		}
	}
	
	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {
		// On an error with this tag, only the progress indicator is dismissed. The listener stays
		// registered until onDestroyView.
		if(tag.equals(DLTAG_VIDEO_24)){
			homeActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					homeActivity.dismissProgress();
				}
			});
		}
	}
}
