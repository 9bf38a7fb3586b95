/*
 * Shows a flash article's detail screen by reusing the parent article fragment and adding its own
 * action-bar behaviour. onCreateView hides the "correlati" action-bar text and puts this
 * fragment's text-size listener in the activity's place, keeping the previous listener in a field.
 * It then records a ShinyStat page view, shows the article ad and rebuilds the options menu with a
 * share provider. Only after that does it let the parent build the view. The text-size buttons
 * change the app-wide App.diffTextSize and redraw the text.
 */
package it.obvara.tgcomhd.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.widget.ShareActionProvider;

import it.obvara.android.tgcom.shared.model.DettaglioArticoloVO;
import it.obvara.android.tgcom.shared.model.LancioVO;
import it.obvara.tgcomhd.App;
import it.obvara.tgcomhd.R;
import it.obvara.tgcomhd.activities.HomeActivity;
import it.velnobex.utils.ShinyStat;

/**
 * The empty constructor is the one the framework can use; the values of the two-argument
 * constructor come back from the saved state when it recreates the fragment.
 */
@SuppressLint("ValidFragment")
public class FlashDettaglioArticoloFragment extends DettaglioArticoloFragment {
	
	/*EXTRA*/
	public static final String PARAM_NOME_SQUADRA = "nome_squadra";
	public static final String PARAM_CORRELATI = "correlati";
	
	/*MEMBRI*/
	private ShareActionProvider shareActionProvider = null;
	private TextView textView_action_bar_correlati = null;
	/**
	 * Holds the activity's listener as it was before this fragment installed its own; it is
	 * captured in onCreateView just before the swap.
	 */
	private HomeActivity.OptionsItemSelectedListener optionsItemSelectedListener_back = null;
	
	//gestione dei pulsanti di dimensione del testo
	public HomeActivity.OptionsItemSelectedListener optionsItemSelectedListener = new HomeActivity.OptionsItemSelectedListener() {
		// Returns true only for the decrease and increase items, so any other menu id reports
		// false to the activity.
		@Override
		public boolean onCustomOptionsItemSelected(int menuItemId) {
			boolean handled = true;
			switch (menuItemId) {
				case R.id.menu_item_decrease:
					// The size offset lives on the App singleton, so it carries over to other
					// articles; each press moves it by 0.1f, e.g. two decreases from 0 give about
					// -0.2.
					App.getInstance().diffTextSize = App.getInstance().diffTextSize - 0.1f;
					// Redraws the text with the new offset; the click is then logged as a
					// "Carattere" event with "T-" or "T+".
					refreshTextSize(false);
					ShinyStat.getShinyStat_event(homeActivity, "Carattere", "T-");
					break;
				case R.id.menu_item_increase:
					App.getInstance().diffTextSize = App.getInstance().diffTextSize + 0.1f;
					refreshTextSize(false);
					ShinyStat.getShinyStat_event(homeActivity, "Carattere", "T+");
					break;
				default:
					handled = false;
					break;
			}
			return handled;
		}
	};

	/*METODI DI CICLO DI VITA*/
	
	public FlashDettaglioArticoloFragment(){
		super();
	}
	
	/**
	 * Fills the inherited lancioVO and dettaglioArticoloVOCurrent fields, which onCreateView and
	 * manageMenu read for the page title and the share intent.
	 */
	public FlashDettaglioArticoloFragment(LancioVO lancioVO, DettaglioArticoloVO dettaglioArticoloVO){
		super();
		this.lancioVO = lancioVO;	
    	this.dettaglioArticoloVOCurrent = dettaglioArticoloVO;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// The theme is set on the activity before the parent inflates the layout, so the inflated
		// views use it.
		getActivity().setTheme(R.style.Finelco);
		homeActivity = (HomeActivity)getActivity();
		homeActivity.setActionBarDettaglio("Home");
		textView_action_bar_correlati = (TextView)homeActivity.findViewById(R.id.action_bar_correlati);
		// The view is looked up in the activity's layout and may be absent there, hence the null
		// check.
		if(textView_action_bar_correlati != null)
			textView_action_bar_correlati.setVisibility(View.GONE);
		// The old listener must be read before setOptionsItemSelectedListener runs; read
		// afterwards, it would be this fragment's own listener.
		optionsItemSelectedListener_back = homeActivity.getOptionsItemSelectedListener();
		homeActivity.setOptionsItemSelectedListener(this.optionsItemSelectedListener);
		
		// ShinyStat keeps its page data in static fields, so they are filled just before the
		// page-view call; the view name comes from App.shinyStatCurrentView, which
		// HomeFragment.onResume sets.
		ShinyStat.view = App.getInstance().shinyStatCurrentView;
		ShinyStat.category = "articolo";
		ShinyStat.pageName = dettaglioArticoloVOCurrent.getTitolo();
		ShinyStat.getShinyStat_pageView(homeActivity);
		
		homeActivity.showAdv("articolo");
		
		manageMenu();
		
		// The parent builds the actual article view, and this method returns it unchanged.
		return super.onCreateView(inflater, container, savedInstanceState);
    }
	
	protected void manageMenu(){
		// A fragment recreated with its activity comes before the activity's menu.
		if (homeActivity._optionMenu == null) return;
		// Clearing first keeps repeated calls from stacking a second copy of the detail menu on
		// top of the previous items.
		homeActivity._optionMenu.clear();
		homeActivity.getSupportMenuInflater().inflate(R.menu.menu_dettaglio_articolo, homeActivity._optionMenu);
		
		//click listener sullo share
        shareActionProvider = (ShareActionProvider) homeActivity._optionMenu.findItem(R.id.menu_item_share).getActionProvider();
        shareActionProvider.setShareHistoryFileName("share_history.xml");
        if(dettaglioArticoloVOCurrent != null && dettaglioArticoloVOCurrent instanceof DettaglioArticoloVO) { 
        	// The intent comes from the inherited getDefaultShareIntent, built from the article on
        	// screen.
        	shareActionProvider.setShareIntent(this.getDefaultShareIntent(dettaglioArticoloVOCurrent));
        }
        // The listener only records a "Condividi Articolo" event whose value is the article title.
        shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider provider, Intent intent) {
            	String event_name = "";
            	if(dettaglioArticoloVOCurrent instanceof DettaglioArticoloVO) 
            		event_name = "Condividi Articolo";
            	String event_value = dettaglioArticoloVOCurrent.getTitolo();
            	
            	ShinyStat.getShinyStat_event(homeActivity, event_name, event_value);
            	return false;
            }
        });
        shareActionProvider.onCreateActionView();
    } 
	
	
}
