/*
 * Pages through detail screens for the list held in the shared Cache under "listLancioElenco".
 * getCount and getItem read that cached list on every call, so it must be stored before the pager
 * asks for pages. The DettaglioVO subtype of each item picks an article, photo gallery or video
 * fragment. Article fragments are kept by position, so that notifyDataSetChanged(boolean) can tell
 * each one to refresh its text size before the normal pager refresh.
 */
package it.obvara.tgcomhd.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import it.obvara.android.tgcom.shared.model.DettaglioArticoloVO;
import it.obvara.android.tgcom.shared.model.DettaglioFotogalleryVO;
import it.obvara.android.tgcom.shared.model.DettaglioVO;
import it.obvara.android.tgcom.shared.model.DettaglioVideoVO;
import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.utils.Cache;
import it.obvara.tgcomhd.fragments.DettaglioArticoloFragment;
import it.obvara.tgcomhd.fragments.DettaglioFotogalleryFragment;
import it.obvara.tgcomhd.fragments.DettaglioVideoFragment;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class DettaglioPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds only article fragments, keyed by page position; building a position again replaces its
     * entry, and no entries are removed.
     */
    private Hashtable<Integer, Fragment> hshFragment = null;

    private Activity activity = null;

    public DettaglioPagerAdapter(Activity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
        hshFragment = new Hashtable<Integer, Fragment>();
        hshFragment.clear();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Evaluation goes left to right, so position + 1 is integer addition before the string
        // joins: position 0 with 12 cached items gives "1 di 12".
        String titolo = position + 1 + " di " + getCount();
        return titolo;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Fragment getItem(int position) {
        Log.i("Tgcom24 HD", this.getClass().getName() + " - position: " + position);
        List<LancioVO> listLancioElenco = (List<LancioVO>) Cache.getInstance().getObject("listLancioElenco");
        // This get is outside the try, so an out-of-range position throws to the pager instead of
        // being logged.
        LancioVO lancioVO = listLancioElenco.get(position);
        DettaglioVO dettaglioVO = lancioVO.getDettaglioVO();
        Fragment fragment = null;
        try {
            // The instanceof checks run in order, and only the article branch records its fragment
            // for later text-size refreshes.
            if (dettaglioVO instanceof DettaglioArticoloVO) {
                DettaglioArticoloVO dettaglioArticoloVO = (DettaglioArticoloVO) dettaglioVO;
                fragment = new DettaglioArticoloFragment(lancioVO, dettaglioArticoloVO);
                hshFragment.put(position, fragment);
            } else if (dettaglioVO instanceof DettaglioFotogalleryVO) {
                DettaglioFotogalleryVO dettaglioFotogalleryVO = (DettaglioFotogalleryVO) dettaglioVO;
                fragment = new DettaglioFotogalleryFragment(dettaglioFotogalleryVO);
            } else if (dettaglioVO instanceof DettaglioVideoVO) {
                DettaglioVideoVO dettaglioVideoVO = (DettaglioVideoVO) dettaglioVO;
                fragment = new DettaglioVideoFragment(lancioVO, dettaglioVideoVO);
            } else {
                // An unhandled subtype, including a null detail, is logged, and null is returned
                // as the page fragment.
                Log.e("Tgcom24 HD", this.getClass().getName() + " - dettaglioVO not managed: " + dettaglioVO);
            }
        } catch (Exception e) {
            Log.e("Tgcom24 HD", this.getClass().getName() + " - " + e.getMessage(), e);
        }
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getCount() {
        List<LancioVO> listLancioElenco = (List<LancioVO>) Cache.getInstance().getObject("listLancioElenco");
        return listLancioElenco.size();
    }

    /**
     * Runs through every stored article fragment and passes reload on to refreshTextSize;
     * fragments of other types in the table would be skipped.
     */
    public void notifyDataSetChanged(boolean reload) {
        Enumeration<Integer> enumKey = hshFragment.keys();
        while (enumKey.hasMoreElements()) {
            Integer key = enumKey.nextElement();
            Fragment fragment = hshFragment.get(key);
            if (fragment instanceof DettaglioArticoloFragment) {
                DettaglioArticoloFragment dettaglioArticoloFragment = (DettaglioArticoloFragment) fragment;
                dettaglioArticoloFragment.refreshTextSize(reload);
            }
        }
        // The base refresh runs after the stored fragments have been updated.
        super.notifyDataSetChanged();
    }
}
