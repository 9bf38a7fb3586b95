/*
 * Hosts a ViewPager with one video gallery page per sub-menu item, built by
 * VideoGalleryPagerAdapter. At creation and on every page selection, it stores the current
 * sub-section label in Cache under "label_section". It also sets the ShinyStat view, category and
 * page name from the menu type and records a page view. refreshFragment only notifies the adapter
 * that its data changed.
 */
package it.obvara.tgcomhd.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.android.tgcom.shared.utils.Cache;
import it.obvara.tgcomhd.App;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.obvara.tgcomhd.adapters.VideoGalleryPagerAdapter;
import it.velnobex.utils.ShinyStat;

import java.util.Locale;

@SuppressLint("ValidFragment")
public class VideoGalleryPagerFragment extends BaseFragment implements RefreshableFragment {
	private ViewPager _viewPager;

	private View _rootView = null;
	private VideoGalleryPagerAdapter videoGalleryPagerAdapter = null;
	protected HomeActivity homeActivity = null;
	private MenuItemVO menuItemVO = null;

	public VideoGalleryPagerFragment() {
	}

	public VideoGalleryPagerFragment(MenuItemVO menuItemVO) {
		this.menuItemVO = menuItemVO;
		setMenuItemArgument(menuItemVO);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuItemVO = getMenuItemArgument();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		_rootView = inflater.inflate(R.layout.videogallery_pager_fragment, container, false);
		homeActivity = (HomeActivity) getActivity();
		// Takes the first sub-menu item as the page shown first, so the sub-menu list must not be
		// empty.
		MenuItemVO subMenuItemVOCurrent = menuItemVO.getListSubMenu().get(0);
		Cache.getInstance().addObject("label_section", subMenuItemVOCurrent.getLabel());
		_viewPager = (ViewPager) _rootView.findViewById(R.id.views_pager);
		// Keeps one page on each side of the current one alive.
		_viewPager.setOffscreenPageLimit(1);
		// "video24" uses fixed names. For "video_sezione" the names come from the sub-section
		// label, unless the section label is "dirette" in any case; for example "Dirette" gives
		// category and pageName "Video|Dirette". Any other type uses category "Video".
		if (menuItemVO.getType().equalsIgnoreCase("video24")) {
			ShinyStat.view = "Video24";
			ShinyStat.category = "Video24";
			ShinyStat.pageName = subMenuItemVOCurrent.getLabel();
		} else if (menuItemVO.getType().equalsIgnoreCase("video_sezione")) {
			ShinyStat.view = "Video|" + menuItemVO.getLabel();
			if (menuItemVO.getLabel().toLowerCase(Locale.ITALIAN).equalsIgnoreCase("dirette")) {
				ShinyStat.category = "Video|" + menuItemVO.getLabel();
				ShinyStat.pageName = "Video|" + menuItemVO.getLabel();
			} else {
				ShinyStat.category = subMenuItemVOCurrent.getLabel();
				ShinyStat.pageName = subMenuItemVOCurrent.getLabel();
			}
		} else {
			ShinyStat.view = "Video|" + menuItemVO.getLabel();
			ShinyStat.category = "Video";
			ShinyStat.pageName = subMenuItemVOCurrent.getLabel();

		}
		ShinyStat.getShinyStat_pageView(homeActivity);
		// Set only here; page changes below update ShinyStat but not this field.
		App.getInstance().shinyStatCurrentView = ShinyStat.view;

		_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}

			public void onPageScrolled(int position, float positionOffset, int pixels) {
			}

			// Repeats the mapping above for the sub-menu at the selected position, so each swipe
			// records its own page view.
			public void onPageSelected(int pos) {
				MenuItemVO subMenuItemVOCurrent = menuItemVO.getListSubMenu().get(pos);
				Cache.getInstance().addObject("label_section", subMenuItemVOCurrent.getLabel());

				if (menuItemVO.getType().equalsIgnoreCase("video24")) {
					ShinyStat.view = "Video24";
					ShinyStat.category = "Video24";
					ShinyStat.pageName = subMenuItemVOCurrent.getLabel();
				} else if (menuItemVO.getType().equalsIgnoreCase("video_sezione")) {
					ShinyStat.view = "Video|" + menuItemVO.getLabel();
					if (menuItemVO.getLabel().toLowerCase(Locale.ITALIAN).equalsIgnoreCase("dirette")) {
						ShinyStat.category = "Video|" + menuItemVO.getLabel();
						ShinyStat.pageName = "Video|" + menuItemVO.getLabel();
					} else {
						ShinyStat.category = subMenuItemVOCurrent.getLabel();
						ShinyStat.pageName = subMenuItemVOCurrent.getLabel();
					}
				} else {
					ShinyStat.view = "Video|" + menuItemVO.getLabel();
					ShinyStat.category = "Video";
					ShinyStat.pageName = subMenuItemVOCurrent.getLabel();
				}
				ShinyStat.getShinyStat_pageView(homeActivity);
			}
		});

		videoGalleryPagerAdapter = new VideoGalleryPagerAdapter(menuItemVO, homeActivity, homeActivity.getSupportFragmentManager());
		_viewPager.setAdapter(videoGalleryPagerAdapter);
		homeActivity.setActionBarHome();
		return _rootView;
	}

	@Override
	public void refreshFragment() {

		videoGalleryPagerAdapter.notifyDataSetChanged();
	}

}
