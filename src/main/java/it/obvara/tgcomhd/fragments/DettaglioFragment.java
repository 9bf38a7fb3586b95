/*
 * Hosts a pager of content details inside HomeActivity and keeps the action bar in step with the
 * page on screen. The pager starts at the item whose internal id is passed in the arguments. The
 * items come from the shared Cache under "listLancioElenco", and a page index is used directly as
 * an index into that list, both to find the start page and to look up each selected page.
 * dettaglioVOCurrent holds the item on screen, and the correlati button, the share intent, the
 * visibility of the share menu item and ShinyStat tracking all read it. manageMenu rebuilds the
 * activity's options menu and its share provider, and the text-size items change a global size
 * offset and refresh the adapter.
 */
package it.obvara.tgcomhd.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import it.obvara.android.tgcom.shared.model.DettaglioArticoloConFotoVO;
import it.obvara.android.tgcom.shared.model.DettaglioArticoloConVideoVO;
import it.obvara.android.tgcom.shared.model.DettaglioArticoloVO;
import it.obvara.android.tgcom.shared.model.DettaglioFotogalleryVO;
import it.obvara.android.tgcom.shared.model.DettaglioVO;
import it.obvara.android.tgcom.shared.model.DettaglioVideoVO;
import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.android.tgcom.shared.utils.Cache;
import it.obvara.tgcomhd.App;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.obvara.tgcomhd.adapters.DettaglioPagerAdapter;
import it.obvara.tgcomhd.dialogs.CorrelatiDialogFragment;
import it.velnobex.utils.ShinyStat;

import java.util.List;

import org.json.JSONArray;

public class DettaglioFragment extends BaseFragment {
	/**
	 * These are the argument keys. section is always read, internalId is read with getInt, and
	 * nome_squadra is read only when the key is present.
	 */
	public static final String PARAM_SECTION = "section";
	public static final String PARAM_INTERNAL_ID = "internalId";
	public static final String PARAM_NOME_SQUADRA = "nome_squadra";
	private ViewPager _viewPager;
	private DettaglioPagerAdapter _pageAdapter;
	private View _rootView = null;
	private DettaglioVO dettaglioVOCurrent = null;
	protected HomeActivity homeActivity = null;
	/**
	 * Created only by manageMenu, so it stays null until the activity's menu exists. The pager
	 * setup checks for that null before using it.
	 */
	private ShareActionProvider shareActionProvider = null; 
	private TextView textView_action_bar_correlati = null;
	private String nome_squadra = null;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		_rootView = inflater.inflate(R.layout.dettaglio_activity, container, false);
		homeActivity = (HomeActivity) getActivity();
		
		final String section = getArguments().getString(PARAM_SECTION);
		homeActivity.setActionBarDettaglio(section);
		
		if(getArguments().containsKey(PARAM_NOME_SQUADRA)) {
			nome_squadra = getArguments().getString(PARAM_NOME_SQUADRA); 
		}
		
