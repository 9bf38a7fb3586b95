package it.obvara.tgcomhd.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.tgcomhd.fragments.VideoGalleryFragment;

import java.util.Hashtable;

/**
 * Pages a video gallery with one tab per submenu entry of the given menu item, each backed by a
 * VideoGalleryFragment. Fragments are created on first request and kept in a position-keyed table.
 * Later getItem calls for the same position return the same instance. Page count and titles both
 * come from the submenu list, so the two stay aligned.
 */
public class VideoGalleryPagerAdapter extends FragmentStatePagerAdapter {
	
	private Activity activity = null;
	private MenuItemVO menuItemVO = null;

	@SuppressLint("UseSparseArrays")
	private Hashtable<Integer, VideoGalleryFragment> hstFragment = null;
	
	public VideoGalleryPagerAdapter(MenuItemVO menuItemVO, Activity activity, FragmentManager fm) {
		super(fm);
		
		this.menuItemVO = menuItemVO;
		this.activity = activity;
		
		this.hstFragment = new Hashtable<Integer, VideoGalleryFragment>();
		hstFragment.clear();
	}

	@Override
	public Fragment getItem(int position) {
		Log.i("Tgcom24 HD", this.getClass().getName() + " - position: " + position);
		// The cache is never cleared after construction, so a fragment built for a position is
		// reused for the adapter's whole life.
		VideoGalleryFragment videoGalleryFragment = this.hstFragment.get(position);
		
		Fragment f;
		if(videoGalleryFragment!=null) {
			f = videoGalleryFragment;
		}
		else {
			// The position indexes the submenu list.
			MenuItemVO sub_menuItemVO = menuItemVO.getListSubMenu().get(position);
			// Each fragment receives both the parent menu item and its own submenu entry.
			videoGalleryFragment = new VideoGalleryFragment(this.menuItemVO, sub_menuItemVO);
			this.hstFragment.put(position, videoGalleryFragment);
			
			f = videoGalleryFragment;
		}
		return f;
	}

	@Override
	public int getCount() {
		// A missing menu item or submenu list gives zero pages.
		return this.menuItemVO!=null && this.menuItemVO.getListSubMenu()!=null?this.menuItemVO.getListSubMenu().size():0;
	}
	
    @Override
    public CharSequence getPageTitle(int position) {
        // Unlike getCount, this assumes the submenu list is present.
        MenuItemVO sub_menuItemVO = menuItemVO.getListSubMenu().get(position);
        return sub_menuItemVO.getLabel();
    }
}
