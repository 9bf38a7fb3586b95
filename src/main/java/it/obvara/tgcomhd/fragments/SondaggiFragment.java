/*
 * Loads a poll list for one menu entry and shows it in a grid. onCreateView inflates the layout,
 * registers this fragment as the shared DownloadManager's listener and requests the menu item's
 * index as JSON. Callbacks act only on the "sondaggi" tag. On success the listener is removed, the
 * progress is dismissed, the base class maps the JSON to LancioVO items and the adapter is built
 * on the UI thread. On error a no-connection dialog appears. refreshFragment empties the adapter
 * and repeats the download.
 */
package it.obvara.tgcomhd.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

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
import it.obvara.tgcomhd.adapters.SondaggiAdapter;
import it.velnobex.utils.ShinyStat;

import java.util.List;

import org.json.JSONObject;

/**
 * The menu item comes in through this constructor, which also keeps it in the fragment
 * arguments; the annotation silences the lint check that flags such a constructor.
 */
@SuppressLint("ValidFragment")
public class SondaggiFragment extends LancioBaseFragment implements DownloadManagerListener, RefreshableFragment {

	/**
	 * Kept so the UI-thread runnable started from the download callback can find the grid after
	 * the response arrives.
	 */
	private View _rootView = null;	
	/**
	 * Set by the constructor and read back from the arguments in onCreate, so a fragment recreated
	 * through the empty constructor still has it.
	 */
	private MenuItemVO menuItemVO = null;
	private SondaggiAdapter sondaggiAdapter = null;

	/**
	 * The shared DownloadManager reports each request with its tag; callbacks whose tag differs
	 * from this one are ignored.
	 */
	private static final String DLTAG_SONDAGGI = "sondaggi";

	public SondaggiFragment() {
	}

	public SondaggiFragment(MenuItemVO menuItemVO) {
		super();
		this.menuItemVO = menuItemVO;
		setMenuItemArgument(menuItemVO);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading from the arguments, not the field, covers recreation through the no-arg
		// constructor, where the field would still be null.
		menuItemVO = getMenuItemArgument();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		_rootView = inflater.inflate(R.layout.sondaggi_fragment, container, false); 
		homeActivity = (HomeActivity) getActivity();
		// Runs after inflation because the success callback looks up the grid inside _rootView.
		download();
		homeActivity.setActionBarHome();

		ShinyStat.view = "Dite_la_vostra";
		ShinyStat.category = "Dite_la_vostra";
		ShinyStat.pageName = "Dite_la_vostra";
		ShinyStat.getShinyStat_pageView(homeActivity);
		
		App.getInstance().shinyStatCurrentView = ShinyStat.view;

		return _rootView;
	}

	public void download() {
		// The listener is registered before the request starts so that onDownloadStarted reaches
		// this fragment.
		DownloadManager.getInstance().setDownloadListener(this);
		DownloadManager.getInstance().download(menuItemVO.getIndex(), DLTAG_SONDAGGI, new JsonObjectResponseHandler("UTF-8"));
	}

	@Override
	public void onDownloadStarted(Object tag) {
		if (tag.equals(DLTAG_SONDAGGI)) {
			homeActivity.runOnUiThread(new Runnable() {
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
	public void onDownloadFinished(Object response, DownloadManagerStatusEnum status, Object tag) {
		Log.i("Tgcom24 HD",getClass().getSimpleName() + " - status: "+status + " - tag: "+tag);
		// Any status other than ConnectionSuccess is ignored here.
		if (status==DownloadManagerStatusEnum.ConnectionSuccess) {

			if (tag.equals(DLTAG_SONDAGGI)) {
				try {

					// Removed once the response is handled, so later downloads made through the
					// shared manager no longer call back into this fragment.
					DownloadManager.getInstance().removeDownloadListener(this);

					homeActivity.runOnUiThread(new Runnable() {
						public void run() {
							homeActivity.dismissProgress();
						}
					});

					// The cast holds because download() passes a JsonObjectResponseHandler.
					JSONObject jsonObjectResponse = (JSONObject) response;

					final List<LancioVO> listLancio = super.mappingListLanci(jsonObjectResponse, true);

					// Adapter creation and grid setup are posted to the UI thread, because views
					// may only be changed there.
					homeActivity.runOnUiThread(new Runnable() {
						public void run() {
							FragmentManager fragmentManager = homeActivity.getSupportFragmentManager();
							sondaggiAdapter = new SondaggiAdapter(homeActivity,fragmentManager, listLancio);
							GridView gridview_sondaggi = (GridView) _rootView.findViewById(R.id.gridview_sondaggi);
							gridview_sondaggi.setAdapter(sondaggiAdapter);
							gridview_sondaggi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {					
									try {
										Log.i("Tgcom24 HD", SondaggiFragment.this.getClass().getSimpleName()+" onItemClick - position: " + position);
										// position indexes the same listLancio the adapter was
										// built from, so clicked cell and item match.
										LancioVO lancioVO = listLancio.get(position);
										if (lancioVO.getType()==TypeEnum.Sondaggio) {
											Log.i("Tgcom24 HD", getClass().getSimpleName()+" - Sondaggi - dettaglio id: " + lancioVO.getDettaglioVO().getInternalId());
										}
									} catch (Exception e) {
										Log.e("Tgcom24 HD", getClass().getSimpleName()+" - "+e.getMessage(),e);
									}
								}
							});
						}
					});

				} catch (Exception e) {
					Log.e("Tgcom24 HD", e.getMessage(),e);
				}
			}

		}
	}

	@Override
	public void onDownloadError(DownloadManagerStatusEnum status, Object tag) {
		Log.i("Tgcom24 HD",getClass().getSimpleName() + " - status: "+status + " - tag: "+tag);
		if (tag.equals(DLTAG_SONDAGGI)) {
			// On error the listener is dropped, the progress is dismissed and a no-connection
			// dialog is shown.
			DownloadManager.getInstance().removeDownloadListener(this);
			homeActivity.runOnUiThread(new Runnable() {
				public void run() {
					homeActivity.dismissProgress();
				}
			});

			homeActivity.runOnUiThread(new Runnable() {
				public void run() {
					App.getInstance().noInternetDialog(homeActivity,null);
				}
			});
		}
	}

	/**
	 * Clearing the adapter's list empties the grid while the new request runs; download()
	 * registers the listener again.
	 */
	public void refreshFragment() {
		if (sondaggiAdapter!=null) {
			sondaggiAdapter.setListLancio(null);
			sondaggiAdapter.notifyDataSetChanged();
		}
		download();
	}
}
