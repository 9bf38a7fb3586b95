/*
 * Turns a flat list of blog items into swipeable pages, one per distinct occhiello.
 * setListLancioBlog collects the occhiello values in first-seen order; these give the page count
 * and the titles. getItem builds each page by filtering the full list down to the items sharing
 * that page's occhiello and wrapping them in a new BlogFragment.
 */
package it.obvara.tgcomhd.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.tgcomhd.fragments.BlogFragment;

import java.util.ArrayList;
import java.util.List;

public class BlogPagerAdapter extends FragmentStatePagerAdapter {

    private Activity activity = null;

    private MenuItemVO menuItemVO = null;

    private List<LancioVO> listLancioBlog = null;

    /**
     * Created at declaration so the constructor's call to setListLancioBlog can clear and refill
     * it.
     */
    private List<String> listOcchiello = new ArrayList<String>();

    public BlogPagerAdapter(MenuItemVO menuItemVO, Activity activity, FragmentManager fragmentManager, List<LancioVO> listLancioBlog) {
        super(fragmentManager);
        this.menuItemVO = menuItemVO;
        this.activity = activity;
        setListLancioBlog(listLancioBlog);
    }

    /**
     * Replaces the items and builds the pages again from them, one per occhiello.
     */
    public void setListLancioBlog(List<LancioVO> listLancioBlog) {
        this.listLancioBlog = listLancioBlog;
        listOcchiello.clear();
        // The list must not be null here. For occhielli A, B, A, C this builds [A, B, C], so there
        // are 3 pages, and page 1 is titled B.
        for (LancioVO lancioVO : listLancioBlog) {
            if (!listOcchiello.contains(lancioVO.getOcchiello())) {
                listOcchiello.add(lancioVO.getOcchiello());
            }
        }
    }

    public List<String> getListOcchiello() {
        return listOcchiello;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return listOcchiello.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        Log.i("Tgcom24 HD", this.getClass().getName() + " - position: " + position);
        String currentOcchiello = listOcchiello.get(position);
        List<LancioVO> listLancioBlogItem = new ArrayList<LancioVO>();
        // The scan runs over the full list on each call, so a page only ever holds the items with
        // its own occhiello, in their original order.
        for (LancioVO lancioVO : listLancioBlog) {
            if (lancioVO.getOcchiello().equals(currentOcchiello)) {
                listLancioBlogItem.add(lancioVO);
            }
        }
        // Each call builds a new fragment from a new filtered list; FragmentStatePagerAdapter
        // decides when to call this.
        BlogFragment blogFragment = new BlogFragment(listLancioBlogItem);
        return blogFragment;
    }

    @Override
    public int getCount() {
        return listOcchiello == null ? 0 : listOcchiello.size();
    }
}
