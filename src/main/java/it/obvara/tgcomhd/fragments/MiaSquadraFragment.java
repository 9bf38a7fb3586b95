/*
 * Shows a grid of teams loaded as JSON from the address held in the menu item's index. Creating
 * the view registers the fragment as download listener, starts the request under the tag "squadre"
 * and reports a page view. The download callbacks show and then hide the host's progress
 * indicator, and a successful result fills the grid with an adapter over the response's "menu"
 * array. Refreshing hands the adapter null in place of its array and repeats the same download.
 */
package it.obvara.tgcomhd.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.commons.net.DownloadManager;
import it.obvara.commons.net.DownloadManagerListener;
import it.obvara.commons.net.DownloadManagerStatusEnum;
import it.obvara.commons.net.responsehandlers.JsonObjectResponseHandler;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.obvara.tgcomhd.adapters.MiaSquadraAdapter;
import it.velnobex.utils.ShinyStat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pagina mia squadra 
 */
@SuppressLint("ValidFragment")
public class MiaSquadraFragment extends BaseFragment implements DownloadManagerListener, RefreshableFragment {
	
	/**
	 * Tag sent with the request; every callback compares against it, so callbacks carrying any
	 * other tag from the shared DownloadManager are ignored.
	 */
	private static final String DLTAG_SQUADRE = "squadre";
	private View _rootView = null;
	
	protected HomeActivity homeActivity = null;
	private MenuItemVO menuItemVO = null;
	private MiaSquadraAdapter miaSquadraAdapter = null;

	public MiaSquadraFragment() {
	}

	/**
	 * The menu item must be given here before the view is created, since download() dereferences
	 * it; the no-argument constructor leaves it null.
	 */
	public MiaSquadraFragment(MenuItemVO menuItemVO) {
		super();
		this.menuItemVO = menuItemVO;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Tgcom24 HD", getClass().getName() + " - onCreate");
		try {
			_rootView = inflater.inflate(R.layout.mia_squadra_fragment, container, false);
			// The host is cast to HomeActivity, so any other host throws here; the catch below
			// only logs it, and the already inflated view is still returned.
			homeActivity = (HomeActivity) getActivity();
			homeActivity.setActionBarHome();
			
			download();
			// All three static statistics fields get the same label just before the page-view
			// call.
			ShinyStat.view = "Regionali";
			ShinyStat.category = "Regionali";
			ShinyStat.pageName = "Regionali";
			ShinyStat.getShinyStat_pageView(homeActivity);
			
		} catch (Exception e) {
			Log.e("Tgcom24 HD", e.getMessage(), e);
		}
		return _rootView;
	}
	
	private void download() {
		// Registered before the request starts so that even the start callback reaches this
		// fragment; every finish or error path for this tag removes it again.
		DownloadManager.getInstance().setDownloadListener(this);
		DownloadManager.getInstance().download(menuItemVO.getIndex(), DLTAG_SQUADRE, new JsonObjectResponseHandler("UTF-8"));
	}

	@Override
	public void onDownloadStarted(Object tag) {
		if (tag.equals(DLTAG_SQUADRE)) {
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
		// The raw-byte completion only releases the listener and closes the progress indicator;
		// the grid is filled only by the Object overload below.
		if (tag.equals(DLTAG_SQUADRE)) {
			DownloadManager.getInstance().removeDownloadListener(this);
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
		Log.i("Tgcom24 HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		// Only a successful status with this tag is handled; the array is read here on the
		// callback thread, and only the grid and adapter work is posted to the UI thread.
		if (status == DownloadManagerStatusEnum.ConnectionSuccess &&
			tag.equals(DLTAG_SQUADRE)) {
			try {
				JSONObject jsonObjectResponse = (JSONObject) response;
				final JSONArray jsonArraySquadre = jsonObjectResponse.getJSONArray("menu");
				homeActivity.runOnUiThread(new Runnable() {
					  @Override
					  public void run() {
							GridView gridview_mia_squadra = (GridView) _rootView.findViewById(R.id.gridview_mia_squadra);
							miaSquadraAdapter = new MiaSquadraAdapter(homeActivity, menuItemVO, jsonArraySquadre);
							gridview_mia_squadra.setAdapter(miaSquadraAdapter);
					  }
				});
			} catch (Exception e) {
				Log.e("Tgcom24 HD", e.getMessage(), e);
			}
			// Runs even when reading the array failed, so the listener is released and the
			// progress indicator closes in both cases.
			DownloadManager.getInstance().removeDownloadListener(this);
			homeActivity.runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
					  homeActivity.dismissProgress();
				  }
			});
		}
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, 
								Object tag) {
		Log.i("Tgcom24 HD", getClass().getSimpleName() + " - status: " + status + " - tag: " + tag);
		// An error releases the listener and closes the progress indicator; the grid keeps
		// whatever it already showed.
		if (tag.equals(DLTAG_SQUADRE)) {
			DownloadManager.getInstance().removeDownloadListener(this);
			homeActivity.runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
					  homeActivity.dismissProgress();
				  }
			});
		}
	}

	@Override
	public void refreshFragment() {
		// The adapter exists only after a successful download; before that a refresh just starts
		// the download.
		if (miaSquadraAdapter != null) {
			miaSquadraAdapter.setJsonArraySquadre(null);
			miaSquadraAdapter.notifyDataSetChanged();
		}
		download();
	}
	
}
