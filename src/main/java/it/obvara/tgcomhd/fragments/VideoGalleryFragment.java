/*
 * Shows one sub-section's videos as a grid. It downloads a JSON listing from the sub-menu item's
 * index, tagging the request with "videogallery" plus the sub-menu label so instances for
 * different sub-sections can tell their events apart. On success the JSON is mapped to a list of
 * LancioVO, and a VideoGalleryAdapter is attached to the grid on the UI thread. A click on a video
 * or live entry opens VideoDetailActivity with the stream URL, connection, title and section
 * names. On error the fragment unregisters, hides the progress and shows the no-internet dialog.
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

import it.obvara.android.tgcom.shared.model.DettaglioLancioDirettaVO;
import it.obvara.android.tgcom.shared.model.DettaglioVideoVO;
import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.android.tgcom.shared.model.TypeEnum;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;
import it.obvara.tgcomhd.App;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.obvara.tgcomhd.activities.VideoDetailActivity;
import it.obvara.tgcomhd.adapters.VideoGalleryAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * Receives its menu items through the constructor, which also keeps them in its arguments.
 */
@SuppressLint("ValidFragment")
public class VideoGalleryFragment extends LancioBaseFragment implements DownloadManagerListener {
	private View _rootView = null;
	private MenuItemVO menuItemVO = null;
	private MenuItemVO sub_menuItemVO = null;
	private final static String DLTAG_VIDEOGALLERY = "videogallery";

	/**
	 * Used when the system re-creates the fragment. Both menu items stay null until onCreate reads
	 * them back from the arguments.
	 */
	public VideoGalleryFragment() {
	}

	public VideoGalleryFragment(MenuItemVO menuItemVO, MenuItemVO sub_menuItemVO) {
		this.menuItemVO = menuItemVO;
		this.sub_menuItemVO = sub_menuItemVO;
		// Kept in the arguments too, which the framework hands back when it recreates the fragment.
		setMenuItemArgument(menuItemVO);
		// Uses getArguments() directly, so it must come after setMenuItemArgument.
		getArguments().putSerializable("sub_menuItemVO", sub_menuItemVO);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwrites the values the constructor set, so both construction paths end with the same
		// field state.
		menuItemVO = getMenuItemArgument();
		sub_menuItemVO = (MenuItemVO) getArguments().getSerializable("sub_menuItemVO");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_rootView = inflater.inflate(R.layout.videogallery_fragment, container, false);
		// homeActivity is not declared in this class. It is set here before download(), because
		// every callback uses it.
		homeActivity = (HomeActivity) getActivity();
		// A new download starts each time the view is created.
		download();
		return _rootView;
	}

	public void download() {
		DownloadManager.getInstance().setDownloadListener(this);
		// The sub-menu's index is the address to fetch. The tag joins the prefix and label, so the
		// label "Sport" gives "videogallerySport"; each callback rebuilds the same string to
		// filter events.
		DownloadManager.getInstance().download(sub_menuItemVO.getIndex(), DLTAG_VIDEOGALLERY + sub_menuItemVO.getLabel(),
				new JsonObjectResponseHandler("UTF-8"));
	}

	@Override
	public void onDownloadStarted(Object tag) {
		if (tag.equals(DLTAG_VIDEOGALLERY + sub_menuItemVO.getLabel())) {
			// The posted runnable is empty, so the start of a download has no visible effect.
			homeActivity.runOnUiThread(new Runnable() {
				public void run() {
				}
			});
		}
	}

	@Override
	public void onDownloadFinished(byte[] response, DownloadManagerStatusEnum status, Object tag) {
	}

	@Override
	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag) {
		if (status == DownloadManagerStatusEnum.ConnectionSuccess && tag.equals(DLTAG_VIDEOGALLERY + sub_menuItemVO.getLabel())) {
			try {
				Log.i("Tgcom24 HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
				DownloadManager.getInstance().removeDownloadListener(this);
				homeActivity.runOnUiThread(new Runnable() {
					public void run() {
						homeActivity.dismissProgress(true);
					}
				});
				JSONObject jsonObjectResponse = (JSONObject) response;
				// Mapping runs on the callback's thread before anything is posted. The list is
				// final so the UI runnable and the click listener can capture it.
				final List<LancioVO> listLancio = mappingListLanci(jsonObjectResponse, true);
				homeActivity.runOnUiThread(new Runnable() {
					public void run() {
						FragmentManager fragmentManager = homeActivity.getSupportFragmentManager();
						VideoGalleryAdapter videoGalleryAdapter = new VideoGalleryAdapter(homeActivity, fragmentManager, listLancio);
						GridView gridview_videogallery = (GridView) _rootView.findViewById(R.id.gridview_videogallery);
						gridview_videogallery.setAdapter(videoGalleryAdapter);
						gridview_videogallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								try {
									Log.i("Tgcom24 HD", VideoGalleryFragment.this.getClass().getSimpleName() + " onItemClick - position: " + position);
									// The position indexes the same list that was handed to the
									// adapter.
									LancioVO lancioVO = listLancio.get(position);
									// Only Video and Lancio_diretta entries open the player, and
									// other types do nothing. Both branches send the same extra
									// keys: lancioIsDiretta marks which kind it is, and urlVideo
									// holds either the video link or the streaming URL.
									if (lancioVO.getType() == TypeEnum.Video) {

										Log.i("Tgcom24 HD", getClass().getSimpleName() + " - video - dettaglio id: "
												+ lancioVO.getDettaglioVO().getInternalId());
										DettaglioVideoVO dettaglioVideoVO = (DettaglioVideoVO) lancioVO.getDettaglioVO();
										Intent intent = new Intent(homeActivity, VideoDetailActivity.class);
										intent.putExtra("lancioIsDiretta", false);
										intent.putExtra("urlVideo", dettaglioVideoVO.getLink_video_android());
										intent.putExtra("connection", dettaglioVideoVO.getConnection());
										intent.putExtra("titolo", lancioVO.getTitolo());
										intent.putExtra("nome_sezione", menuItemVO.getLabel());
										intent.putExtra("nome_sottosezione", sub_menuItemVO.getLabel());
										startActivity(intent);
									} else if (lancioVO.getType() == TypeEnum.Lancio_diretta) {
										DettaglioLancioDirettaVO dettaglioDiretta = (DettaglioLancioDirettaVO) lancioVO.getDettaglioVO();
										Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
										intent.putExtra("lancioIsDiretta", true);
										intent.putExtra("urlVideo", dettaglioDiretta.getUrl_streaming());
										intent.putExtra("connection", dettaglioDiretta.getConnection());
										intent.putExtra("titolo", lancioVO.getTitolo());
										intent.putExtra("nome_sezione", menuItemVO.getLabel());
										intent.putExtra("nome_sottosezione", sub_menuItemVO.getLabel());
										getActivity().startActivity(intent);
									}
								} catch (Exception e) {
									// A failed cast or a missing detail object is logged, and the
									// click then has no effect.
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
		if (tag.equals(DLTAG_VIDEOGALLERY + sub_menuItemVO.getLabel())) {
			Log.i("Tgcom24 HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
			DownloadManager.getInstance().removeDownloadListener(this);
			homeActivity.runOnUiThread(new Runnable() {
				public void run() {
					homeActivity.dismissProgress(true);
				}
			});
			// Posted after the dismiss runnable, so the progress is hidden before the dialog
			// appears.
			homeActivity.runOnUiThread(new Runnable() {
				public void run() {
					App.getInstance().noInternetDialog(homeActivity, null);
				}
			});
		}
	}
}
