/*
 * Lists photo galleries in a grid and opens the chosen one in a full-screen pager. The view start
 * registers the fragment with the shared DownloadManager, downloads JSON from the menu item's
 * index under the tag "fotogallery" and reports a page view. A successful result is turned into a
 * list of LancioVO items, which backs both the grid adapter and the click handler, so grid
 * positions map straight to list indexes. Errors close the progress indicator and show the
 * no-connection dialog; a refresh clears the adapter and downloads again.
 */
package it.obvara.tgcomhd.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import it.obvara.android.tgcom.shared.model.DettaglioFotogalleryVO;
import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.android.tgcom.shared.model.ShareVO;
import it.obvara.android.tgcom.shared.model.TypeEnum;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;
import it.obvara.tgcomhd.App;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.obvara.tgcomhd.activities.PhotoGalleryPagerActivity;
import it.obvara.tgcomhd.adapters.FotogalleryAdapter;
import it.velnobex.utils.ShinyStat;

import java.util.List;

import org.json.JSONObject;

/**
 * Pagina di elenco foto delle fotogallery
 */
@SuppressLint("ValidFragment")
public class PhotoGalleryFragment extends LancioBaseFragment implements DownloadManagerListener, RefreshableFragment {

	/**
	 * Tag sent with the request; callbacks with any other tag are ignored.
	 */
	private static final String DLTAG_FOTOGALLERY = "fotogallery";
	private View _rootView = null;
	private MenuItemVO menuItemVO = null;
	private FotogalleryAdapter fotogalleryAdapter = null;
	
	
	public PhotoGalleryFragment() {
	}

	/**
	 * The menu item is kept in the field and also passed to setMenuItemArgument.
	 */
	public PhotoGalleryFragment(MenuItemVO menuItemVO) {
		super();
		this.menuItemVO = menuItemVO;
		setMenuItemArgument(menuItemVO);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field is overwritten with what getMenuItemArgument returns, so download() uses that
		// value rather than the one from the constructor.
		menuItemVO = getMenuItemArgument();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_rootView = inflater.inflate(R.layout.fotogallery_fragment, container, false);
		homeActivity = (HomeActivity) getActivity();
		download();
		homeActivity.setActionBarHome();
		ShinyStat.view = "Foto";
		ShinyStat.category = "Foto";
		ShinyStat.pageName = "Foto";
		ShinyStat.getShinyStat_pageView(homeActivity);
		// The current view label is also stored on the application object, alongside the static
		// statistics fields.
		App.getInstance().shinyStatCurrentView = ShinyStat.view;
		return _rootView;
	}
	
	public void download() {
		DownloadManager.getInstance().setDownloadListener(this);
		DownloadManager.getInstance().download(menuItemVO.getIndex(), DLTAG_FOTOGALLERY, new JsonObjectResponseHandler("UTF-8"));
	}

	@Override
	public void onDownloadStarted(Object tag) {
		if (tag.equals(DLTAG_FOTOGALLERY)) {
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
	}

	@Override
	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, 
								Object tag) {
		Log.i("Tgcom24 HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		// Only a successful status with this tag is handled; any other status with this tag does
		// nothing here.
		if (status == DownloadManagerStatusEnum.ConnectionSuccess &&
				tag.equals(DLTAG_FOTOGALLERY)) {
			try {
				// The listener is released and the progress indicator closed before mapping, so a
				// failure in mapping still leaves both done.
				DownloadManager.getInstance().removeDownloadListener(this);
				homeActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						homeActivity.dismissProgress();
					}
				});

				JSONObject jsonObjectResponse = (JSONObject) response;
				// The mapped list is final because the posted adapter code and the click listener
				// both read it.
				final List<LancioVO> listLancio = mappingListLanci(jsonObjectResponse, true);
				homeActivity.runOnUiThread(new Runnable() {
					  @Override
					  public void run() {
							FragmentManager fragmentManager = homeActivity.getSupportFragmentManager();
							fotogalleryAdapter = new FotogalleryAdapter(homeActivity, fragmentManager, listLancio);
							GridView gridview_fotogallery = (GridView) _rootView.findViewById(R.id.gridview_fotogallery);
							gridview_fotogallery.setAdapter(fotogalleryAdapter);			

							// The click position indexes the same list the adapter shows, so item
							// N of the grid is listLancio.get(N).
							gridview_fotogallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
														int position, long id) {
									try {
										Log.i("Tgcom24 HD", PhotoGalleryFragment.this.getClass().getSimpleName() + " onItemClick - position: " + position);
										LancioVO lancioVO = listLancio.get(position);
										// Only items of type Fotogallery open the pager; clicks on
										// any other type do nothing.
										if (lancioVO.getType() == TypeEnum.Fotogallery) {
											DettaglioFotogalleryVO dettaglioFotogalleryVO = (DettaglioFotogalleryVO) lancioVO.getDettaglioVO();
											
											// Two parallel arrays sized to the gallery: for a
											// gallery of 3 entries, images[i] and didascalias[i]
											// come from entry i's "immagine_big" and "didascalia",
											// for i from 0 to 2.
											String[] images = new String[dettaglioFotogalleryVO.getGallery().length()];
											String[] didascalias = new String[dettaglioFotogalleryVO.getGallery().length()];
											// A missing key in any entry throws before the intent
											// is built, so the pager is not opened and the error
											// is only logged.
											for (int i=0; i<dettaglioFotogalleryVO.getGallery().length(); i++) {
												JSONObject jsonObjectGallery = dettaglioFotogalleryVO.getGallery().getJSONObject(i);
												images[i] = jsonObjectGallery.getString("immagine_big");
												didascalias[i] = jsonObjectGallery.getString("didascalia");
											}

									Intent intent = new Intent(homeActivity, PhotoGalleryPagerActivity.class);
									// The pager always opens on the first photo, whichever gallery
									// was chosen.
									intent.putExtra("position", 0);
									intent.putExtra("images", images);
									intent.putExtra("didascalias", didascalias);
									intent.putExtra("titolo", dettaglioFotogalleryVO.getTitolo());

									// dati di condivisione in share
									ShareVO shareVO = new ShareVO(dettaglioFotogalleryVO);

									// The share data built from the gallery detail travels with
									// the intent to the pager activity.
									intent.putExtra("shareVO", shareVO);
									homeActivity.startActivity(intent);
								}
							  }catch (Exception e) {
									Log.e("Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
							  }
								
							}
							});
							
					  }
				});
			} catch (Exception e) {
				Log.e("Tgcom24 HD", e.getMessage(), e);
			}
			
		}
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {
		Log.i("Tgcom24 HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		// On error the progress indicator is closed and the no-connection dialog is shown, as two
		// posts that run in that order on the UI thread.
		if (tag.equals(DLTAG_FOTOGALLERY)) {
			DownloadManager.getInstance().removeDownloadListener(this);
			homeActivity.runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
					  homeActivity.dismissProgress();
				  }
			});
			homeActivity.runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
					  App.getInstance().noInternetDialog(homeActivity, null);
				  }
			});	

		}
	}

	@Override
	public void refreshFragment() {
		// The adapter exists only after a successful download; its list is set to null and the
		// grid redrawn before the new request starts.
		if (fotogalleryAdapter != null) {
			fotogalleryAdapter.setListLancio(null);
			fotogalleryAdapter.notifyDataSetChanged();
		}
		download();
	}
}