		// The correlati button belongs to the activity's action bar, not to this fragment's
		// layout, so it is looked up on the activity.
		textView_action_bar_correlati = (TextView) homeActivity.findViewById(R.id.action_bar_correlati);
		textView_action_bar_correlati.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCorrelati();
			}
		});
        
        _viewPager = (ViewPager) _rootView.findViewById(R.id.views_pager);
        
        // onCreateView runs on the UI thread, and runOnUiThread runs the runnable at once when
        // called from that thread. So the adapter, the start page and dettaglioVOCurrent are all
        // set before onCreateView returns and before onResume reads them.
        homeActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_pageAdapter = new DettaglioPagerAdapter(homeActivity, homeActivity.getSupportFragmentManager());
		        _viewPager.setAdapter(_pageAdapter);
		        
		        // A linear search in which iArticolo counts the items before the match. For
		        // example, with ids [5, 9, 12] and an internalId of 9, the start page is 1.
		        int iArticolo = 0;
		        final Integer internalId = getArguments().getInt(PARAM_INTERNAL_ID);
		        final List<LancioVO> listLancioElenco = (List<LancioVO>) Cache.getInstance().getObject("listLancioElenco");
				for(LancioVO lancioVO : listLancioElenco) {
					DettaglioVO dettaglioVO = lancioVO.getDettaglioVO();
					if(dettaglioVO.getInternalId() == internalId) break;
					iArticolo++;
				}
				_viewPager.setCurrentItem(iArticolo);
				
				final LancioVO lancioVO = listLancioElenco.get(iArticolo);
				dettaglioVOCurrent = lancioVO.getDettaglioVO();
			
				// The button is shown only when the current item is an article with at least one
				// related entry.
				if(!checkExistsCorrelati()) {
					textView_action_bar_correlati.setVisibility(View.GONE);
				} else {
					textView_action_bar_correlati.setVisibility(View.VISIBLE);
				}
				
				if(shareActionProvider != null) shareActionProvider.setShareIntent(getDefaultShareIntent(dettaglioVOCurrent));
				
				_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						final LancioVO lancioVO = listLancioElenco.get(position);
						dettaglioVOCurrent = lancioVO.getDettaglioVO();
						// Every page change refreshes the current item, the share menu item, the
						// correlati button and the page-view tracking.
						if(homeActivity._optionMenu == null) {
							// A pager restored with its recreated activity selects its page before
							// the activity has built its menu.
						} else if(!(dettaglioVOCurrent instanceof DettaglioArticoloVO) && !(dettaglioVOCurrent instanceof DettaglioFotogalleryVO) && !(dettaglioVOCurrent instanceof DettaglioVideoVO)) {
							// Only articles, galleries and videos can be shared. Any other item
							// type hides the share item.
							homeActivity._optionMenu.findItem(R.id.menu_item_share).setVisible(false);
						} else {
							final MenuItem menu_item_share = homeActivity._optionMenu.findItem(R.id.menu_item_share);
							// When the share item is hidden, manageMenu re-inflates the menu from
							// its resource, which replaces the item and creates a new share
							// provider for the current item.
							if(menu_item_share != null && !menu_item_share.isVisible()) {
								menu_item_share.setVisible(false);
								manageMenu();
							}
							shareActionProvider.setShareIntent(getDefaultShareIntent(dettaglioVOCurrent));
						}
				        
				        if(!checkExistsCorrelati()) {
				        	textView_action_bar_correlati.setVisibility(View.GONE);
				        } else {
				        	textView_action_bar_correlati.setVisibility(View.VISIBLE);
				        }
				        
				        // Each page that is selected counts as a new page view.
				        trackShinyStat();
					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {}
					@Override
					public void onPageScrollStateChanged(int arg0) {}
				});
			}
		});
        
        // When the activity has not built its menu yet, this call returns at once, and the share
        // provider then stays null.
        manageMenu();
        // Registering the listener is what lets the activity route the text-size menu items to
        // this fragment.
        homeActivity.setOptionsItemSelectedListener(optionsItemSelectedListener);
        
		return _rootView;
	}
	
	public HomeActivity.OptionsItemSelectedListener optionsItemSelectedListener = new HomeActivity.OptionsItemSelectedListener() {
		@Override
		public boolean onCustomOptionsItemSelected(int itemId) {
			// Any other item id returns false, which leaves the item for the activity to handle.
			boolean handled = false;
			switch (itemId) {
			case R.id.menu_item_decrease:
				// Each tap changes the global offset by 0.1. For example, two decreases starting
				// from 0 give about -0.2, since the value is a float. Decrease passes true to the
				// adapter and increase passes false.
				App.getInstance().diffTextSize = App.getInstance().diffTextSize - 0.1f;
				_viewPager.invalidate();
				_pageAdapter.notifyDataSetChanged(true);
				ShinyStat.getShinyStat_event(homeActivity, "Carattere", "T-");
				handled = true;
				break;
			case R.id.menu_item_increase:
				App.getInstance().diffTextSize = App.getInstance().diffTextSize + 0.1f;
				_viewPager.invalidate();
				_pageAdapter.notifyDataSetChanged(false);
				ShinyStat.getShinyStat_event(homeActivity, "Carattere", "T+");
				handled = true;
				break;
			}
			return handled;
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume shows the "articolo" ad slot and sends a page view.
		homeActivity.showAdv("articolo");
		trackShinyStat();
	}
	
	/**
	 * Picks the tracking view, category and page name from the current item. A real-time article
	 * gets the category "articolo|tempo reale". When a team name is present, the view becomes
	 * "Regionali" and the page name becomes "Titolo|Squadra". In every other case the category
	 * depends on the item's class. Because the video check runs after the photo check, an item
	 * that is both gets "articolo|videonotizia".
	 */
	private void trackShinyStat() {
		ShinyStat.view = App.getInstance().shinyStatCurrentView;
		if(dettaglioVOCurrent instanceof DettaglioArticoloVO && ((DettaglioArticoloVO)dettaglioVOCurrent).getTipologia().equals("temporeale")) {
			ShinyStat.category = "articolo|tempo reale";
			ShinyStat.pageName = dettaglioVOCurrent.getTitolo();
		} else {
			ShinyStat.pageName = dettaglioVOCurrent.getTitolo();
			if(nome_squadra != null && !nome_squadra.equals("")) {
				ShinyStat.view = "Regionali";
				ShinyStat.category = "articolo";
				if(dettaglioVOCurrent instanceof DettaglioArticoloConFotoVO) {
					ShinyStat.category = "articolo|fotonotizia";
				}
				if(dettaglioVOCurrent instanceof DettaglioArticoloConVideoVO) {
					ShinyStat.category = "articolo|videonotizia";
				}
				ShinyStat.pageName = dettaglioVOCurrent.getTitolo() + "|" + nome_squadra;
			} else {
				ShinyStat.category = "articolo";
				if(dettaglioVOCurrent instanceof DettaglioArticoloConFotoVO) {
					ShinyStat.category = "articolo|fotonotizia";
				}
				if(dettaglioVOCurrent instanceof DettaglioArticoloConVideoVO) {
					ShinyStat.category = "articolo|videonotizia";
				}
			}
		}
		ShinyStat.getShinyStat_pageView(homeActivity);
	}
	
	private void showCorrelati() {
		try {
			// Opening only when checkExistsCorrelati returns true also makes the cast below valid,
			// since that check requires an article.
			if (checkExistsCorrelati()) {
				final DettaglioArticoloVO dettaglioArticoloVO = (DettaglioArticoloVO) dettaglioVOCurrent;
				final CorrelatiDialogFragment correlatiDialogFragment = new CorrelatiDialogFragment(homeActivity, dettaglioArticoloVO);
				FragmentManager fm = homeActivity.getSupportFragmentManager();
				correlatiDialogFragment.show(fm, "messageDialogFragment");			
			}
		} catch (Exception e) {
			Log.e("Tgcom24 HD", e.getMessage(), e);
		}
	}
	
	/**
	 * Returns true only when the current item is an article, its correlati object is non-null, and
	 * at least one of the four arrays is non-empty. If any of the four keys is missing, the lookup
	 * throws a JSONException, which is caught, and the result stays false.
	 */
	private boolean checkExistsCorrelati() {
		boolean exists = false;
		try {
			if(dettaglioVOCurrent instanceof DettaglioArticoloVO) {
				final DettaglioArticoloVO dettaglioArticoloVO = (DettaglioArticoloVO) dettaglioVOCurrent;
				if(dettaglioArticoloVO.getCorrelati() == null) {
					Log.w("Tgcom24 HD", "correlati null - InternalId: " + dettaglioArticoloVO.getInternalId());
				} else {
					JSONArray jsonArrayArticoli = dettaglioArticoloVO.getCorrelati().getJSONArray("articoli");
		    		JSONArray jsonArrayFotogallery = dettaglioArticoloVO.getCorrelati().getJSONArray("fotogallery");
		    		JSONArray jsonArrayVideo = dettaglioArticoloVO.getCorrelati().getJSONArray("video");
		    		JSONArray jsonArrayLinkliberi = dettaglioArticoloVO.getCorrelati().getJSONArray("linkliberi");
		    		if (jsonArrayArticoli.length() == 0 && jsonArrayFotogallery.length() == 0 && jsonArrayVideo.length() == 0 && jsonArrayLinkliberi.length() == 0) {
						Log.w("Tgcom24 HD", "non ci sono correlati - InternalId: " + dettaglioArticoloVO.getInternalId());
		    		} else {
		    			exists = true;
		    		}
				}				
			}
		} catch (Exception e) {
			Log.e("Tgcom24 HD", e.getMessage(), e);
		}
		return exists;
	}
	
	protected void manageMenu() {
		// A fragment recreated with its activity comes before the activity's menu.
		if (homeActivity._optionMenu == null) return;
		// The menu is cleared before inflating so that repeated calls do not add the items twice.
		homeActivity._optionMenu.clear();
		
		final MenuInflater inflater = homeActivity.getSupportMenuInflater();
        inflater.inflate(R.menu.menu_dettaglio_articolo, homeActivity._optionMenu);
        
        shareActionProvider = (ShareActionProvider) homeActivity._optionMenu.findItem(R.id.menu_item_share).getActionProvider();
		shareActionProvider.setShareHistoryFileName("share_history.xml");
		// A share intent is set only for the three item types that can be shared. For any other
		// type, the provider keeps no intent from this call.
		if(dettaglioVOCurrent != null && (dettaglioVOCurrent instanceof DettaglioArticoloVO || dettaglioVOCurrent instanceof DettaglioFotogalleryVO || dettaglioVOCurrent instanceof DettaglioVideoVO)) {
			shareActionProvider.setShareIntent(getDefaultShareIntent(dettaglioVOCurrent));
		}
		shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
			@Override
			public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {	
				// For any other item type, the event name stays empty and the event is still sent
				// with the title.
				String event_name = "";
				if(dettaglioVOCurrent instanceof DettaglioArticoloVO) {
					event_name = "Condividi Articolo";
				} else if(dettaglioVOCurrent instanceof DettaglioFotogalleryVO) {
					event_name = "Condividi Fotogallery";
				} else if(dettaglioVOCurrent instanceof DettaglioVideoVO) {
					event_name = "Condividi Video";
				}
				final String event_value = dettaglioVOCurrent.getTitolo();
				ShinyStat.getShinyStat_event(homeActivity, event_name, event_value);
				return false;
			}
		});
		shareActionProvider.onCreateActionView();
	}
}
