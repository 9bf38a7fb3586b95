/*
 * Builds the side menu from the items held by MenuHandler and opens the section the user picks.
 * onCreateView flattens top-level items and their kept sub-items into one list. That list feeds
 * both the MenuAdapter and the click listener, so a clicked position indexes straight into it. The
 * click handler maps the item's type to a content fragment and a fullscreen flag, and
 * switchFragment hands both to the hosting HomeActivity.
 */
package it.obvara.tgcomhd.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import it.obvara.android.tgcom.shared.SportmediasetConstants;
import it.obvara.android.tgcom.shared.model.MenuItemVO;
import it.obvara.tgcomhd.App;
import it.obvara.tgcomhd.MenuHandler;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.obvara.tgcomhd.adapters.MenuAdapter;
import it.velnobex.utils.ShinyStat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MenuFragment extends BaseFragment {
	private View _rootView = null;
	private Activity activity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_rootView = inflater.inflate(R.layout.menu_fragment, container, false);
		this.activity = getActivity();

		// Flattened list: every top-level item, followed by its kept sub-items unless it is a
		// homepage item. For a top item of type articoli with sub-items [homepage, "Calcio", "
		// "], the result is [top, "Calcio"]: the homepage entry is dropped by its type and the
		// blank one by its label.
		List<MenuItemVO> listMenuItem = new ArrayList<MenuItemVO>();
		Iterator<MenuItemVO> iterMenuItemVO = MenuHandler.getInstance().listMenuItemVO.iterator();
		MenuItemVO menuItemVO;
		MenuItemVO submenuItemVO;

		while(iterMenuItemVO.hasNext()) {
			menuItemVO = iterMenuItemVO.next();

			// A homepage item is added alone, and its sub-items are never visited.
			if(menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_HOMEPAGE)) {
				listMenuItem.add(menuItemVO);
			} else {
				listMenuItem.add(menuItemVO);

				Iterator<MenuItemVO> iterSubMenuItemVO = menuItemVO.getListSubMenu().iterator();

				while (iterSubMenuItemVO.hasNext()) {
					submenuItemVO = iterSubMenuItemVO.next();

					// le voci homepage e lancio flash non vanno nel menu
					if(submenuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_HOMEPAGE) ||
							submenuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_LANCIO_FLASH) ||
							submenuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_LANCIO_FLASH_CALCIO_ORAXORA) ||
							submenuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_LANCIO_FLASH_MERCATO_ORAXORA))
					{
						// Excluded sub-items are only logged, so they never reach the adapter.
						Log.d("MENU", submenuItemVO.getType());
					}
					else {
						// Sub-items with a null or whitespace-only label are skipped as well, so
						// the menu shows no empty rows.
						if(submenuItemVO.getLabel() != null && !submenuItemVO.getLabel().trim().equals(""))
							listMenuItem.add(submenuItemVO);
					}
				}
			}
		}

		MenuAdapter menuAdapter = new MenuAdapter(getActivity(), listMenuItem);
        ListView menu_list = (ListView)_rootView.findViewById(R.id.menu_list);
        menu_list.setAdapter(menuAdapter);
        menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Fragment fragment = null;
				boolean fullscreen = false;

    			try {
    				// The position matches the index in listMenuItem because the adapter was built
    				// from the same list.
    				MenuItemVO menuItemVO = listMenuItem.get(position);
    				ShinyStat.getShinyStat_event(App.getInstance(), "Menu", "Menu|" + menuItemVO.getLabel());
					// Each known type picks a fragment and whether it opens fullscreen. A type
					// matched by no branch leaves fragment null, so the click only records the
					// stats event.
					if(menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_HOMEPAGE)) {
						fragment = new HomeFragment(menuItemVO);
					} else if(menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_ARTICOLI)) {
						fragment = new ArticoliFragment(menuItemVO);
					} else if(menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_FOTOGALLERY)) {
						fragment = new PhotoGalleryFragment(menuItemVO);
    					fullscreen = true;
    				}  else if(menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_VIDEO_SEZIONE)
                            || menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_VIDEO24)) {
						fragment = new VideoGalleryPagerFragment(menuItemVO);
    					fullscreen = true;
                    }  else if(menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_BLOG)) {
						fragment = new BlogPagerFragment(menuItemVO);
    					fullscreen = false;
    				} else if(menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_WEB)) {
    					// External pages open in a web fragment, and the item's index serves as
    					// the URL. The same index is also sent as the external-link event.
    					fragment = new WebWithMenuFragment();
						Bundle bundle = new Bundle();
	            		bundle.putString("url", menuItemVO.getIndex());
                        bundle.putBoolean("shinystat_pass_session", false);
	            		fragment.setArguments(bundle);

	            		fullscreen = true;

						ShinyStat.getShinyStat_event(activity, "link_esterno", menuItemVO.getIndex());
    				} else if(menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_PREFERITO)) {
                        // The favourite-team entry depends on whether a team label is saved. With
                        // one, the team's contents open in the normal layout; with none, the team
                        // chooser opens fullscreen.
                        String miaSquadraLabel = activity.getSharedPreferences("mia_squadra_preferences", Context.MODE_PRIVATE).getString("label", "");
                        Log.i("Tgcom24 HD", getClass().getSimpleName() + " from preferences miaRegioneLabel: " + miaSquadraLabel);
                        if(miaSquadraLabel != null && !miaSquadraLabel.equals("")) {
                            fragment = new MiaSquadraContenutiFragment(menuItemVO);
                        } else {
                            fragment = new MiaSquadraFragment(menuItemVO);
                            fullscreen = true;
                        }
					} else if(menuItemVO.getType().equals(SportmediasetConstants.MENU_TYPE_SONDAGGI)) {
                        fragment = new SondaggiFragment(menuItemVO);
                        fullscreen = false;
                    }

					if(fragment!= null) {
						switchFragment(fragment, fullscreen);
					}
				} catch (Exception e) {
				    // Any exception raised while choosing or switching the fragment is logged and
				    // swallowed, so a failed click does not propagate out of the listener.
				    Log.e("Tgcom24 HD", e.getMessage(), e);
				}
			}
		});

		return _rootView;
	}

	/**
	 * switch del fragment centrale
	 */
	private void switchFragment(Fragment fragment, boolean fullscreen) {
		Log.i("Tgcom24 HD", getClass().getSimpleName() + " - fragment: " + fragment.getClass().getSimpleName());

		// Stops when the fragment is detached, since there is then no activity to switch content
		// in.
		if (getActivity() == null)
			return;

		// Only a HomeActivity host can swap the central content; under any other activity the
		// chosen fragment is discarded.
		if (getActivity() instanceof HomeActivity) {
			HomeActivity homeActivity = (HomeActivity) getActivity();
			homeActivity.switchContent(fragment, fullscreen);
		}
	}
}
