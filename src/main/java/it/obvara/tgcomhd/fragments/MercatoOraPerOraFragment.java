/*
 * Shows the hour-by-hour feed of launches already held in the shared Cache, picking the cached
 * list from the "typeEnum" argument. onCreateView builds the list and sets the action bar title.
 * onResume relies on the homeActivity set there to record the page view and show the advert slot.
 */
package it.obvara.tgcomhd.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.model.TypeEnum;
import it.obvara.android.tgcom.shared.utils.Cache;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.obvara.tgcomhd.adapters.MercatoOraPerOraAdapter;
import it.velnobex.utils.ShinyStat;

import java.util.ArrayList;
import java.util.List;

public class MercatoOraPerOraFragment extends BaseFragment {
	private View _rootView = null;
	protected HomeActivity homeActivity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			Bundle bundle = getArguments();
			// The caller must pass "typeEnum" in the arguments. Without arguments this lookup
			// throws, the exception is caught below, and the view may be left unset.
			TypeEnum typeEnum = (TypeEnum) bundle.getSerializable("typeEnum");

			_rootView = inflater.inflate(R.layout.mercato_ora_per_ora_activity, container, false);
			homeActivity = (HomeActivity) getActivity();

			final ListView listMercatoOraPerOra = (ListView) _rootView.findViewById(R.id.list_mercato_ora_per_ora);

			List<LancioVO> listLancioMercatoOraPerOra = null;
			// Only the mercato and calcio hour-by-hour types select a cached list; any other value
			// hands the adapter a null list.
			if(typeEnum == TypeEnum.Lancio_mercato_oraxora) {
				listLancioMercatoOraPerOra = (ArrayList)Cache.getInstance().getObject("listLancioMercatoOraPerOra");
			} else if(typeEnum == TypeEnum.Lancio_calcio_oraxora) {
				listLancioMercatoOraPerOra = (ArrayList)Cache.getInstance().getObject("listLancioCalcioOraPerOra");
			}

			final MercatoOraPerOraAdapter mercatoOraPerOraAdapter = new MercatoOraPerOraAdapter(homeActivity, listLancioMercatoOraPerOra);

			// onCreateView already runs on the UI thread, so runOnUiThread sets the adapter
			// immediately rather than posting it.
			homeActivity.runOnUiThread(new Runnable() {
				public void run() {
					listMercatoOraPerOra.setAdapter(mercatoOraPerOraAdapter);
				}
			});

			Resources resources = getResources();
			homeActivity.setActionBarBase(resources.getString(R.string.ultimissime));
		} catch (Exception e) {
            Log.e("Tgcom24 HD", getClass().getSimpleName() + " - " + e.getMessage(), e);
		}
		return _rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The three static ShinyStat fields are all set before the page-view call is made.
		ShinyStat.view = "Home";
        ShinyStat.category = "Ultimissime";
        ShinyStat.pageName = "Ultimissime";
        ShinyStat.getShinyStat_pageView(homeActivity);

        homeActivity.showAdv("ultimissime");
	}
}
